/*
 * Registers a new account. The button handler checks the fields in order and stops at the first
 * failure with a shake and a toast. When all checks pass it hashes the password, sends
 * register_start and calls the web service on a worker thread, which reports back only through
 * RegisterHandler messages. The worker sets registered on success, so a later showMyMessage stores
 * the credentials and moves on to AddTerminalActivity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.RegisterHandler;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.NetUtil;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.util.SharedPerenceHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 注册新用户,成功后绑定设备
 */
public class RegisterActivity extends Activity {

	private RegisterHandler registerHandler;
	private String name = "";
	private String pwd = "";
	/**
	 * Written by the worker thread and read in showMyMessage, hence volatile; it stays false on
	 * any failure, so showMyMessage then only shows a toast.
	 */
	private volatile boolean registered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		registerHandler = new RegisterHandler(this);

		Button btn_ok = (Button) findViewById(R.id.bt_register);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.shake);
				EditText vName = (EditText) findViewById(R.id.v_name);
				EditText vPwd = (EditText) findViewById(R.id.v_pwd);
				EditText vRepwd = (EditText) findViewById(R.id.v_repwd);
				EditText vEmail = (EditText) findViewById(R.id.v_email);
				final String vname = vName.getText().toString();
				final String vpwd = vPwd.getText().toString();
				final String vemail = vEmail.getText().toString();
				// Only the first failing check is shown, in this order: name present; name 2 to 16
				// letters, digits, underscores or CJK ideographs; password present; password 5 to
				// 10 letters or digits; repeat equal; email empty or well-formed. For example, a
				// 4-character password stops at the length rule even if the repeat differs.
				if ("".equals(vname)) {
					showError(vName, animation, "请输入用户名!");
				} else if (!vname.matches("^[a-zA-Z0-9_\u4E00-\u9FA5]+$") || vname.length() < 2
						|| vname.length() > 16) {
					showError(vName, animation, "用户名由字母、数字、汉字、下划线组成,建议长度2~16.");
				} else if ("".equals(vpwd)) {
					showError(vPwd, animation, "请输入密码!");
				} else if (!vpwd.matches("[0-9a-zA-Z]+") || vpwd.length() < 5 || vpwd.length() > 10) {
					showError(vPwd, animation, "登入密码建议由5~10个字母、数字组成.");
				} else if (!vpwd.equals(vRepwd.getText().toString())) {
					showError(vRepwd, animation, "两次密码输入不一致!");
				} else if (!"".equals(vemail)
						&& !vemail.matches("((?<=^)|(?<=\\s))[-\\w]+([-.]\\w+)*@\\w+([-.]\\w+)*\\.([A-Za-z])+")) {
					showError(vEmail, animation, "输入邮箱格式不正确!");
				} else {
					name = vname;
					// Only the upper-case hex MD5 of the password is kept and sent, so pwd holds
					// 32 upper-case hex digits.
					pwd = NetUtil.MD5(vpwd).toUpperCase();
					String ip = NetUtil.getLocalIpAddress();
					// Cuts a scope suffix such as "%wlan0" off an IPv6 address; a plain IPv4
					// address or "" passes unchanged.
					final String lastIP = ip.contains("%") ? ip.substring(0, ip.indexOf("%")) : ip;
					// Sent before the thread starts, so the handler sees register_start ahead of
					// any result.
					registerHandler.sendEmptyMessage(ProcessStatus.register_start);
					new Thread(new Runnable() {
						public void run() {
							SoapObject so = WebService.addVip("", "", vname, pwd, vemail, "", "www.tracker.example", lastIP);
							// A null reply is reported as a plain failure, and registered stays
							// false.
							if (so == null) {
								registerHandler.sendEmptyMessage(ProcessStatus.register_fail);
								return;
							}
							// The answer is the first property three levels down: "True" means
							// success, "2" maps to register_fail_name, and anything else to
							// register_fail.
							String result = ((SoapObject) ((SoapObject) so.getProperty(0)).getProperty(0)).getProperty(0).toString();
							if ("True".equals(result)) {
								registered = true;
								registerHandler.sendEmptyMessage(ProcessStatus.register_end);
							} else if ("2".equals(result)) {
								registerHandler.sendEmptyMessage(ProcessStatus.register_fail_name);
							} else {
								registerHandler.sendEmptyMessage(ProcessStatus.register_fail);
							}
						}
					}).start();
				}
			}
		});
	}

	private void showError(EditText field, Animation animation, String text) {
		field.startAnimation(animation);
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showMyMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		// Only after a successful registration; otherwise the toast is all that happens.
		if (registered) {
			MainApplication.getInstance().setUserName(name);
			MainApplication.getInstance().setMd5pwd(pwd);
			// The name is saved under "Scarid" in the same "CarGps" preferences file that
			// SettingActivity uses.
			new SharedPerenceHelper(this, "CarGps").putString("Scarid", name);
			Intent intent = new Intent(this, AddTerminalActivity.class);
			intent.putExtra("userName", name);
			intent.putExtra("userPwd", pwd);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns to the guidance screen when the "previous" extra is "guidance", and to
		// login otherwise, including when the extra is missing.
		if ("guidance".equals(getIntent().getStringExtra("previous"))) {
			startActivity(new Intent(this, GuidanceActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
