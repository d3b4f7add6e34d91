/*
 * Builds a column of five buttons in code and initializes the shared YunPlatform with an appInfo
 * XML string. Each button builds its own appInfo XML holding an action (login, pay or user
 * center), the game ids, a prompt channel and a secret key element. It passes that XML, with an
 * intent carrying an empty Bundle, to platform.executeAction. The first two buttons use channel 1
 * and the last three use 168. Results arrive in onActivityResult under request codes 1010 to 1012.
 * A login result stores its ticket in ClientUtil, and the user center button later inserts that
 * ticket into its XML.
 */
package cn.brivalio.middleware.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.platform.YunPlatform;
import cn.brivalio.middleware.util.AppInfoUtil;
import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.PropUtil;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate; the pay and user center listeners fetch the singleton again before use.
	 */
	private YunPlatform platform;

	/**
	 * Shared by onCreate and every listener; each replaces it with a new builder before appending,
	 * so no XML carries over between clicks.
	 */
	private StringBuilder appInfo;

	private Context ctx;

	/**
	 * Static, so the last login ticket is shared by all instances of this activity.
	 */
	private static String ticket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Must run before setContentView below, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ly = new LinearLayout(this);
		ly.setOrientation(LinearLayout.VERTICAL);
		Button l = new Button(this);
		l.setText("示例平台登录");
		l.setOnClickListener(new BrivaLioLoginListener());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		l.setLayoutParams(layoutParams);

		Button pay = new Button(this);
		pay.setText("示例平台支付");
		pay.setOnClickListener(new BrivaLioPayListener());
		pay.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button ucLogin = new Button(this);
		ucLogin.setText("UC登陆");
		ucLogin.setOnClickListener(new UCGameLoginListener());
		ucLogin.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button ucPay = new Button(this);
		ucPay.setText("UC支付");
		ucPay.setOnClickListener(new UCGamePayListener());
		ucPay.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button ucCenter = new Button(this);
		ucCenter.setText("UC个人中心");
		ucCenter.setOnClickListener(new UCGameCenterListener());
		ucCenter.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The order of these calls sets the top-to-bottom order of the buttons.
		ly.addView(l);
		ly.addView(pay);
		ly.addView(ucLogin);
		ly.addView(ucPay);
		ly.addView(ucCenter);

		// The column sits in a ScrollView so it can scroll when it is taller than the screen.
		ScrollView sl = new ScrollView(this);
		sl.addView(ly);
		setContentView(sl);
		// 组装初始化参数并初始化平台
		appInfo = new StringBuilder();
		appInfo.append("<appInfo>");
		appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
		appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
		// Only initialization reads the channel from the PROMPT_CHANNEL property; the listeners
		// hard-code 1 or 168.
		appInfo.append("<promptChannel>"
				+ PropUtil.getStringValue("PROMPT_CHANNEL") + "</promptChannel>");
		appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
		appInfo.append("</appInfo>");
		String xml = appInfo.toString();
		platform = YunPlatform.getInstance();
		// The third argument is null, so no intent is passed to init.
		platform.init(xml, ctx, null);
	}

	class BrivaLioLoginListener implements View.OnClickListener {
		public void onClick(View v) {
			// The intent carries an empty Bundle; extras would have to be added to myBundleParam
			// before putExtras copies it.
			Intent intent = new Intent();
			/** 使用一个Bundle 保存需要跳转到UPlatform 的参数 */
			Bundle myBundleParam = new Bundle();
			/** 此处可添加参数设置 */

			intent.putExtras(myBundleParam);
			/**
			 * 保存跳转到UPlatform的参数使用到的常量字段 1.进入登录界面：ACTION_LOGIN_VIEW 2.进入支付界面：ACTION_PAY_VIEW
			 * 3.进入CP游戏管理界面：ACTION_USER_CENTER_VIEW
			 */
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			// With CP_ID_VALUE 200 and GAME_SEQNUM 1, the XML reads
			// <appInfo><action>action_login_view</action><cpId>200</cpId><gameSeq>1</gameSeq><promptChannel>1</promptChannel>,
			// followed by the secretKey element and the closing tag.
			appInfo.append("<action>" + Constants.ACTION_LOGIN_VIEW + "</action>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			appInfo.append("<promptChannel>1</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			String xml = appInfo.toString();
			// Prints the whole XML, secret key element included, to standard output.
			System.out.println(xml);
			platform.executeAction(xml, ctx, intent);

		}
	}

	class BrivaLioPayListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			/** 使用一个Bundle 保存需要跳转到平台的参数 */
			Bundle myBundleParam = new Bundle();
			/** 此处可添加参数设置 */

			intent.putExtras(myBundleParam);
			/**
			 * 保存跳转到平台的参数使用到的常量字段 1.进入登录界面：ACTION_LOGIN_VIEW 2.进入支付界面：ACTION_PAY_VIEW
			 * 3.进入CP游戏管理界面：ACTION_USER_CENTER_VIEW
			 */
			platform = YunPlatform.getInstance();
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			appInfo.append("<action>" + Constants.ACTION_PAY_VIEW + "</action>");
			// This pay request uses server sequence 1; the second pay button uses 3 with channel
			// 168.
			appInfo.append("<serverSeq>1</serverSeq>");
			appInfo.append("<extinfo>test</extinfo>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			// The description is shown as plain text; this element and extinfo are the only order
			// details sent.
			appInfo.append("<description>100游戏金币</description>");
			appInfo.append("<promptChannel>1</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			String xml = appInfo.toString();
			System.out.println(xml);
			platform.executeAction(xml, ctx, intent);
		}
	}

	class UCGameLoginListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			/** 使用一个Bundle 保存需要跳转到UPlatform 的参数 */
			Bundle myBundleParam = new Bundle();
			/** 此处可添加参数设置 */

			intent.putExtras(myBundleParam);
			/**
			 * 保存跳转到UPlatform的参数使用到的常量字段 1.进入登录界面：ACTION_LOGIN_VIEW 2.进入支付界面：ACTION_PAY_VIEW
			 * 3.进入CP游戏管理界面：ACTION_USER_CENTER_VIEW
			 */
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			appInfo.append("<action>" + Constants.ACTION_LOGIN_VIEW
					+ "</action>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			// The same login XML as the first button except the channel is 168, which ends up in
			// the platform's stored config.
			appInfo.append("<promptChannel>168</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			String xml = appInfo.toString();
			System.out.println(xml);
			platform.executeAction(xml, ctx, intent);

		}

	}

	/**
	 * UC游戏sdk支付接口。
	 * 
	 */
	class UCGamePayListener implements View.OnClickListener {

		public void onClick(final View v) {

			Intent intent = new Intent();
			/** 使用一个Bundle 保存需要跳转到UPlatform 的参数 */
			Bundle myBundleParam = new Bundle();
			/** 此处可添加参数设置 */

			intent.putExtras(myBundleParam);
			/**
			 * 保存跳转到UPlatform的参数使用到的常量字段 1.进入登录界面：ACTION_LOGIN_VIEW 2.进入支付界面：ACTION_PAY_VIEW
			 * 3.进入CP游戏管理界面：ACTION_USER_CENTER_VIEW
			 */
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			appInfo.append("<action>" + Constants.ACTION_PAY_VIEW + "</action>");
			// Server sequence 3 here, against 1 in the first pay button.
			appInfo.append("<serverSeq>3</serverSeq>");
			appInfo.append("<extinfo>test</extinfo>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			appInfo.append("<description>100游戏金币</description>");
			appInfo.append("<promptChannel>168</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			String xml = appInfo.toString();
			System.out.println(xml);
			platform.executeAction(xml, ctx, intent);

		}

	}

	/**
	 * UC 个人中心操作
	 */
	class UCGameCenterListener implements View.OnClickListener {

		public void onClick(View v) {

			Intent intent = new Intent();
			/** 使用一个Bundle 保存需要跳转到UPlatform 的参数 */
			Bundle myBundleParam = new Bundle();
			/** 此处可添加参数设置 */

			intent.putExtras(myBundleParam);
			/**
			 * 保存跳转到UPlatform的参数使用到的常量字段 1.进入登录界面：ACTION_LOGIN_VIEW 2.进入支付界面：ACTION_PAY_VIEW
			 * 3.进入CP游戏管理界面：ACTION_USER_CENTER_VIEW
			 */
			platform = YunPlatform.getInstance();
			appInfo = new StringBuilder();
			appInfo.append("<appInfo>");
			// Inserts the stored ticket text directly after the opening tag; ClientUtil's copy is
			// replaced only by a non-empty ticket from a 1010 result.
			appInfo.append(ClientUtil.getTicket());
			appInfo.append("<action>" + Constants.ACTION_USER_CENTER_VIEW
					+ "</action>");
			appInfo.append("<cpId>" + Constants.CP_ID_VALUE + "</cpId>");
			appInfo.append("<gameSeq>" + Constants.GAME_SEQNUM + "</gameSeq>");
			appInfo.append("<promptChannel>168</promptChannel>");
			appInfo.append("<secretKey>YOUR_SECRET_KEY</secretKey>");
			appInfo.append("</appInfo>");

			String xml = appInfo.toString();
			// Sets the isDebug value in the XML to "true" before it is stored.
			xml = AppInfoUtil.setXmlValue(xml, "isDebug", true + "");
			// Stored so MiddleWareFunc.loadAPK, seeing a non-null config XML, passes it as a third
			// argument to the loaded package's method.
			ClientUtil.setCongifXML(xml);
			// 将测试环境参数传给库文件
			platform.executeAction(xml, ctx, intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);

		// A null intent means the started activity returned no data, and nothing is shown.
		if (dataIntent != null) {
			Bundle mBundle = dataIntent.getExtras();
			// Bundle.getInt returns 0 (RespondCode.ERROR) when "code" is absent.
			int code = mBundle.getInt("code");
			
			// Request codes outside 1010 to 1012 fall through the switch and are ignored.
			switch (requestCode) {
			/******************UC登陆 返回的回调函数**************************/
			case 1010:
				String userid=mBundle.getString("userid");
				ticket=mBundle.getString("ticket");
				// Only a non-empty ticket overwrites ClientUtil's copy, so an empty result keeps
				// the earlier ticket there, although the static field still takes the new value.
				if(ticket!=null && ticket.length()>0){
		           ClientUtil.setTicket(ticket);
				}
				// For example, code 1 with userid "u1" shows "1:u1".
				Toast.makeText(this, code+":"+userid, Toast.LENGTH_SHORT).show();
				break;
			/******************UC支付 返回的回调函数**************************/
			case 1011:
				
				Toast.makeText(this, code+"", Toast.LENGTH_SHORT).show();
				break;
			/******************UC个人中心 返回的回调函数**************************/
			case 1012:
				
				Toast.makeText(this, code+"", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}

}
