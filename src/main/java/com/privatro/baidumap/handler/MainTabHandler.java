/*
 * Forwards the add-terminal result message to MainTabActivity and ignores every other code.
 */
package com.privatro.baidumap.handler;

import android.os.Handler;
import android.os.Message;

import com.privatro.baidumap.main.MainTabActivity;
import com.privatro.baidumap.model.ProcessStatus;

public class MainTabHandler extends Handler {
	private MainTabActivity activity = null;
	public MainTabHandler(MainTabActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		int sss = msg.what;
		switch (sss) {
		case ProcessStatus.Add_Terminal_Result:
			activity.addTerminalResult();
			break;
		default:
			break;
		}

	}
}
