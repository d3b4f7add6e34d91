package cn.uc.gamesdk.bridge;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URLConnection;

import cn.uc.gamesdk.resource.UiRexController;

/**
 * 另从UI资源包读取页面请求的本地文件。
 */
public class BridgeWebViewClient11 extends BridgeWebViewClient {

	public BridgeWebViewClient11(WebBridge bridge) {
		super(bridge);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (url.startsWith("file://")) {
			String path = Uri.parse(url).getPath();
			// A null stream means the package does not hold this path, so the request falls
			// through to the default handling.
			InputStream in = UiRexController.readFile(path);
			if (in != null) {
				String mime = URLConnection.guessContentTypeFromName(path);
				// .js files get a fixed JavaScript type. Other files keep the type guessed from
				// their name, which may be null.
				if (path.endsWith(".js")) {
					mime = "application/javascript";
				}
				// Every file served from the package is declared as utf-8.
				return new WebResourceResponse(mime, "utf-8", in);
			}
		}
		return super.shouldInterceptRequest(view, url);
	}
}
