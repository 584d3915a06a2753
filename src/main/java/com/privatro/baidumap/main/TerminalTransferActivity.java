/*
 * Moves a terminal from the current account to another account. onCreate reads the current user,
 * terminal, vipId and tid from the intent and starts a thread that loads the candidate receivers
 * into two index-aligned lists, after which MyHandler fills the spinner on the main thread.
 * Picking an entry sets myPosition; the transfer button asks for confirmation, then another thread
 * sends the request and posts success or failure back to MyHandler. Success opens MainTabActivity,
 * while back or the title's left button opens TrackMapActivity.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.view.TitleView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class TerminalTransferActivity extends Activity {

	private String userId = "";
	private String tsn;
	private String vipId;
	private String tid;
	private ArrayList<String> childList;
	private ArrayList<String> vipIdList;
	private MyHandler myHandler;
	private int myPosition;
	
	/**
	 * Supplies the user name and password sent with the transfer request.
	 */
	private MainApplication app = MainApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terminal_transfer);
		System.out.println("TerminalTransfer create");
		overridePendingTransition(R.anim.translucent_enter,
				R.anim.translucent_exit);
		childList = new ArrayList<String>();
		vipIdList = new ArrayList<String>();
		// Built on the main thread with the no-looper constructor, so its messages run on the main
		// thread where bundleData and the toast can touch views.
		myHandler = new MyHandler(this);

		TitleView titleView = (TitleView) findViewById(R.id.title_view10);
		titleView.removeRight();
		titleView.setCenterText("设备转移");
		titleView.setLeftbtnClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClickListener(View ImageButton) {
				startActivity(new Intent(TerminalTransferActivity.this,
						TrackMapActivity.class));
				finish();
			}
		});

		System.out.println(getTaskId() + "----");
		TextView currentId = (TextView) findViewById(R.id.currentId);
		TextView currentTerminal = (TextView) findViewById(R.id.currentTerminal);
		Intent _intent = this.getIntent();
		userId = _intent.getStringExtra("currentId");
		currentId.setText(userId);
		tsn = _intent.getStringExtra("currentTerminal");
		currentTerminal.setText(tsn);
		vipId = _intent.getStringExtra("vipId");
		// The worker thread compares each account name against userId, which is already set above;
		// tid is only needed later, when a transfer is confirmed.
		getChildId(vipId, 18);
		tid = _intent.getStringExtra("tid");

		Button transferOk = (Button) findViewById(R.id.transfer_ok);// 转移按钮
		transferOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no receivers loaded, because the fetch failed, is still running or returned
				// only the current user, the button does nothing.
				if (vipIdList.size() > 0) {
					isTransferTerminal();
				}
			}
		});
		Button addNewId = (Button) findViewById(R.id.addnewid);// 新增按钮
		addNewId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(TerminalTransferActivity.this,
						AddUserActivity.class);
				// The flag and the current values travel with the new screen so the transfer
				// context is carried along.
				_intent.putExtra("flag", "TerminalTransfer");

				_intent.putExtra("currentId", userId);
				_intent.putExtra("currentTerminal", tsn);
				_intent.putExtra("vipId", vipId);
				_intent.putExtra("tid", tid);
				startActivity(_intent);
				finish();

			}
		});

		String roleId = _intent.getStringExtra("roleId");
		System.out.println(roleId);
		// The add button shows only for role ids "1", "4", "5" and "7"; any other value, including
		// a missing extra, hides it.
		if ("1".equals(roleId) || "4".equals(roleId) || "5".equals(roleId)
				|| "7".equals(roleId)) {

			addNewId.setVisibility(View.VISIBLE);

		} else {
			addNewId.setVisibility(View.GONE);
		}

	}

	/**
	 * Only a non-null reply posts select_child_id, so a failed fetch leaves the spinner empty and
	 * the transfer button inert.
	 */
	private void getChildId(final String vipId, final int i) {
		new Thread((new Runnable() {

			@Override
			public void run() {
				SoapObject so = WebService.getChildId(vipId, i);
				if (so != null) {
					// Receiver records sit two levels down, under the first property of the first
					// property, and each carries a vname and a vid.
					SoapObject so1 = (SoapObject) so.getProperty(0);
					SoapObject so2 = (SoapObject) so1.getProperty(0);
					SoapObject tempSo;
					String vname;
					String vid;

					for (int i = 0; i < so2.getPropertyCount(); i++) {
						tempSo = (SoapObject) so2.getProperty(i);
						vname = tempSo.getProperty("vname").toString();
						vid = tempSo.getProperty("vid").toString();
						// skip the current user itself
						if (!userId.equals(vname)) {
							// Adding to both lists together keeps childList and vipIdList aligned
							// by index, so a spinner position picks the matching vid.
							childList.add(vname);
							vipIdList.add(vid);
						}
					}
					myHandler.sendEmptyMessage(ProcessStatus.select_child_id);
				}
			}
		})).start();

	}
	
	/**
	 * 判断是否转移设备
	 */
	public void isTransferTerminal() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("设备转移").setMessage("你确认要转移设备吗?");

		ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// myPosition starts at 0, so confirming without choosing transfers to the first
				// listed account.
				System.out.println(vipIdList.get(myPosition));
				new Thread((new Runnable() {

					@Override
					public void run() {
						System.out.println(tid + "--"
								+ vipIdList.get(myPosition));
						SoapObject transferInfo = WebService.transferTerminal(
								app.getUserName(), app.getMd5pwd(), tid,
								vipIdList.get(myPosition),
								19);
						// A null reply becomes an empty string and is reported as a failure; only
						// a first property equal to "1" counts as success.
						final String string = transferInfo == null ? "" : transferInfo.getProperty(0)
								.toString();
						
							if ("1".equals(string)) {
									myHandler.sendEmptyMessage(ProcessStatus.transfer_success);
								} else {
									myHandler.sendEmptyMessage(ProcessStatus.transfer_failed);
								}
								
					}
				})).start();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog ad = ab.create();
		ad.show();
		// The dialog can be closed only through its two buttons.
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
		
	}

	/**
	 * Called by MyHandler after the worker thread has finished filling childList, so the adapter
	 * sees the complete list.
	 */
	public void bundleData() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, childList);

		Spinner receiveId = (Spinner) findViewById(R.id.receiveId);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		receiveId.setAdapter(adapter);
		receiveId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				((TextView) view).setTextColor(Color.parseColor("#9c9c9c"));
				myPosition = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	public void transferfail() {
		Toast.makeText(TerminalTransferActivity.this, "设备转移失败!",
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Finishing after the start leaves MainTabActivity in place of this screen.
	 */
	public void transferSuccess() {
		Intent it = new Intent(TerminalTransferActivity.this,
				MainTabActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	protected void onDestroy() {
		System.out.println("TerminalTransfer destory");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes explicitly to TrackMapActivity rather than the previous screen, matching the
		// title's left button.
		startActivity(new Intent(this, TrackMapActivity.class));
		finish();
	}

	/**
	 * Maps the three ProcessStatus codes posted by the worker threads onto the activity's UI
	 * methods; any other code is ignored.
	 */
	class MyHandler extends Handler {
		TerminalTransferActivity activity;

		public MyHandler(Looper looper, TerminalTransferActivity activity2) {
			super(looper);

		}

		public MyHandler(TerminalTransferActivity transfer) {
			activity = transfer;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ProcessStatus.select_child_id:
				activity.bundleData();
				break;
			case ProcessStatus.transfer_success:
				activity.transferSuccess();
				break;
			case ProcessStatus.transfer_failed:
				activity.transferfail();
				break;
			}
		}

	}
}
