/*
 * Runs two session-bound queries on the background executor: each posts SdkState.sid to a named
 * service URL and unwraps the reply with PageServices.data. A non-null data object is answered
 * with CODE_SUCCESS. A null data object or any exception, including getBoolean finding no boolean
 * "vip" value, falls through to notifyFailure.
 */
package cn.uc.gamesdk.service;

import android.content.Context;

import org.json.JSONObject;

import cn.uc.gamesdk.common.AsyncExecutor;
import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.net.ServerUrls;

/**
 * UC会员查询。
 */
public class VipService {

	private static JSONObject request(String urlName) throws Exception {
		return PageServices.data(ServerUrls.post(ServerUrls.getUrl(urlName), new JSONObject().put("sid", SdkState.sid)));
	}

	public static void checkVip(Context ctx) {
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				try {
					JSONObject data = request("vip");
					if (data != null) {
						CallbackManager.notifyVip(CallbackManager.CODE_SUCCESS, data.getBoolean("vip"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				CallbackManager.notifyFailure(CallbackManager.CODE_FAIL, false);
			}
		});
	}

	public static void fetchVipInfo(Context ctx) {
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				try {
					JSONObject data = request("vipInfo");
					if (data != null) {
						CallbackManager.notifyVipInfo(CallbackManager.CODE_SUCCESS, new VipInfo(data.getBoolean("vip"),
								data.optInt("grade"), data.optString("validFrom"), data.optString("validTo")));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The cast gives the null a type, so the call resolves to the VipInfo form of
				// notifyFailure.
				CallbackManager.notifyFailure(CallbackManager.CODE_FAIL, (VipInfo) null);
			}
		});
	}
}
