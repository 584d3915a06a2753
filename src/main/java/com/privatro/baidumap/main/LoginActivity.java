/*
 * Shows the login screen, restores the saved account, password and checkbox states from the
 * "CarGps" preferences, and passes a checked account with an upper-case MD5 of the password to
 * SplashActivity. A background thread compares the installed version code with the first line of a
 * remote text file and posts either a download-start or an auto-login message to LoginHandler. The
 * public methods askForDownload, showDownloadProgress and upgradeResult run the update dialog, the
 * progress display and the install step. The fields contents, perenceHelper and loginHandler are
 * shared by all these paths, so onCreate must assign them before the version check or any handler
 * message runs.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.LoginHandler;
import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.NetUtil;
import com.privatro.baidumap.util.ClientUpdate;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.util.SystemUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity {
	
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Update dialog, kept as a field so that both of its button listeners can dismiss it.
	 */
	private Dialog builder;
	/**
	 * Lines of the remote version file, written by the thread in checkSoftVer: index 0 carries the
	 * version code and the later lines are the change text that askForDownload shows.
	 */
	private ArrayList<String> contents;
	private AutoCompleteTextView scarid_atv = null;
	private EditText pwd_et = null;
	private CheckBox rem_pwd_cbx = null;
	public CheckBox autoLogin_cbx = null;
	private Button login_btn = null;
	private SharedPerenceHelper perenceHelper = null;
	
	
	private LoginHandler loginHandler = null;
	/**
	 * Values read back from preferences in onCreate; rem_pwd_status also follows the
	 * remember-password box and decides whether a login saves the password.
	 */
	String scarid = "";
	String password = "";
	String scarid_new = "";
	String password_new = "";
	boolean rem_pwd_status = false;
	public  boolean rem_auto_status = false;
	
	
	/**
	 * When run, the task posts Cmd_Query_result to loginHandler; it reads loginHandler at that
	 * moment, so it must not run before onCreate assigns it.
	 */
	public Timer timer = new Timer(); 
	public TimerTask task = new TimerTask() { 
		@Override 
		public void run() {
			loginHandler.sendEmptyMessage(CommandId.Cmd_Query_result);
		} 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_login);
		
		// The entry animation depends on how the activity was started: intent flags equal to
		// exactly 262144 give a fade. An int extra "splash" of 123456 also shows an
		// account-or-password-wrong toast before the slide; the default of 12345 never matches
		// that value.
		if (getIntent().getFlags()==262144)
		{
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else if(getIntent().getIntExtra("splash", 12345)==123456)
		{
			Toast.makeText(this,"账户或密码不正确",Toast.LENGTH_SHORT).show();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} 
		else
		{
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		
		setupView();
		setupListener();
		
		// Tapping the underlined register link recolours it, opens RegisterActivity and finishes
		// this screen.
		final TextView register=(TextView)findViewById(R.id.regesiter);
		register.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	 register.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			register.setTextColor(Color.parseColor("#F2AC23"));
			Intent it = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(it);
			finish();
		}
	});
		
	 // The "CarGps" preferences hold Scarid, Password, RemPwd, AutoLogin and isDownload, which
	 // every listener below reads or writes.
	 perenceHelper = new SharedPerenceHelper(this, "CarGps");
	
	 // The handler must exist before the network check and checkSoftVer, because both post
	 // messages to it.
	 loginHandler = new LoginHandler(this);
	 
	 if(!NetUtil.checkNetState(this))
	 {
	 loginHandler.sendEmptyMessage(ProcessStatus.WIFI_DISCONNECTED);
	 }
	 
	 // The password field is filled only when RemPwd was stored as true, and the remember box is
	 // then checked to match.
	 scarid_new = perenceHelper.getString("Scarid");
	 password_new = perenceHelper.getString("Password");
	 rem_pwd_status = perenceHelper.getBoolean("RemPwd");
	 rem_auto_status = perenceHelper.getBoolean("AutoLogin");
	 
	 if(!("".equals(scarid_new))|| this.scarid!= null)
		{
		 scarid_atv.setText(scarid_new);
		}
	 if(!("".equals(password_new)) ||  this.password_new!=null)
		{
			if(rem_pwd_status)
			{
				pwd_et.setText(password_new);
				rem_pwd_cbx.setChecked(rem_pwd_status);
			}
		}

	 // isDownload is set true when the user declines an update, so later launches skip the version
	 // check.
	 if (!perenceHelper.getBoolean("isDownload")) {
			checkSoftVer();// 检测更新版本操作
			
		}
	 
	}
	  
	private void setupView() {
		scarid_atv = (AutoCompleteTextView) findViewById(R.id.atv_scarid);
		pwd_et = (EditText) findViewById(R.id.et_pwd);
		rem_pwd_cbx = (CheckBox) findViewById(R.id.cb_notepwd);
		autoLogin_cbx = (CheckBox) findViewById(R.id.cb_autologin);
		login_btn = (Button) findViewById(R.id.bt_login);
	}
	
	// 设置监听器
	private void setupListener() {
		login_btn.setOnClickListener(loginListener);
		rem_pwd_cbx.setOnCheckedChangeListener(stautsListener);
		autoLogin_cbx.setOnCheckedChangeListener(stautsListener);
	}
	
	/**
	 * Checking a box saves its flag at once, together with the current field text. Unchecking only
	 * clears the flag and leaves the saved text in place. For example, checking remember-password
	 * with "abc" typed stores Password="abc" and RemPwd=true.
	 */
	private CompoundButton.OnCheckedChangeListener stautsListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final int id = buttonView.getId();
			switch (id) {
			case R.id.cb_notepwd:
				rem_pwd_status = isChecked;
				if (isChecked){
					perenceHelper.putString("Password", pwd_et.getText().toString());
					perenceHelper.putBoolean("RemPwd", isChecked);
				}else {
					perenceHelper.putBoolean("RemPwd", isChecked);
				}
				
				break;
			case R.id.cb_autologin:
				if (isChecked){
					perenceHelper.putBoolean("AutoLogin", isChecked);
					perenceHelper.putString("Scarid", scarid_atv.getText().toString());
					perenceHelper.putString("Password", pwd_et.getText().toString());
				}else {
					perenceHelper.putBoolean("AutoLogin", isChecked);
				}
				
				break;
			default:
				break;
			}		
			
		}
	};
	
	private View.OnClickListener loginListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.bt_login:
				final Animation shake = AnimationUtils.loadAnimation(
						LoginActivity.this, R.anim.shake);
				// Input with either field non-empty goes on to the per-field checks. When both
				// fields are empty, both fields shake and login_idorpwd_null is shown.
				if ((!"".equals(scarid_atv.getText().toString())) &&
						scarid_atv.getText().toString() != null
						|| (!"".equals(pwd_et.getText().toString()))
						&& pwd_et.getText().toString() != null) 
				{
					// The account-name hint text counts as an empty id, just as the password hint
					// below counts as an empty password.
					if ("".equals(scarid_atv.getText().toString())||"已注册的账户名称".equals(scarid_atv.getText().toString()) ||
							scarid_atv.getText().toString() == null) 
					{						

						scarid_atv.startAnimation(shake);
						SystemUtil.showMessage(LoginActivity.this,
								R.string.login_id_null);
					}
					else 
					{
						if ("".equals(pwd_et.getText().toString())||"已注册的账户密码".equals(pwd_et.getText().toString()) ||
								pwd_et.getText().toString() == null) 
						{
							pwd_et.startAnimation(shake);
							SystemUtil.showMessage(LoginActivity.this,
									R.string.login_pwd_null);
						} 
						else 
						{
							
							// The id is always saved; the password is saved only while
							// remember-password is on.
							perenceHelper.putString("Scarid", scarid_atv.getText().toString());							
							if(rem_pwd_status)
							{
								perenceHelper.putString("Password", pwd_et.getText().toString());
							}
							
							perenceHelper.putString("Scarid", scarid_atv.getText().toString());							
							if(rem_pwd_status)
							{
								perenceHelper.putString("Password", pwd_et.getText().toString());
							}
							
							final Bundle data = new Bundle();
							data.putString("UserData", scarid_atv.getText().toString());
							// The password leaves this screen only as an upper-case MD5 under
							// "PwdData", with the id under "UserData". SplashActivity takes over
							// and this activity finishes.
							data.putString("PwdData", NetUtil.MD5(pwd_et.getText().toString()).toUpperCase());
							
							Intent intent = new Intent(LoginActivity.this,SplashActivity.class);
							intent.putExtras(data);
							startActivity(intent);
							finish();
						}
					}
				} 
				else 
				{
					scarid_atv.startAnimation(shake);
					pwd_et.startAnimation(shake);
					SystemUtil.showMessage(LoginActivity.this,
							R.string.login_idorpwd_null);
				}
				break;

			default:
				break;
			}
		}
	};

	ClientUpdate clientUpdate = new ClientUpdate();
	ProgressDialog pd = null;

	private void checkSoftVer() {
		final Context context = getApplicationContext();
		// The network read runs off the main thread; its results come back only as handler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String currentVerCode = ClientUpdate.getCurrentVer(context);
				if (currentVerCode != null && !currentVerCode.equals("")) {

					// Example: a first line of "ver 12" gives "12". With an installed code of
					// "11", 12 > 11 posts Download_Start; an equal or lower remote code posts
					// Cmd_Auto_login instead.
					contents = ClientUpdate
							.ReadTxtFile("http://update.example/verCodeAN.txt");
					// An unreadable or empty file counts as no version, as an empty line does.
					String verCodeString = contents.isEmpty() ? "" : contents.get(0).replaceAll("\\D", "");
					if (verCodeString != null && !"".equals(verCodeString)) {
						verCodeString = verCodeString.replaceAll("\\D", "");
						// A run of digits beyond int range makes parseInt throw, which ends the
						// thread before any message is posted.
						int newVerCode = Integer.parseInt(verCodeString);
						if (newVerCode > Integer.parseInt(currentVerCode)) {
							loginHandler.sendEmptyMessage(ProcessStatus.Download_Start);
						} else {
							loginHandler.sendEmptyMessage(CommandId.Cmd_Auto_login);
						}
					} else {
						// When either version is missing, nothing is posted, so neither a download
						// nor an auto-login starts; only debug builds show a toast.
						if (Constant.isDebug){
							SystemUtil.showMessage(context, R.string.toast_cur_version_worng);
						}
						
					}

				} else {
					if (Constant.isDebug){
						SystemUtil.showMessage(context, R.string.toast_cur_version_worng);
					}
					
				}
			}
		}).start();

	}
	
	public void askForDownload() {

		builder = new Dialog(LoginActivity.this, R.style.MyDialog);
		final StringBuffer strContent = new StringBuffer("\n");
		// This relies on contents having been filled by checkSoftVer. Every line after the first
		// is appended with a newline, so ["12", "Fix A"] gives "\nFix A\n".
		for (int i = 1; i < contents.size(); i++)
			strContent.append(contents.get(i) + "\n");
		View view = LayoutInflater.from(this)
				.inflate(R.layout.version_update, null);

		TextView Update_Content_Tv = (TextView) view
				.findViewById(R.id.update_content);
		Update_Content_Tv.setText(strContent.toString());

		Button update_on = (Button) view.findViewById(R.id.update_ok);
		Button update_cancel = (Button) view.findViewById(R.id.update_cancel);
		
		
		builder.setContentView(view);// 设置对话框内容
		Window dialogWindow = builder.getWindow(); // 获取window对象
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER); // 设置对话框位置

		DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取屏幕宽、高用
		int screenWidth = dm.widthPixels; // 获取屏幕宽度

		// The dialog takes 80% of the screen width, for example 1080 px gives 864 px.
		lp.width = (int) (screenWidth * 0.8);
		dialogWindow.setAttributes(lp);

		// With back and outside taps disabled, the dialog closes only through its two buttons.
		builder.setCancelable(false); // 不可通过返回键取消
		builder.setCanceledOnTouchOutside(false); // 点击外部不可取消
		builder.show();

		update_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (builder != null) {
					builder.dismiss();
				}
				// Query_Start is posted before the download begins, and the download reports its
				// progress and result to the same handler.
				loginHandler.sendEmptyMessage(ProcessStatus.Query_Start);
				clientUpdate.fileDownload(Constant.Apk_URL,
						loginHandler);
			}
		});
		
		update_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(builder!=null){
					builder.dismiss();
				}
				// Recording the refusal stops onCreate from running the version check again.
				perenceHelper.putBoolean("isDownload", true);
			}
		});
	}

	/**
	 * The text is parsed as a float and truncated, so "42.7" becomes 42; non-numeric text throws
	 * NumberFormatException. A single dialog is created once and reused across calls.
	 */
	public void showDownloadProgress(String dataCount) {
	
		if (pd == null) {
			pd = new ProgressDialog(LoginActivity.this);
		}
		pd.setMessage("正在下载客户端");
		int value =  (int) Float.parseFloat(dataCount);
		pd.setProgress(value);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
	}

	public void upgradeResult(boolean result) {
		if (pd != null)
			pd.dismiss();
		if (result) {
			// On success the decline flag is cleared, so a later launch checks versions again, and
			// then the installer starts.
			perenceHelper.putBoolean("isDownload", false);
			clientUpdate.install(this);
		}

	}
	
}
