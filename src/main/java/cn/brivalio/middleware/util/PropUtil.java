/*
 * Loads brivalio.properties from the classpath root on the first lookup and answers every lookup
 * from that table.
 */
package cn.brivalio.middleware.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取应用配置文件 brivalio.properties。
 */
public class PropUtil {

	private static Properties props;

	public static synchronized String getStringValue(String key) {
		// The method is synchronized so that concurrent first calls load the file only once. A
		// load failure is logged and leaves an empty table in place, so every later lookup returns
		// null without retrying.
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = PropUtil.class.getResourceAsStream("/brivalio.properties");
				props.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props.getProperty(key);
	}
}
