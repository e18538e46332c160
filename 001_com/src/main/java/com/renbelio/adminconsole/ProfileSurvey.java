/*
 * Holds one profile's survey settings for a tenant and turns them into a JSON object. toJSON
 * writes all six fields under keys that match the field names, and the getters and setters read
 * and replace single fields without any checks.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class ProfileSurvey {
	private long tenantId;
	private long profileId;
	private int templateId;
	private String templateQuestion;
	private String templateThankyouMessage;
	/**
	 * Stored as an int and written to JSON as a number, not as a boolean, so readers of the JSON
	 * must treat it as a number.
	 */
	private int enableSurvey;
	
	
	public ProfileSurvey(long tenantId,
						 long profileId,
						 int templateId,
						 String templateQuestion,
						 String templateThankyouMessage,
						 int enableSurvey) {
		this.tenantId = tenantId;
		this.profileId = profileId;
		this.templateId = templateId;
		this.templateQuestion = templateQuestion;
		this.templateThankyouMessage = templateThankyouMessage;
		this.enableSurvey = enableSurvey;
	}

	
	
	/**
	 * A null question or thank-you message makes org.json's put remove that key, so the object
	 * then omits it; if any put throws, null is returned instead of a partial object.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			
			jsonobj.put("profileId", 								profileId);
			jsonobj.put("tenantId", 								tenantId);
			jsonobj.put("templateId", 								templateId);
			jsonobj.put("templateThankyouMessage", 					templateThankyouMessage);
    		jsonobj.put("templateQuestion", 						templateQuestion);
    		jsonobj.put("enableSurvey", 						    enableSurvey);
    		
			return jsonobj;
			
		} catch (Exception e) {
			return null;
		}
	}
	
	
	
	/*-------------------------------------------------------------------------------------------------------------------------------------------
	 *|																		-- Getters & Setters --															   |
	 *-------------------------------------------------------------------------------------------------------------------------------------------*/
	public long getTenantId() {
		return tenantId;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public long getProfileId() {
		return profileId;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getTemplateQuestion() {
		return templateQuestion;
	}

	public void setTemplateQuestion(String templateQuestion) {
		this.templateQuestion = templateQuestion;
	}

	public String getTemplateThankyouMessage() {
		return templateThankyouMessage;
	}

	public void setTemplateThankyouMessage(String templateThankyouMessage) {
		this.templateThankyouMessage = templateThankyouMessage;
	}
	
	public int getEnableSurvey() {
		return enableSurvey;
	}
	
	public void setEnableSurvey(int enableSurvey) {
		this.enableSurvey = enableSurvey;
	}
}
