/*
 * Shows a single progress dialog during user registration and replaces it with a result message on
 * success, general failure or a duplicate account name.
 */
package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.privatro.baidumap.main.RegisterActivity;
import com.privatro.baidumap.model.ProcessStatus;

public class RegisterHandler extends Handler {

	// 当前的界面
	private RegisterActivity activity;
	// 初始化Dialog
	private ProgressDialog pd;

	public RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
		// One dialog is made here and reused for every registration attempt; touching outside it
		// does not close it.
		pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);

	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		int result = msg.what;
		switch (result) {
		case ProcessStatus.register_start:
			pd.setMessage("正在注册新用户");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case ProcessStatus.register_end:
			// Each end or failure code cancels the dialog before the outcome text is shown.
			pd.cancel();
			activity.showMyMessage("新用户注册成功!");
			break;
		case ProcessStatus.register_fail:
			pd.cancel();
			activity.showMyMessage("新用户注册失败!");
			break;
		case ProcessStatus.register_fail_name:
			pd.cancel();
			activity.showMyMessage("此账号已注册,请更换!");
			break;
		default:
			break;
		}
	}
}
