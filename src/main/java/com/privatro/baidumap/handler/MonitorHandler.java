/*
 * Shows a spinner dialog while a vehicle location query runs: Query_Start creates it, Query_Parse
 * changes its text, and Query_Completed or Network_Host_Not_Found dismisses it. The dialog is
 * created only on Query_Start, so the other messages do nothing to it until that has arrived, and
 * only Query_Completed clears Constant.isDialogShowing.
 */
package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.os.Message;
import android.util.Log;

import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.main.MonitoringActivity;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SystemUtil;

public class MonitorHandler extends BaseHandler {

	MonitoringActivity activity = null;
	MainApplication mainApp = null;
	ProgressDialog pd = null;
	SystemUtil systemUtil = null;

	public MonitorHandler(MonitoringActivity activity) {
		this.activity = activity;
		super.activity = activity;
		mainApp = (MainApplication) activity.getApplication();
		systemUtil = new SystemUtil(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int success = msg.what;
		switch (success) {
		case ProcessStatus.Query_Start:// 查询开始
			Constant.isDialogShowing = true;
			pd = new ProgressDialog(activity);
			pd.setMessage("正在定位车辆信息,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			if (Constant.isDebug)
				Log.i("BaseHandler", "query_Start");
			break;
		case ProcessStatus.Query_Completed:// 查询结束
			if (pd != null) {
				Constant.isDialogShowing = false;
				pd.dismiss();
			}
			break;
		case ProcessStatus.Query_Parse:// 解析车辆信息
			Constant.isDialogShowing = true;
			if (pd != null)
				pd.setMessage("正在解析车辆信息,请稍等...");
			if (Constant.isDebug)
				Log.i("BaseHandler", "query_Start");
			break;
		case ProcessStatus.Network_Host_Not_Found:// 停止读取
			if (pd != null)
				pd.dismiss();
			break;
		default:
			break;
		}
	}

}
