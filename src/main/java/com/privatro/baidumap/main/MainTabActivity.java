/*
 * Hosts the device list screen: it stacks a track fragment and a toolbar fragment into the base
 * layout, asks for confirmation before quitting, and runs an add-device dialog. The dialog checks
 * the name and SN, then a worker thread calls the web service, stores the reply in so and signals
 * a MainTabHandler with Add_Terminal_Result; addTerminalResult then reads so and reports the
 * outcome. A QR scanner started from the dialog returns through onActivityResult, which refills
 * the same dialog. The fields layout, fenceDialog, so, snValue and tnameV are shared across these
 * steps, so addTerminalDialog must run before scanning or reading a result.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.baidumap.R;
import com.privatro.baidumap.fragment.ToolbarFragment;
import com.privatro.baidumap.fragment.TrackFragment;
import com.privatro.baidumap.handler.MainTabHandler;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;
import com.privatro.baidumap.util.SharedPerenceHelper;
import com.privatro.baidumap.view.TitleView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Main screen hosting the track list and toolbar fragments.
 */
public class MainTabActivity extends Activity{
	private LinearLayout contentView;
	private LinearLayout toolbarView;
	public TextView titleSave_btn;
	public Button titleBack_btn;
	public TextView titleText_tv;
	private int toolbarFragmentId;
	private String tnameV,snValue;
	private View layout;
	/**
	 * Built by addTerminalDialog and shown again by onActivityResult after a scan; each new dialog
	 * replaces the previous one.
	 */
	private AlertDialog fenceDialog;
	/**
	 * Written by the worker thread in addTerminalDialog and read by addTerminalResult; it stays
	 * null until the first request completes.
	 */
	private SoapObject so;
	private String userId;
	private boolean firstFlag = true;
	private SharedPerenceHelper perenceHelper=null;
	private MainApplication app = MainApplication.getInstance();
	/**
	 * username and pwd are read from the application once, when the activity is built, and are
	 * reused for every web service call.
	 */
	private final String username=app.getUserName();
	private final String pwd=app.getMd5pwd();
	
