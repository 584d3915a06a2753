/*
 * Declares an activity with no members, so it only inherits Activity's default behavior.
 */
package com.privatro.baidumap.main;

import android.app.Activity;

public class StreeViewActivity extends Activity {
}
