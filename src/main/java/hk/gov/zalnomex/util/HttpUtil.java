/*
 * Makes blocking HTTP GET and POST calls over HttpURLConnection and returns the response body
 * decoded as UTF-8. post and get differ only in the flag they pass to request. request encodes the
 * parameter map once, then puts it in the query string or in the body. IO errors and non-2xx
 * statuses both become HttpException with a message from the app's string resources. The Context
 * is used for nothing else. haveConnection is a separate check.
 */
package hk.gov.zalnomex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hk.gov.zalnomex.ccbs.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. Header and parameter maps may be null, and
 * null values are left out.
 */
public class HttpUtil {

	/**
	 * In milliseconds, applied to the connect and to each read on its own, so a slow body can take
	 * longer than this in all.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * POSTs params as a form-urlencoded UTF-8 body and returns the response body.
	 */
	public static String post(String url, Context app, Map<String, String> headers, Map<String, String> params) throws HttpException {
		return request(true, url, app, headers, params);
	}

	/**
	 * GETs with params in the query string and returns the response body.
	 */
	public static String get(String url, Context app, Map<String, String> headers, Map<String, String> params) throws HttpException {
		return request(false, url, app, headers, params);
	}

	public static boolean haveConnection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * An IO failure or a non-2xx status becomes an HttpException.
	 */
	private static String request(boolean post, String url, Context app, Map<String, String> headers, Map<String, String> params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// A null value drops the whole pair, key included: {a=1, b=null} encodes as
					// a=1.
					if (entry.getValue() == null)
						continue;
					// The separator goes before every pair but the first, so the string never ends
					// in '&'.
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			// The URL gets '&' if it already has a query, otherwise '?'. For example, x?p=1 with
			// a=1 gives x?p=1&a=1. An empty body leaves the URL as it was.
			if (!post && body.length() > 0)
				url = url + (url.contains("?") ? "&" : "?") + body;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(post ? "POST" : "GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					if (entry.getValue() != null)
						conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (post) {
				conn.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type passed in. A
				// POST writes its body even when the body is empty.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// code / 100 lets 200-299 through and rejects, for example, 304 or 404.
			if (code / 100 != 2)
				throw new HttpException(app.getString(R.string.server_error) + " (HTTP " + code + ")", null);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			// HttpException is not an IOException, so the status error thrown above passes this
			// catch with its own message.
			throw new HttpException(app.getString(R.string.net_fail), e);
		} finally {
			// Runs on success and failure alike. conn stays null when building the URL or opening
			// the connection failed.
			if (conn != null)
				conn.disconnect();
		}
	}
}