	TitleView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base);
		overridePendingTransition(R.anim.translucent_enter, R.anim.translucent_exit);		
		initMainView();
		titleView =  (TitleView)findViewById(R.id.title_view);
		titleView.setCenterText("设备列表");
		titleView.removeLeft();
		titleView.removeRight();
		titleSave_btn = (TextView) findViewById(R.id.titleSave);
		titleSave_btn.setVisibility(View.VISIBLE);
		titleSave_btn.setText("按时间排序");
		
		// Read before getMainContent so that the track fragment receives it as an argument; an
		// intent without the extra gives true.
		firstFlag = getIntent().getBooleanExtra("firstFlag", true);
		getMainContent();
		getToolbarAcy();
	}
	
	private void initMainView() {
		contentView = (LinearLayout) findViewById(R.id.base_content);
		toolbarView = (LinearLayout) findViewById(R.id.base_toolbar);
	}

	private void getMainContent() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TrackFragment trackFragment = new TrackFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("firstFlag", firstFlag);
		trackFragment.setArguments(bundle);
		// Both fragments are added to the back stack, but onBackPressed is overridden, so Back
		// shows the exit prompt instead of popping them.
		ft.add(R.id.base_content, trackFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private void getToolbarAcy() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ToolbarFragment tf = new ToolbarFragment();
		ft.add(R.id.base_toolbar, tf);
		toolbarFragmentId = tf.getId();
		ft.addToBackStack(null);
		ft.commit();
	}
	

	
	
    /**
     * 遮罩
     */
    public PopupWindow getPopup () {
    	View popuView = getLayoutInflater().inflate(R.layout.popup_cover, null);
    	// A full-screen popup passed false for focusable, so it does not take key or input focus.
    	PopupWindow mPopupWindow = new PopupWindow(popuView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
    	
    	mPopupWindow.setOutsideTouchable(true);
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	// This second call replaces the BitmapDrawable set just above, so set_fence_bg is the
    	// background that takes effect.
    	mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.set_fence_bg));
    	mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return mPopupWindow;
    }

	@Override
	public void onBackPressed() {
		    
		    Builder builder = new Builder(this);  
    		builder.setTitle("提示").setMessage("您确定要退出伴车安客户端吗？").setIcon(R.drawable.dialog_information);

    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Each intent in the application's list is passed to stopService before the
    				// activity finishes and the process exits; a null list skips that step.
    				ArrayList<Intent> list=app.getIntentList();
    				if(list!=null){
    					for(Intent intent:app.getIntentList()){
    						stopService(intent);
    					}
    				}	
    				finish();
    				System.exit(0);
    			}
    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {

    			}
    		});

    		Dialog dialog = builder.create();
    		dialog.show();
    		// Because the dialog cannot be cancelled, Back or an outside tap cannot close it; only
    		// its two buttons can.
    		dialog.setCancelable(false);
    		dialog.setCanceledOnTouchOutside(false);
		
	}
	
	
	public void addTerminalDialog(){
		// Each call inflates a new form and stores it in layout, which onActivityResult later
		// searches for the SN and name fields.
		layout = this.getLayoutInflater().inflate(R.layout.add_terminal, null);
		EditText current_id = (EditText) layout.findViewById(R.id.current_id);
		userId=MainApplication.getInstance().getUserID();
		perenceHelper = new SharedPerenceHelper(this,
				"CarGps");
		// The account field shows the logged-in user name and is disabled, so it cannot be edited.
		current_id.setText(username);
		current_id.setEnabled(false);
		final EditText tname = (EditText) layout.findViewById(R.id.tname);
		final EditText sn = (EditText) layout.findViewById(R.id.mysn);
		final Animation animation = AnimationUtils.loadAnimation(this,R.anim.shake);
		fenceDialog = new AlertDialog.Builder(this).setTitle("添加设备")
				.setView(layout).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openClose(dialog);
						
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String tnameValue = tname.getText().toString();
						snValue = sn.getText().toString();
						// The checks run in order and stop at the first failure, which shakes the
						// field, shows a toast and keeps the dialog open through banClose.
						if("".equals(tnameValue)){
							tname.startAnimation(animation);
							Toast.makeText(MainTabActivity.this, "请输入设备名称", Toast.LENGTH_LONG).show();
							banClose(dialog);
						}else if(!tnameValue.matches("^[\\-A-Za-z0-9\u4e00-\u9fa5]+$")){
							tname.startAnimation(animation);
							Toast.makeText(MainTabActivity.this, "设备名称不能包含特殊字符", Toast.LENGTH_LONG).show();
							banClose(dialog);
						}else if("".equals(snValue)){
							sn.startAnimation(animation);
							Toast.makeText(MainTabActivity.this, "请输入sn号码", Toast.LENGTH_LONG).show();
							banClose(dialog);
						}else if(!snValue.matches("^\\d+$")){
							sn.startAnimation(animation);
							Toast.makeText(MainTabActivity.this, "输入sn号码有误,请重新输入", Toast.LENGTH_LONG).show();
							banClose(dialog);
						}
						else{
							// openClose is called first so that the positive click can close the
							// dialog once the input passes.
							openClose(dialog);
							final MainTabHandler mth = new MainTabHandler(MainTabActivity.this);
							new Thread(new Runnable() {
								public void run() {
									 tnameV = tnameValue;
									if("".equals(tnameV))tnameV="bca-"+snValue.substring(sn.length()-5, sn.length());
									// The network call runs off the UI thread; the handler message
									// is how the UI thread learns that so is ready.
									so = WebService.addTerminal(username, pwd, snValue,userId,tnameV, 11);
									mth.sendEmptyMessage(ProcessStatus.Add_Terminal_Result);
								}
							}).start();
							
						}
						
					}
				}).create();
		fenceDialog.show();
		fenceDialog.setCanceledOnTouchOutside(false);
		fenceDialog.setCancelable(false);
		Button scanner = (Button)layout.findViewById(R.id.saoma);
		
		scanner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainTabActivity.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				
			}
		});
		
	}

	public void addTerminalResult(){
		if(so!=null){
			// The status code is the first property nested three levels deep in the response.
			String temp = ((SoapObject) ((SoapObject) so.getProperty(0)).getProperty(0)).getProperty(0).toString();
			// Only "2" counts as success; "1" and "3" to "7" each show a centred toast, and any
			// other value shows nothing.
			if("1".equals(temp)){
				Toast mt = Toast.makeText(this, "设备名不支持特殊符号且长度为2-16位", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}else if("2".equals(temp)){
				final String contents = "android用户"+userId+"添加设备sn:"+snValue+"设备名称:"+tnameV;
				// The log message is sent on its own thread and its reply is not checked.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						WebService.addinfophone(username, pwd, userId, contents, 17);
					}
				}).start();
				
				Toast mt = Toast.makeText(this, "设备添加成功", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
				//fresh list
				Intent it = new Intent(this,MainTabActivity.class);
				// The new instance gets no firstFlag extra, so its track fragment receives true.
				startActivity(it);
				finish();
				
			}else if("3".equals(temp)){
				Toast mt = Toast.makeText(this, "添加出错，请联系售后人员", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}else if("4".equals(temp)){
				Toast mt = Toast.makeText(this, "您输入的设备名已存在，请重新添加", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}else if("5".equals(temp)){
				Toast mt = Toast.makeText(this, "此设备已被使用，请勿重复添加", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}else if("6".equals(temp)){
				Toast mt = Toast.makeText(this, "您输入的IMEI(SN)号不属于本平台，无法添加", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}else if("7".equals(temp)){
				Toast mt = Toast.makeText(this, "IMEI(SN)号必须为数字", Toast.LENGTH_LONG);
				mt.setGravity(Gravity.CENTER, 0, 0);
				mt.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 matches the code used by the scanner button in addTerminalDialog.
		case 1:
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				
				// The dialog is shown again with the scan already filled in, so the user only
				// needs to confirm.
				fenceDialog.show();
				EditText sn = (EditText) layout.findViewById(R.id.mysn);
				EditText tname = (EditText) layout.findViewById(R.id.tname);
				// This local snValue hides the field; the field is updated only when the positive
				// button is pressed.
				String snValue = bundle.getString("result");
				sn.setText(snValue);
				// The default name is "bca-" plus the last five characters of the scanned value.
				// For example, "123456789" gives "bca-56789", and a shorter value is taken whole.
				// sn.length() here is the length of the text just set.
				tname.setText("bca-"+snValue.substring(Math.max(sn.length()-5, 0), sn.length()));
				
				Toast.makeText(this, bundle.getString("result"), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	// Marks the dialog as already closed so the button click does not dismiss it
	private void banClose(DialogInterface dialog){
		try {
			// The field is looked up on the superclass of the dialog's runtime class; if it is
			// missing or not accessible, the exception is printed and the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Restores the showing flag so the dialog can be dismissed again
	private void openClose(DialogInterface dialog){
		try {
			// Uses the same lookup as banClose; it is called before a successful submit and on
			// cancel, so that a flag cleared by an earlier failed check does not keep the dialog
			// open.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showAddTerminalDialog(){
		FragmentManager fm = getFragmentManager();
		// Looks up the toolbar fragment by the id saved in getToolbarAcy and prints it; the dialog
		// is then built afresh on every call.
		ToolbarFragment tf = (ToolbarFragment)fm.findFragmentById(toolbarFragmentId);
		System.out.println(tf);
		addTerminalDialog();
	}
	
}
