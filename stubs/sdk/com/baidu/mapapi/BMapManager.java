// Stand-in for the Baidu map SDK's engine manager (a renderer that cannot be had here).
// The key check always refuses: the app carries no key.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public static final int PERMISSION_CHECK_ERROR = 300;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_CHECK_ERROR);
		}
		return true;
	}
}
