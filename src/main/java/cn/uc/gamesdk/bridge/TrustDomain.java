/*
 * Accepts a URL only if its host matches the ServerUrls host, ignoring case. URLs without a host,
 * such as file: URLs, are rejected.
 */
package cn.uc.gamesdk.bridge;

import android.net.Uri;

import cn.uc.gamesdk.net.ServerUrls;

/**
 * 可信域名：UC服务器的主机。
 */
public class TrustDomain {

	public static boolean isUrlFromTrustDomain(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(ServerUrls.getHost()).getHost());
	}
}
