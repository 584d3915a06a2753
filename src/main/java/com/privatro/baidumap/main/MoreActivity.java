/*
 * Settings hub that opens the setting, account and about screens, checks for a client update or
 * confirms exit. One click listener dispatches on the tapped row's id. The update check runs on a
 * background thread and reports its outcome as messages to downloadHandler. The public methods
 * askForDownload, showDownloadProgress and upgradeResult drive the update dialogs and are not
 * called within this class.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.privatro.baidumap.R;
import com.privatro.baidumap.handler.DownloadHandler;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.util.ClientUpdate;
import com.privatro.baidumap.util.SystemUtil;
import com.privatro.baidumap.view.TitleView;

import java.util.List;

/**
 * 关于软件的设置页面
 */
public class MoreActivity extends Activity {

	private RelativeLayout rlSetting,rlAccount,rlAbout,rlUpdate,rlExit;
	private DownloadHandler downloadHandler;

	/**
	 * Shared by all five rows; the navigation cases finish this activity after starting the next
	 * one.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.more_setting:
					// 选项设置
					Intent setIntent = new Intent(MoreActivity.this,SettingActivity.class);
					startActivity(setIntent);
					finish();
					break;
					
				case R.id.more_account:
					// 账号管理
					Intent idIntent = new Intent(MoreActivity.this,AccountActivity.class);
					startActivity(idIntent);
					finish();
					break;
					
				case R.id.more_about:
					// 关于软件
					Intent aboutIntent = new Intent(MoreActivity.this,AboutActivity.class);
					startActivity(aboutIntent);
					finish();
					break;
					
				case R.id.more_update:
					checkSoftVer();
					break;
					
				case R.id.more_exit:
					// 退出应用程序
					makeExitDialog();
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Reused by askForDownload to start the download and by upgradeResult to install.
	 */
	ClientUpdate clientUpdate = new ClientUpdate();
	/**
	 * Progress dialog created on first use and reused for later progress updates.
	 */
	ProgressDialog pd=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_more);

		overridePendingTransition(R.anim.translucent_enter,R.anim.translucent_exit);
		TitleView title = (TitleView) findViewById(R.id.title_view4);
		title.setCenterText("设置");
		title.removeRight();
		title.setLeftbtnClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClickListener(View view) {
				Intent intent = new Intent(MoreActivity.this,MainTabActivity.class);
				intent.putExtra("firstFlag", false);
				startActivity(intent);
				finish();
			}
		});
		// Built with this activity before any row can be tapped, since checkSoftVer sends messages
		// to it.
		downloadHandler = new DownloadHandler(this);

		this.initView();

	}

	private void initView(){

		rlSetting = (RelativeLayout) findViewById(R.id.more_setting);
		rlAccount = (RelativeLayout) findViewById(R.id.more_account);
		rlUpdate = (RelativeLayout) findViewById(R.id.more_update);
		rlAbout = (RelativeLayout) findViewById(R.id.more_about);
		rlExit = (RelativeLayout) findViewById(R.id.more_exit);

		rlSetting.setOnClickListener(listener);
		rlAccount.setOnClickListener(listener);
		rlUpdate.setOnClickListener(listener);
		rlAbout.setOnClickListener(listener);
		rlExit.setOnClickListener(listener);
	}

	private void makeExitDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示").setMessage("您确定要退出伴车星客户端吗？").setIcon(R.drawable.dialog_information);

		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// finish is followed by System.exit(0), which ends the whole process, not just
				// this screen.
				finish();

				System.exit(0);
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		// Neither back nor an outside tap closes the dialog, so the user must pick a button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(this,MainTabActivity.class);
		intent.putExtra("firstFlag", false);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Reads the installed version code, then the first line of the remote version file. An empty
	 * value on either side only shows a message, and only when Constant.isDebug is true.
	 */
	private void checkSoftVer() {
		final Context context = getApplicationContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ver = ClientUpdate.getCurrentVer(context);
				if (ver == null || ver.equals("")) {
					if (Constant.isDebug) {
						SystemUtil.showMessage(context, R.string.toast_cur_version_worng);
					}
				} else {
					List<String> list = ClientUpdate.ReadTxtFile("http://download.carapp.example/verCodeAN.txt");
					// Strips every non-digit; for example, "ver 24\r" becomes "24". An empty list
					// yields "".
					String code = list.isEmpty() ? "" : list.get(0).replaceAll("\\D", "");
					if (code == null || code.equals("")) {
						if (Constant.isDebug) {
							SystemUtil.showMessage(context, R.string.toast_cur_version_worng);
						}
					}else {
						// A remote code of 24 against a local 23 sends Download_Start; an equal or
						// lower code sends 30002.
						if (Integer.parseInt(code) > Integer.parseInt(ver)) {
							downloadHandler.sendEmptyMessage(ProcessStatus.Download_Start);
						} else {
							downloadHandler.sendEmptyMessage(30002);
						}
					}
				}
			}
		}).start();
	}

	public void askForDownload() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setMessage("有最新版本可用，是否现在升级?");
		builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadHandler.sendEmptyMessage(ProcessStatus.Query_Start);
				// Query_Start is sent before the download begins, and the same handler then
				// receives its messages.
				clientUpdate.fileDownload(Constant.Apk_URL, downloadHandler);
			}
		}).setNegativeButton("忽略", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * dataCount is a decimal string cut to an int, so "42.7" shows as 42.
	 */
	public void showDownloadProgress(String dataCount){
		if(pd==null){
			pd=new ProgressDialog(this);
		}
		pd.setMessage("正在下载客户端");
		pd.setProgress((int)Float.parseFloat(dataCount));
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}

	public void upgradeResult(boolean result) {
		// The dialog is dismissed on both outcomes; install runs only when result is true.
		if (pd != null) pd.dismiss();
		if(result){
			clientUpdate.install(this);
		}
	}
}
