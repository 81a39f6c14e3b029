/*
 * Sends one form-encoded POST and returns the reply body as UTF-8 text; a missing server, an I/O
 * failure or a non-200 status gives null instead of an exception.
 */
package com.ralnoto.sdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	public static final int TIMEOUT_MS = 5000;

	/**
	 * POSTs the params as a form to http://server:port/path and returns the answer's body, or null
	 * when there is no server, no answer or an HTTP error.
	 */
	public static String submitPostData(String server, int port, String path,
			Map<String, String> params) {
		if (server == null || server.length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Entries are joined in the map's iteration order, so a map iterating a="x y" then
			// b="1" gives a=x+y&b=1. Keys and values must be non-null for URLEncoder.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL("http", server, port, path).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Sends a Content-Length of body.length, so exactly those bytes must be written next.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Any other status, even another 2xx, returns null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every exit, including errors and early returns; connection is still null
			// when the URL could not be opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
