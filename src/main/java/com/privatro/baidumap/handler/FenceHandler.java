/*
 * Drives the fence screen. Start codes show a spinner with a progress text. End and fail codes
 * hide it and then call back into FenceActivity to open the fence dialog, mark the fence state or
 * show a result message.
 */
package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.privatro.baidumap.R;
import com.privatro.baidumap.main.FenceActivity;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SystemUtil;

public class FenceHandler extends Handler {
	private FenceActivity activity;
	private ProgressDialog pd;

	public FenceHandler(FenceActivity activity) {
		this.activity = activity;
		// One spinner is reused for both querying and setting; tapping outside cannot dismiss it,
		// so only an end, fail or no-fence code closes it.
		pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);

	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case ProcessStatus.fence_query_start:
			pd.setMessage("正在查询围栏信息,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case ProcessStatus.fence_query_end:
			pd.dismiss();
			activity.fenceDialog();
			break;
		case ProcessStatus.no_fence:
			pd.dismiss();
			// With no stored fence, the fence dialog still opens after the notice.
			SystemUtil.showMessage(activity, R.string.no_fence);
			activity.fenceDialog();
			break;
		case ProcessStatus.set_fence_start:
			pd.setMessage("正在设置围栏,请稍等...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case ProcessStatus.set_fence_end:
			pd.dismiss();
			// Success and failure both refresh the fence tick before the result message is shown.
			activity.setFenceTick();
			SystemUtil.showMessage(activity, R.string.fence_success);
			break;
		case ProcessStatus.set_fence_fail:
			pd.dismiss();
			activity.setFenceTick();
			SystemUtil.showMessage(activity, R.string.fence_fail);
			break;
		case ProcessStatus.telemail:
			activity.settingFence();
			break;
		case ProcessStatus.old_fence:
			activity.initVirtualFence();
			break;
		case ProcessStatus.goBack:
			activity.backFront();
			break;
		}
	}
}
