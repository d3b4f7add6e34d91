/*
 * Mutable holder of the game's identifiers and extra info. PageServices copies cpId, gameId and
 * serverId into each payment request and reads the ExInfo for the user center answer.
 */
package cn.uc.gamesdk.info;

/**
 * 游戏向SDK传入的参数。
 */
public class GameParamInfo {

	private long cpId;
	private int gameId;
	private int serverId;
	private ExInfo exInfo;

	public long getCpId() { return cpId; }
	public void setCpId(long cpId) { this.cpId = cpId; }
	public int getGameId() { return gameId; }
	public void setGameId(int gameId) { this.gameId = gameId; }
	public int getServerId() { return serverId; }
	public void setServerId(int serverId) { this.serverId = serverId; }
	public ExInfo getExInfo() { return exInfo; }
	public void setExInfo(ExInfo exInfo) { this.exInfo = exInfo; }
}
