/*
 * An instance carries an optional User-Agent, and fetch opens one connection per call with a 5 s
 * connect and 10 s read timeout. It returns the body only for a 200 reply. Other statuses and any
 * exception are logged and give null, and the connection is disconnected in every case.
 */
package cn.uc.gamesdk.util.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.util.FileUtil;

/**
 * 简单的HTTP请求：postBody 为空时用 GET，否则以 JSON 正文 POST。
 */
public class HttpFetcher {

	private static final String TAG = "HttpFetcher";

	private final String userAgent;

	public HttpFetcher(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * @return 响应正文，失败时返回 null
	 */
	public String fetch(String url, String postBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (postBody != null) {
				conn.setRequestMethod("POST");
				// Output must be enabled before getOutputStream is called, or the write throws.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts: a 201 or 204 reply also yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SdkLogger.warn(TAG, "fetch", "请求失败，url=" + url + "，状态码=" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			FileUtil.copy(in, buf);
			in.close();
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across reads stays whole.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			SdkLogger.warn(TAG, "fetch", "请求异常，url=" + url + "，" + e);
			return null;
		} finally {
			// conn stays null when the URL is malformed or openConnection throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
