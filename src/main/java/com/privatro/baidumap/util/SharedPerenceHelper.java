/*
 * Wraps one private SharedPreferences file by name. Reads default to "" and false for missing
 * keys, and each put commits synchronously before it returns.
 */
package com.privatro.baidumap.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存和读取配置信息
 */
public class SharedPerenceHelper {

	private SharedPreferences sp;

	public SharedPerenceHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
