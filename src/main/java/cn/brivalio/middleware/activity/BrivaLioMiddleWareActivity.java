/*
 * Entry screen of the middleware. It shows a loading indicator and runs the library update on a
 * background thread. When the update is done, a handler on the main thread loads the channel
 * package from the app files directory and asks it for a platform id. It then hands that id to
 * MiddleWareFunc.executeAction, or finishes with an error result if no id comes back. Results from
 * activities it starts are merged into the launching intent before the application's registered
 * activities are closed, and Back returns the EXIT code instead.
 */
package cn.brivalio.middleware.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.RespondCode;
import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.Loading;
import cn.brivalio.middleware.util.YunLibraryHelper;
import cn.brivalio.middleware.util.BrivaLioApplication;

/**
 * 访问sdk的第一步操作，middleware模块。
 */
@SuppressLint("HandlerLeak")
public class BrivaLioMiddleWareActivity extends Activity
{
	private static final String TAG = "MiddlewareActivity";
	private static final int DOWNLOAD_COMPLETE = 1;
	private String libraryName=Constants.BRIVALIO_LIBRARYNAME;
	private String sdkName=Constants.BRIVALIO_SDKNAME;
	/**
	 * Absolute path of the app's private files directory; the channel package path and the dex
	 * output directory both derive from it.
	 */
	private String appdir;
	/**
	 * Read from the stored config XML and passed to the channel package's getChanleId.
	 */
	private String promptChannel;
	private MiddleWareFunc func;
	private String dexpath;
	private String dexoutputpath;
	private Context ctx;
	private Intent myIntent;
	/**
	 * 更新完成后加载渠道apk并执行动作
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler()
	{
		// The handler is created during field initialization with no explicit looper, so it binds
		// to the constructing (main) thread and this runs there.
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				case DOWNLOAD_COMPLETE:
					final Bundle paramBundle = new Bundle();
					paramBundle.putBoolean("KEY_START_FROM_OTHER_ACTIVITY", true);// 区别于同一个应用内的Activity启动
					// Null means the package listed no activities or some reflective step threw.
					final String s = func.loadAPKChannel(ctx,paramBundle,dexpath,
							dexoutputpath,promptChannel);
					if(s!=null)
					{
						// The id string is parsed as a decimal int; for example "996" takes the
						// built-in platform branch in executeAction.
						func.executeAction(ctx, myIntent, Integer.valueOf(s),dexpath,appdir);
					}else{//渠道插件未给出平台
						func.finishWithError(BrivaLioMiddleWareActivity.this);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hidden again by executeAction or by finishWithError.
		Loading.show(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏 
		// Registered with the application object, whose exit() is called in onActivityResult.
		BrivaLioApplication.getInstance().addActivity(this);
		ctx = this;
		Log.v("YunTag", "sdk version="+Constants.SDK_VERSION);
		appdir = getApplicationContext().getFilesDir().getAbsolutePath();
		func = new MiddleWareFunc();
		myIntent = getIntent();
		promptChannel=ClientUtil.getElementValue("promptChannel");
		// For example, if appdir is "/x/files", dexpath becomes "/x/files/brivalio_channel.apk".
		dexpath = appdir+"/"+libraryName;
		dexoutputpath = appdir;
		/**更新lib库  开启线程*/
		new Thread(new CheckUpdateThread()).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data)
	{
		// Extras are merged and SUCCESS set only when the started activity returned data; exit()
		// runs either way.
		if(data!=null)
		{
			final Bundle mBundle = data.getExtras();
			myIntent.putExtras(mBundle);
			setResult(RespondCode.SUCCESS, myIntent);
		}
		super.onActivityResult(requestCode, resultCode, data);
		BrivaLioApplication.getInstance().exit();
	}
	
	/**
	 * Returns YunLibraryHelper's encryption of the given string.
	 */
	public String Enb(final String data){
		return YunLibraryHelper.getInstance().encryption(data);
	}
	
	/**
	 * 更新lib库
	 */
	class CheckUpdateThread implements Runnable
	{
		@Override
		public void run() {
			// Blocks until every listed library has been checked, and it catches its own
			// exceptions, so the message is sent whether or not downloads succeeded.
			func.updatesdk(ctx);
			final Message message = new Message();
			message.what = DOWNLOAD_COMPLETE;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onBackPressed() {
		// getExtras may return null when the launching intent carried none, so a fresh Bundle is
		// used instead.
		Bundle bundle = myIntent.getExtras();
		if(bundle==null)
			bundle = new Bundle();
		bundle.putInt("code", RespondCode.EXIT);
		myIntent.putExtras(bundle);
		// The caller sees RESULT_OK and must read the "code" extra (EXIT) to learn the user backed
		// out.
		setResult(Activity.RESULT_OK, myIntent);
		super.onBackPressed();
	}
	
	
	
}
