/*
 * Turns message codes into UI feedback for an activity: toasts through SystemUtil, log lines in
 * debug builds, and modal alerts built from three-string arrays in Constant. Each error case first
 * dismisses any progress or alert dialog it holds. DialogError stores the new alert in the shared
 * dialog field so the next error can close it. Codes not listed are ignored, so subclasses call
 * super.handleMessage and then add their own cases.
 */
package com.privatro.baidumap.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.privatro.baidumap.main.DetailsActivity;
import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SystemUtil;

/**
 * The no-argument Handler constructor binds to the creating thread's Looper, so instances must be
 * created on a thread that has one, normally the UI thread.
 */
public class BaseHandler extends Handler {

	protected static final String TAG = "BaseHandler";
	// dialog
	ProgressDialog pd = null;
	/**
	 * Used for the class name and as the dialog context; subclasses such as DownloadHandler assign
	 * it, while the one-argument constructor fills only ownerActivity.
	 */
	protected Activity activity;

	public static final String Data_Loading_Notice = "正在加载数据";
	public static final String Data_Load_Completed_Notice = "数据加载完成";
	public static final String Net_Status_IO = "请打开网络连接";
	public static final String Data_Load_Error_Notice = "数据加载出错";
	public static final String Data_Return_Error_Notice = "没有处理结果";
	public static final String Setting_Refresh_Notice = "重新设置";

	public static final String Query_Fedback_Succeed = "提交成功！";
	public static final String Query_Fedback_Fail = "提交失败！";
	public static final String Serical_Code_Completed_Notice = "注册码显示";

	public static final String Download_Url_Completed_Notice = "软件更新地址";
	public static final String Net_Status_MalformedURL = "网络地址不可达";
	public static final String Net_Status_Close_Notice = "请打开网络连接";

	// Dialog声明
	String className = "";
	/**
	 * The alert shown last; each case that opens a new alert first dismisses this one, so at most
	 * one stays tracked.
	 */
	AlertDialog dialog = null;

	public BaseHandler(Activity activity) {
		ownerActivity = activity;

	}

	private Activity ownerActivity;

	public BaseHandler() {

	}

	public void handleMessage(Message msg) {
		if (null != activity) {
			className = activity.getLocalClassName();
		}
		int type = msg.what;
		switch (type) {
		// 编辑结果返回详情页
		case ProcessStatus.commit_info:
			((DetailsActivity) ownerActivity).resultEdit();
			break;
		// 返回了一个null
		case ProcessStatus.Query_Error_InputStream_null:
			// An empty stream shows a message only in debug builds, unlike a parse error, which
			// always shows one.
			if (Constant.isDebug) {
				SystemUtil.showMessage(Data_Load_Error_Notice);
				Log.i(TAG, "inputstream is null");
			}
			if (null != pd) {
				pd.dismiss();
			}

			break;
		case ProcessStatus.Query_Error_Parse:

			SystemUtil.showMessage(Data_Load_Error_Notice);

			if (null != pd) {
				pd.dismiss();
			}
			if (Constant.isDebug) {
				Log.i(TAG, "Query_Error_Parse");
			}
			break;

		// 网络未连接
		case ProcessStatus.Network_Error_Closed:
			SystemUtil.showMessage("请打开网络连接");
			if (Constant.isDebug) {
				Log.i(TAG, "Network_Error_Closed");
			}
			if (null != pd) {
				pd.dismiss();
			}

			break;
		// 网络地址不可达
		case ProcessStatus.Network_Error_ClientProtocol:
			SystemUtil.showMessage("网络地址不可达");
			if (Constant.isDebug) {
				Log.i(TAG, "Network_Error_Closed");
			}
			if (null != pd) {
				pd.dismiss();
			}
			break;

		// 网络链接超时
		case ProcessStatus.Network_Host_Not_Found:
			if (null != dialog) {
				dialog.dismiss();
			}

			DialogError(Constant.Dialog_TimeOUT_IO, type, className);
			if (null != pd) {
				pd.dismiss();
			}
			break;
		// 无法连接上BaseUrl
		case CommandId.Cmd_Query_BaseURL_Non:
			if (null != dialog) {
				dialog.dismiss();
			}
			if (null != pd) {
				pd.dismiss();
			}
			DialogError(Constant.Dialog_Query_BaseURL_None, type, className);
			break;

		// 关闭WIFI
		case ProcessStatus.WIFI_DISCONNECTED:
			if (null != dialog) {
				dialog.dismiss();
			}
			DialogError(Constant.Dialog_WIFI_Closed, type, className);
			break;

		}
	}

	// Dialog显示的错误信息
	public void DialogError(final String[] dialogMsg, final int type,
			final String className) {

		// dialogMsg needs at least three entries (title, message and button label), or an
		// ArrayIndexOutOfBoundsException is thrown.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(dialogMsg[0]);
		builder.setMessage(dialogMsg[1]);
		builder.setPositiveButton(dialogMsg[2],
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Other types, such as the base-URL failure, only close the dialog when
						// the button is pressed.
						switch (type) {
						case ProcessStatus.Network_Host_Not_Found:
							// The literal is tested to end with className, so a className of
							// main.SplashActivity or SplashActivity re-sends Looper_prepare to
							// this handler.
							if ("main.SplashActivity"
									.endsWith(className)) {
								sendEmptyMessage(ProcessStatus.Looper_prepare);
							}
							break;
						case ProcessStatus.WIFI_DISCONNECTED:
							activity.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
							break;
						}
					}
				});

		dialog = builder.create();
		dialog.show();
	}
}
