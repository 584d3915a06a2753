/*
 * A command-settings screen for one tracked device, identified by sn. onCreate reads the device's
 * model, firmware version, control bit mask (nctrl) and status bit mask (nstat) from the launch
 * extras. checkShow then tests bits of those masks and the model and version strings to show,
 * hide, enable and wire each command section. Most command buttons send a SOAP command on a worker
 * thread through WebService.sendCommand, set an in-progress flag per device and command type in
 * the "bcaorder" preferences, start OrderService with the shared orderIntent, and report back by
 * sending numeric codes to GT06Handler. A "com.gps.refresh" broadcast or the title's refresh
 * button re-fetches the track record, and parseData updates speed, the masks and comm. A pull-down
 * header with NONE, PULL, RELEASE and FLASH states is driven by onMove and reflashViewByState.
 */
package com.privatro.baidumap.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.GT06Handler;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.service.OrderService;
import com.privatro.baidumap.util.SystemUtil;
import com.privatro.baidumap.view.TitleView;
import com.privatro.baidumap.view.TitleView.OnLeftClickListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GT06Activity extends Activity {
	private static final String TAG = "Gt06Activity";
	
	/**
	 * Registered for "com.gps.refresh" in onCreate and unregistered in onDestroy, so the pair must
	 * stay balanced.
	 */
	private BroadcastReceiver receiver;

	private TextView hint_info;
	/**
	 * The shared confirmation dialog. Each command that opens it first re-sets the click listeners
	 * on these two buttons, so the listeners that fire are always those of the command that opened
	 * the dialog last.
	 */
	public TextView confirm_btn, cancel_btn;
	public Dialog MyDialog;
	/**
	 * Keys are sn plus a command type, such as sn + "oiloff". This class only ever sets them to
	 * true, after a successful send. While a key is true, the matching button shows a "please
	 * wait" toast instead of sending again.
	 */
	private SharedPreferences orderPreferences = null;
	public SharedPreferences.Editor orderEdit;

	/**
	 * One Intent object is reused for every command. Each success path overwrites the same five
	 * extras ("order", "cname", "tname", "ordertype", "sn") before calling startService.
	 */
	private Intent orderIntent;
	/**
	 * Shared through MainApplication. Each onCreate appends this screen's orderIntent, so the list
	 * grows by one entry per instance created.
	 */
	private ArrayList<Intent> intentList;

	private Button btn_oilway = null;
	private Button btn_recover = null;
	private Button btnOk = null;

	// 车辆基本信息
	public String model = "";

	public String name = "";

	/**
	 * Serves two purposes. It first holds the owner phone list from the extras or parseData
	 * (ksoap2 renders an empty element as "anyType{}"). Command listeners later overwrite it with
	 * the command text about to be sent. name is overwritten in the same way with the command
	 * name.
	 */
	public String comm = "";

	public String sn = "";

	public String version = "";

	// 车辆控制与状态
	public int nctrl;
	public int nstat;
	/**
	 * A value above 0 makes the oil-cut dialog show the stronger warning text.
	 */
	public int speed;

	/**
	 * Passed unchanged to OrderService as the "tname" extra. Worker threads read it when they
	 * build the intent.
	 */
	private String tname;

	/**
	 * Holds the last sendCommand response. Several worker threads write it, and the write always
	 * happens before the matching handler code is sent.
	 */
	public SoapObject so;

	/**
	 * Receives the numeric result codes from worker threads. What each code does is decided inside
	 * GT06Handler.
	 */
	private GT06Handler gt06Handler;
	/**
	 * checkShow appends the shake, restart and owner-number buttons to this list. It must
	 * therefore run before setButtonDisable, or there is nothing to disable.
	 */
	private List<Button> buttonList;
	int flag = 0;
	/**
	 * Comes from the "sleep" extra. When it is true, onCreate greys out every button in buttonList
	 * once checkShow has finished.
	 */
	boolean sleepFlag = false;
	/**
	 * Holds one of NONE, PULL, RELEASE or FLASH and drives both onMove and reflashViewByState.
	 */
	private int state = 0;
	
	private final int NONE = 0;
	
	private final int PULL = 1;
	
	private final int RELEASE = 2;
	
	private final int FLASH  = 3;
	
	private boolean isMark;
	
	/**
	 * Baseline Y position. onMove measures the drag distance from it.
	 */
	private int startY;
	
	/**
	 * The R.id.loaddata header. It is hidden by a top padding of -headerHeight, which shifts it
	 * fully above its own top edge.
	 */
	private View header;
	
	/**
	 * Created while the activity is constructed on the main thread, so the runnables it posts run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private int headerHeight;	

	private MainApplication app = MainApplication.getInstance();

	private final String username;
	private final String pwd;

	{
		// This block runs after the app field initializer because instance initializers execute in
		// textual order. Moving it above the app field would read app as null. Every WebService
		// call made by this screen uses these two captured credentials.
		username = app.getUserName();
		pwd = app.getMd5pwd();
	}

	// 逐步收起下拉刷新头部，直到完全隐藏
	Runnable headHideAnimation = new Runnable() {
		@Override
		public void run() {
			// Each frame moves the padding a quarter of the way toward -headerHeight, then one
			// extra pixel. Example with headerHeight 100 and padding 19: (int)(-25 + 14.25) - 1 =
			// -11. The result is clamped at -headerHeight, and the runnable reposts itself every 5
			// ms until the header's bottom edge reaches 0.
			if (header.getBottom() > 0) {
				int paddingTop = (int) (-headerHeight * 0.25f
						+ header.getPaddingTop() * 0.75f) - 1;
				if (paddingTop < -headerHeight) {
					paddingTop = -headerHeight;
				}
				header.setPadding(header.getPaddingLeft(), paddingTop,
						header.getPaddingRight(), header.getPaddingBottom());
				handler.postDelayed(headHideAnimation, 5);
			} else {
				// Once the header is out of view, further posts are cancelled and the padding
				// snaps to exactly -headerHeight, so rounding leaves no sliver of the header
				// showing.
				handler.removeCallbacks(headHideAnimation);
				header.setPadding(header.getPaddingLeft(), -headerHeight,
						header.getPaddingRight(), header.getPaddingBottom());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; requesting one
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_gt06);
		
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gps.refresh");
		registerReceiver(receiver, filter);

		orderPreferences = getSharedPreferences("bcaorder",
				Context.MODE_PRIVATE);
		orderEdit = orderPreferences.edit();

		gt06Handler = new GT06Handler(GT06Activity.this);

		if (app.getIntentList() == null) {
			intentList = new ArrayList<Intent>();
		} else {
			intentList = app.getIntentList();
		}
		orderIntent = new Intent(GT06Activity.this, OrderService.class);
		intentList.add(orderIntent);
		app.setIntentList(intentList);

		Intent launchIntent = getIntent();
		// "stat", "ctrl" and "speed" are string extras and must hold decimal integers, because
		// parseInt throws on anything else and onCreate would fail. Without extras every field
		// keeps its default: empty strings and 0 masks.
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			sn = extras.getString("sn");
			model = extras.getString("model");
			nstat = Integer.parseInt(extras.getString("stat"));
			nctrl = Integer.parseInt(extras.getString("ctrl"));
			speed = Integer.parseInt(extras.getString("speed"));
			version = extras.getString("version");
			sleepFlag = extras.getBoolean("sleep");
			tname = extras.getString("tname");
			comm = extras.getString("comm");
		}

		buttonList = new ArrayList<Button>();
		// These two lookups must happen before checkShow, which sets their enabled state and
		// listeners.
		btn_oilway = (Button) findViewById(R.id.btn_sendOilOff);
		btn_recover = (Button) findViewById(R.id.btn_sendOilRecover);

		TitleView titleView = (TitleView) findViewById(R.id.title_view8);
		titleView.setCenterText("命令设置");

		// Opens TrackMapActivity and finishes this screen, the same path as onBackPressed.
		titleView.setLeftbtnClickListener(new OnLeftClickListener() {

			@Override
			public void onClickListener(View v) {
				Intent intent = new Intent(GT06Activity.this,
						TrackMapActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		titleView.removeRight();
		titleView.setRightText("刷新");
		titleView.setRightBtnClickListener(new TitleView.OnRightClickListener() {
			
			@Override
			public void onClickListener(View v) {
				// The fetch runs on a worker thread because Android forbids network calls on the
				// main thread. parseData updates the fields but does not re-run checkShow, so the
				// only visible effect is the handler codes it sends.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SoapObject so = WebService.getTrackMessage(username, pwd,
								sn, 4);
						if (so != null) {
							parseData(so);
						}
					}
				}).start();
			}
		});


		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_dialog, null);
		Dialog builder = new Dialog(this, R.style.MyDialog);
		builder.setContentView(layout);
		// Together with the next call, this means Back and outside touches cannot close the
		// dialog. Only code reached from its own buttons or the handler can close it.
		builder.setCancelable(false);
		// 在dialog显示时，点击dialog之外的地方，Dialog不消失
		builder.setCanceledOnTouchOutside(false);
		MyDialog = builder;

		// Dialog实现
		confirm_btn = (TextView) layout.findViewById(R.id.confirm_btn);
		cancel_btn = (TextView) layout.findViewById(R.id.cancel_btn);
		hint_info = (TextView) layout.findViewById(R.id.hint_info);
		
		// Depends on the extras already parsed into nctrl, nstat, model, version and comm, and on
		// the two oil buttons looked up above.
		checkShow();
		
		// Disables only the buttons collected in buttonList: shake set and close, restart, and
		// owner-number set and clear.
		if (sleepFlag) {
			setButtonDisable();
		}
		
		header = findViewById(R.id.loaddata);
		// Measuring before layout gives a usable measured height. The header is then hidden by a
		// negative top padding of that height.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
	}
	
	private void parseData(SoapObject so) {
		// The record sits three levels deep, as property 0 of property 0 of property 0. If that
		// value is not a SoapObject, nothing is updated and no handler message is sent.
		Object value = ((SoapObject)((SoapObject) so
				.getProperty(0)).getProperty(0)).getProperty(0);

		if (value instanceof SoapObject) {
			SoapObject tempSoap = (SoapObject) value;
			String nowtimeVal = tempSoap.getProperty("nowtime").toString();
			String gpstimeVal = tempSoap.getProperty("gpstime").toString();
			String speedVal = tempSoap.getProperty("spe").toString();
			// "spe", "ctrl" and "stat" must be decimal integer strings, because parseInt throws
			// otherwise.
			speed = Integer.parseInt(speedVal);
			String ctrlVal = tempSoap.getProperty("ctrl").toString();
			nctrl = Integer.parseInt(ctrlVal);
			String stateVal = tempSoap.getProperty("stat").toString();
			nstat = Integer.parseInt(stateVal);
			comm = tempSoap.getProperty("comm").toString();
			/**
			 * 判断车辆的离线状态
			 */
			try {
				// A SystemUtil.showTime result above 900 (15 * 60) sends 61000 with "离线". A result
				// at or below 900 sends 62000. A ParseException sends nothing.
				if (SystemUtil.showTime(nowtimeVal,
						gpstimeVal) > 15 * 60) {
					Message msg = gt06Handler.obtainMessage();
					msg.obj = "离线";
					msg.what = 61000;
					gt06Handler.sendMessage(msg);
					// A second 61000 with "休眠" is sent only when bit 0x40 is set in both ctrl and
					// stat. Example: ctrl 0x44 and stat 0x40 both contain 0x40, so it is sent.
					if (((Integer.parseInt(ctrlVal) & 0x00000040) == 0x00000040)
							&& ((Integer.parseInt(stateVal) & 0x00000040) == 0x00000040)) {
						gt06Handler.sendMessage(gt06Handler.obtainMessage(61000, "休眠"));
					}
				} else {
					gt06Handler.sendEmptyMessage(62000);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		
	}
	
	private void topPadding(int topPadding) {
		// Negative values hide that many pixels of the header, and positive values add space above
		// it.
		header.setPadding(header.getPaddingLeft(), topPadding,
				header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}
	
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			// With no layout params, the header is measured as MATCH_PARENT (-1) wide and
			// WRAP_CONTENT (-2) high.
			p = new ViewGroup.LayoutParams(-1, -2);
		}

		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		// A fixed positive height is measured exactly. Anything else is measured UNSPECIFIED, so
		// the view reports its natural height.
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);

	}
	
	private void onMove(MotionEvent event) {
		// 获取当前的y坐标
		int tempY = (int) event.getY();
		// Example with headerHeight 100, startY 200 and y 250: space is 50 and topPadding is -50,
		// which would show half the header.
		int space = tempY - startY; // 移动的距离
		int topPadding = space - headerHeight; // 顶边的距离
		ImageView arrow = (ImageView) header.findViewById(R.id.arrow_down);
		RotateAnimation anim = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setFillAfter(true);

		System.out.println(state + "------------");
		switch (state) {
		case NONE:
			// From NONE, any downward movement enters PULL. The padding is not changed on this
			// first move.
			if (space > 0) {
				state = PULL;
				reflashViewByState();

			}

			break;
		case PULL:
			// Past a full header, only 60% of the extra drag becomes padding. Example with space
			// 150: (150 - 100) * 0.6 = 30. Past headerHeight + 60 (160 in the example), the state
			// becomes RELEASE and the arrow turns 180 degrees over 500 ms.
			if (space > headerHeight) {
				topPadding = (int) ((space - headerHeight) * 0.6);
			}
			topPadding(topPadding);

			if (space > headerHeight + 60) {
				state = RELEASE;
				arrow.clearAnimation();
				arrow.startAnimation(anim);
				reflashViewByState();

			}
			break;
		case RELEASE:
			// In RELEASE, the padding follows 40% of the drag beyond the header. Example with
			// space 200: 40. The state drops to PULL when 0 < space < headerHeight + 60, falls to
			// NONE when space <= 0, and stays in RELEASE when space equals headerHeight + 60
			// exactly.
			topPadding = (int) ((space - headerHeight) * 0.4);
			topPadding(topPadding);
			if (space > 0 && space < headerHeight + 60) {
				state = PULL;

			} else if (space <= 0) {
				state = NONE;
				isMark = false;
			}

			reflashViewByState();

		}
	}

	public void refreshComplete() {
		// Resets the state to NONE, which collapses the header and hides both indicators.
		state = NONE;
		reflashViewByState();
	}

	
	private void reflashViewByState() {
		ImageView arrow = (ImageView) header.findViewById(R.id.arrow_down);
		ProgressBar progress = (ProgressBar) header
				.findViewById(R.id.loadprogress);
		RotateAnimation anim = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(100);
		anim.setFillAfter(true);
		RotateAnimation anim1 = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim1.setDuration(100);
		anim1.setFillAfter(true);
		switch (state) {
		case NONE:

			// NONE hides the arrow and the progress bar and pulls the header back to
			// -headerHeight.
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			topPadding(-headerHeight);
			break;

		case PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			// setAnimation only schedules the 180-to-0 turn, which plays when the arrow is next
			// drawn. It undoes the turn that onMove starts on entering RELEASE.
			arrow.setAnimation(anim1);

			progress.setVisibility(View.GONE);

			break;
		case RELEASE:
			// The arrow's rotation in RELEASE is started by onMove, so this branch only sets
			// visibility.
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);

			break;
		case FLASH:
			// FLASH keeps the header fully open with 60 px of extra top padding and shows the
			// progress bar instead of the arrow.
			topPadding(60);

			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void telValue() {
		// Any value other than "anyType{}" is split on commas, and its first entry goes into the
		// owner field. Example: "13800000000,13900000000" shows the first number. An empty comm
		// splits to a single empty entry, so the field is cleared.
		if (!"anyType{}".equals(comm)) {
			String[] tel = comm.split(",");
			((EditText) findViewById(R.id.owner_tel)).setText(tel[0]);
			((TextView) findViewById(R.id.owner_tel_info)).setText("");
		} else if (comm.length() > 0) {
			((EditText) findViewById(R.id.owner_tel)).setText("");
			((TextView) findViewById(R.id.owner_tel_info)).setText("暂未设置车主号码");
		} else {
			((TextView) findViewById(R.id.owner_tel)).setText("");
		}
	}

	/**
	 * 命令状态显示
	 */
	@SuppressLint({ "NewApi", "ShowToast" })
	public void checkShow() {
		// 车主号码显示
		if (comm != null) {
			// The guard is needed because telValue calls comm.split, which would throw on null.
			telValue();
		}
		// 断油
		if ((nctrl & 0x00000004) != 0x00000004) {
			// When control bit 0x4 is clear, the whole oil section is hidden. Its listeners are
			// still attached below.
			findViewById(R.id.rl_oilway).setVisibility(View.GONE);
			findViewById(R.id.tv_showmsg).setVisibility(View.GONE);
			findViewById(R.id.fengexian1).setVisibility(View.GONE);
		}
		// 判断断油和恢复油路
		if ((nctrl & 0x00000004) == 0x00000004) {
			// Status bit 0x4 set leaves only the recover button enabled; clear leaves only the cut
			// button enabled. "#a7a7a7a7" has eight digits and so parses as ARGB: the same grey as
			// elsewhere with partial alpha.
			if (((nstat & 0x00000004) == 0x00000004)) {
				btn_oilway.setEnabled(false);
				btn_recover.setEnabled(true);
				btn_recover.setTextColor(Color.parseColor("#000000"));
				btn_oilway.setTextColor(Color.parseColor("#a7a7a7a7"));
			} else {
				btn_oilway.setEnabled(true);
				btn_recover.setEnabled(false);
				btn_oilway.setTextColor(Color.parseColor("#000000"));
				btn_recover.setTextColor(Color.parseColor("#a7a7a7a7"));
			}
		}

		// 断油和断油恢复事件
		btn_oilway.setOnClickListener(OffOilListener);
		btn_recover.setOnClickListener(RecoverOilListener);

		// 震动报警
		if ("GT03C".equals(model) || "GT06C".equals(model)
				|| "GT05C".equals(model) || "GT02D电动车".equals(model)
				|| "GT02CN".equals(model) || "908".equals(model) || "GT02D".equals(model)) {
			findViewById(R.id.shake_alarm).setVisibility(View.VISIBLE);
			findViewById(R.id.choice).setVisibility(View.VISIBLE);

			final CheckBox short_news = (CheckBox) findViewById(R.id.news_alarm);
			final CheckBox tel_alarm = (CheckBox) findViewById(R.id.tel_alarm);
			TextView alarm_state = (TextView) findViewById(R.id.alarm_state);
			Button shake_set = (Button) findViewById(R.id.shake_set);
			Button shake_close = (Button) findViewById(R.id.shake_close);
			buttonList.add(shake_set);
			buttonList.add(shake_close);
			
			// Status bit 0x00800000 ticks the SMS box and 0x00400000 ticks the call box. Example:
			// nstat 0x00C00000 ticks both. When neither bit is set, the close button is greyed out
			// and the state text reads closed.
			if (((nstat & 0x00800000) == 0x00800000)
					&& ((nstat & 0x00400000) == 0x00400000)) {
				short_news.setChecked(true);
				tel_alarm.setChecked(true);
			} else if (((nstat & 0x00800000) == 0x00800000)
					&& ((nstat & 0x00400000) == 0x00000000)) {
				short_news.setChecked(true);
			} else if (((nstat & 0x00800000) == 0x00000000)
					&& ((nstat & 0x00400000) == 0x00400000)) {
				tel_alarm.setChecked(true);
			} else {
				shake_close.setEnabled(false);
				shake_close.setTextColor(Color.parseColor("#a7a7a7"));
			}

			if ((((nstat & 0x00400000) == 0x00000000) && ((nstat & 0x00800000) == 0x00000000))) {
				alarm_state.setText("震动报警已关闭");
				shake_close.setEnabled(false);
				shake_close.setTextColor(Color.parseColor("#a7a7a7"));
			} else {
				alarm_state.setText("震动报警已开启");
			}

			// 短信和电话联动模式
			shake_set.setOnClickListener(new OnClickListener() {
				// This field lives as long as the listener, so it is reassigned on every click. It
				// becomes 3 for both boxes, 2 for SMS only and 1 for call only. Example: both
				// boxes ticked sends "VIBRATION,3,3". A toast duration of 0 is Toast.LENGTH_SHORT.
				int type = 0;

				@Override
				public void onClick(View v) {
					if (short_news.isChecked() && tel_alarm.isChecked()) {
						type = 3;
					} else if (short_news.isChecked()) {
						type = 2;
					} else if (tel_alarm.isChecked()) {
						type = 1;
					} else if ((!short_news.isChecked())
							&& (!tel_alarm.isChecked())) {
						Toast.makeText(GT06Activity.this, "请选择报警提醒方式!",
								0).show();
						return;
					}

					// A pending flag for this device blocks a resend until the flag is cleared.
					if (orderPreferences.getBoolean(sn + "shakealarm", false)) {
						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "震动报警命令正在执行,请等待", 0)
								.show();

					} else {
						comm = "VIBRATION,3," + type;
						name = "lmdusf";
						// The command is copied before the thread starts, because another
						// command or a refresh can overwrite the shared fields meanwhile.
						final String cname = name, commstr = comm;
						new Thread(new Runnable() {
							@Override
							public void run() {
								// tname is read on the worker thread when the intent is built, not
								// when the button is clicked.
								String tnamestr = tname;
								so = WebService.sendCommand(username, pwd, cname, sn,
										commstr, 7);

								// The first response property must read "true" for success. Only
								// then is the pending flag stored and OrderService started.
								String isSuccess = so.getProperty(0).toString();
								if ("true".equals(isSuccess)) {
									orderEdit.putBoolean(sn + "shakealarm", true);
									orderEdit.commit();
									orderIntent.putExtra("order",
											"震动报警设置");
									orderIntent.putExtra("cname", cname);
									orderIntent.putExtra("tname", tnamestr);
									orderIntent.putExtra("ordertype",
											"shakealarm");
									orderIntent.putExtra("sn", sn);
									startService(orderIntent);
								}

								// Code 56000 is sent whether the command succeeded or not, after
								// the response has been stored in so.
								gt06Handler.sendEmptyMessage(56000);
							}
						}).start();

					}

				}
			});

			shake_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (orderPreferences.getBoolean(sn + "shakeclose", false)) {
						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "震动报警关闭命令正在执行,请等待", 0)
								.show();
					} else {
						// The close path follows the same steps as the set path, with flag key
						// "shakeclose" and handler code 57000.
						comm = "VIBRATION,0";
						name = "lmducf";
						final String cname = name, commstr = comm;
						new Thread(new Runnable() {
							@Override
							public void run() {
								String tnamestr = tname;
								so = WebService.sendCommand(username, pwd, cname, sn,
										commstr, 7);

								String isSuccess = so.getProperty(0).toString();
								if ("true".equals(isSuccess)) {
									orderEdit.putBoolean(sn + "shakeclose", true);
									orderEdit.commit();
									orderIntent.putExtra("order", "震动报警关闭");
									orderIntent.putExtra("cname", cname);
									orderIntent.putExtra("tname", tnamestr);
									orderIntent.putExtra("ordertype",
											"shakeclose");
									orderIntent.putExtra("sn", sn);
									startService(orderIntent);
								}

								gt06Handler.sendEmptyMessage(57000);
							}
						}).start();
					}
				}
			});
		} else {
			// Models without shake alarm show only the fengexian2 divider.
			findViewById(R.id.fengexian2).setVisibility(View.VISIBLE);
		}

		// 远程重启
		if ("GT06".equals(model) || "GT07".equals(model)
				|| "GT06C".equals(model) || "GT05C".equals(model)
				|| "GT02D电动车".equals(model) || "GT02CN".equals(model)
				|| "908".equals(model) || "ET100".equals(model)
				|| "GT02AP".equals(model) || "GT03C".equals(model)
				|| "GT02D".equals(model) || "GT03A".equals(model)
				|| "GT02A".equals(model)) {
			((TextView) findViewById(R.id.fengexian3)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.restart_all))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.fengexian3)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.restart_all))
					.setVisibility(View.GONE);
		}

		// The restart listener is attached even when the restart section is hidden for this model.
		final Button restart = (Button) findViewById(R.id.restart);
		buttonList.add(restart);
		/**
		 * 远程重启
		 */
		restart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialog.show();

				hint_info.setText("您确认要对设备进行远程重启吗?");

				cancel_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel changes the button background, then sends 50100 from a worker
						// thread after 500 ms.
						v.setBackgroundResource(R.drawable.textview);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									gt06Handler.sendEmptyMessage(50100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});

				confirm_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.textview_confirm);

						if (orderPreferences.getBoolean(sn + "restart", false)) {
							v.setBackgroundResource(R.drawable.textview_up2);
							MyDialog.dismiss();
							Toast.makeText(GT06Activity.this, "重启命令正在执行,请等待", 0).show();
						} else {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// After a 500 ms pause, "reset" is sent under the command
										// name "ReStart". Success sends 50000 then 60100; failure
										// sends 60200. The comm and name fields are written from
										// this worker thread.
										Thread.sleep(500);

										comm = "reset";
										name = "ReStart";
										String cname = "ReStart";
										String tnamestr = tname;
										String isSuccess1 = WebService.sendCommand(username, pwd, cname,
												sn, "reset", 7).getProperty(0).toString();
										if ("true".equals(isSuccess1)) {
											orderEdit.putBoolean(sn + "restart", true);
											orderEdit.commit();
											orderIntent.putExtra("order", "重启");
											orderIntent.putExtra("cname", cname);
											orderIntent.putExtra("tname", tnamestr);
											orderIntent.putExtra("ordertype", "restart");
											orderIntent.putExtra("sn", sn);
											startService(orderIntent);
											gt06Handler.sendEmptyMessage(50000);
											gt06Handler.sendEmptyMessage(60100);
										} else {
											gt06Handler.sendEmptyMessage(60200);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					}
				});
			}
		});

		final EditText owner_tel = (EditText) findViewById(R.id.owner_tel);
		final Button set_owner_tel = (Button) findViewById(R.id.set_owner_tel);
		final Button clear_owner_tel = (Button) findViewById(R.id.clear_owner_tel);
		buttonList.add(set_owner_tel);
		buttonList.add(clear_owner_tel);
		// The owner-number section needs control bit 0x10. Without it, the section and its divider
		// are hidden, although the buttons are still added to buttonList above.
		if ((nctrl & 0x00000010) == 0x00000010) {
			if (("GT03A".equals(model)) || ("GT03C".equals(model))) {
				((TextView) findViewById(R.id.fengexian4)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.owner_no)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.set_owner_no)).setVisibility(View.VISIBLE);
				// For GT03A and GT03C, the clear button becomes "获取" and sends the "SEESOS"
				// command. Its result is not checked.
				clear_owner_tel.setText("获取");
				set_owner_tel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// This local comm hides the field, so this path leaves the shared
								// comm untouched.
								String comm = "";

								String tel1 = owner_tel.getText().toString();
								
								if (tel1.length() > 0) {
									// The number pattern is checked only for 11-digit input, and
									// anything under 3 characters is rejected with 56100. Example:
									// "15412345678" fails the pattern because 154 is excluded.
									// "110" passes and sends "SOS,A,110". The send result is
									// ignored.
									if ((tel1.length() == 11)&&(!tel1.matches("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$"))) {
										gt06Handler.sendEmptyMessage(56100);
									} else if(tel1.length() < 3){
										gt06Handler.sendEmptyMessage(56100);
									}else {
										comm = comm + tel1;
										if (comm.length() > 0) {
											comm = "SOS,A," + comm;
											WebService.sendCommand(username, pwd,
													"setSos", sn, comm, 7);
										}
									}
								} else {
									// Empty input sends 56100 only in the GT03 path; here it sends
									// 56200.
									gt06Handler.sendEmptyMessage(56200);
								}
							}
						}).start();
					}
				});
				clear_owner_tel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								WebService.sendCommand(username, pwd,
										"SEESOS", sn, "SEESOS", 7);
							}
						}).start();
					}
				});
			} else {
				if ("GT06".equals(model) || "GT07".equals(model)
						|| "GT06C".equals(model) || "GT05C".equals(model)
						|| "GT02D电动车".equals(model) || "GT02CN".equals(model)
						|| "GT02D".equals(model) || "908".equals(model)
						|| "ET100".equals(model)) {
					
					((TextView) findViewById(R.id.fengexian4)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.owner_no)).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.set_owner_no)).setVisibility(View.VISIBLE);

					// 指定车主号码
					set_owner_tel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									String tel = owner_tel.getText().toString();
									// Here the pattern is always applied, so only 11-digit numbers
									// pass, and empty input fails with 56100. That makes the
									// length check below always true.
									if (!tel.matches("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$")) {
										gt06Handler.sendEmptyMessage(56100);
									} else {
										String comm = tel;
										if (tel.length() > 0) {
											// GT06C, GT02CN, GT02D and 908 take a "CENTER,A,"
											// prefix; the other models take "SOS,A,".
											if (("GT06C".equals(model)) || "GT02CN".equals(model) || "GT02D".equals(model) || "908".equals(model)) {
												comm = "CENTER,A," + comm;
												
											} else {
												comm = "SOS,A," + comm;
											}

											String isSuccess = WebService.sendCommand(
													username, pwd, "setSos", sn,
													comm, 7).getProperty(0).toString();

											if ("true".equals(isSuccess)) {
												// Only the SOS form is mirrored to the server
												// record, through WebService.upter. Example:
												// "SOS,A,13912345678".split("SOS,A,") gives ["",
												// "13912345678"], so index 1 is the number. Success
												// sends 50300 and failure sends 50400.
												if (comm.indexOf("SOS,A") != -1) {
													tel = comm.split("SOS,A,")[1];
													
													WebService.upter(username, pwd, sn, tel, 13);
												}
												gt06Handler.sendEmptyMessage(50300);
											} else {
												gt06Handler.sendEmptyMessage(50400);
											}
										}
									}
								}
								
							}).start();
						}
					});

					// 删除车主号码
					clear_owner_tel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							final String comm;
							// The delete command is chosen on the UI thread and captured as a
							// final local. On success, upter stores an empty number for both forms
							// and sends 50500; failure sends 50600.
							if (("GT06C".equals(model)) || "GT02CN".equals(model) || "GT02D".equals(model) || "908".equals(model)) {
								comm = "CENTER,D";
								
							} else {
								comm = "SOS,D,1,2,3";
							}
							
							new Thread(new Runnable() {
								@Override
								public void run() {
									String isSuccess = WebService.sendCommand(username, pwd,
											"delsos", sn, comm, 7).getProperty(0)
											.toString();

									if ("true".equals(isSuccess)) {
										WebService.upter(username, pwd, sn, "", 13);
										gt06Handler.sendEmptyMessage(50500);
									} else {
										gt06Handler.sendEmptyMessage(50600);
									}
								}
							}).start();
							
						}
					});

				} else {
					((TextView) findViewById(R.id.fengexian4)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.owner_no)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.set_owner_no)).setVisibility(View.GONE);
				}
			}
		} else {
			
			((TextView) findViewById(R.id.fengexian4)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.owner_no)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.set_owner_no)).setVisibility(View.GONE);
		}

		LinearLayout sdxm = (LinearLayout) findViewById(R.id.sdxm);
		// 休眠模式选择
		final RadioGroup xmSelect = (RadioGroup) findViewById(R.id.xmselect);
		final TextView xm_text = (TextView) findViewById(R.id.xm_text);
		final Button set_xm = (Button) findViewById(R.id.set_xm);
		final Button btn_sdxm = (Button) findViewById(R.id.btn_sdxm);
		final TextView fenggexian5 = (TextView) findViewById(R.id.fengexian5);
		final RadioButton xmmodel0 = (RadioButton) findViewById(R.id.xmmodel0);
		final RadioButton xmmodel1 = (RadioButton) findViewById(R.id.xmmodel1);
		final RadioButton xmmodel2 = (RadioButton) findViewById(R.id.xmmodel2);

		// For GT03C, the radio choice maps 0, 1 or 2 to "SLEEP,n" with command name "gt03cxm".
		// This path sends no handler code.
		if ("GT03C".equals(model)) {
			sdxm.setVisibility(View.VISIBLE);
			fenggexian5.setVisibility(View.VISIBLE);
			xmSelect.setVisibility(View.VISIBLE);
			set_xm.setVisibility(View.GONE);
			btn_sdxm.setText("设置");
			xm_text.setText("休眠省电:");

			btn_sdxm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int type = 0;
					if (xmmodel0.isChecked()) {
						type = 0;
					} else if (xmmodel1.isChecked()) {
						type = 1;
					} else if (xmmodel2.isChecked()) {
						type = 2;
					}
					// An anonymous class can capture only a final or effectively final local,
					// which is why type is copied here.
					final int myType = type;
					if (orderPreferences.getBoolean(sn + "xiumian", false)) {
						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "休眠命令正在执行,请等待", 0).show();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String cname = "gt03cxm";
								String tnamestr = tname;
								String isSuccess = WebService.sendCommand(username, pwd,
										cname, sn, "SLEEP," + myType, 7)
										.getProperty(0).toString();
								if ("true".equals(isSuccess)) {
									orderEdit.putBoolean(sn + "xiumian", true);
									orderEdit.commit();
									orderIntent.putExtra("order", "休眠省电");
									orderIntent.putExtra("cname", cname);
									orderIntent.putExtra("tname", tnamestr);
									orderIntent.putExtra("ordertype", "xiumian");
									orderIntent.putExtra("sn", sn);
									startService(orderIntent);
								}
							}
						}).start();
					}
				}
			});
		}

		// This block runs for every model other than GT03C and GT02A whose version is not "00".
		// The enable pair follows bit 0x00080000 only when the version is also not "01" or "02".
		if (!"GT03C".equals(model) && !"00".equals(version)
				&& !"GT02A".equals(model)) {
			sdxm.setVisibility(View.VISIBLE);
			fenggexian5.setVisibility(View.VISIBLE);
			if (((nctrl & 0x00080000) == 0x00080000) && !"01".equals(version)
					&& !"02".equals(version)) {
				if (((nstat & 0x00080000) == 0x00080000)) {
					set_xm.setEnabled(false);
					set_xm.setTextColor(Color.parseColor("#a7a7a7"));
					btn_sdxm.setEnabled(true);
					btn_sdxm.setTextColor(Color.parseColor("#000000"));
				} else {
					btn_sdxm.setEnabled(false);
					btn_sdxm.setTextColor(Color.parseColor("#a7a7a7"));
					set_xm.setEnabled(true);
					set_xm.setTextColor(Color.parseColor("#000000"));
				}
			}

			set_xm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (orderPreferences.getBoolean(sn + "xiumian", false)) {
						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "休眠命令正在执行,请等待", 0).show();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String cname = "gt02cxm";
								String tnamestr = tname;
								SoapObject commSoap;
								
								// Versions "01" and "02" use the command name "gt02cxm"; any other
								// version uses "versions03xm". set_xm sends "SLEEP,1" and btn_sdxm
								// sends "SLEEP,0". Both share the single "xiumian" pending flag.
								if ("01".equals(version) || "02".equals(version)) {
									commSoap = WebService.sendCommand(username,pwd,"gt02cxm",sn, "SLEEP,1", 7);
								} else {
									cname = "versions03xm";
									commSoap = WebService.sendCommand(username,pwd,"versions03xm",sn, "SLEEP,1", 7);
								}
								
								String isSuccess = commSoap.getProperty(0).toString();
								if ("true".equals(isSuccess)) {
									orderEdit.putBoolean(sn + "xiumian", true);
									orderEdit.commit();
									orderIntent.putExtra("order", "省电休眠");
									orderIntent.putExtra("cname", cname);
									orderIntent.putExtra("tname", tnamestr);
									orderIntent.putExtra("ordertype", "xiumian");
									orderIntent.putExtra("sn", sn);
									startService(orderIntent);
									
									gt06Handler.sendEmptyMessage(50700);
								} else {
									gt06Handler.sendEmptyMessage(50900);
								}
							}
						}).start();
					}
				}
			});

			btn_sdxm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (orderPreferences.getBoolean(sn + "xiumian", false)) {
						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "休眠命令正在执行,请等待", 0).show();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String cname = "gt02cxm";
								String tnamestr = tname;
								SoapObject commSoap;
								if ("01".equals(version) || "02".equals(version)) {
									commSoap = WebService.sendCommand(username,pwd,cname,sn, "SLEEP,0", 7);
								} else {
									cname = "versions03xm";
									commSoap = WebService.sendCommand(username,pwd,cname,sn, "SLEEP,0", 7);
								}
								
								String isSuccess = commSoap.getProperty(0).toString();
								if ("true".equals(isSuccess)) {
									// On success, 50800 is sent before the flag and the service
									// intent are written. A failure sends 50900.
									gt06Handler.sendEmptyMessage(50800);
									if ("true".equals(isSuccess)) {
										orderEdit.putBoolean(sn + "xiumian", true);
										orderEdit.commit();
										orderIntent.putExtra("order", "省电休眠");
										orderIntent.putExtra("cname", cname);
										orderIntent.putExtra("tname", tnamestr);
										orderIntent.putExtra("ordertype", "xiumian");
										orderIntent.putExtra("sn", sn);
										startService(orderIntent);
									}
								} else {
									gt06Handler.sendEmptyMessage(50900);
								}
							}
						}).start();
					}
				}
			});
		}

		/**
		 * GT03A型号的处理
		 */
		if ("GT03A".equals(model)) {
			// This block runs after the generic one. For GT03A, its btn_sdxm listener replaces the
			// listener set above, and set_xm is hidden.
			sdxm.setVisibility(View.VISIBLE);
			fenggexian5.setVisibility(View.VISIBLE);
			set_xm.setVisibility(View.GONE);
			btn_sdxm.setText("设置");

			// A pending sleep flag returns from checkShow here. That skips this GT03A listener and
			// the power-alarm and mode sections below, which then keep their layout defaults and
			// get no listeners.
			if (orderPreferences.getBoolean(sn + "xiumian", false)) {
				MyDialog.dismiss();
				Toast.makeText(GT06Activity.this, "休眠命令正在执行,请等待", 0).show();
				return;
			}

			btn_sdxm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							String cname = "GT03Axm";
							String tnamestr = tname;

							// GT03A sends "MODE,3". Success sends 50700 and then stores the flag;
							// failure sends 50900.
							String isSuccess = WebService.sendCommand(username,
									pwd, "GT03Axm", sn, "MODE,3", 7)
									.getProperty(0).toString();

							if ("true".equals(isSuccess)) {
								
								gt06Handler.sendEmptyMessage(50700);
								
								orderEdit.putBoolean(sn + "xiumian", true);
								orderEdit.commit();
								orderIntent.putExtra("order", "省电休眠");
								orderIntent.putExtra("cname", cname);
								orderIntent.putExtra("tname", tnamestr);
								orderIntent.putExtra("ordertype", "xiumian");
								orderIntent.putExtra("sn", sn);
								startService(orderIntent);
							} else {
								gt06Handler.sendEmptyMessage(50900);
							}
						}
					}).start();
				}
			});
		}

		/**
		 * 电的断开，恢复控制
		 */
		RelativeLayout rl_elecontrol = (RelativeLayout) findViewById(R.id.rl_eleControl);
		Button btn_eleOpen = (Button) findViewById(R.id.btn_eleOpen);
		Button btn_eleClose = (Button) findViewById(R.id.btn_eleClose);

		// The power-alarm pair needs bit 0x00040000 and a version other than "00", "01" or "02".
		// Status bit set: only close is enabled. Status bit clear: only open is enabled.
		if (((nctrl & 0x00040000) == 0x00040000) && !"02".equals(version)
				&& !"01".equals(version)  && !"00".equals(version)) {
			rl_elecontrol.setVisibility(View.VISIBLE);
			if ((nstat & 0x00040000) == 0x00040000) {
				btn_eleOpen.setEnabled(false);
				btn_eleOpen.setTextColor(Color.parseColor("#a7a7a7"));
				btn_eleClose.setEnabled(true);
				btn_eleClose.setTextColor(Color.parseColor("#000000"));
			} else {
				btn_eleOpen.setEnabled(true);
				btn_eleOpen.setTextColor(Color.parseColor("#000000"));
				btn_eleClose.setEnabled(false);
				btn_eleClose.setTextColor(Color.parseColor("#a7a7a7"));
			}
		} else {
			rl_elecontrol.setVisibility(View.GONE);
			findViewById(R.id.fengexian6).setVisibility(View.GONE);
		}

		// 断电报警
		btn_eleOpen.setOnClickListener(OpenEleListener);
		btn_eleClose.setOnClickListener(CloseEleListener);

		// 模式控制
		final RelativeLayout rl_modelcontrol = (RelativeLayout) findViewById(R.id.rl_modelControl);
		Button state_model1 = (Button) findViewById(R.id.btn_state_model1);
		Button state_model2 = (Button) findViewById(R.id.btn_state_model2);
		Button state_close = (Button) findViewById(R.id.btn_state_close);

		// The mode section needs both bits. The button matching the current nstat pair is greyed
		// out: neither bit greys close, only 0x00100000 greys mode 1, only 0x00200000 greys mode
		// 2. With both bits set, nothing is greyed.
		if (((nctrl & 0x00200000) == 0x00200000)
				&& ((nctrl & 0x00100000) == 0x00100000)) {
			rl_modelcontrol.setVisibility(View.VISIBLE);
			if (((nstat & 0x00200000) == 0x00000000)
					&& ((nstat & 0x00100000) == 0x00000000)) {
				state_close.setEnabled(false);
				state_close.setTextColor(Color.parseColor("#a7a7a7"));
			}
			if (((nstat & 0x00200000) == 0x00000000)
					&& ((nstat & 0x00100000) == 0x00100000)) {
				state_model1.setEnabled(false);
				state_model1.setTextColor(Color.parseColor("#a7a7a7"));
			}
			if (((nstat & 0x00200000) == 0x00200000)
					&& ((nstat & 0x00100000) == 0x00000000)) {
				state_model2.setEnabled(false);
				state_model2.setTextColor(Color.parseColor("#a7a7a7"));
			}
		} else {
			rl_modelcontrol.setVisibility(View.GONE);
			findViewById(R.id.fengexian7).setVisibility(View.GONE);
		}

		// 开启监听事件
		state_model1.setOnClickListener(stateListener);
		state_model2.setOnClickListener(stateListener);
		state_close.setOnClickListener(stateListener);
	}

	/* 设备断油监听事件 */
	private OnClickListener OffOilListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String info;
			// Any positive speed switches the dialog to the stronger warning about cutting fuel
			// while the vehicle is moving.
			if (speed > 0) {
				info = "车辆行驶状态下进行停止供油可能会造成不可预知的安全问题,您确认要进行断油操作吗?";
			} else {
				info = "您确认要停止对车辆的供油或供电吗?";
			}
			hint_info.setText(info);
			MyDialog.show();

			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.drawable.textview);

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(500);
								gt06Handler.sendEmptyMessage(50100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			});

			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					view.setBackgroundResource(R.drawable.textview_confirm);

					if (orderPreferences.getBoolean(sn + "oiloff", false)) {
						view.setBackgroundResource(R.drawable.textview_up2);

						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "断油命令正在执行,请等待", 0)
								.show();
					} else {
						// 断油
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									// After a 500 ms pause, 50000 is sent before the command text
									// is chosen or sent.
									gt06Handler.sendEmptyMessage(50000);

									// Each model group has its own fixed command text and name.
									// Any model not listed falls back to the GT06 pair.
									if ("GT06".equals(model)
											|| "GT06B".equals(model)
											|| "GT06A".equals(model)
											|| "GT06C".equals(model)
											|| "GT02CP".equals(model)) {
										comm = "15800F000019014459442C3030303030302300A0";
										name = "oilgt06";
									} else if ("GT05".equals(model)
											|| "GT07".equals(model)) {
										comm = "787C15800F000019014459442C3030303030302300A0";
										name = "oilgt07";
									} else if ("LH203".equals(model)) {
										comm = "[,S15,0]";
										name = "LH203";
									} else {
										comm = "15800F000019014459442C3030303030302300A0";
										name = "oilgt06";
									}

									// The command is copied into finals so that the values sent
									// and reported cannot change mid-call. Success sends 50210 and
									// failure sends 50220.
									final String cname = name, commstr = comm;
									final String tnamestr = tname;

									String isSuccess = WebService.sendCommand(
											username, pwd, cname, sn, commstr, 7)
											.getProperty(0).toString();

									if ("true".equals(isSuccess)) {
										orderEdit.putBoolean(sn + "oiloff", true);
										orderEdit.commit();
										orderIntent.putExtra("order", "断油");
										orderIntent.putExtra("cname", cname);
										orderIntent.putExtra("tname", tnamestr);
										orderIntent.putExtra("ordertype",
												"oiloff");
										orderIntent.putExtra("sn", sn);
										startService(orderIntent);
										gt06Handler.sendEmptyMessage(50210);
									} else {
										gt06Handler.sendEmptyMessage(50220);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			});
		}
	};

	/* 设备恢复断油监听事件 */
	private OnClickListener RecoverOilListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hint_info.setText("您确认要恢复油路吗?");
			MyDialog.show();

			cancel_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					view.setBackgroundResource(R.drawable.textview);

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								gt06Handler.sendEmptyMessage(50100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			});

			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					view.setBackgroundResource(R.drawable.textview_confirm);

					// Unlike the cut path, 50000 is sent here on the UI thread, before the
					// pending-flag check.
					gt06Handler.sendEmptyMessage(50000);

					if (orderPreferences.getBoolean(sn + "oilrecover", false)) {
						view.setBackgroundResource(R.drawable.textview_up2);

						MyDialog.dismiss();
						Toast.makeText(GT06Activity.this, "油路恢复命令正在执行,请等待", 0).show();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if ("GT06".equals(model) || "GT06B".equals(model)
										|| "GT06A".equals(model)
										|| "GT06C".equals(model)
										|| "GT02CP".equals(model)) {
									comm = "16801000001901484659442c3030303030302300A0";
									name = "oilgt06";
								} else if ("GT05".equals(model)
										|| "GT07".equals(model)) {
									comm = "787C16801000001901484659442c3030303030302300A0";
									name = "oilgt07";
								} else if ("LH203".equals(model)) {
									comm = "[,S15,1]";
									name = "LH203";
								} else {
									comm = "16801000001901484659442c3030303030302300A0";
									name = "oilgt06";
								}

								final String cname = name, commstr = comm;
								final String tnamestr = tname;

								String isSuccess = WebService.sendCommand(username,pwd,cname,sn, commstr, 7).getProperty(0).toString(); // 发送命令

								// Success stores the "oilrecover" flag and sends 50230; failure
								// sends 50240.
								if ("true".equals(isSuccess)) {
									orderEdit.putBoolean(sn + "oilrecover", true);
									orderEdit.commit();
									orderIntent.putExtra("order", "恢复油路");
									orderIntent.putExtra("cname", cname);
									orderIntent.putExtra("tname", tnamestr);
									orderIntent.putExtra("ordertype",
											"oilrecover");
									orderIntent.putExtra("sn", sn);
									startService(orderIntent);
									gt06Handler.sendEmptyMessage(50230);
								} else {
									gt06Handler.sendEmptyMessage(50240);
								}
							}
						}).start();
					}
				}
			});
		}
	};

	private OnClickListener OpenEleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// comm and name are overwritten even when the pending flag then blocks the send.
			comm = "POWER1";
			name = "offAlarm";
			final String cname = name, commstr = comm;

			if (orderPreferences.getBoolean(sn + "openeleoff", false)) {
				MyDialog.dismiss();
				Toast.makeText(GT06Activity.this, "断电报警命令正在执行,请等待", 0).show();
			} else {
				// 断电报警

				new Thread(new Runnable() {
					@Override
					public void run() {
						
						final String tnamestr = tname;

						so = WebService.sendCommand(username, pwd, cname,
								sn, commstr, 7);
						// 58000 is sent as soon as the response arrives, before the result is
						// checked. The flag key is "openeleoff".
						gt06Handler.sendEmptyMessage(58000);
						
						String isSuccess = so.getProperty(0).toString();
						if ("true".equals(isSuccess)) {
							orderEdit.putBoolean(sn + "openeleoff", true);
							orderEdit.commit();
							orderIntent.putExtra("order", "断电报警");
							orderIntent.putExtra("cname", cname);
							orderIntent.putExtra("tname", tnamestr);
							orderIntent.putExtra("ordertype","openeleoff");
							orderIntent.putExtra("sn", sn);
							startService(orderIntent);
						}

					}
				}).start();
			}

		}
	};

	private OnClickListener CloseEleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			comm = "POWER0";
			name = "offAlarm";
			final String cname = name, commstr = comm;

			if (orderPreferences.getBoolean(sn + "closeeleoff", false)) {
				MyDialog.dismiss();
				Toast.makeText(GT06Activity.this, "断电报警关闭命令正在执行,请等待", 0).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String tnamestr = tname;

						so = WebService.sendCommand(username, pwd, cname,
								sn, commstr, 7);
						// Mirrors the open path with "POWER0", handler code 59000 and the
						// "closeeleoff" flag.
						gt06Handler.sendEmptyMessage(59000);

						String isSuccess = so.getProperty(0).toString();
						if ("true".equals(isSuccess)) {
							orderEdit.putBoolean(sn + "closeeleoff", true);
							orderEdit.commit();
							orderIntent.putExtra("order", "断电报警关闭");
							orderIntent.putExtra("cname", cname);
							orderIntent.putExtra("tname", tnamestr);
							orderIntent.putExtra("ordertype", "closeeleoff");
							orderIntent.putExtra("sn", sn);
							startService(orderIntent);
						}

					}
				}).start();
			}

		}
	};

	private OnClickListener stateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked button's id picks LISTEN,1, LISTEN,2 or LISTEN,0. Any other id leaves
			// comm and name from the previous command. This path has no pending flag, and 60000
			// follows once the response is stored in so.
			final int state_model = v.getId();

			switch (state_model) {
			case R.id.btn_state_model1:
				comm = "LISTEN,1";
				name = "offLisn";
				break;

			case R.id.btn_state_model2:
				comm = "LISTEN,2";
				name = "offLisn";
				break;

			case R.id.btn_state_close:
				comm = "LISTEN,0";
				name = "offLisn";
				break;
			default:
				break;
			}
			final String cname = name, commstr = comm;
			new Thread(new Runnable() {
				@Override
				public void run() {
					so = WebService.sendCommand(username, pwd,
							cname, sn, commstr, 7);
					gt06Handler.sendEmptyMessage(60000);
				}
			}).start();
		}
	};

	public void offPower(SoapObject so) {
		// Each of these result methods reads the first property of a sendCommand response and
		// treats the string "true" as success. Because they show a Toast, they must run on a
		// thread with a Looper.
		String isSuccess = so.getProperty(0).toString();
		if ("true".equals(isSuccess)) {
			Toast.makeText(GT06Activity.this, "断电命令下发成功!", 0).show();
		} else {
			Toast.makeText(GT06Activity.this, "断电命令下发失败!", 0).show();
		}
	}

	public void cancelOffPower(SoapObject so) {
		String isSuccess = so.getProperty(0).toString();
		if ("true".equals(isSuccess)) {
			Toast.makeText(GT06Activity.this, "断电报警关闭命令下发成功!", 0).show();
		} else {
			Toast.makeText(GT06Activity.this, "断电报警关闭命令下发失败!", 0).show();
		}
	}

	public void setModel(SoapObject so) {
		String isSuccess = so.getProperty(0).toString();
		if ("true".equals(isSuccess)) {
			Toast.makeText(GT06Activity.this, "模式设置成功!", 0).show();

		} else {
			Toast.makeText(GT06Activity.this, "模式设置失败!", 0).show();
		}
	}

	public void setShake(SoapObject so) {
		String isSuccess = so.getProperty(0).toString();
		if ("true".equals(isSuccess)) {
			Toast.makeText(GT06Activity.this, "震动报警设置成功", 0).show();
		} else {
			Toast.makeText(GT06Activity.this, "震动报警设置失败", 0).show();
		}
	}

	public void closeShake(SoapObject so) {
		String isSuccess = so.getProperty(0).toString();
		if ("true".equals(isSuccess)) {
			Toast.makeText(GT06Activity.this, "震动报警关闭成功", 0).show();
		} else {
			Toast.makeText(GT06Activity.this, "震动报警关闭失败", 0).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back opens TrackMapActivity and finishes this screen instead of only closing it.
		Intent intent = new Intent(this, TrackMapActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void setButtonDisable(){
		for (Button btn : buttonList) {
			btn.setEnabled(false);
			// The grey text colour set here is not reset by setButtonEnable, which only re-enables
			// the buttons.
			btn.setTextColor(Color.parseColor("#a7a7a7"));
		}
	}
	
	public void setButtonEnable(){
		for (Button button : buttonList) {
			button.setEnabled(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is always set by onCreate, so this unregisters the registration made there.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread, so the fetch moves to a worker thread, the same
			// way as the title's refresh button.
			if ("com.gps.refresh".equals(intent.getAction())) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SoapObject so = WebService.getTrackMessage(username, pwd,
								sn, 4);
						if (so != null) {
							parseData(so);
						}
					}
				}).start();
				System.out.println("receiver flash");
			}
			
		}
		
	}
}
