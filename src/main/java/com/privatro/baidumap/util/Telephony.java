/*
 * Static helpers around the phone: opening call, dial and SMS screens through intents, checking
 * and completing phone numbers, and reading device and SIM identifiers from Build and
 * TelephonyManager. Every method gets what it needs from the Context it is given and keeps no
 * state. callNeedPermission is the only caller of ckeckTeleNumber, which prefixes eight-digit
 * numbers with "0574-" so that they pass verifyTeleNumber.
 */
package com.privatro.baidumap.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 电信 常用函数
 * 
 */
public class Telephony {

	public static void callNeedNoPermission(Context context, String number) {
		Uri uri = Uri.parse("tel:" + number);
		// ACTION_CALL places the call without a dial screen, and Android makes startActivity throw
		// SecurityException when CALL_PHONE is not granted.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

	public static void callNeedPermission(Context context, String number) {
		String tel = ckeckTeleNumber(number);
		// 12345678 becomes 0574-12345678 and passes verifyTeleNumber, an 11-digit mobile number
		// passes unchanged, and anything else only shows a toast.
		if ((null != tel && verifyMobileNumber(tel)) || verifyTeleNumber(tel)) {
			Uri uri = Uri.parse("tel:" + tel);
			// ACTION_DIAL only fills in the dialer; the user still has to start the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "请确认电话号码是否正确", Toast.LENGTH_LONG).show();
		}
	}

	// 手机号码校验
	public static boolean verifyMobileNumber(String number) {
		// Accepts exactly 11 digits that start with 1 and then 3, 5 or 8, e.g. 13812345678, with
		// no spaces, dashes or country code.
		return Pattern.matches("^1[358][0-9]{9}$", number);// 13、18、15号码段
	}

	// 电话号码校验
	public static boolean verifyTeleNumber(String number) {
		// Accepts only "0574-" followed by exactly eight digits.
		return Pattern.matches("^0574-[0-9]{8}$", number);
	}

	// 8位号码补上区号
	private static String ckeckTeleNumber(String number) {
		boolean matches = Pattern.matches("^[0-9]{8}$", number);
		if (matches) {
			return "0574-" + number;
		}
		// Any other input, including a number that already has the prefix, is returned unchanged.
		return number;
	}

	/**
	 * 获取设备品牌
	 * 
	 * @return
	 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * 获取设备型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取设备名称
	 * 
	 * @return
	 */
	public static String getDevivceName() {
		return Build.DEVICE;
	}

	/**
	 * 获取设备IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission, and the value comes straight from
		// TelephonyManager.
		return tm.getDeviceId();
	}

	/**
	 * 获取设备IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 * 获取手机号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNum(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever number the SIM holds, which may be null when it is unknown.
		return telephonyManager.getLine1Number();
	}

	/**
	 * 不用权限拨号
	 * 
	 * @param context
	 * @param telNum
	 */
	public static void dailNoPermission(Context context, String telNum) {
		// telNum is parsed as a complete URI, so it must carry the tel: scheme itself, unlike
		// callNeedNoPermission, which adds it.
		Uri uri = Uri.parse(telNum);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	}

	/**
	 * 系统短信界面
	 * 
	 * @param context
	 * @param content
	 */
	public static void sendSms(Context context, String content) {
		// Opens the SMS app with the body filled in and no recipient, the same as
		// sendSmsNoPermission.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", content);
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	/**
	 * 发送短信给指定人员
	 * 
	 * @param context
	 * @param content
	 * @param id
	 */
	public static void sendSmsById(Context context, String content, String id) {
		Uri smsToUri = Uri.parse("smsto://" + id);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", content);
		intent.putExtra("address", id);
		// setType clears the data URI set above, so the address extra is what carries the
		// recipient.
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	/**
	 * 用户拒绝权限,发送短信
	 * 
	 * @param context
	 * @param content
	 */
	public static void sendSmsNoPermission(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", content);
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	/**
	 * 获取网络参数
	 * 
	 * @param context
	 */
	public static CellLocation getCellLocation(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs a location permission, and the subclass returned depends on the network type, GSM
		// or CDMA.
		return tm.getCellLocation();
	}

	/**
	 * 获取电信手机设备的类型
	 * 
	 * @return
	 */
	public static int getPhoneType(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns one of the TelephonyManager PHONE_TYPE constants.
		return tm.getPhoneType();
	}

	/**
	 * 判断应用是否运行在模拟器上
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isEmulator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A null device id, or the one fixed id compared below, counts as an emulator; any other
		// id does not.
		String imei = tm.getDeviceId();

		if (imei == null || imei.equals("000000000000000")) {

			return true;

		}

		return false;

	}

}
