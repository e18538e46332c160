/*
 * Holds one assistance entry for a tenant (its name, its response text, a rich-text flag and three
 * timestamps) and turns it into a JSON object for the lists the manager builds.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class UserAssistance{

	private long id;
	private long tenantId;
	private String name;
	private String response;
	private int isRichText=0;
	private long creationtime=0;
	/**
	 * Zero means the entry is live: the manager's tenant and profile reads keep only rows with
	 * deletionTime = 0, and its delete sets this to the current epoch seconds.
	 */
	private long deletionTime=0;
	private long modificationTime=0;
	
	/**
	 * The name goes out under the key "name" and creation time under the lowercase key
	 * "creationtime". With org.json, a null name or response leaves that key out. Any exception is
	 * swallowed and null is returned.
	 */
	public JSONObject toJSON(){
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id",	 id);
			jsonobj.put("tenantId",		 tenantId);
			jsonobj.put("name",	 name);
			jsonobj.put("response",		 response);
			jsonobj.put("isRichText",	 isRichText);
			jsonobj.put("creationtime", creationtime);
			jsonobj.put("deletionTime",  deletionTime);
			jsonobj.put("modificationTime",  modificationTime);
			return(jsonobj);
			
		}catch(Exception e)
		{
			
		}
		return(null);
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTenantId() {
		return tenantId;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
	
	public int getIsRichText() {
		return isRichText;
	}

	public void setIsRichText(int isRichText) {
		this.isRichText = isRichText;
	}

	public long getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(long creationtime) {
		this.creationtime = creationtime;
	}

	public long getDeletionTime() {
		return deletionTime;
	}

	public void setDeletionTime(long deletionTime) {
		this.deletionTime = deletionTime;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}
	
}
