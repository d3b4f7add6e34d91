/*
 * Mutable payment request details. PageServices.pay falls back to amount when the page gives no
 * amount, and it sends customInfo and description as they are.
 */
package cn.uc.gamesdk.info;

/**
 * 充值信息。
 */
public class PaymentInfo {

	private int serverId;
	private float amount;
	private String customInfo;
	private String description;

	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }
	public float getAmount() { return amount; }
	public void setAmount(float amount) { this.amount = amount; }
	public String getCustomInfo() { return customInfo; }
	public void setCustomInfo(String customInfo) { this.customInfo = customInfo; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
