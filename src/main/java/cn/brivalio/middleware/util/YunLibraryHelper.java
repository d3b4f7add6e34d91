/*
 * Shared signer. encryption hashes the data followed by the configured secretKey with MD5 and
 * returns 32 lowercase hex characters, or null if hashing throws.
 */
package cn.brivalio.middleware.util;

import java.security.MessageDigest;

/**
 * 给插件的签名：数据加配置中 secretKey 的 MD5（小写十六进制）。
 */
public class YunLibraryHelper {

	private static final YunLibraryHelper instance = new YunLibraryHelper();

	public static YunLibraryHelper getInstance() {
		return instance;
	}

	public String encryption(String data) {
		try {
			String key = ClientUtil.getElementValue("secretKey");
			// If secretKey is missing, only the data itself is hashed.
			byte[] digest = MessageDigest.getInstance("MD5").digest((data + (key == null ? "" : key)).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "b & 0xff" turns the signed byte into the range 0 to 255, so -1 prints as "ff".
				// %02x pads each byte to two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
