/*
 * Carries one library record between the local table and its callers. Only id is set at
 * construction, and the other fields are filled through setters. getContentValues maps the fields
 * onto the column names created in DatabaseUtil, so the two must stay in step.
 */
package cn.brivalio.middleware.model;

import android.content.ContentValues;

/**
 * 本地记录的一个平台库。
 */
public class ResourceTO {

	private Long id;
	private String name;
	private Long version;
	private String filePath;
	/**
	 * Because this field is a primitive, an unset date is stored as 0 rather than NULL.
	 */
	private long createdDate;

	public ResourceTO(Long id) {
		this.id = id;
	}

	public Long getId() { return id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public long getCreatedDate() { return createdDate; }
	public void setCreatedDate(long createdDate) { this.createdDate = createdDate; }

	public ContentValues getContentValues() {
		ContentValues v = new ContentValues();
		// A null id, name, version or filePath is put as a null value, which is written to the
		// table as SQL NULL.
		v.put("id", id);
		v.put("name", name);
		v.put("version", version);
		v.put("file_path", filePath);
		v.put("created_date", createdDate);
		return v;
	}
}
