/*
 * Model of one node row: nbr is the subdirectory name inside the unpacked project, and projectId
 * links the node to its project. id stays -1 until RexNodeDao.insert stores the new row id.
 */
package cn.uc.gamesdk.model.rex;

/**
 * 资源项目中的一个节点目录。
 */
public class RexNode {

	private long id = -1;
	private long projectId;
	private String nbr;
	private boolean valid;
	private long lastModified;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getProjectId() { return projectId; }
	public void setProjectId(long projectId) { this.projectId = projectId; }
	public String getNbr() { return nbr; }
	public void setNbr(String nbr) { this.nbr = nbr; }
	public boolean isValid() { return valid; }
	public void setValid(boolean valid) { this.valid = valid; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
}
