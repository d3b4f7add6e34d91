/*
 * Does the work behind the middleware activity. updatesdk compares the server's library list with
 * the local database and downloads newer packages into the app files directory. loadAPKChannel
 * loads the channel package and asks its first listed activity class for a platform id.
 * executeAction then either starts the built-in platform for id 996 or loads the SDK package and
 * calls its createView reflectively with the action name. A failed SDK load ends the calling
 * activity with ERROR_EXCEPTION in the "code" extra.
 */
package cn.brivalio.middleware.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.RespondCode;
import cn.brivalio.middleware.db.DatabaseUtil;
import cn.brivalio.middleware.model.ResourceTO;
import cn.brivalio.middleware.platform.uc.UCGamePlatform;
import cn.brivalio.middleware.service.HeartbeatService;
import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.Loading;

import com.downjoy.smartng.common.to.SDKResourceTO;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * 渠道内部的调用处理类。
 */
public class MiddleWareFunc
{
	private static final String TAG = "APK";
	//心跳服务
	private static Intent serviceIntent;
    //sdk的包名
    private String brivaLioSDKName="brivalio_sdk.apk";
    //提供给sdk调用的函数名
    private String startMethodName="createView";
	/**
	 * Instantiates the first activity class listed in the archive at dexpath and calls its
	 * getChanleId(promptChannel). It returns the result as a string, or null if the archive lists
	 * no activities or any step throws.
	 */
	protected String loadAPKChannel(final Context ctx, final Bundle paramBundle,final String dexpath,
			final String dexoutputpath, final String promptChannel) {
		final ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		// Optimized dex output goes to dexoutputpath; the null argument gives no native library
		// search path.
		final DexClassLoader dexClassLoader = new DexClassLoader(dexpath,dexoutputpath, null, classLoader);
		try {
			final PackageManager pm = ctx.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageArchiveInfo(dexpath,
					PackageManager.GET_ACTIVITIES);
			// Only activities[0] is used, and getConstructor() needs it to have a public
			// no-argument constructor.
			if (packageInfo.activities != null
					&& packageInfo.activities.length > 0) {
				final String activityname = packageInfo.activities[0].name;
				Log.d(TAG, "activityname = " + activityname);
				final Class<?> clazz = dexClassLoader.loadClass(activityname);
				final Constructor<?> constructor = clazz.getConstructor();
				final Object instance = constructor.newInstance();
				Log.d(TAG, "instance = " + instance);
				// getChanleId
				final Method method = clazz.getDeclaredMethod("getChanleId", String.class);
				method.setAccessible(true);
				return method.invoke(instance,promptChannel).toString();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads the package the same way as loadAPKChannel, then calls methodname on the new instance
	 * with (ctx, selectui), or with (ctx, selectui, config XML) when one is stored. On any failure
	 * it ends ctx through finishWithError, so ctx must be an Activity.
	 */
	protected void loadAPK(final Context ctx, final String dexpath,
			final String dexoutputpath, final String methodname, final String selectui) {
		final ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		final DexClassLoader dexClassLoader = new DexClassLoader(dexpath,dexoutputpath, null,classLoader);
		try {
			final PackageManager pm = ctx.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageArchiveInfo(dexpath,
					PackageManager.GET_ACTIVITIES);
			if (packageInfo.activities != null
					&& packageInfo.activities.length > 0) {
				final String activityname = packageInfo.activities[0].name;
				Log.d(TAG, "activityname = " + activityname);
				final Class<?> clazz = dexClassLoader.loadClass(activityname);
				final Constructor<?> constructor = clazz.getConstructor();
				final Object instance = constructor.newInstance();
				Log.d(TAG, "instance = " + instance);
				// The XML branch returns early, so the two-argument lookup below runs only when no
				// config XML is stored.
				if(ClientUtil.getCongifXML() != null){//有配置XML时，将其作为第三个参数传入
					final Method[] arr = clazz.getDeclaredMethods();
					Class[] classparams=null;
					// Keeps the parameter types of the last declared method with that name, so
					// with overloads the one found last in getDeclaredMethods order is used.
					for(final Method m:arr){
						if(m.getName().equals(methodname)){
							classparams=m.getParameterTypes();
						}
					}
					final Method method = clazz.getDeclaredMethod(methodname,classparams);
					method.setAccessible(true);
					// Three arguments are passed, so the matched method must accept a context, the
					// action string and the XML.
					method.invoke(instance,ctx,selectui, ClientUtil.getCongifXML());
					return;
				}
				final Method method = clazz.getDeclaredMethod(methodname,Context.class,String.class);
				method.setAccessible(true);
				method.invoke(instance,ctx,selectui);
				return;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		//平台插件未能加载或调用失败
		finishWithError((Activity)ctx);
	}
	//关闭加载框，把错误交回游戏并结束中间件界面
	protected void finishWithError(final Activity activity)
	{
		// Hides the indicator shown by BrivaLioMiddleWareActivity.onCreate.
		Loading.hide();
		// putExtra adds the code to the activity's own launching intent and returns that intent.
		// The caller gets RESULT_OK and must check "code" (ERROR_EXCEPTION) to see the failure.
		activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra("code", RespondCode.ERROR_EXCEPTION));
		activity.finish();
	}
	//下载apk包保存到指定目录
	@SuppressWarnings("resource")
	@SuppressLint("WorldReadableFiles")
	protected boolean downloadApktoappDir(final Context ctx,final String path,final String apkname) throws IOException
	{
		// Returns true only when the whole body was written to apkname + ".tmp" and renamed over
		// apkname. An exception while downloading returns false and leaves any existing package
		// untouched, while a failure to close in finally is thrown as IOException.
		FileOutputStream fos = null;
        BufferedInputStream bis = null;
        InputStream is =null;
		try
		{
			final URL url = new URL(path);
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The 5000 ms limit applies to connecting only.
			conn.setConnectTimeout(5000);
			is = conn.getInputStream();
			//先写入临时文件，下载完整后才替换已有的包
			fos = ctx.openFileOutput(apkname + ".tmp", Context.MODE_WORLD_READABLE);
			bis = new BufferedInputStream(is);
			final byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of stream; each pass writes just the len bytes actually read.
			while ((len = bis.read(buffer)) != -1)
			{
				fos.write(buffer, 0, len);
			}
			// Closed before the rename so every byte is written out first; the repeat close in
			// finally has no further effect.
			fos.close();
			return ctx.getFileStreamPath(apkname + ".tmp").renameTo(ctx.getFileStreamPath(apkname));
		}catch(final Exception e)
		{  
			e.printStackTrace();
		}
		finally
		{
			if (fos != null) fos.close();
			if (bis != null) bis.close();
			if (is != null) is.close();
		}
		return false;
		
	}
	/**
	 * 更新lib库
	 * @param ctx
	 */
	protected void updatesdk(final Context ctx)
	{
		// Opened here and closed in finally, whether the update succeeds or throws.
		final DatabaseUtil db = new DatabaseUtil(ctx);
		db.open();
		try
		{
			final List<SDKResourceTO> list = ClientUtil.getSDKLibrarys();
			for(final SDKResourceTO ver:list)
			{				
				ResourceTO tmp = db.fetchResourceById(ver.getId());
				// Downloads when no record exists for this id or the stored version compares lower
				// than the listed one; equal or higher stored versions are skipped.
				if(tmp==null||tmp.getVersion().compareTo(ver.getVersion())<0)
				{
					// The per-entry try lets one failed download leave the remaining entries to be
					// checked.
					try{
						final boolean isdown = downloadApktoappDir(ctx,ver.getFilePath(),ver.getName());
						// The record is updated only after a successful download and rename, so a
						// failed entry keeps its old version and is downloaded again on the next
						// update.
						if(isdown)
						{
							Log.v(TAG, ver.getName() + " is download over");
							if(tmp==null)
								tmp = new ResourceTO(ver.getId());
							tmp.setVersion(ver.getVersion());
							// The created date is stored as epoch milliseconds.
							tmp.setCreatedDate((new Date()).getTime());
							tmp.setName(ver.getName());
							tmp.setFilePath(ver.getFilePath());
							db.createResource(tmp.getContentValues());
						}
					}catch(final Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}catch(final Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * 动态加载交互平台
	 */
	protected void executeAction(final Context ctx, final Intent myIntent,final int platformId,final String dexpath,final String appdir)
	{
		// The action comes from the stored config XML; a login action also starts the heartbeat
		// service and keeps its intent for getServiceIntent.
		final String action = ClientUtil.getElementValue("action");
		final Activity activity=(Activity)ctx;
		if(Constants.ACTION_LOGIN_VIEW.equals(action)){
			//开启heartbeat
			serviceIntent=new Intent(ctx,HeartbeatService.class);
			ctx.startService(serviceIntent);
		}
		// Id 996 uses the built-in platform class; any other id loads brivalio_sdk.apk from appdir
		// and calls createView with the action.
		if(platformId==996){//UC
			final UCGamePlatform sp = UCGamePlatform.getInstance(ctx,myIntent,platformId);
			sp.init();
		}else{
			loadAPK(ctx,appdir+"/"+brivaLioSDKName,appdir,startMethodName, action);
		}
		// Runs after either branch; when loadAPK fails, finishWithError has already hidden it.
		Loading.hide();
	}
	
	/**
	 * Returns null until executeAction has handled a login action in this process.
	 */
	public static Intent getServiceIntent(){
		return serviceIntent;
	}

}
