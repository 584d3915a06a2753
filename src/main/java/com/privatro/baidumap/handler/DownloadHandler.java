/*
 * Handles download and upgrade messages for MoreActivity on top of BaseHandler's network error
 * handling. Every message goes first through the base switch and then through this one. Progress,
 * upgrade results and download prompts are forwarded to the activity.
 */
package com.privatro.baidumap.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.privatro.baidumap.main.MoreActivity;
import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.SharedPerenceHelper;

public class DownloadHandler extends BaseHandler {

	private SharedPerenceHelper perenceHelper = null;
	private MoreActivity activity;

	public DownloadHandler(MoreActivity activity) {
		this.activity = activity;
		// Filling the base field as well lets BaseHandler read the class name and build its error
		// dialogs on this activity.
		super.activity = activity;
		perenceHelper = new SharedPerenceHelper(activity,
				"CarGps");
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int type = msg.what;
		switch (type) {
		case ProcessStatus.Download_Progress:
			Bundle data = msg.getData();
			// The progress text arrives under the downloadcount key as a string and is passed on
			// unchanged.
			String count = data.getString("downloadcount");
			activity.showDownloadProgress(count);
			break;
		// 通知结果
		case CommandId.Cmd_Query_User_Update_Result:
			Bundle data1 = msg.getData();
			boolean result = data1.getBoolean("apkUpdateResult");
			activity.upgradeResult(result);
			break;
		// SD不可读写
		case CommandId.SD_Not_Exist:
			if (null != dialog) {
				dialog.dismiss();
			}
			checkSD(Constant.Dialog_SD_Not_NULL);
			break;
		case 30002:
			Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			break;
		case ProcessStatus.Download_Start:
			activity.askForDownload();
			break;
		}
	}

	public void checkSD(final String[] dialogMsg) {

		// 对话框需要 Activity 的窗口令牌
		Context context = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dialogMsg[0]);
		builder.setMessage(dialogMsg[1]);
		builder.setPositiveButton(dialogMsg[2],
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.upgradeResult(false);
					}

				});

		// Stored in the inherited field so a later SD or base error case can dismiss it; pressing
		// the button reports a failed upgrade.
		dialog = builder.create();
		dialog.show();
	}
}
