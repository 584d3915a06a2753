/*
 * Shows the logged-in vehicle account read from the "CarGps" preferences under "Scarid", falling
 * back to a fixed sample name when none is stored. A change-account button returns to
 * LoginActivity and finishes this screen, and an add-user button opens AddUserActivity; that
 * button is visible only for role ids "1", "4", "5" and "7" from MainApplication. The title bar's
 * left button and the back key both go to MoreActivity and finish this activity.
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
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.view.TitleView;

/**
 * 用户信息Activity
 */
public class AccountActivity extends Activity {

	private MainApplication app; 
	private Button btnOk = null;
	private TextView scarid_tv = null;
	private TextView scarName_tv = null;
	private Button changeActBtn = null;

	private SharedPerenceHelper perenceHelper = null;
	private String accName = "";
	private String scarid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_account);
		overridePendingTransition(R.anim.translucent_enter,
				R.anim.translucent_exit);
		perenceHelper = new SharedPerenceHelper(AccountActivity.this, "CarGps");
		scarid = perenceHelper.getString("Scarid");
		TitleView titleView = (TitleView) findViewById(R.id.title_view5);
		titleView.setCenterText("用户信息");
		titleView.removeRight();

		titleView.setLeftbtnClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClickListener(View view) {
				Intent intent = new Intent(AccountActivity.this,
						MoreActivity.class);
				startActivity(intent);
				finish();
			}
		});

		accName = getResources().getString(R.string.account_eacrid);
		scarName_tv = (TextView) findViewById(R.id.ecar_name);
		scarid_tv = (TextView) findViewById(R.id.ecar_id);

		// "".equals(null) is false, so a null id fails the first test and falls to the sample
		// account, in the same way as an empty one.
		if (!"".equals(scarid) && scarid != null) {
			scarid_tv.setText(accName + scarid);
			scarName_tv.setText(scarid);
		} else {
			scarid_tv.setText(accName + "sampleacct");
			scarName_tv.setText("sampleacct");
		}

		// Both buttons share the listener, which tells them apart by view id.
		changeActBtn = (Button) findViewById(R.id.change_id);
		changeActBtn.setOnClickListener(listener);
		Button addUser = (Button)findViewById(R.id.add_id);
		addUser.setOnClickListener(listener);
		
		
		app = (MainApplication)getApplication();
		String roleId = app.getRoleId();
		// Any other role id, including null, hides the button and removes it from the layout.
		if("1".equals(roleId) || "4".equals(roleId) || "5".equals(roleId) || "7".equals(roleId)){
			addUser.setVisibility(View.VISIBLE);
		}else{
			addUser.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when the buttons are
	 * wired up.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_id:
				Intent c = new Intent(AccountActivity.this, LoginActivity.class);
				// The login screen is opened with "timer" set to false, and this screen finishes
				// so that back does not return to the old account.
				c.putExtra("timer", false);
				startActivity(c);
				finish();
				break;
			case R.id.add_id:
				Intent _intent = new Intent(AccountActivity.this, AddUserActivity.class);
				// No finish here, so returning from AddUserActivity lands back on this screen.
				startActivity(_intent);
				break;
			}
		}
	};
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
		finish();
	}
}
