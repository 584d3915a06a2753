/*
 * Maps the codes posted by GT06Activity's commands onto that activity's UI. Toasts report whether
 * a command was sent or failed. Some codes close its MyDialog and restyle a button, others call
 * back into the activity with its so field, and one leaves the screen for the track map.
 */
package com.privatro.baidumap.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.main.GT06Activity;
import com.privatro.baidumap.main.TrackMapActivity;

/**
 * Extends Handler directly, so its codes do not share BaseHandler's meanings. Here 50400 means the
 * owner number failed. Codes that are not listed are ignored.
 */
public class GT06Handler extends Handler {
	/**
	 * All cases touch views of this activity, and the implicit no-argument Handler constructor
	 * binds to the creating thread's Looper.
	 */
	private GT06Activity activity;

	public GT06Handler(GT06Activity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 50400:
			Toast.makeText(activity, "车主号码设置失败!", 1000).show();
			break;
		case 50000:
			// The confirm and cancel codes both dismiss the activity's MyDialog and change only
			// the matching button's background.
			activity.MyDialog.dismiss();
			activity.confirm_btn.setBackgroundResource(R.drawable.textview_up2);
			break;
		case 50100:
			activity.MyDialog.dismiss();
			activity.cancel_btn.setBackgroundResource(R.drawable.textview_up);
			break;
		case 50200:
			activity.telValue();
			break;
		case 50210:
			Toast.makeText(activity, "断油命令下发成功!", 1000).show();
			break;
		case 50220:
			Toast.makeText(activity, "断油失败!", 1000).show();
			break;
		case 50230:
			Toast.makeText(activity, "油路恢复命令下发成功!", 1000).show();
			break;
		case 50240:
			Toast.makeText(activity, "油路恢复失败!", 1000).show();
			break;
		case 50300:
			Toast.makeText(activity, "车主号码已设置!", 1000).show();
			break;
		case 50500:
			Toast.makeText(activity, "车主号码已清除!", 1000).show();
			// Expects the current layout to hold owner_tel; findViewById returns null otherwise,
			// and setText would then throw.
			EditText tel = (EditText) activity.findViewById(R.id.owner_tel);
			tel.setText("");
			break;
		case 50700:
			Toast.makeText(activity, "休眠命令下发成功!", 1000).show();
			break;
		case 50800:
			Toast.makeText(activity, "休眠关闭命令下发成功!", 1000).show();
			break;
		case 50900:
			Toast.makeText(activity, "设置失败!", 1000).show();
			break;
		case 56000:
			// These cases hand the activity's own so field back to it, so the action uses whatever
			// so holds when the message is handled.
			activity.setShake(activity.so);
			break;
		case 56100:
			Toast.makeText(activity, "联系电话有误!", 1000).show();
			break;
		case 56200:
			Toast.makeText(activity, "请输入电话号码!", 1000).show();
			break;
		case 57000:
			activity.closeShake(activity.so);
			break;
		case 58000:
			activity.offPower(activity.so);
			break;
		case 59000:
			activity.cancelOffPower(activity.so);
			break;
		case 60000:
			activity.setModel(activity.so);
			break;
		case 60100:
			Toast.makeText(activity, "重启命令下发成功!", 1000).show();
			break;
		case 60200:
			Toast.makeText(activity, "重启命令下发失败!", 1000).show();
			break;
		case 61000:
			// msg.obj must be non-null; its text completes the notice before GT06Activity
			// finishes, so back navigation from the track map skips it.
			Toast.makeText(activity, "设备已" + msg.obj.toString(), 1000).show();
			Intent intent = new Intent(activity, TrackMapActivity.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 62000:
			activity.checkShow();
			break;
		default:
			break;
		}
	}
}
