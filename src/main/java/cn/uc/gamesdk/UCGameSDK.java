/*
 * Exposes the SDK's public calls through one lazily created instance that holds no fields of its
 * own. Most calls write to the static SdkState fields and register their listener with
 * CallbackManager. Each call then either reports a failure code through CallbackManager or hands
 * off to a service or a ViewLauncher screen. initSDK must run first: login checks
 * SdkState.initialized, and pay, friend list, VIP and user-center calls check both initialized and
 * loggedIn. This class reads those two flags but never sets them, and results reach the caller
 * only through the registered listeners, never as return values.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.device.DeviceUtil;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.net.ServerUrls;
import cn.uc.gamesdk.service.ExtendDataReporter;
import cn.uc.gamesdk.service.FriendListService;
import cn.uc.gamesdk.service.SdkInitializer;
import cn.uc.gamesdk.service.VipService;
import cn.uc.gamesdk.resource.UiRexController;
import cn.uc.gamesdk.startup.StartupTask;
import cn.uc.gamesdk.view.ViewLauncher;

import org.json.JSONObject;

public class UCGameSDK {
	
	/**
	 * Passed as the first argument of every SdkLogger.logError call in this class.
	 */
	private static final String TAG = "UCGameSDK";
	
	/**
	 * Created on the first defaultSDK call and then reused; access goes through the synchronized
	 * accessor, which holds the class lock.
	 */
	private static UCGameSDK instance = null;
	
	/**
	 * Private, so defaultSDK is the only way to get an instance.
	 */
	private UCGameSDK() {}
	
	/**
	 * 获得SDK实例，用来调用SDK各个接口。
	 * 
	 * @return UCGameSDK实例
	 */
	public synchronized static UCGameSDK defaultSDK() {
		// Because the method is synchronized on the class, two threads cannot both see null and
		// each build an instance; every caller gets the same reference.
		if(instance == null) {
			instance = new UCGameSDK();
		}
		
		return instance;
	}
	
	/**
	 * 设置日志输出级别。
	 * 
	 * @param loglevel 日志级别
	 */
	public void setLogLevel(UCLogLevel loglevel) {
		// This is the same setting initSDK applies from its logLevel argument, so whichever call
		// runs last wins.
		SdkLogger.setLogLevel(loglevel);
	}
	
	/**
	 * 设置SDK界面风格为横屏或竖屏。
	 * 
	 * @param uiStyle SDK界面风格，横屏或竖屏
	 */
	public void setUIStyle(UCUIStyle uiStyle) {
		// Only stored in shared state; nothing here applies it, so it matters only to code that
		// reads SdkState.uiStyle afterwards.
		SdkState.uiStyle = uiStyle;
	}
	
	/**
	 * 设置备用调试地址。
	 * 
	 * @param domain 新的测试地址
	 */
	@Deprecated
	public void setAlternateDebugHost(String domain) {
		// Forwards the host to ServerUrls without any check.
		ServerUrls.setDebugHost(domain);
	}
	
	/**
	 * 获取 session id。
	 * 
	 * @return 登录成功后获得的 session id
	 */
	public String getSid() {
		// Returns whatever SdkState.sid holds; this class never writes it, so it is empty or stale
		// until something else sets it.
		return SdkState.sid;
	}
	
	/**
	 * 调用此方法初始化SDK。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param logLevel 日志输出级别
	 * @param debugMode 是否启用调试模式
	 * @param gameParams 客户游戏向sdk传入的相应参数，{@link GameParamInfo}
	 * @param listener 初始化回调监听器
	 * 
	 * @throws UCCallbackListenerNullException 初始化回调监听器或应用上下文为空
	 */
	public void initSDK(Context ctx, UCLogLevel logLevel, final boolean debugMode,
		GameParamInfo gameParams, final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		// The listener is checked before ctx, so when both are null the listener message is
		// thrown. Both checks run before any shared state is touched, so a rejected call leaves
		// earlier settings as they were.
		if(listener == null) {
			throw new UCCallbackListenerNullException("初始化回调侦听器（listener）为空！");
		}
		
		if(ctx == null) {
			throw new UCCallbackListenerNullException("应用上下文（ctx）不能为空！");
		}
		
		// Stores the application context, while the other calls store ctx as passed; getDeviceId
		// below still receives the original ctx.
		SdkState.context = ctx.getApplicationContext();
		SdkState.debugMode = debugMode;
		SdkState.gameParams = gameParams;
		SdkState.deviceInfo = DeviceUtil.getDeviceId(ctx);
		
		// The level is applied before logEnter, so the entry record is already subject to the
		// caller's chosen level.
		SdkLogger.setLogLevel(logLevel);
		SdkLogger.logEnter("init", "enter", "");
		
		// Clears any game-account login handler left by an earlier four-argument login before the
		// init callback is registered.
		CallbackManager.setUserLogin(null);
		CallbackManager.setInitCallback(listener);
		
		// StartupTask gets the application context stored above, and SdkInitializer runs after it.
		// initSDK itself reports nothing to the listener; any outcome has to come through
		// CallbackManager's stored init callback.
		StartupTask.start(SdkState.context);
		
		SdkInitializer.initialize();
		
	}
	
	/**
	 * 调用此方法登录账户。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener 登录结果回调监听器
	 * 
	 * @throws UCCallbackListenerNullException 登录回调监听器为空
	 */
	public void login(Context ctx, final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		SdkLogger.logEnter("login", "enter", "");
		
		// The listener is checked after logEnter, so the entry is logged even when the call
		// throws. ctx is not checked and may be stored as null.
		if(listener == null) {
			throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}
		
		SdkState.context = ctx;
		
		// The notify calls below are not given the listener, so it is registered first to give
		// them a target, even on the failing paths.
		CallbackManager.setLoginCallback(listener);
		
		// Only initialization is checked here; loggedIn is not, so calling login again while
		// logged in shows the login screen again.
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "login", "CP API call error", "在未成功初始化的状态下调用 login 方法！");
			CallbackManager.notifyLoginError(CallbackManager.CODE_NOT_INIT, "没有进行初始化，请在初始化成功再调用登录功能！");
		} else {
			// Drops a game-account handler set by the other overload, but only on the initialized
			// path.
			CallbackManager.setUserLogin(null);
			
			// A null or empty ucid URL means init supplied no login address. Both cases report
			// CODE_NOT_INIT, the same code used when init never ran.
			String url = ServerUrls.getUrl("ucid");
			if(url != null && url.length() > 0) {
				ViewLauncher.show("login");
			} else {
				SdkLogger.logError(TAG, "login", "CP API call error", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
				CallbackManager.notifyLoginError(CallbackManager.CODE_NOT_INIT, "初始化时获取的登录地址为空,需要检查SDK Server接口返回！");
			}
		}
	}
	
	/**
	 * 调用此方法登录账户。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener 登录结果回调监听器
	 * @param gameUserLogin 游戏帐户登录接口
	 * @param gameAccountTitle 游戏登录界面的标题文字
	 * 
	 * @throws UCCallbackListenerNullException 登录回调监听器或游戏帐户登录接口为空
	 */
	public void login(Context ctx, final UCCallbackListener<String> listener, IGameUserLogin gameUserLogin, String gameAccountTitle)
			throws UCCallbackListenerNullException {
		
		SdkLogger.logEnter("login", "enter", "");
		
		if(listener == null) {
			throw new UCCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}
		// Either null throws before anything is stored, with the listener checked first.
		if(gameUserLogin == null) {
			throw new UCCallbackListenerNullException("游戏帐户登录接口为空！");
		}
		
		SdkState.context = ctx;
		
		CallbackManager.setLoginCallback(listener);
		// Unlike the two-argument login, this sets the handler before the init check, so it stays
		// registered even when the login then fails.
		CallbackManager.setUserLogin(gameUserLogin);
		
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "login(gameuser)", "CP API call error", "在未成功初始化的状态下调用 login 方法！");
			CallbackManager.notifyLoginError(CallbackManager.CODE_NOT_INIT, "没有进行初始化，请在初始化成功再调用登录功能！");
		} else {
			String url = ServerUrls.getUrl("ucid");
			if(url != null && url.length() > 0) {
				// The title is stored only when the screen is about to open; on the failing paths
				// the previous title is kept.
				SdkState.gameAccountTitle = gameAccountTitle;
				ViewLauncher.show("login");
			} else {
				SdkLogger.logError(TAG, "login(gameuser)", "CP API call error", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
				CallbackManager.notifyLoginError(CallbackManager.CODE_NOT_INIT, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
			}
		}
	}
	
	/**
	 * 调用此方法进行充值。
	 * 
	 * @param ctx
	 *            客户端的应用程序上下文(即Activity，可直接写this)
	 * @param payInfo
	 *            充值信息
	 * @param listener
	 *            充值回调监听器
	 * 
	 * @throws UCCallbackListenerNullException 充值回调监听器为空
	 */
	public void pay(Context ctx, PaymentInfo payInfo, final UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		
		SdkLogger.logEnter("pay", "enter", "");
		
		if(listener == null) {
			throw new UCCallbackListenerNullException("充值回调侦听器（listener）为空！");
		}
		
		SdkState.context = ctx;
		
		CallbackManager.setPayCallback(listener);
		
		// Checks run in order: init, then login, then the pay URL. Each failure passes a null cast
		// to OrderInfo so the call resolves to the overload matching this listener's type.
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "pay", "CP API call error", "在未成功初始化的状态下调用 pay 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_INIT, (OrderInfo)null);
		} else if(!SdkState.loggedIn) {
			SdkLogger.logError(TAG, "pay", "CP API call error", "在未成功登录的状态下调用 pay 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_LOGIN, (OrderInfo)null);
		} else {
			String url = ServerUrls.getUrl("pay");
			if(url != null && url.length() > 0) {
				// payInfo is stored even when null; in that case the server id copy below is
				// skipped.
				SdkState.payInfo = payInfo;
				// A nonzero server id on the payment overrides the one in the shared game params,
				// and the change lasts for later calls. For example, a payInfo with server id 1234
				// leaves gameParams holding 1234 afterwards, while 0 leaves the game's own value
				// untouched.
				if(SdkState.payInfo != null && SdkState.gameParams != null && SdkState.payInfo.getServerId() != 0) {
					SdkState.gameParams.setServerId(SdkState.payInfo.getServerId());
				}
				ViewLauncher.show("pay");
			} else {
				SdkLogger.logError(TAG, "pay", "CP API call error", "充值调用时 SDK Server 支付服务的URL为空，需检查初始化是否存在问题！");
				CallbackManager.notifyFailure(CallbackManager.CODE_NOT_INIT, (OrderInfo)null);
			}
		}
		
	}
	
	/**
	 * 调用此方法获取好友关系。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param pageIndex 页码
	 * @param pageSize 页大小
	 * @param type 查询类型
	 * @param listener 好友关系回调监听器。
	 * 
	 * @throws UCCallbackListenerNullException 好友关系回调监听器为空
	 */
	public void getUCZoneFriendList(Context ctx, int pageIndex, int pageSize, int type, final UCCallbackListener<UCFriendList> listener)
			throws UCCallbackListenerNullException {
		
		SdkLogger.logEnter("getUCZoneFriendList", "enter", "");
		
		if(listener == null) {
			throw new UCCallbackListenerNullException("好友关系回调侦听器（listener）为空！");
		}
		
		SdkState.context = ctx;
		
		CallbackManager.setFriendListCallback(listener);
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "getUCZoneFriendList", "CP API call error", "在未成功初始化的状态下调用 getUCZoneFriendList 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_INIT, (UCFriendList)null);
		} else if(!SdkState.loggedIn) {
			SdkLogger.logError(TAG, "getUCZoneFriendList", "CP API call error", "在未成功登录的状态下调用 getUCZoneFriendList 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_LOGIN, (UCFriendList)null);
		} else {
			// pageIndex, pageSize and type go to the service unvalidated; zero or negative values
			// are not rejected here.
			FriendListService.fetchFriendList(ctx, pageIndex, pageSize, type);
		}
	}
	
	
	/**
	 * 调用此方法检查是否会员。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener 是否VIP结果回调监听器
	 * 
	 * @throws UCCallbackListenerNullException 是否VIP结果回调监听器为空
	 */
	public void isUCVip(Context ctx, final UCCallbackListener<Boolean> listener)
			throws UCCallbackListenerNullException {
		
		SdkLogger.logEnter("isUCVip", "enter", "");
		
		if(listener == null) {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
		}
		
		SdkState.context = ctx;
		
		CallbackManager.setVipCallback(listener);
		
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "isUCVip", "CP API call error", "在未成功初始化的状态下调用 isUCVip 方法！");
			// false is boxed for the Boolean listener and is sent through notifyFailure, so it
			// marks a failed call rather than a VIP result.
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_INIT, false);
		} else if(!SdkState.loggedIn) {
			SdkLogger.logError(TAG, "isUCVip", "CP API call error", "在未成功登录的状态下调用 isUCVip 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_LOGIN, false);
		} else {
			VipService.checkVip(ctx);
		}
		
	}
	
	/**
	 * 调用此方法获取VIP信息。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener VIP信息回调监听器
	 * 
	 * @throws UCCallbackListenerNullException VIP信息回调监听器为空
	 */
	public void getUCVipInfo(Context ctx, final UCCallbackListener<VipInfo> listener)
			throws UCCallbackListenerNullException {
		
		SdkLogger.logEnter("getUCVipInfo", "enter", "");
		
		if(listener == null) {
			throw new UCCallbackListenerNullException("是否会员接口回调侦听器（listener）为空！");
		}
		
		SdkState.context = ctx;
		
		CallbackManager.setVipInfoCallback(listener);
		
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "getUCVipInfo", "CP API call error", "在未成功初始化的状态下调用 getUCVipInfo 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_INIT, (VipInfo)null);
		} else if(!SdkState.loggedIn) {
			SdkLogger.logError(TAG, "getUCVipInfo", "CP API call error", "在未成功登录的状态下调用 getUCVipInfo 方法！");
			CallbackManager.notifyFailure(CallbackManager.CODE_NOT_LOGIN, (VipInfo)null);
		} else {
			// This is reached only when both flags are set; the stored VIP-info callback is the
			// only place the result can arrive.
			VipService.fetchVipInfo(ctx);
		}
		
	}
	
	/**
	 * 调用此方法检查是否会员，该方法已过期，请替换为 {@link #isUCVip(Context, UCCallbackListener)}
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener 是否VIP结果回调监听器
	 * 
	 * @throws UCCallbackListenerNullException 是否VIP结果回调监听器为空
	 */
	@Deprecated
	public void isVip(Context ctx, final UCCallbackListener<Boolean> listener)
			throws UCCallbackListenerNullException {
		// Delegates fully, so the null-listener exception and the failure codes are those of
		// isUCVip.
		isUCVip(ctx, listener);
	}
	
	/**
	 * 调用此方法获取VIP信息，该方法已过期，请替换为 {@link #getUCVipInfo(Context, UCCallbackListener)}
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener VIP信息回调监听器
	 * 
	 * @throws UCCallbackListenerNullException VIP信息回调监听器为空
	 */
	@Deprecated
	public void getVipInfo(Context ctx, final UCCallbackListener<VipInfo> listener)
			throws UCCallbackListenerNullException {
		// Delegates fully, so its behaviour and exceptions are those of getUCVipInfo.
		getUCVipInfo(ctx, listener);
	}
	
	
	/**
	 * 设置登陆界面是否为全屏。此接口不起作用，预留。
	 * @param fullScreenFlag
	 * @deprecated 此接口废除
	 */
	@Deprecated
	public void setFullScreen(boolean fullScreenFlag) {
	}
	
	/**
	 * 设置分辨率适配配置。
	 * @param rexInitEnable 是否分辨率适配
	 * @param rexUpdateEnable 更新提示是否分辨率自适应
	 */
	@Deprecated
	public void setRexConfig(boolean rexInitEnable, boolean rexUpdateEnable) {
		// Still writes both flags into UiRexController's static fields even though the method is
		// deprecated; they take effect only where that class reads them.
		UiRexController.rexEnabled = rexInitEnable;
		UiRexController.updateEnabled = rexUpdateEnable;
	}
	
	/**
	 * 设置登陆对话框等界面布局模式接口。此接口不起作用，预留。
	 * 
	 * @param ctx
	 * @param layoutMode
	 * 		UCLayoutMode.UCLandScapeLayout：横向模式
	 * 		UCLayoutMode.UCPortraitLayout ：纵向模式
	 * @deprecated 此接口废除
	 */
	@Deprecated
	public void setLoginLayoutMode(Context ctx, UCLayoutMode layoutMode){
	}
	
	/**
	 * 调用此方法进入用户中心。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener 用户中心回调监听器
	 * 
	 * @throws UCCallbackListenerNullException 用户中心回调监听器为空
	 */
	public void enterUserCenter(Context ctx, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		
		SdkLogger.logEnter("userCenter", "enter", "");
		
		if(listener == null) {
			throw new UCCallbackListenerNullException("个人中心回调侦听器（listener）为空！");
		}
		
		SdkState.context = ctx;
		
		CallbackManager.setUserCenterCallback(listener);
		
		// Uses the same init-then-login check as pay, but reports through notifyUserCenterError
		// with a code and a text message instead of a null result.
		if(!SdkState.initialized) {
			SdkLogger.logError(TAG, "enterUserCenter", "CP API call error", "在未成功初始化的状态下调用 enterUserCenter 方法！");
			CallbackManager.notifyUserCenterError(CallbackManager.CODE_NOT_INIT, "没有进登录，请在登录成功后再调用登录功能！");
		} else if(!SdkState.loggedIn) {
			SdkLogger.logError(TAG, "enterUserCenter", "CP API call error", "在未成功登录的状态下调用 enterUserCenter 方法！");
			CallbackManager.notifyUserCenterError(CallbackManager.CODE_NOT_LOGIN, "没有进登录，请在登录成功后再调用个人中心功能！");
		} else {
			// The "userCenter" key selects the screen for ViewLauncher, as "login" and "pay" do
			// above.
			ViewLauncher.show("userCenter");
		}
		
	}
	
	/**
	 * 调用此方法进入用户中心。
	 * 
	 * @param ctx 客户端的应用程序上下文(即Activity，可直接写this)
	 * @param listener 用户中心回调监听器
	 * @param exInfo 用户信息配置
	 * 
	 * @throws UCCallbackListenerNullException 用户中心回调监听器为空
	 */
	@Deprecated
	public void enterUserCenter(Context ctx, final UCCallbackListener<String> listener, ExInfo exInfo)
			throws UCCallbackListenerNullException {
		
		// Writes into the shared game params before delegating, so this ExInfo stays in effect for
		// later calls. Before initSDK there are none, and the call below answers -10.
		if(SdkState.gameParams != null) {
			SdkState.gameParams.setExInfo(exInfo);
		}
		
		// Any exception and failure code come from the two-argument enterUserCenter, which runs
		// after the ExInfo write.
		enterUserCenter(ctx, listener);
		
	}
	
	/**
	 * 提交游戏中的扩展数据。
	 * 
	 * @param type 事件类型
	 * @param data 关联数据
	 */
	public void submitExtendData(String type, JSONObject data) {
		// Has no init or login check and throws nothing here; type and data go to
		// ExtendDataReporter unchecked.
		ExtendDataReporter.report(type, data);
	}
	
}
