/*
 * Carries one chat session's ids, creation time, parameter string and tenant and profile names,
 * and renders a subset of them as a JSON message.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class ChatSession {

	private Long tenantId;
	private Long sessionId; 
	private Long creationTime; 
	private String parameters;
	private String tenant; 
	private String profileName;
	/**
	 * Sent as msgType in every toJSON result.
	 */
	private static int MSG_GET_SESSION_INFORMATION = 19000;
	
	/**
	 * The creationDate argument is stored as creationTime.
	 */
	public ChatSession(Long sessionId, Long creationDate, String parameters, String tenant, String profileName, Long tenantId) {
		super();
		this.sessionId = sessionId;
		this.creationTime = creationDate;
		this.parameters = parameters;
		this.tenant = tenant;
		this.profileName = profileName;
		this.tenantId = tenantId;
	}

	/**
	 * Writes the tenant, profile name, session id, parameters and message type, and leaves out
	 * creationTime and tenantId. If any put throws, it returns null instead.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("tenant", tenant);
			jsonobj.put("profileName", profileName);
			jsonobj.put("sessionId", sessionId);
			jsonobj.put("parameters", parameters);
			jsonobj.put("msgType", MSG_GET_SESSION_INFORMATION);
			return jsonobj;
		} catch (Exception e) {
			return null;
		}
	}

	public Long getTenantId() {
		return tenantId;
	}
	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}
	public String getTenant() {
		return tenant;
	}
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}
	public String getProfileName() {
		return profileName;
	}
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	public Long getSessionId() {
		return sessionId;
	}
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
	public Long getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}
	public String getParameters() {
		return parameters;
	}
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}	
}
