/*
 * Static helpers for toasts, a shared wake lock, time arithmetic on "yyyy/MM/dd HH:mm:ss" strings,
 * compass direction names, and fetching a URL body as text. The constructor only stores a Context
 * in a static field, which the one-argument showMessage needs, so an instance must be created
 * first. The wake lock is also held statically, so every keepScreenOn call shares one lock.
 */
package com.privatro.baidumap.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtil {
	
	protected static final String TAG = "SystemUtil";
	
	/**
	 * Shared by all instances; the most recently constructed instance sets it.
	 */
	private static Context context;
	
	private static PowerManager.WakeLock wl;
	
	public static ProgressDialog pd = null;

	public SystemUtil(Context context) {
		setContext(context);
	}

	private static void setContext(Context cxt) {
		context = cxt;
	}

	public static void showMessage(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses the static context, so it depends on an earlier constructor call.
	 */
	public static void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT)
				.show();
	}

	public static void cancelProgress() {
		if (pd == null) {
			return;
		}
	}
	
	/**
	 * Formats seconds as days and hours, or as hours and minutes when under a day, dropping the
	 * remainder; e.g. 90061 gives 1天1时 and 3725 gives 1时2分.
	 */
	public static String SecToDay(long second) {		
		long D = second / 86400;
		long H = (second / 3600) % 24;
		long M = (second % 3600) / 60;
		String bufstr;
		if (D == 0) 
		{
			bufstr = H + "时" + M + "分";
		} 
		else
		{
			bufstr = D + "天" + H + "时";
		}				
		return bufstr;
	}

	public static long showTime(String nowtime, String gpstime)
			throws ParseException {
		// Seconds from gpstime to nowtime, positive when nowtime is later; e.g. 12:00:30 against
		// 12:00:00 gives 30. Parsing uses the default time zone and throws ParseException on bad
		// input.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date beginDate = f.parse(nowtime);
		Date endDate = f.parse(gpstime);
		long stime = 0;
		// 计算时间差并且转换为秒
		if (beginDate != null && endDate != null)
			stime = beginDate.getTime() - endDate.getTime();

		if (stime != 0)
			stime = stime / 1000;
		return stime;

	}

	public static long convertTime(String gpstime) throws ParseException {
		// Returns epoch milliseconds for the time, read in the device's default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date endDate = f.parse(gpstime);
		long stime = 0;
		// 转换为毫秒时间戳
		if (endDate != null)
			stime = endDate.getTime();

		return stime;
	}

	public static long difTime(String startTime, String endTime)
			throws ParseException {
		// Like showTime but truncated toward zero to whole minutes; e.g. a 150-second gap gives 2,
		// and a start earlier than the end gives -2.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date beginDate = f.parse(startTime);
		Date endDate = f.parse(endTime);
		long stime = 0;
		// 计算时间差并且转换为分钟
		if (beginDate != null && endDate != null)
			stime = beginDate.getTime() - endDate.getTime();

		if (stime != 0)
			stime = stime / 60 / 1000;
		return stime;

	}

	public static long diffTime(String startTime, String endTime)
			throws ParseException {
		// Computes exactly the same value as difTime.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date beginDate = f.parse(startTime);
		Date endDate = f.parse(endTime);
		long stime = 0;
		// 计算时间差并且转换为分钟
		if (beginDate != null && endDate != null)
			stime = beginDate.getTime() - endDate.getTime();

		if (stime != 0)
			stime = stime / 60 / 1000;
		return stime;

	}

	public static String pad(int i) {
		// Adds a leading zero below 10, e.g. 7 gives "07" and 12 stays "12".
		return i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i);
	}

	public static String getDir(String dirVal) {
		// Maps a heading in degrees to one of eight 45-degree sectors centred on each direction,
		// e.g. 100 falls in [67.5, 112.5) and gives 正东. Values below 22.5 or from 337.5 up,
		// including negatives, give 正北, NaN matches no branch and returns null, and non-numeric
		// text throws NumberFormatException.
		Float val = Float.parseFloat(dirVal);
		String retVal = null;
		if (val < 22.5 || val >= 337.5) {
			retVal = "正北";
		} else if (22.5 <= val && val < 67.5) {
			retVal = "东北";
		} else if (67.5 <= val && val < 112.5) {
			retVal = "正东";
		} else if (112.5 <= val && val < 157.5) {
			retVal = "东南";
		} else if (157.5 <= val && val < 202.5) {
			retVal = "正南";
		} else if (202.5 <= val && val < 247.5) {
			retVal = "西南";
		} else if (247.5 <= val && val < 292.5) {
			retVal = "正西";
		} else if (292.5 <= val && val < 337.5) {
			retVal = "西北";
		}
		return retVal;
	}
	
	public static void keepScreenOn(Context context, boolean on) {
		// Any held lock is released before a new one is taken, so repeated true calls keep exactly
		// one lock; false releases and clears it, and does nothing when no lock is held.
		if (on) {
			if (wl != null)
				wl.release();
			wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(536870922, "==KeepScreenOn==");
			wl.acquire();
		} else if (wl != null) {
			wl.release();
			wl = null;
		}
	}
	
	/**
	 * Returns the body as one string with line breaks removed, retrying while the server answers
	 * exactly "find error".
	 */
	public static String getAddress(String path) {
		int n = 0;	
		String s;
		do {
			s = "";
			try {
				URL url = new URL(path);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.connect();
				InputStream stream = urlConnection.getInputStream();

				InputStreamReader in = new InputStreamReader(stream);

				BufferedReader buffere = new BufferedReader(in);
				String line = null;

				while ((line = buffere.readLine()) != null)
					s += line;
				in.close();

				urlConnection.disconnect();

				// Counts only completed reads, at most 20. An exception leaves s empty, which ends
				// the loop at once.
				n += 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while ("find error".equals(s) && n < 20);

		// A failed read, an empty body and exhausted retries all return the fixed 没有取得数据 text.
		if ("find error".equals(s) || "".equals(s))
			s = "没有取得数据";

		return s;
	}
}
