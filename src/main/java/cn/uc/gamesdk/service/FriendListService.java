/*
 * Requests one page of friends on AsyncExecutor with the session id, page index, page size and
 * type, and reports the result through CallbackManager. A successful answer is parsed into a
 * UCFriendList; a failed answer, a parse error or a missing field ends in the failure callback
 * with a null list.
 */
package cn.uc.gamesdk.service;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.uc.gamesdk.common.AsyncExecutor;
import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.net.ServerUrls;

/**
 * 好友关系查询。
 */
public class FriendListService {

	public static void fetchFriendList(Context ctx, final int pageIndex, final int pageSize, final int type) {
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				try {
					JSONObject body = new JSONObject().put("sid", SdkState.sid).put("pageIndex", pageIndex)
							.put("pageSize", pageSize).put("type", type);
					JSONObject data = PageServices.data(ServerUrls.post(ServerUrls.getUrl("friends"), body));
					if (data != null) {
						ArrayList<UCFriendList.Friend> friends = new ArrayList<UCFriendList.Friend>();
						JSONArray arr = data.getJSONArray("friends");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject f = arr.getJSONObject(i);
							friends.add(new UCFriendList.Friend(f.getLong("ucid"), f.getString("nickName")));
						}
						CallbackManager.notifyFriendList(CallbackManager.CODE_SUCCESS,
								new UCFriendList(data.getInt("total"), data.getInt("pageIndex"), friends));
						// This return stops the failure notification below from also running after
						// a success.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				CallbackManager.notifyFailure(CallbackManager.CODE_FAIL, (UCFriendList) null);
			}
		});
	}
}
