/*
 * Lets the user bind a tracking device by typing or scanning its SN and a device name, then sends
 * them to WebService.addTerminal on a worker thread. When the screen was not opened from the
 * device list (the "listPrevious" extra is false), onCreate first logs in again in the background
 * with the credentials from the intent and stores UserID and Rid in MainApplication, while a
 * progress dialog shows. Every background result is posted to AddTerminalHandle, which runs on the
 * main thread. There, addTerminalResult turns the server's numeric code into a toast or, on
 * success, logs the action and opens MainTabActivity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.view.TitleView;

import org.ksoap2.serialization.SoapObject;

public class AddTerminalActivity extends Activity {
	private MainApplication app = MainApplication.getInstance();
	/**
	 * username and pwd are read from MainApplication once, when the activity is built, so the
	 * background login in onCreate does not change them; addTerminal and addinfophone use these
	 * values.
	 */
	private final String username = app.getUserName(); 
	private final String pwd = app.getMd5pwd();
	private String userId;
	private String snValue;
	private String tnameValue;
	/**
	 * True when opened from the device list; it decides both whether to log in again and whether
	 * Back goes to MainTabActivity or LoginActivity.
	 */
	private boolean flag;
	private AddTerminalHandle addTerminalHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_term);
		
		// Built with the default Handler constructor on the main thread, so it is bound to the
		// main looper and worker threads can update the UI through it. It must exist before the
		// login thread below starts.
		addTerminalHandler = new AddTerminalHandle(this);
		
		Intent _intent = getIntent();
		flag = _intent.getBooleanExtra("listPrevious", false);
		if (!flag) {
			final String userName = _intent.getStringExtra("userName");
			final String pwd = _intent.getStringExtra("userPwd");
			new Thread(new Runnable() {
				public void run() {
					// getdatastart shows the progress dialog and getdataover dismisses it;
					// getdataover is sent even when the login response is null, so the dialog
					// always closes.
					addTerminalHandler.sendEmptyMessage(ProcessStatus.getdatastart);
					SoapObject response = WebService.getUserLogin(userName, pwd, 0);
					// The first property holds the result; each SoapObject child is a user record,
					// and if there are several, the last one's UserID and Rid win.
					SoapObject detail= response == null ? null : (SoapObject)response.getProperty(0);
			         if(detail != null){
			        	 for (int i = 0; i < detail.getPropertyCount(); i++) {
							Object o = detail.getProperty(i);
							if (o instanceof SoapObject) {
								SoapObject tmp = (SoapObject) o;
								String userId = tmp.getProperty("UserID").toString();
								String roleid = tmp.getProperty("Rid").toString();
								app.setUserID(userId);
								app.setRoleId(roleid);
				                app.setUserName(userName);
							}
			        	 }
			         }
			         addTerminalHandler.sendEmptyMessage(ProcessStatus.getdataover);
				}
			}).start();
			
		}
		TitleView titleView=(TitleView) findViewById(R.id.title_view12);
		titleView.setCenterText("绑定设备");
		titleView.setLeftbtnClickListener(new TitleView.OnLeftClickListener(){
			public void onClickListener(View view) {
				Intent _intent  = new Intent(AddTerminalActivity.this, LoginActivity.class);
				if (flag) {
					_intent = new Intent(AddTerminalActivity.this, MainTabActivity.class);
					_intent.putExtra("firstFlag",false);
				}
				startActivity(_intent);
				finish();
			}
		});
		titleView.setRightImage(R.drawable.saoyisao);
		titleView.setRightBtnClickListener(new TitleView.OnRightClickListener(){
			public void onClickListener(View view) {
				Intent _intent  = new Intent(AddTerminalActivity.this, MipcaActivityCapture.class);
				_intent.putExtra("saoma", true);
				startActivityForResult(_intent,1);
			}
		});
		final SharedPerenceHelper preferences = new SharedPerenceHelper(this, 
				"CarGps");
		final RelativeLayout rl=(RelativeLayout) findViewById(R.id.zhezhao);
		Button complete = (Button) findViewById(R.id.complete);
		// The overlay rl stays visible until it is tapped once; that tap saves "zhezhao" in the
		// "CarGps" preferences so it stays hidden on later visits.
		if(preferences.getBoolean("zhezhao")){
			rl.setVisibility(View.GONE);
		}else{
			rl.setVisibility(View.VISIBLE);
		}
		rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				preferences.putBoolean("zhezhao", true);
			}
		});
		// Returning false leaves the touch unconsumed, so the click listener above still receives
		// taps.
		rl.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		complete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// While the overlay shows, pressing complete only hides it: nothing is
					// submitted and the preference is not saved.
					if(rl.isShown()){
						rl.setVisibility(View.GONE);
					}else{
						final Animation animation = AnimationUtils.loadAnimation(AddTerminalActivity.this,
						R.anim.shake);
						final EditText tname = (EditText) findViewById(R.id.term_name);
						final EditText sn = (EditText) findViewById(R.id.term_imei);
						tnameValue = tname.getText().toString();
						snValue = sn.getText().toString();
						if (("").equals(tnameValue)) {
							tname.startAnimation(animation);
							Toast.makeText(AddTerminalActivity.this, "请输入设备名称", Toast.LENGTH_LONG).show();
						}
						else if (!tnameValue.matches("^[\\-A-Za-z0-9\u4e00-\u9fa5]+$")) {
							tname.startAnimation(animation);
							Toast.makeText(AddTerminalActivity.this, "设备名称不能包含特殊字符", Toast.LENGTH_LONG).show();
						}
						else if (("").equals(snValue)) {
							sn.startAnimation(animation);
							Toast.makeText(AddTerminalActivity.this, "请输入sn号码", Toast.LENGTH_LONG).show();
						} else if (!snValue.matches("^\\d+$")) {
							sn.startAnimation(animation);
							Toast.makeText(AddTerminalActivity.this, "输入sn号码有误,请重新输入", Toast.LENGTH_LONG).show();
						} else {
							// The network call runs off the main thread; the response, which may
							// be null, is passed as msg.obj and handled in addTerminalResult.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if(("").equals(tnameValue)){
										tnameValue = "bcx-"+snValue.substring(snValue.length()-5,snValue.length());
									}
									SoapObject so = WebService.addTerminal(username, pwd,
											snValue, app.getUserID(), tnameValue,
											11);
									// 发送给handler进行处理
									Message msg = addTerminalHandler.obtainMessage();
									msg.obj = so;
									msg.what = ProcessStatus.Add_Terminal_Result;
									addTerminalHandler.sendMessage(msg);
								}
							}).start();
							System.out.println("complete");
						}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the scanner started by the title's right button.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				EditText sn = (EditText) findViewById(R.id.term_imei);
				EditText tname = (EditText) findViewById(R.id.term_name);
				String snValue = bundle.getString("result");
				sn.setText(snValue);
				// The default name is "bcx-" plus the last five characters of the scanned SN, and
				// Math.max keeps short codes whole: "123456789" gives "bcx-56789", and "123" gives
				// "bcx-123".
				tname.setText("bcx-"+snValue.substring(Math.max(sn.length()-5,0),sn.length()));
				// 输出扫描结果
				Toast.makeText(AddTerminalActivity.this,
						bundle.getString("result"), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
	
	public void addTerminalResult(SoapObject so) {
		if (so != null) {
			// The result code is the first property three levels down. "2" means success; "1" and
			// "3" to "7" each show their own error toast; any other value, or a null response,
			// shows nothing.
			String temp = ((SoapObject)((SoapObject)so.getProperty(0)).getProperty(0)).getProperty(0).toString();
			if ("1".equals(temp)) {
				Toast mt = Toast.makeText(AddTerminalActivity.this, "设备名不支持特殊符号且长度为2-16位", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			} else if ("2".equals(temp)) {
				// The log call runs on its own thread and is not awaited, so the screen switches
				// to MainTabActivity straight away.
				userId = app.getUserID(); 
				final String contents = "android用户"
						+ userId
						+ "添加设备sn:" + snValue + "设备名称:" + tnameValue;
				new Thread(new Runnable() {
					public void run() {
						WebService.addinfophone(username, pwd, userId, contents,17);
					}
				}).start();
				Toast mt = Toast.makeText(AddTerminalActivity.this, "设备添加成功", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
				Intent it = new Intent(AddTerminalActivity.this,
						MainTabActivity.class);
				startActivity(it);
				finish();
			} else if ("3".equals(temp)) {
				Toast mt = Toast.makeText(AddTerminalActivity.this, "添加出错，请联系售后人员", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			} else if ("4".equals(temp)) {
				Toast mt = Toast.makeText(AddTerminalActivity.this, "您输入的设备名已存在，请重新添加", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			} else if ("5".equals(temp)) {
				Toast mt = Toast.makeText(AddTerminalActivity.this, "此设备已被使用，请勿重复添加", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			} else if ("6".equals(temp)) {
				Toast mt = Toast.makeText(AddTerminalActivity.this, "您输入的IMEI(SN)号不属于本平台，无法添加", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			} else if ("7".equals(temp)) {
				Toast mt = Toast.makeText(AddTerminalActivity.this, "IMEI(SN)号必须为数字", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}
		}
	}
	
	/**
	 * An inner class, so it calls addTerminalResult on the enclosing activity. Only the
	 * constructor that takes the activity creates the ProgressDialog used for getdatastart and
	 * getdataover.
	 */
	class AddTerminalHandle extends Handler {
		private ProgressDialog pb;
		private AddTerminalActivity activity;
		public AddTerminalHandle(AddTerminalActivity activity) {
			super();
			this.activity = activity;
			pb = new ProgressDialog(activity);
		}
		public AddTerminalHandle(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ProcessStatus.getdatastart:
				pb.setMessage("正在获取数据,请稍后!");
				pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pb.show();
				break;
			case ProcessStatus.getdataover:
				pb.dismiss();
				break;
			case ProcessStatus.Add_Terminal_Result:
				addTerminalResult((SoapObject)msg.obj);
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Same navigation as the title's left button: MainTabActivity with firstFlag false when
		// flag is set, otherwise LoginActivity.
		Intent _intent  = new Intent(AddTerminalActivity.this, LoginActivity.class);
		if (flag) {
			_intent = new Intent(AddTerminalActivity.this, MainTabActivity.class);
			_intent.putExtra("firstFlag",false);
		}
		startActivity(_intent);
		finish();
	};
}
