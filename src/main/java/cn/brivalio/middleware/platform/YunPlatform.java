/*
 * Entry point the game calls to hand over its configuration. init only stores the configuration
 * XML and reports SUCCESS to the listener. executeAction also stores the XML, then reads its
 * action element and starts the middleware activity for a result. The request code it passes tells
 * the game which flow has ended.
 */
package cn.brivalio.middleware.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.RespondCode;
import cn.brivalio.middleware.activity.BrivaLioMiddleWareActivity;
import cn.brivalio.middleware.util.ClientUtil;
import cn.uc.gamesdk.UCCallbackListener;

/**
 * 游戏调用平台的入口。
 */
public class YunPlatform {

	/**
	 * A single instance is created eagerly when the class loads.
	 */
	private static final YunPlatform instance = new YunPlatform();

	public static YunPlatform getInstance() {
		return instance;
	}

	/**
	 * 保存配置 XML。
	 */
	public void init(String xml, Context ctx, UCCallbackListener<String> listener) {
		// The XML is stored before the listener runs, so the listener can already read
		// configuration values.
		ClientUtil.setCongifXML(xml);
		if (listener != null) {
			listener.callback(RespondCode.SUCCESS, xml);
		}
	}

	/**
	 * 保存配置 XML，并按其中的 action 打开中间件界面：登录 1010、支付 1011、个人中心 1012。
	 */
	public void executeAction(String xml, Context ctx, Intent intent) {
		ClientUtil.setCongifXML(xml);
		// A missing action, or any value that is neither pay nor user center, keeps the default
		// request code 1010 (login).
		String action = ClientUtil.getElementValue("action");
		int requestCode = 1010;
		if (Constants.ACTION_PAY_VIEW.equals(action)) {
			requestCode = 1011;
		} else if (Constants.ACTION_USER_CENTER_VIEW.equals(action)) {
			requestCode = 1012;
		}
		// ctx must be an Activity, because of the cast on the next line. The caller's own intent
		// is reused, so any extras it carries reach the middleware activity.
		intent.setClass(ctx, BrivaLioMiddleWareActivity.class);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}
}
