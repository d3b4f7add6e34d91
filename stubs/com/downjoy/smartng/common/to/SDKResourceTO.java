/*
 * Stand-in for the platform's transfer object of one library (outside code): id, name, version and the
 * address to download it from, as the platform server's library list gives them.
 */
package com.downjoy.smartng.common.to;

public class SDKResourceTO {

	private Long id;
	private String name;
	private Long version;
	private String filePath;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
}
