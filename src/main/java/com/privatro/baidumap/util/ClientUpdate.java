/*
 * Checks app versions, then downloads and installs an APK update, reporting progress and errors to
 * a caller's Handler as messages. getCurrentVer stores the given Context in a static field that
 * installError later uses for its dialog, so getCurrentVer must run before an install can fail.
 * fileDownload checks external storage, then on a new thread fetches the stream through HttpUtil
 * and passes it to saveToFile. saveToFile writes the stream to a fixed file on external storage
 * and sets the file field. install then opens that file with the package installer, so it needs a
 * finished download on the same instance.
 */
package com.privatro.baidumap.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privatro.baidumap.model.CommandId;
import com.privatro.baidumap.model.Constant;
import com.privatro.baidumap.model.ProcessStatus;
import com.privatro.baidumap.net.HttpUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * 软件检测更新
 * 
 */
public class ClientUpdate {

	private static final String TAG = "ClientUpdate";
	/**
	 * Set only by getCurrentVer, and read by installError's dialog and by its button handler.
	 */
	static Context context;
	/**
	 * Set by saveToFile to the download target and read by install; stays null until a download
	 * starts.
	 */
	File file = null;
	/**
	 * Written by the download thread with saveToFile's outcome and tested right after, to decide
	 * whether the success message is sent.
	 */
	boolean result = false;

