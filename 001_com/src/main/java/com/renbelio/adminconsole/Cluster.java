/*
 * Carries one cluster row and turns it into a JSONObject for replies. Setters fill the fields and
 * toJSON copies them under fixed keys.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class Cluster {
	private long id;
	private String name;
	private String tag;
	private String classification;
	private long tenantId;
	private long creationTime;
	private long deletionTime;
	private long modificationTime;

	/**
	 * Any exception from put makes the result null, so callers must handle a null object.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", id);
			jsonobj.put("name", name);
			jsonobj.put("tag", tag);
			jsonobj.put("classification", classification);
			jsonobj.put("tenantId", tenantId);
			// The key is "creationtime" in lower case, unlike the field name and the other two
			// time keys.
			jsonobj.put("creationtime", creationTime);
			jsonobj.put("deletionTime", deletionTime);
			jsonobj.put("modificationTime", modificationTime);
			return jsonobj;
		} catch (Exception e) {
			return null;
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setDeletionTime(long deletionTime) {
		this.deletionTime = deletionTime;
	}

	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}
}
