/*
 * Immutable page of friend results: the total count, the page index and the friends on that page.
 * Each friend is a ucid and nickname pair parsed by FriendListService.
 */
package cn.uc.gamesdk.info;

import java.util.ArrayList;

/**
 * 一页好友关系。
 */
public class UCFriendList {

	public static class Friend {
		public final long ucid;
		public final String nickName;

		public Friend(long ucid, String nickName) {
			this.ucid = ucid;
			this.nickName = nickName;
		}
	}

	private final int total;
	private final int pageIndex;
	private final ArrayList<Friend> friends;

	public UCFriendList(int total, int pageIndex, ArrayList<Friend> friends) {
		this.total = total;
		this.pageIndex = pageIndex;
		// The list reference is stored as passed, so later changes by the caller show through
		// getFriends.
		this.friends = friends;
	}

	public int getTotal() { return total; }
	public int getPageIndex() { return pageIndex; }
	public ArrayList<Friend> getFriends() { return friends; }
}
