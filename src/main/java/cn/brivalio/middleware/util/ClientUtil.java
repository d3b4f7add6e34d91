/*
 * Static holder for the current configuration XML and the login ticket, shared by the platform
 * classes, the heartbeat service and the signer. getElementValue always reads whatever XML
 * setCongifXML stored last. fetch sends requests to the server configured as PLATFORM_SERVER, and
 * getSDKLibrarys parses that server's library list.
 */
package cn.brivalio.middleware.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.util.http.HttpFetcher;

import com.downjoy.smartng.common.to.SDKResourceTO;

/**
 * 保存当前的 appInfo 配置和 UC 登录票据，并向平台服务器取库列表。
 */
public class ClientUtil {

	/**
	 * This value is null until the first store, and each store replaces it whole.
	 */
	private static String configXml;

	private static String ticket;

	public static void setCongifXML(String xml) {
		configXml = xml;
	}

	public static String getCongifXML() {
		return configXml;
	}

	/**
	 * @return 配置中该元素的文本，没有时返回 null
	 */
	public static String getElementValue(String name) {
		if (configXml == null) {
			return null;
		}
		// The lazy, DOTALL match returns the text of the first element with this name, even across
		// line breaks. For example, "<a>1</a><a>2</a>" gives "1".
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(configXml);
		return m.find() ? m.group(1) : null;
	}

	public static void setTicket(String t) {
		ticket = t;
	}

	/**
	 * @return &lt;ticket&gt; 元素，没有票据时返回空串
	 */
	public static String getTicket() {
		// Wraps the ticket as an XML element so it can be embedded in a request. For example,
		// "abc" becomes "<ticket>abc</ticket>".
		return ticket == null ? "" : "<ticket>" + ticket + "</ticket>";
	}

	public static String getTicketValue() {
		return ticket;
	}

	/** GET 请求平台服务器，返回应答正文，失败时返回 null */
	public static String fetch(String path) {
		// The path is appended to the configured base URL.
		return new HttpFetcher(null).fetch(PropUtil.getStringValue("PLATFORM_SERVER") + path, null);
	}

	/**
	 * 向平台服务器取库列表。
	 */
	public static List<SDKResourceTO> getSDKLibrarys() throws Exception {
		// A body that is not a JSON array makes this throw instead of returning an empty list.
		JSONArray arr = new JSONArray(fetch("/sdk/librarys"));
		List<SDKResourceTO> list = new ArrayList<SDKResourceTO>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			SDKResourceTO to = new SDKResourceTO();
			// Every element must have all four keys. A missing key throws, and the whole list is
			// lost.
			to.setId(o.getLong("id"));
			to.setName(o.getString("name"));
			to.setVersion(o.getLong("version"));
			to.setFilePath(o.getString("filePath"));
			list.add(to);
		}
		return list;
	}
}
