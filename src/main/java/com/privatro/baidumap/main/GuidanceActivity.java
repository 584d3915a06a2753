/*
 * Shows the first-run choice between logging in and following the guided path to registration.
 * Each button stores three preference flags in "CarGps" and replaces this screen with the chosen
 * activity. Both buttons set "guidance" to true, which HellogpsActivity checks so this screen is
 * skipped on later launches.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.privatro.baidumap.R;
import com.privatro.baidumap.util.SharedPerenceHelper;

/**
 * @ClassName: GuidanceActivity
 * 操作指引
 */
public class GuidanceActivity extends Activity {
	
	 private SharedPerenceHelper perenceHelper;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.guidance);
		 perenceHelper = new SharedPerenceHelper(GuidanceActivity.this,"CarGps");
		 
		 Button login_btn = (Button)findViewById(R.id.enter_login);
		 login_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The login path turns on all three flags, including "zhezhao" and
				// "scannerguidance".
				perenceHelper.putBoolean("guidance", true);
				perenceHelper.putBoolean("zhezhao", true);
				perenceHelper.putBoolean("scannerguidance", true);
				Intent intent = new Intent(GuidanceActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		 
		 Button guidance_btn = (Button)findViewById(R.id.enter_guidance);
		 guidance_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				perenceHelper.putBoolean("guidance", true);
				// The guided path turns "zhezhao" and "scannerguidance" off, and marks the
				// registration screen as opened from guidance through the "previous" extra.
				perenceHelper.putBoolean("zhezhao", false);
				perenceHelper.putBoolean("scannerguidance", false);
				Intent intent = new Intent(GuidanceActivity.this, RegisterActivity.class);
				intent.putExtra("previous", "guidance");
				startActivity(intent);
				finish();
			}
		});
	 }
	 
}
