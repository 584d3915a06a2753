package com.privatro.baidumap.handler;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.privatro.baidumap.main.RegisterActivity;

public class RegisterHandler extends Handler {

	// 当前的界面
	private RegisterActivity activity;
	// 初始化Dialog
	private ProgressDialog pd;

	public RegisterHandler(RegisterActivity activity) {
		this.activity = activity;
		pd = new ProgressDialog(activity);
		pd.setCanceledOnTouchOutside(false);

	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		int result = msg.what;
		switch (result) {
		case 30000:
			pd.setMessage("正在注册新用户");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			break;
		case 30100:
			pd.cancel();
			activity.showMyMessage("新用户注册成功!");
			break;
		case 30200:
			pd.cancel();
			activity.showMyMessage("新用户注册失败!");
			break;
		case 80300:
			pd.cancel();
			activity.showMyMessage("此账号已注册,请更换!");
			break;
		default:
			break;
		}
	}
}
