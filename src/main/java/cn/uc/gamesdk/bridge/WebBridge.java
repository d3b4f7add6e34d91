/*
 * Hosts web pages inside an activity that acts as the native side of a JavaScript bridge.
 * initWebUI builds the layout and web view, then creates the bridge manager and callback server
 * that depend on that view. loadUrl and showWebPage route addresses through a scheme and whitelist
 * check before loading them, recording each non-script page on the urls stack. Back key presses
 * walk the WebView's own history and announce the target page to scripts through a bridge event.
 * Lifecycle callbacks track a small new/running/finished state that decides whether pause, resume
 * and spinner work still runs, and static helpers prune the app cache directory by file age.
 */
package cn.uc.gamesdk.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.bridge.core.BridgeHost;
import cn.uc.gamesdk.bridge.core.JsBridgeManager;
import cn.uc.gamesdk.cache.CacheController;
import cn.uc.gamesdk.common.AsyncExecutor;
import cn.uc.gamesdk.common.CommonUtil;
import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.util.http.HttpFetcher;
import cn.uc.gamesdk.view.LoadingView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WebBridge extends Activity implements BridgeHost
{  
    
    /** url final */
    private static final String JAVASCRIPT_PREFIX = "javascript:";
    /**
     * Only addresses with these two prefixes are checked against the trusted-domain whitelist in
     * loadUrlIntoView; other schemes skip the check.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";    
    /** 顶部工具条 id */
    private static final int TOP_BAR_ID = 1;
    public static final String CLASS_NAME = "WebBridge";   
    /** 顶部工具条高度 */
    public static final int TOP_BAR_HEIGHT_DIP = 45;
    /**
     * Kept in a static field, so it refers to the bar of whichever instance ran initUI most
     * recently.
     */
    private static View topBarView;
    
    /** web容器 */
    protected BridgeWebView webView;
    /** webviewclient */
    protected WebViewClient webViewClient;
    /**
     * Set by cancelLoadUrl and reset to false by initNOUILogic.
     */
    protected boolean urlCancelled = false;
    /**
     * Directory part of the first URL loaded through loadUrlIntoView; once set it is not
     * recomputed, and showWebPage treats any URL starting with it as local.
     */
    protected String baseUrl = null;
    protected int retryCount = 0;
    protected int timeoutMillis = 40000;
    /**
     * With the default true, onPause and onResume leave the WebView's JavaScript timers running.
     */
    protected boolean keepTimers = true;
    private boolean backHistoryEnabled = true; // 是否开启返回
    private boolean keyboardBackExitEnabled = true; // 是否开启keyboard返回并退出
    /**
     * Turning this off makes backHistory report no history, so onKeyDown falls through to exiting
     * or swallowing the key.
     */
    public void setBackHistroyEnable(boolean enable) {
        this.backHistoryEnabled = enable;
    }
    
    /**
     * When false, a back press with no WebView history is consumed instead of closing the
     * activity.
     */
    public void setKeyboardBackExitEnable(boolean enable) {
    	this.keyboardBackExitEnabled = enable;
    }
    
    /** js桥启动器 */
    protected JsBridgeManager bridgeManager;
    /** js回调服务 */
    public CallbackServer callbackServer;      
    
    
    public RelativeLayout rootLayout;
    
    public static final String LOADING_TIP_CONTENT = "正在加载";
    
    /** 历史栈 */
    public Stack<String> urls = new Stack<String>();
    
    /**
     * Moves from STATE_NEW to STATE_RUNNING on the first onResume, and to STATE_FINISHED in finish
     * or on an exiting back press.
     */
    private int state = 0;

    /** 最近一次加载的url */
    private String currentUrl = null;

    private static int STATE_NEW = 0;

    private static int STATE_RUNNING = 1;

    private static int STATE_FINISHED = 2;
    
    private static final int MENU_DISABLE_CACHE = Menu.FIRST;

    private static final int MENU_ENABLE_CACHE = Menu.FIRST + 1;

    private static final int MENU_CLEAR_CACHE = Menu.FIRST + 2;      
    
    /**
     * Shared by all instances; the tasks it runs execute on the Timer's own background thread, not
     * the UI thread.
     */
    private static Timer timer = new Timer(); 
       
    @Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        // Only configures the window; the web view is built later, by initWebUI or lazily on the
        // first URL load.
        SdkLogger.debug(CLASS_NAME, "onCreate", 
                CLASS_NAME + ".onCreate()");
        super.onCreate(savedInstanceState);
        // Must come before any setContentView call, which initUI makes later, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setDrawingCacheEnabled(true);
    }
    
    /**
     * Order matters: initUI creates webView, and initNOUILogic hands that view to the
     * JsBridgeManager.
     */
    public void initWebUI() {
        SdkLogger.debug(CLASS_NAME, "init", 
                CLASS_NAME + ".init()");
        this.initUI();     
        this.initNOUILogic();
    }
    
    /** 初始化非ui相关业务逻辑 */   
    public void initNOUILogic() {
        this.urlCancelled = false;
        long start =  System.currentTimeMillis();
        // 开启js桥接管器    
        if (bridgeManager == null) {
            this.bridgeManager =  new JsBridgeManager(webView, this);
            this.bridgeManager.init();
        }
        // 开启call 服务
        if (callbackServer  == null) {
            this.callbackServer = new CallbackServer();
        }
        long end = System.currentTimeMillis();
        // Elapsed milliseconds divided by 1000f, so 250 ms logs as 0.25.
        SdkLogger.debug(CLASS_NAME, "initNOUILogic", " take time = "+(end-start)/1000f);
    }
        
    public void initUI() {    	
		// The layout is reused across calls, so a second initUI adds another web view to the same
		// layout.
		if (rootLayout == null) {
    		rootLayout = new RelativeLayout(this);
    		rootLayout.setBackgroundColor(Color.WHITE);
    	}
		this.setContentView(rootLayout);
		
		int androidSdkVer = Build.VERSION.SDK_INT;
		// chrom 客户端处理    
		WebChromeClient wcc = null;
        // The client classes are chosen by platform level.
        if (androidSdkVer >= Build.VERSION_CODES.ECLAIR_MR1) {
            // API 7 and up get the BridgeChromeClient7 variant; API 11 and up likewise get
            // BridgeWebViewClient11 below.
            wcc = new BridgeChromeClient7(this);
        } else {
            wcc = new BridgeChromeClient(this); 
        }
        // webviewclient    
        if (androidSdkVer >= Build.VERSION_CODES.HONEYCOMB) {
            this.webViewClient = new BridgeWebViewClient11(this);
        } else {
            this.webViewClient =  new BridgeWebViewClient(this);
        }
        // web container    
        this.webView = new BridgeWebView(this, wcc, webViewClient);
        webView.setup();
        
        topBarView = topBar();
		if (topBarView != null) {
			// The id lets the WebView's BELOW rule refer to the bar.
			topBarView.setId(TOP_BAR_ID);
			RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtil.dipToPx(TOP_BAR_HEIGHT_DIP));
            topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rootLayout.addView(topBarView, topBarLayoutParams);
		}
		RelativeLayout.LayoutParams webContentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (topBarView != null) 
		   webContentLayoutParams.addRule(RelativeLayout.BELOW, topBarView.getId()); 
        // The web view has no ABOVE rule, so a bottom bar, added after it and therefore drawn on
        // top, overlaps its lower edge.
        rootLayout.addView(webView, webContentLayoutParams);	
        View _bottomBar = bottomBar();
        if (_bottomBar != null) {
            RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rootLayout.addView(_bottomBar, bottomLayoutParams);        
        }
    }
    
    /**
     * Subclasses override to supply a bar; returning null lets the web view fill from the top of
     * the layout.
     */
    protected View topBar(){
        return null;
    }
    
    protected View bottomBar() {
        return null;
    }
    
    /**
     * Sets the client used by the given web view.
     */
    protected void setWebViewClient(WebView appView, WebViewClient client) {
        // Keeps the field in step with the client the view actually uses.
        this.webViewClient = client;
        appView.setWebViewClient(client);
    }
       
    @Override
    public void loadUrl(String url) {
        this.loadUrlIntoView(url);
    }    
    
    
    private void loadUrlIntoView(final String url) {    
        if (url == null) {
            CommonUtil.showToast("Url为空");
        }  
        else if (url.startsWith(JAVASCRIPT_PREFIX)){
            SdkLogger.debug(CLASS_NAME, "onCreate", 
                    CLASS_NAME + ".loadUr = "+url); 
            if (webView != null)
                webView.loadUrl(url);
        }
        else if ((url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX)) && !this.isUrlWhiteListed(url)) {           
            // With no page recorded yet there is nothing to fall back to, so the activity closes;
            // otherwise the current page stays and only the new load is stopped.
            if (this.urls.size() == 0) {
                finish();
            } else {
                this.cancelLoadUrl();
                webView.stopLoading();
            }
            CommonUtil.showToast("Url=" + url + ", 访问被禁止");
            return;
        } else {
            this.currentUrl = url;
            // Load the current URL
            if (this.baseUrl == null) {
                int i = url.lastIndexOf('/');
                if (i > 0)
                    this.baseUrl = url.substring(0, i + 1);
                else
                    this.baseUrl = this.currentUrl + "/";
            } 
            
            if (!url.startsWith(JAVASCRIPT_PREFIX)) {
                SdkLogger.debug(CLASS_NAME, "loadUrlIntoView", String.format("WebBridge: url=%s baseUrl=%s", url, this.baseUrl));
            }
            final WebBridge bridge = this;
            // Load URL on UI thread 
            runOnUiThread(new Runnable() {
                public void run() {   
                    // Rebuilds the view if clearWebview dropped it; the push and the load both run
                    // on the UI thread, so the stack changes there.
                    if (bridge.webView == null)
                        bridge.initWebUI();
                    bridge.urls.push(url); 
                    bridge.webView.loadUrl(url);
                }
            });
        }
    }
    

    /***
     * 异步加载http串
     * @param url 
     */
    public void loadHttpUrlAsync(final String url) {
        // Read on the calling thread, so webView must already exist.
        final String ua = webView.getSettings().getUserAgentString();
        // 加载UI    
        this.spinnerStart(LOADING_TIP_CONTENT, 1);
        final WebBridge bridge = this;
        AsyncExecutor.execute(new Runnable() {       
            public void run() {
                // 发送请求
                HttpFetcher httpConn = new HttpFetcher(ua);
                // A null result, such as from a failed request, is replaced by a fixed notice.
                String content = httpConn.fetch(url, null);
                if (content == null) {
                    content = "网络没有响应，请稍后再试.";
                }
                final String finalContent = content;
                // 显示内容
                bridge.runOnUiThread(new Runnable(){
                    public void run() {    
                    	// Shown as plain text with the URL as both base and history URL.
                    	bridge.webView.loadDataWithBaseURL(url, finalContent,
                			"text/plain", "utf-8", url);
                    }
                });
                // 结束loading
                bridge.spinnerStop();
            }
        });
    }   
  
    public void cancelLoadUrl() {
        this.urlCancelled = true;
    }
    
    @Override
    public void clearBridgeHistory() {
        // Re-pushes currentUrl afterward so the stack still holds the page on screen.
        this.urls.clear();
        webView.clearHistory();
        this.onUpdateWebviewHistory();
        if (currentUrl != null) 
            this.urls.push(currentUrl);
    }
    
    /**
     * 清除webview对象 
     */
    public void clearWebview(){
    	// Nulling both fields makes the next URL load rebuild the view and initNOUILogic create a
    	// fresh manager; callbackServer is kept.
    	if(webView!=null){
    		this.destoryBridgeRes();
    	}
    	webView = null;
    	bridgeManager = null;
    }
    
    @Override
    public boolean backHistory() {
        boolean backUrlExsit = false;
        
        // Returns false at once when disabled or before a view exists.
        if (!this.backHistoryEnabled || webView == null) {
            SdkLogger.debug(CLASS_NAME, "backHistory", "Webbridge 返回历史没有生效");
            return backUrlExsit;
        }
        
        // Posted to the UI thread, so it may run after the history checks below.
        runOnUiThread(new Runnable(){
            public void run() {
                // 停止加载
            	webView.stopLoading();             
            }
        });
        
        if (webView.canGoBack()) {
            backUrlExsit = true;
            WebBackForwardList webbflist = webView.copyBackForwardList();
            // The item one before the current index is the page goBack will show; scripts get its
            // URL through the bridgebackhistory document event before navigation.
            WebHistoryItem historyItem = webbflist.getItemAtIndex(webbflist.getCurrentIndex() - 1);
            webView.loadUrl("javascript:try{bridge.fireDocumentEvent('bridgebackhistory', " +
            		"{'historyToBack' : "+ toJsStringLiteral(historyItem.getUrl()) +" }); }catch(e){console.log(e);};");                
            webView.goBack();
        }
        
        // 发送返回通知
        timer.schedule(new TimerTask(){
            public void run() {
                WebBridge.this.onUpdateWebviewHistory();
            }
        }, 100);
        
        return backUrlExsit;
    }
    
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }
    
    /**
     * 获取当前（返回历史后）真实的url地址
     */
    protected String getCurrentRealUrl() {
    	// Returns an empty string when the history has no current item.
    	WebBackForwardList webbflist = webView.copyBackForwardList();
        WebHistoryItem curHisItem = webbflist.getCurrentItem();
        return curHisItem != null ? curHisItem.getUrl() : "";    
    }
    
    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Don't process pause if shutting down, since onDestroy() will be
        // called
        
        if (state == STATE_FINISHED) {
           return;
        }

        if (this.webView == null) {
           return;
        }

        // Paired with resumeTimers in onResume; both read the same flag.
        if (!keepTimers) {
          webView.pauseTimers();
        }
    }

    /**
     * Called when the activity comes to the foreground.
     **/
    @Override
    protected void onResume() {
        // Re-enabled here and disabled again in onStop.
        WebView.enablePlatformNotifications();
        
        super.onResume();
        // restore config when return back to current activity
        if (state == STATE_NEW) {
            state = STATE_RUNNING;
        } else if (this.webView != null) { 
            if (this.bridgeManager != null) {
                this.bridgeManager.setKeepTimers(this.keepTimers);
            }
            if (!keepTimers) {
                webView.resumeTimers();
            }
        }
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        SdkLogger.debug(CLASS_NAME, "onDestroy", "on Destroy call");
        // Sends the JavaScript destroy event before the activity itself is torn down.
        this.destoryBridgeRes();
        super.onDestroy();
    }

    public void clearWebviewCache() {
        // Zero days puts the cutoff at the current time, so every file in the app cache directory
        // modified before now is removed.
        clearCache(this.getApplicationContext(), 0);
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");
        if (this.webView != null)
            this.webView.clearCache(true);
    }
    
    /**
     * Fires the bridge destroy event, then loads about:blank so the page's unload handlers run;
     * the view object itself is kept.
     */
    public void destoryBridgeRes(){
    	if (this.webView != null) {
            // Send destroy event to JavaScript
            this.webView.stopLoading();
            this.webView.loadUrl("javascript:try{bridge.require('bridge/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
            // Load blank page so that JavaScript onunload is called
            this.webView.loadUrl("about:blank");
        }
        
        // js bridge销毁    
        if (bridgeManager != null) {
            this.bridgeManager.destroy();
        }
    }
    
    
    @Override
    public void sendJavascript(String statement) {
        // Does nothing until initNOUILogic has created the callback server.
        if (this.callbackServer != null)
            this.callbackServer.sendJavascript(statement);
    }
    
    @Override
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params) {
        SdkLogger.debug(CLASS_NAME, "showWebPage", String.format("showWebPage(%s, %b, %b, HashMap", url, openExternal, clearHistory)); 

        if (clearHistory)
            clearBridgeHistory();
        
        if (openExternal || (!(url.startsWith("file://") 
                || url.indexOf(this.baseUrl) == 0 || this.isUrlWhiteListed(url)))) {            
            if (!openExternal ) { 
                SdkLogger.debug(CLASS_NAME, "showWebPage", String.format(
                        "showWebPage: Cannot load URL into webview since it is not in white list.  Loading into browser instead. (URL="+url+")"));
            }            
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the URL, the error is only logged.
                SdkLogger.error(CLASS_NAME, "showWebPage", "Error loading url " + url + e.getMessage());
            }        
        }
        else {
            // Drops the currentUrl that clearBridgeHistory re-pushed, so the new page becomes the
            // only entry.
            if (clearHistory)
                this.urls.clear();         
            this.loadUrl(url);
        }
    }
    
    /**
     * Synchronized like finish, so the finished check is not interleaved with the state change;
     * the stop listener lets the loading view stop the web view.
     */
    public synchronized void spinnerStart(final String message, final int loadMaskType) {
        try {
            if (state != STATE_FINISHED) {
	            runOnUiThread(new Runnable() {
	               public void run() {
	                   LoadingView.show(WebBridge.this, message, stopLoadingListener, loadMaskType);
	               }
	            });
            }            
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.debug(CLASS_NAME, "spinnerStart", "unknown error",
                    "进度条崩溃", e);
        }
    }
    
    /**
     * Unlike spinnerStart, it posts even after finish.
     */
    public void spinnerStop() {
		try {
		    runOnUiThread(new Runnable() {
		        public void run() {
		            LoadingView.hide(WebBridge.this);
		        }
		    });
		} catch (Exception e) {
		    e.printStackTrace();
		    SdkLogger.debug(CLASS_NAME, "spinnerStart", "unknown error",
		            "进度条崩溃", e);
		}
	}
    
    @Override
    public synchronized void finish() {
        try {
            // Hides any loading view and marks the state finished before the platform finish, so
            // onPause and spinnerStart skip their work; any exception is logged, not thrown.
            LoadingView.hide(); 
            state = STATE_FINISHED;
            super.finish();
        } catch (Exception e) {
            SdkLogger.debug(CLASS_NAME, "finish", "SDK INNER API call error",
                    "ui异常", e);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.webView == null) {
            return super.onKeyDown(keyCode, event);
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // A true result means the WebView went back, so the key is consumed.
            boolean ishistory = this.backHistory(); // 处理返回历史    
            if  (ishistory) return true; 
            if (this.keyboardBackExitEnabled) {
            	// 当前页面不支持返回历史，结束activity
                state = STATE_FINISHED;
                // Marks finished before the default handling, which closes the activity.
                return super.onKeyDown(keyCode, event);
            } else {
            	// Swallows the key so the activity stays open.
            	return true; 
            }
            
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    public boolean hasBackHistory() {
        if (this.webView == null)
            return false;
        else
            return this.webView.canGoBack(); 
    }
    
    /** 返回当前url的域名 */
    @Override
    public String getCurrentDomain() {
    	// Host of the last URL taken by loadUrlIntoView's load branch; an empty host yields
    	// localhost, and a URL that cannot be parsed yields null.
    	String domain = null;
		try {
			domain = new URL(currentUrl).getHost();
	    	domain = StringUtils.isEmpty(domain) ? "localhost" : domain;
	        SdkLogger.debug(CLASS_NAME, "getCurrentDomain", "domain = "+domain);
		} catch (MalformedURLException e1) {
			SdkLogger.debug(CLASS_NAME, "getCurrentDomain", "domain获取失败 ");
			domain = null;
		}
        return domain;
    }
    
    /**
     * Passed to every LoadingView shown by spinnerStart, so the user can stop the web view
     * mid-load.
     */
    private View.OnClickListener stopLoadingListener = new View.OnClickListener() {
        /**
         * 停止加载异步请求
         */            
        public void onClick(View v) {
            if (webView != null) {
            	webView.stopLoading();
            }
        }
    };
    
    /**
     * Hides the spinner, then shows a cancelable dialog on the UI thread; timeouts get a message
     * about slow loading, every other error code a generic no-response message.
     */
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        this.spinnerStop();
        // Both branches make the WebView visible again after showing the dialog.
        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            final WebBridge bridge = this;
            runOnUiThread(new Runnable() {
                public void run() { 
                    try {
                        AlertDialog.Builder ab = new AlertDialog.Builder(bridge);
                        ab.setMessage("网络加载较慢。如果有问题，请返回游戏后重试。");
                        ab.setCancelable(true);
                        ab.setNegativeButton("取消", null);
                        ab.show();
                        webView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        SdkLogger.error(CLASS_NAME, "onReceivedError", "ui异常");
                    }
                }
            });
        } else {
            final WebBridge bridge = this;
            runOnUiThread(new Runnable() {
                public void run() {  
                    try {
                        AlertDialog.Builder ab = new AlertDialog.Builder(bridge);
                        ab.setMessage("网络没有响应，请稍后再试。");
                        ab.setCancelable(true);
                        ab.setNegativeButton("取消", null);
                        ab.show();
                        webView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
						SdkLogger.error(CLASS_NAME, "onReceivedError", "ui异常");
                    }
                }
            });
        }
    }
    
    /***
     * 提示错误
     * @param title 错误标题
     * @param message 错误内容
     */
    public void displayError(final String title, final String message, final String button, final boolean exit) { 
        // Only the title and message reach the user, joined as title:message in a toast.
        try {
        	String msg = title + ":" + message;
            CommonUtil.showToast(msg);
        } catch (Exception e) {
            SdkLogger.debug(CLASS_NAME, "checkInitialized", "unknown error",
                    "ui异常，应该属于崩溃日志", e);
        }
    }
    
    public String peekAtUrlStack() {
        // Returns an empty string rather than throwing on an empty stack.
        if (this.urls.size() > 0) {
            return this.urls.peek();
        }
        return "";
    }
    
    public void pushUrl(String url) {
        this.urls.push(url);
    }
  
    @Override
    public Stack<String> getUrls() {
        // Returns the live stack, so a caller's changes affect this activity's history.
        return urls;
    }
    

    /******************************************************************************************
     *  websettings后台功能
     * *****************************************************************************************
     */
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cache items appear only when the global debug flag is on.
        if (SdkGlobalState.debugEnabled) {
             menu.add(Menu.NONE, MENU_DISABLE_CACHE, Menu.FIRST, "关闭缓存");
             menu.add(Menu.NONE, MENU_ENABLE_CACHE, Menu.FIRST + 1, "开启缓存");
             menu.add(Menu.NONE, MENU_CLEAR_CACHE, Menu.FIRST + 2, "清空缓存");
        }  
        
        return super.onCreateOptionsMenu(menu);
   }
       
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
       case MENU_DISABLE_CACHE: {
           CacheController.setCacheMode(CacheController.MODE_NO_CACHE);
           break;
       }
       case MENU_ENABLE_CACHE: {
           CacheController.setCacheMode(CacheController.MODE_CACHE);
           break;
       }
       case MENU_CLEAR_CACHE: {
           clearWebviewCache();
           break;
       }
       default: 
           break;
       }
       return super.onOptionsItemSelected(item);
   } 
   
   /******************************************************************************************
    *  工具
    * *****************************************************************************************
    */

    @Override
    public void onUpdateWebviewHistory() {        
        
    }
    
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isUrlWhiteListed(String source) {
        // Every whitelist decision in this class goes through TrustDomain.
        return TrustDomain.isUrlFromTrustDomain(source);
    }
 
    @Override
    protected void onStop() {

        WebView.disablePlatformNotifications();
        super.onStop();
    }    
    
    /**
     * Empty by default; subclasses override to react.
     */
    public void onPageFinished(String url) {
        
    }
    
    public void onReceiveJsBridgeConfig(JSONObject alert) {
        
    }

    static public void clearCache(Context context, int numDays) {
        clearCacheFolder(context.getCacheDir(), numDays);
    }    

    /**
     * Recurses into subdirectories first so a directory emptied of old files can then be deleted
     * itself; the count includes deleted directories. numDays times DAY_IN_MILLIS is long
     * arithmetic, so with numDays 1 the cutoff is now minus 86,400,000 ms.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        // Returns 0 for null or a non-directory.
        if (dir == null || !dir.isDirectory())
            return deletedFiles;

        try {
            // listFiles can return null, which lands in the catch and ends the scan with the count
            // so far.
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    deletedFiles += clearCacheFolder(child, numDays);
                }
                // Deletion is attempted only for entries older than the cutoff; a directory that
                // still holds files fails to delete and is not counted.
                if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS && child.delete())
                    deletedFiles++;
            }
        } catch (Exception e) {
            Log.e("WebBridge", String.format("Failed to clean the cache, error %s", e.getMessage()));
        }
        return deletedFiles;
    }
    
    
}
