/*
 * Drives the vehicle list screen from ProcessStatus message codes posted to this Handler, keeping
 * one spinner dialog in step with a query as it starts, parses and completes. On completion it
 * reads the car list from MainApplication, marks each position unselected in the fragment's
 * hashMap, shares that map with the application and fills the list view. It also covers device
 * search start, result and failure, closes the dialog on network or query errors, shows an alert
 * when no track data exists, and asks the fragment for the next page. Constant.isDialogShowing is
 * a global flag set and cleared alongside the dialog.
 */
package com.privatro.baidumap.handler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.privatro.baidumap.fragment.TrackFragment;
import com.privatro.baidumap.main.MainApplication;
import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.model.SettingElement;
import com.privatro.baidumap.util.SystemUtil;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class TrackHandler extends Handler{

	SystemUtil systemUtil = null;
	MainApplication mainApp = null;
	ProgressDialog pd = null;
	TrackFragment fragment;
	MainTabActivity activity;
	
	
	public TrackHandler(TrackFragment fragment) {
		super();
		this.fragment = fragment;
		// The fragment must already be attached to a MainTabActivity when the handler is built,
		// since both the cast and the ProgressDialog below depend on getActivity().
		activity = (MainTabActivity)fragment.getActivity();
		// A single ProgressDialog is reused for every state, so its message and visibility carry
		// over from one message to the next.
		pd = new ProgressDialog(activity);
		systemUtil = new SystemUtil(fragment.getActivity());
		mainApp = (MainApplication)activity.getApplication();
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		int type = msg.what;
		switch(type){
		case ProcessStatus.Query_Start:
			Constant.isDialogShowing = true;
			pd.setMessage("正在读取车辆信息,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			if(Constant.isDebug){
			}
			break;
		case ProcessStatus.Query_Parse:
			// Parses the SOAP result the fragment stored before posting this code, then only
			// changes the text of the dialog already shown by Query_Start.
			fragment.parseData(fragment.soapObject);
			Constant.isDialogShowing = true;
			if(pd != null){
				pd.setMessage("正在解析车辆信息,请稍等...");
			}
			if(Constant.isDebug){
				
			}
			break;
		case ProcessStatus.Query_Completed:
			fragment.goTrack();
			List<Car> carList = mainApp.getCarList();
			// Keys are list positions; with three cars the map gets 0, 1 and 2, each set to false.
			for(int i=0;i<carList.size();i++){
				fragment.hashMap.put(i, false);
			}
			mainApp.setHashMap(fragment.hashMap);
			if(null != carList){
				fragment.setHouseListView(carList);
			}
			if(pd != null){
				Constant.isDialogShowing = false;
				pd.dismiss();
			}
			break;
		case ProcessStatus.start_search:
			pd.setMessage("正在搜索设备,请稍后");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case ProcessStatus.over_search:
			// 查询输入词条
			fragment.getSearchTerm((SoapObject)msg.obj);
			pd.dismiss();
			break;
		case ProcessStatus.search_fail:
			pd.dismiss();
			// 没有相关设备
			Toast toast = Toast.makeText(activity, "没有相关设备!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;	
		case ProcessStatus.Network_Error_Closed:
		// Both error codes fall through to the same branch, which only closes the dialog.
		case ProcessStatus.Query_Error_Return_Not_Zero:
			if(pd != null){
				pd.dismiss();
			}
			break;
		case ProcessStatus.Query_Result_None:
			if(pd != null){
				pd.dismiss();
			}
			// 没有轨迹数据 弹出对话框
			QueryResultNone(Constant.Dialog_Query_Result_None);
			Constant.isDialogShowing = true;
			break;
		case ProcessStatus.Query_Time_Cost:
			Bundle bundle = msg.getData();
			if(bundle != null){
				// The sender puts a String under "title" and a Long under "timecost"; the Long is
				// unboxed, so that entry must be present.
				String s = (String)bundle.get("title");
				long len = (Long)bundle.get("timecost");
			}
			break;
		case ProcessStatus.Network_Host_Not_Found:
			if(pd != null){
				pd.dismiss();
			}
			break;
		case ProcessStatus.Request_Next_Page:
			// The next page is the fragment's current page string plus one, e.g. "2" gives 3; a
			// non-numeric page makes parseInt throw NumberFormatException.
			int page = Integer.parseInt(fragment.se.getCurrentPage())+1;
			SettingElement se = new SettingElement("5",""+page,"0",mainApp.getUserID(),"tname asc" ,"");
			fragment.queryServer(se);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs at least three entries: index 0 is the title, 1 the message, 2 the positive button
	 * label. The button's listener does nothing itself because AlertDialog buttons close the
	 * dialog.
	 */
	public void QueryResultNone(String[] dialogMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(dialogMsg[0]);
		builder.setMessage(dialogMsg[1]);
		builder.setPositiveButton(dialogMsg[2], new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
}