	/**
	 * 获取当前客户端版本信息
	 */
	public static String getCurrentVer(Context con) {
		// Side effect: keeps the Context for a later installError.
		context = con;
		String ver = "";
		try {
			PackageInfo info = con.getPackageManager().getPackageInfo(
					con.getPackageName(), 0);
			if (Constant.isDebug)
				Log.i(TAG, "verCode: " + info.versionCode);
			// Returns the integer versionCode as text, e.g. 42 becomes "42"; if the package lookup
			// fails, ver keeps its initial value.
			ver = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return ver;

	}

	/**
	 * 检查本地客户端版本信息
	 * 
	 * @param appName
	 * @return
	 */
	public static String checkLocalVer(Context context, String appName) {
		PackageInfo packageInfo = null;
		try {
			// Looks up an installed package by the given name and returns its versionName, whereas
			// getCurrentVer returns the app's own versionCode.
			packageInfo = context.getPackageManager().getPackageInfo(appName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			if (Constant.isDebug) {
				Log.e(TAG, e.getMessage());
			}
		}
		String version = packageInfo.versionName;
		return version;
	}

	/**
	 * 从网络上状态TXT文件
	 * 
	 * @param strFilePath
	 */
	public static ArrayList<String> ReadTxtFile(String strFilePath) {
		String path = strFilePath;
		ArrayList<String> contents = new ArrayList<String>();

		// Reads the whole body line by line with the platform default charset. Any exception is
		// printed and the lines read so far are returned, so a failure can yield a partial or
		// empty list.
		try {
			URL url = new URL(path);
			if (url != null) {
				InputStream instream = url.openStream();
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					while ((line = buffreader.readLine()) != null)
						contents.add(line);
					// The stream is closed only on the normal path.
					instream.close();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return contents;

	}

	/**
	 * 下载最新的客户端应用
	 * 
	 * @param url
	 * @param handler
	 */
	public void fileDownload(final String url, final Handler handler) {

		if (Constant.isDebug)
			Log.i(TAG, "url" + url);

		// Without mounted external storage the save target cannot be created, so the caller gets
		// SD_Not_Exist and no thread starts.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			handler.sendEmptyMessage(CommandId.SD_Not_Exist);
			return;
		}
		// Network and file work run off the calling thread, and every outcome goes back through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				InputStream is = null;

				try {
					is = HttpUtil.getInputstreamByHttpclient(url);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
					// An IOException aborts with Download_Error; a ClientProtocolException leaves
					// is null, so nothing is saved.
					handler.sendEmptyMessage(ProcessStatus.Download_Error);
					return;
				}

				if (is != null) {
					result = saveToFile(is, handler);
				}

				// Only success sends a message here, because saveToFile has already reported its
				// own failures.
				if (result == true) {
					Message msg = new Message();
					msg.what = CommandId.Cmd_Query_User_Update_Result;
					Bundle data = new Bundle();
					data.putBoolean("apkUpdateResult", result);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}

		}).start();

	}

	// 将输入流转换为byte[]
	public static byte[] readStream(InputStream is) throws Exception {
		// Buffers the whole stream in memory 2048 bytes at a time and closes it, so memory use
		// grows with the stream size.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		is.close();
		return os.toByteArray();
	}

	/**
	 * 将网络上下载的apk文件保存到本地
	 * 
	 * @param is
	 * @return
	 */
	public boolean saveToFile(InputStream is, Handler handler) {
		if (is == null)
			return false;

		int count = 0;
		byte[] bt = new byte[1024 * 10];
		float temp = 0;
		DecimalFormat df1 = new DecimalFormat("#");
		FileOutputStream outStream = null;
		boolean rtn = false;
		try {
			// FileOutputStream truncates, so each download overwrites the previous file of the
			// same name.
			file = new File(Environment.getExternalStorageDirectory(),
					Constant.installFileName);

			outStream = new FileOutputStream(file);
			// The total size comes from a separate connection to Constant.Apk_URL, not from the
			// stream being read.
			int localFileSize = getFileSize();
			while ((count = is.read(bt)) > 0) {
				outStream.write(bt, 0, count);
				temp += count;

				// One Download_Progress message is sent per chunk of up to 10240 bytes read.
				Message message = Message.obtain();
				message.what = ProcessStatus.Download_Progress;
				Bundle b = new Bundle();

				// Fraction done, capped at 1; e.g. 5120 of 20480 bytes gives 0.25, which is sent
				// as "25.0".
				float precent = temp / localFileSize;
				if (precent > 1)
					precent = 1;
				b.putString("downloadcount", "" + (precent * 100));

				message.setData(b);
				handler.sendMessage(message);
			}

			outStream.flush();
			if (Constant.isDebug)
				Log.i(TAG, "is count:  " + count);
			// Set only after the whole stream has been written and flushed.
			rtn = true;
		} catch (FileNotFoundException e) {
			handler.sendEmptyMessage(CommandId.Cmd_Query_User_FileNotFound);
		} catch (IOException e) {
			handler.sendEmptyMessage(CommandId.Cmd_Query_User_Down_IO);
		} finally {
			// Both streams are closed on every path. A close failure sends Cmd_Query_User_Down_IO
			// even after success, but leaves rtn unchanged.
			try {
				if (outStream != null)
					outStream.close();
				is.close();
			} catch (IOException e) {
				handler.sendEmptyMessage(CommandId.Cmd_Query_User_Down_IO);
			}
		}
		return rtn;
	}

	/**
	 * 获取要下载的文件的大小
	 * 
	 * @return
	 */
	private int getFileSize() {
		// Opening the connection sends nothing; getContentLength makes the request and returns the
		// Content-Length header, or -1 when the server sends none.
		int localFileSize = 0;
		HttpURLConnection httpcon = null;
		URL ur;
		try {
			ur = new URL(Constant.Apk_URL);
			httpcon = (HttpURLConnection) ur.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		localFileSize = httpcon.getContentLength();
		httpcon.disconnect();
		return localFileSize;
	}

	/**
	 * 安装新下载的应用
	 * 
	 * @param activity
	 */
	public void install(Activity activity) {
		// Uses the file set by saveToFile, and the result returns to the activity under
		// Install_Activity_Result. Any exception, including a null file, falls back to the error
		// dialog.
		try {
			Intent intent = new Intent();
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(file.getPath())),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent, ProcessStatus.Install_Activity_Result);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
			installError(Constant.Dialog_install_Error);
		}
	}

	/**
	 * 应用安装异常显示信息
	 * 
	 * @param dialogMsg
	 */
	public void installError(String[] dialogMsg) {

		// Builds the dialog on the static context, so getCurrentVer must have run first. dialogMsg
		// needs at least three entries: title, message and button text.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dialogMsg[0]);
		builder.setMessage(dialogMsg[1]);
		builder.setPositiveButton(dialogMsg[2],
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The button asks ActivityManager to restart this app's own package.
						ActivityManager manager = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						manager.restartPackage(context.getPackageName());
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
