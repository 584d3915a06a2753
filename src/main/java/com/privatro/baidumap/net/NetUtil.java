/*
 * Static network helpers: a connectivity check, an MD5 hex digest and the first non-loopback
 * address of the device.
 */
package com.privatro.baidumap.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

public class NetUtil {

	/**
	 * 检查网络是否连接
	 */
	public static boolean checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * MD5加密,返回十六进制字符串
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so %02x gives two lowercase digits
				// (byte -1 becomes "ff"), and 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires MD5 and UTF-8 to be present, so these checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 取得本机第一个非回环地址
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are walked in enumeration order and the first non-loopback
			// address wins, which may be IPv6 with a "%scope" suffix.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> ads = en.nextElement().getInetAddresses(); ads.hasMoreElements();) {
					InetAddress ad = ads.nextElement();
					if (!ad.isLoopbackAddress()) {
						return ad.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Empty string when no address qualifies or the enumeration throws.
		return "";
	}
}
