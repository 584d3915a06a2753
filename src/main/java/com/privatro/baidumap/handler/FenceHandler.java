package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.privatro.baidumap.R;
import com.privatro.baidumap.main.FenceActivity;
import com.privatro.baidumap.util.SystemUtil;

/**
 * Extends Handler directly, so none of BaseHandler's codes apply here. In this class, 20000 starts
 * a fence query.
 */
public class FenceHandler extends Handler {
	private FenceActivity activity;
	private ProgressDialog pd;

	public FenceHandler(FenceActivity activity) {
		this.activity = activity;
		// One dialog serves both the query and the set step. Its message and style are reset
		// before each show.
		pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);

	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 20000:
			pd.setMessage("正在查询围栏信息,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case 20100:
			pd.dismiss();
			activity.fenceDialog();
			break;
		case 20200:
			pd.dismiss();
			SystemUtil.showMessage(activity, R.string.no_fence);
			// Even with no fence stored, the fence dialog still opens after the notice.
			activity.fenceDialog();
			break;
		case 20300:
			pd.setMessage("正在设置围栏,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case 20400:
			pd.dismiss();
			// The tick is refreshed after both success and failure.
			activity.setFenceTick();
			SystemUtil.showMessage(activity, R.string.fence_success);
			break;
		case 20500:
			pd.dismiss();
			activity.setFenceTick();
			SystemUtil.showMessage(activity, R.string.fence_fail);
			break;
		case 20600:
			activity.settingFence();
			break;
		case 20700:
			activity.initVirtualFence();
			break;
		case 80700:
			activity.backFront();
			break;
		}
	}
}
