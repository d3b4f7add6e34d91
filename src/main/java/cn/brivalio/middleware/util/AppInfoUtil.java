/*
 * Edits one element of an appInfo XML string by text matching: it replaces the first occurrence of
 * the element, or inserts the element before the closing appInfo tag.
 */
package cn.brivalio.middleware.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfoUtil {

	/**
	 * 设置 appInfo XML 中元素的值，没有该元素时在 &lt;/appInfo&gt; 前加上。
	 */
	public static String setXmlValue(String xml, String key, String value) {
		Matcher m = Pattern.compile("<" + key + ">.*?</" + key + ">", Pattern.DOTALL).matcher(xml);
		String element = "<" + key + ">" + value + "</" + key + ">";
		if (m.find()) {
			// quoteReplacement keeps $ and \ in the value literal, so a value such as "a$1" is
			// written as "a$1".
			return m.replaceFirst(Matcher.quoteReplacement(element));
		}
		// If the XML has no closing appInfo tag either, the string is returned unchanged.
		return xml.replace("</appInfo>", element + "</appInfo>");
	}
}
