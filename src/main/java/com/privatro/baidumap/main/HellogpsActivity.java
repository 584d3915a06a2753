/*
 * Splash screen that waits 3000 ms on a Timer and then opens the next screen. It opens
 * LoginActivity if the "guidance" preference is set, otherwise GuidanceActivity. The timer is
 * cancelled in onDestroy, so a splash closed before the delay ends does not start the next
 * activity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.privatro.baidumap.R;
import com.privatro.baidumap.util.SharedPerenceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: HellogpsActivity
 */
public class HellogpsActivity extends Activity {
	
	 private SharedPerenceHelper perenceHelper;
	 
	 private Timer timer;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.hello_gps);
		 perenceHelper = new SharedPerenceHelper(HellogpsActivity.this,"CarGps");
		 
		 timer = new Timer();
	     timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent it = new Intent(HellogpsActivity.this, GuidanceActivity.class);
					boolean guidance = perenceHelper.getBoolean("guidance"); 
					if (guidance) 
						it= new Intent(HellogpsActivity.this, LoginActivity.class);
					// FLAG_ACTIVITY_NO_USER_ACTION stops this automatic switch from being reported
					// to the splash as a user-initiated leave (onUserLeaveHint).
					it.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					HellogpsActivity.this.startActivity(it);
					HellogpsActivity.this.finish();
				}
			}, 3000);
		}
	  
	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  timer.cancel();
	  }
	 
}
