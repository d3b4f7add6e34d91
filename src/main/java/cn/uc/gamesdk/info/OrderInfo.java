/*
 * Immutable order result, built from the server's pay answer and handed to the payment callback.
 */
package cn.uc.gamesdk.info;

/**
 * 充值订单。
 */
public class OrderInfo {

	private final String orderId;
	private final float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() { return orderId; }
	public float getOrderAmount() { return orderAmount; }
}
