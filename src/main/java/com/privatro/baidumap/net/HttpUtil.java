/*
 * Opens a GET connection with 20-second connect and read timeouts and returns the body stream,
 * which the caller must close.
 */
package com.privatro.baidumap.net;

import org.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * GET请求,返回响应内容的输入流
	 */
	public static InputStream getInputstreamByHttpclient(String url) throws ClientProtocolException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		// Any status other than 200 disconnects and throws ClientProtocolException carrying the
		// code, such as "HTTP 404".
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new ClientProtocolException("HTTP " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}
}
