/*
 * Shows the app's About screen with a version line and a release-date line, each built from a
 * string resource label plus a value. The title bar's left button and the back key both open
 * MoreActivity and finish this activity, so About does not stay on the back stack.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privatro.baidumap.R;
import com.privatro.baidumap.util.ClientUpdate;
import com.privatro.baidumap.view.TitleView;

/**
 * 关于Activity
 */
public class AboutActivity extends Activity {
	private TextView version_tv = null;
	private TextView releasedate_tv = null;
	private Button btnOk = null;

	private String ver = "";
	private String verName = "";
	private String releasedate = "";
	/**
	 * Fixed release-date text appended after the release-date label.
	 */
	private String date = "2014-03-03";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_about);
		overridePendingTransition(R.anim.translucent_enter,
				R.anim.translucent_exit);
		TitleView titleView = (TitleView) findViewById(R.id.title_view6);
		titleView.setCenterText("关于");
		titleView.hiddenRight();

		titleView.setLeftbtnClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClickListener(View view) {
				Intent intent = new Intent(AboutActivity.this,
						MoreActivity.class);
				startActivity(intent);
				finish();
			}
		});

		version_tv = (TextView) findViewById(R.id.about_version);
		releasedate_tv = (TextView) findViewById(R.id.about_releasedate);
		ver = ClientUpdate.checkLocalVer(this, getPackageName());
		verName = getResources().getString(R.string.about_version);
		// The label is followed by "V" and the version returned for this package, so a version
		// "1.2" shows as label + "V1.2".
		version_tv.setText(verName + "V" + ver);
		releasedate = getResources().getString(R.string.about_releasedate);
		releasedate_tv.setText(releasedate + date);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
		finish();
	}

}
