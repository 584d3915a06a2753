/*
 * Form for adding a sub-account under the logged-in user. Name, password, confirmation, and the
 * optional email and phone are checked on the main thread; then WebService.addChildVip runs on a
 * worker thread with the uppercased NetUtil.MD5 of the password, the local IP and the current user
 * ID as parent. The worker posts add_user_success or add_user_failed to AddUserHandler, which
 * shows a failure toast or calls addUserSuccess. Both success and Back check the "flag" extra:
 * "TerminalTransfer" returns to TerminalTransferActivity with the transfer extras passed back, and
 * anything else opens AccountActivity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.NetUtil;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.view.TitleView;

import org.ksoap2.serialization.SoapObject;

public class AddUserActivity extends Activity {
	private MainApplication app = MainApplication.getInstance();
	private final String username = app.getUserName(); 
	private final String pwd = app.getMd5pwd();
	private AddUserHandler AddUserHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_user);
		overridePendingTransition(R.anim.translucent_enter, R.anim.translucent_exit);
		
		// Looper.myLooper() in onCreate is the main looper, so handleMessage runs on the UI
		// thread. This constructor also sets the activity that handleMessage calls into.
		AddUserHandler = new AddUserHandler(Looper.myLooper(), this);
		
		TitleView titleView=(TitleView) findViewById(R.id.title_view9);
		titleView.removeRight();
		titleView.setCenterText("添加子账号");
		titleView.setLeftbtnClickListener(new TitleView.OnLeftClickListener(){
			public void onClickListener(View view) {
				goFrontActivity();
			}
		});
		
		System.out.println(getTaskId()+"----");
		final Button btn_ok = (Button) findViewById(R.id.bt_register);
		btn_ok.setText("添加");
		// 设置按钮事件
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Animation animation = AnimationUtils.loadAnimation(
						AddUserActivity.this, R.anim.shake);
				final EditText vipName = (EditText) findViewById(R.id.vip_name);
				final EditText vipPwd = (EditText) findViewById(R.id.vip_pwd);
				final EditText vipRepwd = (EditText) findViewById(R.id.vip_repwd);
				final EditText vipEmail = (EditText) findViewById(R.id.vip_email);
				final EditText vipTel = (EditText) findViewById(R.id.vip_tel);
				final String vname = vipName.getText().toString();
				final String vpwd = vipPwd.getText().toString();
				final String vrepwd = vipRepwd.getText().toString();
				final String vemail = vipEmail.getText().toString();
				final String vtel = vipTel.getText().toString();
				final String parent = app.getUserID(); 
				if(("").equals(vname)){
					vipName.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this, "请输入用户名!",
							1000);
					toast.show();
				}
				else if (!vname.matches("^[a-zA-Z0-9_\u4E00-\u9FA5]+$")
						|| vname.length() < 2
						|| vname.length() > 16) {
					vipName.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this,
							"用户名由字母、数字、汉字、下划线组成,建议长度2~16.",
							1000);
					toast.show();
				}else if (("").equals(vpwd)) {
					vipPwd.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this, "请输入密码!",
							1000);
					toast.show();
				} else if (!vpwd.matches("[0-9a-zA-Z]+") || vpwd.length() < 5
						|| vpwd.length() > 10) {
					vipPwd.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this,
							"登入密码建议由5~10个字母、数字组成.",
							1000);
					toast.show();
				} else if (!vpwd.equals(vrepwd)) {
					vipRepwd.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this,
							"两次密码输入不一致!",
							1000);
					toast.show();
				} else if (!("").equals(vemail)
						&& !vemail
								.matches("((?<=^)|(?<=\\s))[-\\w]+([-.]\\w+)*@\\w+([-.]\\w+)*\\.([A-Za-z])+")) {
					vipEmail.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this,
							"输入邮箱格式不正确!",
							1000);
					toast.show();
				} else if (!("").equals(vtel)
						&& !vtel.matches("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$")) {
					vipTel.setAnimation(animation);
					final Toast toast = Toast.makeText(AddUserActivity.this,
							"输入手机号码有误!",
							1000);
					toast.show();
				}else {
					String ip = NetUtil.getLocalIpAddress();
					// Drops anything from "%" onward, so "fe80::1%wlan0" is sent as "fe80::1".
					if(ip.contains("%")){
						int index = ip.indexOf("%");
						ip = ip.substring(0, index);
					}
					final String lastIP = ip;
					final String md5pwd = NetUtil.MD5(vpwd).toUpperCase();		
					new Thread(new Runnable() {
						public void run() {
							System.out.println(vname+vemail+vtel+lastIP+parent);
							final SoapObject so = WebService.addChildVip(username,pwd, vname, md5pwd, vemail,vtel,"www.tracker.example", lastIP, parent);
							System.out.println(so);
							if(so!=null){
								// Success needs the first property three levels down to equal the
								// string "True"; any other value, or a null response, is reported
								// as a failure.
								if("True".equals(((SoapObject)((SoapObject)so.getProperty(0)).getProperty(0)).getProperty(0).toString())){
									final String contents = "android用户"+vname+"注册";
									// The registration log runs on its own thread and is not
									// awaited; the success message is sent at once.
									new Thread(new Runnable(){
										public void run(){
											WebService.addinfophone(username, pwd, "0", contents,17);
										}
								    }).start();
									AddUserHandler.sendEmptyMessage(ProcessStatus.add_user_success);
								}else{
									AddUserHandler.sendEmptyMessage(ProcessStatus.add_user_failed);
								}
							}else{
								AddUserHandler.sendEmptyMessage(ProcessStatus.add_user_failed);
							}
						}
					}).start();
				}
			}
		});

	}
	
	public void addUserSuccess(){
		Toast.makeText(AddUserActivity.this, "新账户添加成功",
				  Toast.LENGTH_SHORT).show();
		Intent _intent = null;
		// With the "TerminalTransfer" flag, this passes back the four extras it received plus the
		// current role ID, as goFrontActivity does.
		if ("TerminalTransfer".equals(getIntent().getStringExtra("flag"))) {
			Intent it = getIntent();
			_intent = new Intent(AddUserActivity.this, TerminalTransferActivity.class);
			_intent.putExtra("currentId", it.getStringExtra("currentId"));
			_intent.putExtra("currentTerminal", it.getStringExtra("currentTerminal"));
			_intent.putExtra("vipId", it.getStringExtra("vipId"));
			_intent.putExtra("tid", it.getStringExtra("tid"));
			_intent.putExtra("roleId", app.getRoleId());
		}else {
			_intent = new Intent(AddUserActivity.this,AccountActivity.class);
		}
		startActivity(_intent);
		finish();
	}
	
	/**
	 * Handles only the two add-user results; handleMessage uses the activity field, so it needs
	 * the two-argument constructor.
	 */
	class AddUserHandler extends Handler {
		private AddUserActivity activity;
		public AddUserHandler(Looper looper, AddUserActivity activity) {
			super(looper);
			this.activity = activity;
		}
		public AddUserHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ProcessStatus.add_user_success:
				activity.addUserSuccess();
				break;
			case ProcessStatus.add_user_failed:
				Toast.makeText(activity, "新账户添加失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		goFrontActivity();
	};
	
	/**
	 * Used by both the title's left button and Back, so both always leave the same way and finish
	 * this screen.
	 */
	private void goFrontActivity(){
		if ("TerminalTransfer".equals(getIntent().getStringExtra("flag"))) {
			Intent it = getIntent();
			Intent _intent = new Intent(AddUserActivity.this, TerminalTransferActivity.class);
			_intent.putExtra("currentId", it.getStringExtra("currentId"));
			_intent.putExtra("currentTerminal", it.getStringExtra("currentTerminal"));
			_intent.putExtra("vipId", it.getStringExtra("vipId"));
			_intent.putExtra("tid", it.getStringExtra("tid"));
			_intent.putExtra("roleId", app.getRoleId());
			startActivity(_intent);
		}else {
			startActivity(new Intent(AddUserActivity.this, AccountActivity.class));
		}
		finish();
	}
}
