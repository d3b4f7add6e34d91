/*
 * Model of one file row in a node. id stays -1 until it is loaded from the database, and when
 * RexUpdater records a file, valid and lastModified come from the file system.
 */
package cn.uc.gamesdk.model.rex;

/**
 * 节点中的一个资源文件。
 */
public class RexFile {

	private long id = -1;
	private long nodeId;
	private String name;
	/**
	 * Absolute path on disk, as listFiles records it.
	 */
	private String path;
	private boolean valid;
	private long lastModified;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public long getNodeId() { return nodeId; }
	public void setNodeId(long nodeId) { this.nodeId = nodeId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public boolean isValid() { return valid; }
	public void setValid(boolean valid) { this.valid = valid; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
}
