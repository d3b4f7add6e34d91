package cn.uc.gamesdk;

/**
 * SDK接口的回调监听器，在主线程中被调用。
 * 
 * @param <T> 回调数据的类型
 */
public interface UCCallbackListener<T> {

	/**
	 * @param statuscode 状态码：0 成功，-2 失败或服务器无法访问，-10 未初始化，-11 未登录，-500 用户关闭界面
	 * @param data 回调数据
	 */
	void callback(int statuscode, T data);
}
