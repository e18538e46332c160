/*
 * Carries one community row and turns it into a JSONObject for replies. The JSON keys match the
 * field names, including the lower-case "creationtime". Any exception while building gives null.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class Community {
	private long id;
	private String name;
	private int thirdParty;
	private long tenantId;
	private long creationtime;
	private long deletionTime;
	private long modificationTime;

	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", id);
			jsonobj.put("name", name);
			jsonobj.put("thirdParty", thirdParty);
			jsonobj.put("tenantId", tenantId);
			jsonobj.put("creationtime", creationtime);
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

	public void setThirdParty(int thirdParty) {
		this.thirdParty = thirdParty;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public void setCreationtime(long creationtime) {
		this.creationtime = creationtime;
	}

	public void setDeletionTime(long deletionTime) {
		this.deletionTime = deletionTime;
	}

	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}
}
