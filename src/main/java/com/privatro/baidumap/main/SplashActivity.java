/*
 * Logs a user in from a splash screen. onCreate reads the user name and password from the
 * launching intent, keeps the password on MainApplication and hands both to MyTask. MyTask calls
 * getQueryUser on a worker thread, which asks the web service for a login reply and passes it to
 * getParseData. getParseData stores the user's ID, role and name on MainApplication and reports
 * success or rejection to SplashHandler as a message. The progress bar is set to full once the
 * query returns.
 */
package com.privatro.baidumap.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import com.privatro.baidumap.R;
import com.privatro.baidumap.adapter.LoadingView;
import com.privatro.baidumap.handler.SplashHandler;
import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.WebService;

import org.ksoap2.serialization.SoapObject;

public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";
	public ProgressBar pb;
	private LoadingView main_imageview = null;
	private MainApplication app = null;
	private SplashHandler splashHandler = null;
	String userData = "";
	String pwdData = "";

	int rtn = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bcx_splash);

		app = (MainApplication) getApplication();
		splashHandler = new SplashHandler(this);

		pb = (ProgressBar) findViewById(R.id.progressbar_login);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras must be present, since a missing "UserData" or "PwdData" fails on the
		// toString call before the task starts.
		userData = bundle.get("UserData").toString();
		pwdData = bundle.getString("PwdData").toString();
		app.setMd5pwd(pwdData);
		String[] userInfo = { userData, pwdData };

		// The login runs off the main thread because getQueryUser makes a blocking web-service
		// call, and results come back only as splashHandler messages.
		new MyTask(pb).execute(userInfo);
		Log.v("SplashActivity", "user:" + userData);

	}

	/**
	 * Runs on MyTask's worker thread. An empty user name or password only logs in debug mode and
	 * sends no message, so the splash screen gets no outcome.
	 */
	public void getQueryUser(String userName, String md5Password) {
		if ("".equals(userName) || userName == null) {
			if (Constant.isDebug) {
				Log.i(TAG, "userData is null");
			}

		} else {
			if ("".equals(md5Password) || md5Password == null) {
				if (Constant.isDebug) {
					Log.i(TAG, "pwdData is null");
				}
			} else {

				SoapObject s = null;
				// Role id 0 is sent with every login request made here.
				final int rid = 0;

				try {
					s = WebService.getUserLogin(userName, md5Password, rid);
					
					System.out.println(s);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// A thrown or empty reply leaves s null, so nothing is parsed and the server
				// connection failure is shown instead.
				if (s != null){
					getParseData(s);
				} else {
					splashHandler.sendEmptyMessage(ProcessStatus.Network_Host_Not_Found);
				}

			}
		}
	}

	public void getParseData(SoapObject s) {
		String userResult = "";
		String userDomain = "";
		// The reply's first property holds the user records, and each nested record overwrites the
		// previous values, so with several records the last one sets the stored IDs and decides
		// the outcome.
		SoapObject result = (SoapObject) s.getProperty(0);
		for (int i = 0; i < result.getPropertyCount(); i++) {
			Object property = result.getProperty(i);
			if (property instanceof SoapObject) {
				SoapObject p1 = (SoapObject) property;
				userResult = p1.getProperty("Result").toString();
				app.setUserID((p1.getProperty("UserID").toString()));
				app.setRoleId((p1.getProperty("Rid").toString()));
				app.setUserName(userData);
				userDomain = p1.getProperty("UserDomain").toString();
			}
		}
		if (!"".equals(userResult) || userResult!= null) {

			// Only a "True" result whose domain equals "all" or the fixed host string counts as a
			// successful login; a "True" result with any other domain is reported like a wrong ID
			// or password.
			if ("True".equals(userResult)) {
				String userLang = "all";
				String userDomain_hk = "www.tracker.example";
				if (userLang.equals(userDomain)) {
					splashHandler.sendEmptyMessage(CommandId.Cmd_Query_result);
				} else if (userDomain_hk.equals(userDomain)) {
					splashHandler.sendEmptyMessage(CommandId.Cmd_Query_result);
				} else {
					splashHandler.sendEmptyMessage(CommandId.Cmd_Query_idorpass);
				}
			} else {
				splashHandler.sendEmptyMessage(CommandId.Cmd_Query_idorpass);

			}
		}

	}

	private class MyTask extends AsyncTask<String, Integer, Integer> {

		private ProgressBar progress;

		public MyTask(ProgressBar pb) {

			this.progress = pb;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params is the user and password pair built in onCreate; the bar is filled after the
			// query whatever its outcome, and the null result is never read.
			getQueryUser(params[0], params[1]);
			publishProgress(100);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread, where the progress view may be updated.
			progress.setProgress(values[0]);
		}

	}
}
