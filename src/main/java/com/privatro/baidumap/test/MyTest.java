/*
 * Android test case whose only test method is empty, so it checks nothing.
 */
package com.privatro.baidumap.test;

import android.test.AndroidTestCase;

public class MyTest extends AndroidTestCase {
	private final String TAG = "MyTest";

	public MyTest() {
		super();
	}

	public void testData() {
	}

}
