/*
 * Starts SdkWebActivity in page mode for the given key from SdkState.context, attaching a view id
 * taken from CallbackManager.openView; SdkWebActivity hands that id back to closeView when the
 * page is destroyed.
 */
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.resource.UiRexController;

/**
 * 按页面键（login、pay、userCenter）打开SDK页面。
 */
public class ViewLauncher {

	public static final String VIEW_ID_KEY = "view_id";

	public static void show(String key) {
		Context ctx = SdkState.context;
		Intent intent = new Intent(ctx, SdkWebActivity.class);
		intent.putExtra(UiRexController.UI_URL_KEY, key);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
		// Android.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(VIEW_ID_KEY, CallbackManager.openView());
		ctx.startActivity(intent);
	}
}
