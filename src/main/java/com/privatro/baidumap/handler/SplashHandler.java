/*
 * Acts on the login result while the splash screen is shown. Wrong credentials show a toast and
 * return to LoginActivity with AutoLogin set to false. Success stops the loading view and opens
 * MainTabActivity. In both cases the splash activity is finished, so back navigation does not
 * return to it.
 */
package com.privatro.baidumap.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.LoadingView;
import com.privatro.baidumap.main.LoginActivity;
import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.main.SplashActivity;
import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.util.SystemUtil;

public class SplashHandler extends BaseHandler {

	SplashActivity activity = null;
	// 定义等待Loading图片
	private LoadingView main_LoadingView;

	public SplashHandler(SplashActivity activity) {
		this.activity = activity;
		super.activity = activity;
		main_LoadingView = new LoadingView(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int result = msg.what;
		switch (result) {
		case CommandId.Cmd_Query_idorpass:
			SystemUtil.showMessage(activity, R.string.login_idorpwd_wrong);
			Intent idorpass = new Intent(activity, LoginActivity.class);
			idorpass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle b = new Bundle();
			// LoginHandler reads the "timer" extra, not "AutoLogin"; with only this key present it
			// takes auto-login as false and saves that.
			b.putBoolean("AutoLogin", false);
			idorpass.putExtras(b);
			activity.startActivity(idorpass);
			activity.finish();
			break;
		case CommandId.Cmd_Query_result:
			// 停止LoadingView
			main_LoadingView.isStop = true;
			// 启动主界面
			Intent intent = new Intent(activity, MainTabActivity.class);
			// The new-task flag lets the main screen start in its own task before this activity
			// finishes.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
			break;
		default:
			break;

		}
	}
}
