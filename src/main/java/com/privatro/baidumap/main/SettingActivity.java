/*
 * Shows two checkboxes bound to the "RemPwd" and "AutoLogin" booleans in the "CarGps" preferences.
 * The boxes are set from the stored values before the listener is attached, so loading them writes
 * nothing back. After that, every toggle is committed at once. Back and the title's left button
 * both return to MoreActivity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.privatro.baidumap.R;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.view.TitleView;

/**
 * 选项设置:记住密码和自动登录
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private SharedPerenceHelper perenceHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_setting);
		overridePendingTransition(R.anim.translucent_enter, R.anim.translucent_exit);
		perenceHelper = new SharedPerenceHelper(this, "CarGps");

		TitleView titleView = (TitleView) findViewById(R.id.title_view11);
		titleView.setCenterText("选项设置");
		titleView.hiddenRight();
		titleView.setLeftbtnClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClickListener(View view) {
				onBackPressed();
			}
		});

		CheckBox remPwd = (CheckBox) findViewById(R.id.setting_rempwd);
		CheckBox autoLogin = (CheckBox) findViewById(R.id.setting_autologin);
		// Missing keys read as false, so both boxes start unchecked on a fresh install.
		remPwd.setChecked(perenceHelper.getBoolean("RemPwd"));
		autoLogin.setChecked(perenceHelper.getBoolean("AutoLogin"));
		remPwd.setOnCheckedChangeListener(this);
		autoLogin.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any box other than the remember-password one is taken as the auto-login box.
		perenceHelper.putBoolean(buttonView.getId() == R.id.setting_rempwd ? "RemPwd" : "AutoLogin", isChecked);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MoreActivity.class));
		finish();
	}
}
