/*
 * Holds one optional string, the game's service contact, which the user center answer passes on
 * when it is set.
 */
package cn.uc.gamesdk.info;

/**
 * 个人中心的用户信息配置。
 */
public class ExInfo {

	private String cpServiceContact;

	public String getCpServiceContact() {
		return cpServiceContact;
	}

	public void setCpServiceContact(String cpServiceContact) {
		this.cpServiceContact = cpServiceContact;
	}
}
