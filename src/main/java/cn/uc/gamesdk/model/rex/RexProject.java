/*
 * Model of one resource pack row, plus its node list, which is held in memory only. id stays -1
 * until the project is saved, and RexProjectDao.save uses this to choose insert over update.
 * Besides the states 0 and 1, RexUpdater sets state to -1 after a failed update. parseDescriptor
 * fills the nodes list from project.json, and the project DAO neither stores nor loads it.
 */
package cn.uc.gamesdk.model.rex;

import java.util.ArrayList;

/**
 * UI资源项目：一个资源包。state 为 1 表示已使用，0 表示已下载待更新。
 */
public class RexProject {

	private long id = -1;
	private String nbr;
	private String packTime;
	/** 相对资源根目录的路径 */
	private String path;
	/**
	 * When true, the pack lives under the external files directory instead of the internal one.
	 */
	private boolean sdCard;
	private boolean valid;
	private int state;
	private long lastModified;
	/** 页面入口，JSON：页面键 -> 相对项目目录的路径 */
	private String entries;
	private ArrayList<RexNode> nodes = new ArrayList<RexNode>();

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getNbr() { return nbr; }
	public void setNbr(String nbr) { this.nbr = nbr; }
	public String getPackTime() { return packTime; }
	public void setPackTime(String packTime) { this.packTime = packTime; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public boolean isSdCard() { return sdCard; }
	public void setSdCard(boolean sdCard) { this.sdCard = sdCard; }
	public boolean isValid() { return valid; }
	public void setValid(boolean valid) { this.valid = valid; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public String getEntries() { return entries; }
	public void setEntries(String entries) { this.entries = entries; }
	public ArrayList<RexNode> getNodes() { return nodes; }
	public void setNodes(ArrayList<RexNode> nodes) { this.nodes = nodes; }

	@Override
	public String toString() {
		return "RexProject[id=" + id + ", nbr=" + nbr + ", packTime=" + packTime + ", sdCard=" + sdCard
				+ ", valid=" + valid + ", state=" + state + "]";
	}
}
