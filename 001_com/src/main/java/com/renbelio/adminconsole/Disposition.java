/*
 * Plain data holder for one disposition: its id, name and tenant, three timestamps, the int flags
 * isClose and isSystem, getters and setters, and a JSON form.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class Disposition {
	private long id;
	private String name;
	/**
	 * Kept as a raw int, so toJSON writes out whatever value was set, without mapping it to a
	 * name.
	 */
	private int isClose;
	private long tenantId;
	private long creationtime;
	private long deletionTime;
	private long modificationTime;
	private int isSystem;
	

	/**
	 * Uses keys that match the field names, including the lowercase creationtime; any exception
	 * while building returns null rather than a partial object.
	 */
	public JSONObject toJSON()
	{
		JSONObject jsonobj;
		
		try
		{
			jsonobj = new JSONObject();
			jsonobj.put("id", id);
			jsonobj.put("name", name);
			jsonobj.put("isClose", isClose);
			jsonobj.put("tenantId", tenantId);
			jsonobj.put("creationtime", creationtime);
			jsonobj.put("deletionTime", deletionTime);
			jsonobj.put("modificationTime", modificationTime);
			jsonobj.put("isSystem", isSystem);	
				
		}
		catch (Exception e)
		{
			return null;
		}
		return jsonobj;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long lvid) {
		id=lvid;
	}


	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getIsClose() {
		return isClose;
	}
	
	public void setIsClose(int isClose) {
		this.isClose = isClose;
	}
	
	public int getIsSystem() {
		return isSystem;
	}
	
	public void setIsSystem(int isSystem) {
		this.isSystem = isSystem;
	}
	
	public long getTenantId() {
		return tenantId;
	}
	
	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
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
