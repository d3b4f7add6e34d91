package cn.uc.gamesdk;

/**
 * 游戏帐户登录接口，由游戏实现：校验游戏自己的帐户。
 */
public interface IGameUserLogin {

	/**
	 * @param username 用户名
	 * @param password 密码
	 * @return 游戏的 session id，校验失败时返回 null
	 */
	String process(String username, String password);
}
