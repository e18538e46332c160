/*
 * Holds one group's identity, owning tenant, timestamps, callback settings and a JSON array of its
 * users, and turns them into a JSONObject through toJSON. The setters fill the fields one at a
 * time and toJSON reads all of them in a single pass, so the JSON only reflects values set before
 * that call. The resource classes read the same callback keys from POST forms.
 */
package com.renbelio.adminconsole;

import org.json.JSONArray;
import org.json.JSONObject;

public class Group {
	
	private long id;
	private String name;
	private long tenantId;
	private long creationtime;
	private long deletionTime;
	private long modificationTime;
	
	private int useRenbeLioCallback;
	private String callbackNumber;
	private String callbackURL;
	
	/**
	 * Set only as a whole array through its setter and written by toJSON under the "users" key; it
	 * stays null until the setter is called.
	 */
	private JSONArray lvArrayOfUsers;
	
	public JSONArray getLvArrayOfUsers() {
		return lvArrayOfUsers;
	}

	public void setLvArrayOfUsers(JSONArray lvArrayOfUsers) {
		this.lvArrayOfUsers = lvArrayOfUsers;
	}
	
	/**
	 * Builds a new JSONObject with one put per field, so each call reflects the current field
	 * values. The primitive fields appear even when never set, as 0. Any exception during the puts
	 * makes the method return null instead of a partial object, so callers must handle null.
	 */
	public JSONObject toJSON(){
		
		try{
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", this.id);
            jsonobj.put("name", this.name);
            jsonobj.put("tenantId", this.tenantId);
            jsonobj.put("creationtime", this.creationtime);
            jsonobj.put("deletionTime", this.deletionTime);
            jsonobj.put("modificationTime", this.modificationTime);
            jsonobj.put("useRenbeLioCallback", this.useRenbeLioCallback);
            // The callback number and URL are written under "phoneNumber" and "url", not their
            // field names. These are the same keys the group POST handlers read from their forms,
            // so renaming one side breaks the round trip.
            jsonobj.put("phoneNumber", this.callbackNumber);
            jsonobj.put("url", this.callbackURL);
            jsonobj.put("users", lvArrayOfUsers);
            return jsonobj;
        }
        catch(Exception e){
            return null;
        }
	}
	
	public int getUseRenbeLioCallback() {
		return this.useRenbeLioCallback;
	}

	public void setUseRenbeLioCallback(int useRenbeLioCallback) {
		this.useRenbeLioCallback = useRenbeLioCallback;
	}

	public String getCallbackNumber() {
		return callbackNumber;
	}

	public void setCallbackNumber(String callbackNumber) {
		this.callbackNumber = callbackNumber;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
