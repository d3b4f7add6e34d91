/*
 * Keeps the server base address and a name-to-URL table. The address is read once from the
 * properties resource at class load and can be replaced for debugging; the table is filled from
 * the init answer. post sends a JSON body through HttpFetcher to one of those URLs and parses the
 * reply.
 */
package cn.uc.gamesdk.net;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.util.http.HttpFetcher;

/**
 * UC服务器地址（配置文件 ucgamesdk.properties 的 server 项）及初始化返回的各服务地址。
 */
public class ServerUrls {

	private static final String TAG = "ServerUrls";

	private static String host = loadHost();

	private static final HashMap<String, String> urls = new HashMap<String, String>();

	private static String loadHost() {
		Properties props = new Properties();
		try {
			InputStream in = ServerUrls.class.getResourceAsStream("/ucgamesdk.properties");
			props.load(in);
			in.close();
		} catch (Exception e) {
			SdkLogger.error(TAG, "loadHost", "读取配置文件失败：" + e);
		}
		// If the resource is missing or unreadable, the error is logged and the empty properties
		// give null here.
		return props.getProperty("server");
	}

	public static void setDebugHost(String domain) {
		host = domain.startsWith("http://") || domain.startsWith("https://") ? domain : "http://" + domain;
	}

	public static String getHost() {
		return host;
	}

	/** 保存初始化返回的服务地址 */
	public static synchronized void setUrls(JSONObject serviceUrls) {
		// The table is replaced, not merged, so names missing from the new answer return null
		// afterwards.
		urls.clear();
		Iterator<String> keys = serviceUrls.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			urls.put(key, serviceUrls.optString(key));
		}
	}

	public static synchronized String getUrl(String name) {
		return urls.get(name);
	}

	/**
	 * 向服务地址发送 JSON 请求。
	 * 
	 * @return 服务器的应答，请求失败时返回 null
	 */
	public static JSONObject post(String url, JSONObject body) {
		if (url == null) {
			return null;
		}
		String content = new HttpFetcher(null).fetch(url, body.toString());
		try {
			return content == null ? null : new JSONObject(content);
		} catch (Exception e) {
			SdkLogger.warn(TAG, "post", "应答格式错误：" + content);
			return null;
		}
	}
}
