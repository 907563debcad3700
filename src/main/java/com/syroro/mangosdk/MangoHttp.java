/*
 * Runs one HTTP request per call on a new thread. sendHttpRequest starts the thread, request
 * performs the blocking exchange, and the resulting string goes to the callback on that same
 * thread.
 */
package com.syroro.mangosdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK的HTTP请求：在子线程中发送，结果交给回调
 */
public class MangoHttp {
	/**
	 * HTTP响应回调，在子线程中被调用
	 */
	public interface HttpCallback {
		/**
		 * @param response 服务端返回的文本，连接或HTTP出错时为""
		 */
		void onHttpResponse(String response);
	}

	/**
	 * 发送HTTP请求，data作为表单内容发送
	 */
	public static void sendHttpRequest(final String url, final String method,
			final String data, final HttpCallback callback) {
		// Each call gets its own thread, with no pool or ordering between calls, so callbacks from
		// two requests may arrive in either order.
		new Thread(new Runnable() {
			public void run() {
				callback.onHttpResponse(request(url, method, data));
			}
		}).start();
	}

	private static String request(String url, String method, String data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// A connect or read timeout of ten seconds surfaces as an exception, which is caught
			// below and answered with "".
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				OutputStream os = connection.getOutputStream();
				// Null data posts an empty body.
				os.write(MangoUtil.toValidString(data).getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200, including 201 and redirects, is answered with "", and the
			// body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(MangoSdk.TAG, String.format("Http error %s:%s",
						connection.getResponseCode(), url));
				return "";
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.e(MangoSdk.TAG, String.format("Http exception:%s, url:%s",
					MangoUtil.toValidString(e.getMessage()), url));
			return "";
		} finally {
			// disconnect runs on every path, including the early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
