/*
 * Shows one tracked device's details, lets the user edit its name, SIM number, SIM password and
 * note, and saves them through a SOAP call. onCreate fills the fields from the Car passed in the
 * intent. The title's save button checks the input, stores the normalized values in fields and
 * calls WebService.upInfo on a worker thread. That thread keeps the reply in so and then posts
 * ProcessStatus.commit_info to baseHandler. resultEdit reads that reply, logs each changed field
 * to the server, updates the in-memory Car and returns to TrackMapActivity.
 */
package com.privatro.baidumap.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.BaseHandler;
import com.privatro.baidumap.model.Car;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.view.TitleView;
import com.privatro.baidumap.view.TitleView.OnRightClickListener;

import org.ksoap2.serialization.SoapObject;

/**
 * @ClassName: DetailsActivity
 */
public class DetailsActivity extends Activity implements OnLongClickListener{
	
	private Car car;
	private SharedPerenceHelper perenceHelper = null;
	/**
	 * The user name and MD5 password are read once, when the activity is built, and reused for
	 * every web-service call below.
	 */
	private MainApplication mainApp = MainApplication.getInstance();
	private final String username = mainApp.getUserName();
	private final String pwd = mainApp.getMd5pwd();
	/**
	 * Reply from the last upInfo call. A worker thread writes it and resultEdit reads it; null
	 * counts as a failed save.
	 */
	private SoapObject so;
	private BaseHandler baseHandler;
	/**
	 * Normalized values from the last save attempt, shared between the save handler and
	 * resultEdit. The placeholder "暂无" is replaced by "".
	 */
	private String tname,ttsim,ttsimpwd,cchepai;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details);
		// The Car must be present under "myCar"; everything below dereferences it.
		car = (Car)getIntent().getSerializableExtra("myCar");
		perenceHelper = new SharedPerenceHelper(this, "CarGps");
		baseHandler = new BaseHandler(this);
		
		TitleView titleView = (TitleView)findViewById(R.id.title_view3);
		titleView.setRightText("保存");
		titleView.setCenterText("详细信息");
		
		final String[] ss = new String[]{"设备名称:","管理账号:","SN号:","SIM卡:","SIM卡密码:","绑定时间:","到期时间:","备注:"};
		final String[] ss1 = new String[]{car.gettName(),perenceHelper.getString("Scarid"),car.getSn(),getValue(car.getSim()),
				getValue(car.getSimpwd()),car.getAddtime(),car.getEndtime(),getValue(car.getChepai())};
		// Maps the reported device model to the name shown. For example, model "GT02CN" with
		// versions "3" is displayed as "GT02C(v3)"; unknown models are shown unchanged.
		String model = car.getModel();
		String newsmodel;
		if("GT02C".equals(model))
			newsmodel = "GT08A";
		else if("GT06".equals(model))
			newsmodel = "GT06A";
		else if("GT02CN".equals(model)||"GT02CP".equals(model))
			newsmodel = "GT02C";
		else if("LH201".equals(model))
			newsmodel = "GT02A";
		else if("GT02AP".equals(model)||"GT02S".equals(model))
			newsmodel = "GT02+";
		else newsmodel = model;
		
		// "anyType{}" is what ksoap2 yields for an empty SOAP value, so it is shown as an empty
		// model name.
		if(newsmodel.equals("anyType{}"))
			newsmodel = "";
		
		final EditText device_name = (EditText)findViewById(R.id.device_name);
		device_name.setText(car.gettName());
		device_name.setOnLongClickListener(this);
		
		TextView device_model = (TextView)findViewById(R.id.device_model);
		String versionInfo = newsmodel+"(v"+car.getVersions()+")";
		device_model.setText(versionInfo);
		device_model.setOnLongClickListener(this);
		
		TextView manager = (TextView)findViewById(R.id.manager_id);
		manager.setText(perenceHelper.getString("Scarid"));
		manager.setOnLongClickListener(this);
		
		TextView sn = (TextView)findViewById(R.id.sn_no);
		sn.setText(car.getSn());
		sn.setOnLongClickListener(this);
		
		final EditText sim_no = (EditText)findViewById(R.id.sim_no);
		sim_no.setText(getValue(car.getSim()));
		sim_no.setOnLongClickListener(this);
		
		final EditText sim_pwd = (EditText)findViewById(R.id.sim_pwd);
		sim_pwd.setText(getValue(car.getSimpwd()));
		sim_pwd.setOnLongClickListener(this);
		
		TextView addtime = (TextView)findViewById(R.id.addtime);
		addtime.setText(car.getAddtime());
		addtime.setOnLongClickListener(this);
		
		TextView endtime = (TextView)findViewById(R.id.endtime);
		endtime.setText(car.getEndtime());
		endtime.setOnLongClickListener(this);
		
		EditText bz = (EditText)findViewById(R.id.bz);
		bz.setText(getValue(car.getChepai()));
		bz.setOnLongClickListener(this);
		

		// The dial button is made visible only if the loaded SIM text is an 11-digit mobile number
		// starting with 1 and one of 3, 4, 5 or 8. The placeholder "暂无" never matches.
		if(sim_no.getText().toString().matches("^1[3|4|5|8]\\d{9}$")){
			ImageButton mycall = (ImageButton)findViewById(R.id.mycall);
			mycall.setVisibility(View.VISIBLE);
			mycall.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent it = new Intent();
					it.setAction(Intent.ACTION_DIAL);
					// Dials whatever the SIM field holds at click time, which may differ from the
					// loaded value.
					it.setData(Uri.parse("tel:"+sim_no.getText().toString()));
					startActivity(it);
				}
			});
		}

		titleView.setRightBtnClickListener(new OnRightClickListener() {
			public void onClickListener(View arg0) {
				//判断信息
				EditText device_name = (EditText)findViewById(R.id.device_name);
				tname = device_name.getText().toString();
				EditText sim_no = (EditText)findViewById(R.id.sim_no);
				EditText sim_pwd = (EditText)findViewById(R.id.sim_pwd);
				EditText bz = (EditText)findViewById(R.id.bz);
				String tsim = sim_no.getText().toString();
				String tsimpwd = sim_pwd.getText().toString();
				String chepai = bz.getText().toString();
				// A field left as the placeholder is sent as an empty string, so the server never
				// stores "暂无".
				ttsim = "暂无".equals(tsim)?"":tsim;
				ttsimpwd = "暂无".equals(tsimpwd)?"":tsimpwd;
				cchepai="暂无".equals(chepai)?"":chepai;

				// The name must be 2 to 16 letters, digits, '_', '.', '-' or CJK characters, must
				// not start with '-' and must not end with '_'. For example, "ab" passes and
				// "-car" is rejected.
				if(!tname.matches("(?!-)(?!.*?_$)[a-zA-Z0-9_\\.\\-\u4e00-\u9fa5]{2,16}$")){
					Toast.makeText(DetailsActivity.this, "您输入的名称格式有误，请重新输入!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The SIM number is checked only when one was entered. An empty field or "暂无"
				// gives an empty ttsim and skips the check.
				if(!tsim.matches("^1[3|4|5|8]\\d{9}$")&&!"".equals(ttsim)){
					Toast.makeText(DetailsActivity.this, "您输入的sim卡号有误!", Toast.LENGTH_SHORT).show();
					return;
				}

				final String t_id = car.getT_id();

				// The network call runs off the UI thread; its result reaches the UI only through
				// the message sent to baseHandler.
				new Thread(new Runnable() {
					public void run() {
						so = WebService.upInfo(username, pwd,t_id,tname,ttsim,ttsimpwd,cchepai,14);
						baseHandler.sendEmptyMessage(ProcessStatus.commit_info);
					}
				}).start();
			}
		});

		ImageButton back = (ImageButton)titleView.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent mapit = new Intent(DetailsActivity.this, TrackMapActivity.class);
				startActivity(mapit);
				finish();				
			}
		});
	}
	
	public void resultEdit() {
		// The first property of the reply is a status flag: "1" means saved, "2" means duplicate
		// terminal name, and anything else is a failure.
		String flag = so == null ? "" : so.getProperty(0).toString();
		if("1".equals(flag)){
			String sim = car.getSim();
			if("anyType{}".equals(sim)) sim = "";
			// The old SIM is normalized the same way as the new one before comparing, so
			// "anyType{}" versus "" does not count as a change. A changed SIM triggers upChange
			// and a log entry on a single thread.
			if (!sim.equals(ttsim)) {
				final String contents = "android修改设备sim[sn:"+car.getSn()+"]:"+car.getSim()+"->"+ttsim;
				new Thread(new Runnable() {
					public void run() {
						WebService.upChange(username, pwd, car.getSn(), 15);
						WebService.addinfophone(username, pwd,car.getVip_id(), contents, 17);
					}
				}).start();
			}
			
			String simpwd = car.getSimpwd();
			if("anyType{}".equals(simpwd)) simpwd = "";
			if (!simpwd.equals(ttsimpwd)) {
				// Each log entry has the form "field[sn:…]:old->new" and is sent by addLog on its
				// own thread.
				final String contents = "android修改设备simpwd[sn:"+car.getSn()+"]:"+checkNo(car.getSimpwd())+"->"+ttsimpwd;
				addLog(car,contents);
			}
			if (!car.gettName().equals(tname)) {
				final String contents = "android修改设备tname[sn:"+car.getSn()+"]:"+car.gettName()+"->"+tname;
				addLog(car,contents);
			}
			String chepai = car.getChepai();
			if("anyType{}".equals(chepai)) chepai = "";
			if (!chepai.equals(cchepai)) {
				final String contents = "android修改设备chepai[sn:"+car.getSn()+"]:"+checkNo(car.getChepai())+"->"+cchepai;
				addLog(car,contents);
			}
			
			//修改list中的相应数据
			Car myCar = mainApp.getNewList().get(0);
			// The first Car in the application's list gets the same normalized values that were
			// sent, so the in-memory copy matches the saved data.
			myCar.settName(tname);
			myCar.setSim(ttsim);
			myCar.setSimpwd(ttsimpwd);
			myCar.setChepai(cchepai);
			
			Toast.makeText(DetailsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			Intent it = new Intent(this, TrackMapActivity.class);
			startActivity(it);
			finish();
		}else if("2".equals(flag)) Toast.makeText(DetailsActivity.this, "终端名重复", Toast.LENGTH_SHORT).show();
		else Toast.makeText(DetailsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends one change-log entry through addinfophone without waiting for the result; failures are
	 * not reported.
	 */
	private void addLog(final Car car,final String contents) {
		new Thread(new Runnable() {
			public void run() {
				WebService.addinfophone(username, pwd,car.getVip_id(), contents, 17);
			}
		}).start();
	}

	/**
	 * Turns a missing value (empty, null, "anyType{}" or the literal "null") into the display
	 * placeholder "暂无".
	 */
	private String getValue(String value) {
		if ("".equals(value)||value==null||"anyType{}".equals(value)||"null".equals(value))
			return "暂无";
		else
			return value;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back always returns to TrackMapActivity instead of relying on the back stack.
		Intent intent = new Intent(this, TrackMapActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public boolean onLongClick(View arg0) {
		ClipboardManager clipbord = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Every registered view is a TextView or EditText, so the cast holds, and its current text
		// is copied.
		clipbord.setText(((TextView)arg0).getText().toString());
		Toast.makeText(DetailsActivity.this,"已复制到剪贴板", 3000).show();
		// Returning false lets the view go on with its own long-press handling.
		return false;
	}
	
	/**
	 * Reverses the placeholder mapping for log text: "暂无" becomes "" and any other value is
	 * returned as is.
	 */
	private String checkNo(String item) {
		return "暂无".equals(item) ? "" : item;
	}

}
