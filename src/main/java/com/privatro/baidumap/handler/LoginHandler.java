/*
 * Routes login-screen messages: a successful query forwards the stored account to SplashActivity,
 * while the auto-login message restores the auto-login flag and may trigger the login task.
 * Upgrade and download status is passed on to LoginActivity, and a missing SD card closes any open
 * dialog and shows an alert built from Constant.Dialog_SD_Not_NULL.
 */
package com.privatro.baidumap.handler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.privatro.baidumap.main.LoginActivity;
import com.privatro.baidumap.main.SplashActivity;
import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.NetUtil;
import com.privatro.baidumap.util.SharedPerenceHelper;

public class LoginHandler extends BaseHandler {

	// 定义当前的界面
	private LoginActivity activity;
	// 保存登录信息的参数
	private SharedPerenceHelper per = null;

	public LoginHandler(LoginActivity activity) {

		this.activity = activity;
		super.activity = activity;
		// 参数设置初始化
		per = new SharedPerenceHelper(activity, "CarGps");
	}

	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		int sss = msg.what;
		Intent intent = new Intent(activity, SplashActivity.class);
		switch (sss) {
		case CommandId.Cmd_Query_result:
			Bundle data = new Bundle(); // 发送数据
			data.putString("UserData", per.getString("Scarid"));
			// The stored plain password is sent on as its upper-case MD5 hex, not as clear text.
			data.putString("PwdData", NetUtil.MD5(per.getString("Password")).toUpperCase());
			intent.putExtras(data);
			activity.startActivity(intent);
			activity.finish();
			break;
		// 第一次跳转到此页面后，自动登录标志为true,自动点中登录
		case CommandId.Cmd_Auto_login:
			Intent intent2 = activity.getIntent();
			// The flag is read from the "timer" extra. If extras exist without that key,
			// Bundle.getBoolean returns false, and that false is saved as AutoLogin.
			Bundle b2 = intent2.getExtras();
			if (b2 != null) {
				activity.rem_auto_status = b2.getBoolean("timer");
				per.putBoolean("AutoLogin", activity.rem_auto_status);
			}
			if (activity.rem_auto_status) {
				activity.autoLogin_cbx.setChecked(activity.rem_auto_status);
				// A delay of 0 runs the login task at once, as if the user had pressed login.
				activity.timer.schedule(activity.task, 0);
			}
			break;
		case ProcessStatus.Download_Start:
			activity.askForDownload();
			break;
		case CommandId.Cmd_Query_User_Update_Result:
			boolean result = msg.getData().getBoolean("apkUpdateResult");
			activity.upgradeResult(result);
			break;
		case ProcessStatus.Download_Progress:
			String count = msg.getData().getString("downloadcount");
			activity.showDownloadProgress(count);
			break;
		case CommandId.SD_Not_Exist:
			// 下载关闭进度条
			if (dialog != null)
				dialog.dismiss();

			checkSD(Constant.Dialog_SD_Not_NULL); // 检查SD卡是否可用
			break;
		default:
			break;
		}
	}

	/**
	 * Expects at least three strings: title, message and positive button text. The new dialog is
	 * stored in the shared dialog field, so a later SD_Not_Exist message can dismiss it.
	 */
	public void checkSD(String[] stretch) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(stretch[0]);
		alertDialog.setMessage(stretch[1]);
		alertDialog.setPositiveButton(stretch[2], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.upgradeResult(false);
			}
		});
		dialog = alertDialog.create();
		dialog.show();

	}

}
