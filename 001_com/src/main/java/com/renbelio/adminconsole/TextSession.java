/*
 * Holds one chat, email or survey session's details and turns them into a JSON message tagged with
 * msgType 19000. Survey settings are not passed in. Instead, loadSurveyData looks them up through
 * Tenants and Profiles by tenant and profile name, and it must run before toJSON for the survey
 * fields to appear. Until then, or if the lookup fails, toJSON reports enableSurvey as 0.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONObject;

public class TextSession {

	/**
	 * These values are stored in sessionType and written out unchanged by toJSON.
	 */
	public static int CHAT_SESSION = 1;
	public static int EMAIL_SESSION = 2;
	public static int SURVEY_SESSION = 3;


	private Long sessionId;
	private int sessionType;			// CHAT, EMAIL, SURVEY
	private Long creationTime;
	private String parameters;			// Parameters of the session (random profiles assigned)
	private String tenant;
	private String profileName;			// To get the survey to be displayed at the closing. (if survey configured in agentconsole)
	private Long tenantId;
	private Long groupId;
	/**
	 * Null until loadSurveyData finds a profile survey; toJSON checks it to decide which survey
	 * fields to write.
	 */
	ProfileSurvey survey;
	private String theme;				// AGENT CONSOLE FROM WHERE THIS REQUEST CAME
	private String css;					// OPTIONS FOR THIS REQUEST
	private boolean visual; 				// If the request is CHAT/VOICE	
	
	/**
	 * Sent as msgType in every object that toJSON builds.
	 */
	private static int MSG_GET_SESSION_INFORMATION = 19000;

	public TextSession(
			Long sessionId, 
			Long creationDate, 
			String parameters,
			String tenant,
			String profileName,
			Long tenantId,
			int sessionType,
			String theme,
			String css,
			Long groupId,
			boolean visual) {
		super();
		this.sessionId = sessionId;
		this.sessionType = sessionType;
		this.creationTime = creationDate;
		this.parameters = parameters;
		this.tenant = tenant;
		this.profileName = profileName;
		this.tenantId = tenantId;
		this.css = css;
		this.theme = theme;
		this.survey = null;
		this.groupId = groupId;
		this.visual = visual;
	}

	/**
	 * Writes the session fields plus either the full survey settings or just enableSurvey 0.
	 * creationTime, theme, css and the tenantId field are not included; a tenantId appears in the
	 * output only when it comes from the survey. Any exception while building returns null, so
	 * callers must handle a null result.
	 */
	public JSONObject toJSON()
	{
		try 
		{
			JSONObject jsonobj = new JSONObject();

			jsonobj.put("tenant", this.tenant);
			jsonobj.put("profileName", this.profileName);
			jsonobj.put("sessionId", this.sessionId);
			jsonobj.put("sessionType", this.sessionType);
			jsonobj.put("parameters", this.parameters);
			jsonobj.put("groupId",this.groupId);
			jsonobj.put("visual",this.visual);
			
			if (this.survey != null) {
				jsonobj.put("profileId", survey.getProfileId());
				jsonobj.put("tenantId", survey.getTenantId());
				jsonobj.put("templateId", survey.getTemplateId());
				jsonobj.put("templateThankyouMessage", survey.getTemplateThankyouMessage());
				jsonobj.put("templateQuestion", survey.getTemplateQuestion());
				jsonobj.put("enableSurvey", survey.getEnableSurvey());
			}else{
				jsonobj.put("enableSurvey", 0);				
			}


			// MANDATORY: MsgTypes 
			jsonobj.put("msgType", MSG_GET_SESSION_INFORMATION);

			return jsonobj;
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getTheme() {
		return theme;
	}

	public String getCss() {
		return css;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public int getSessionType() {
		return sessionType;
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

	public boolean getVisual() {
		return visual;
	}

	public void setVisual(boolean visual) {
		this.visual = visual;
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
	
	/**
	 * Resolves the tenant id from the tenant name rather than using the tenantId field, then
	 * resolves the profile id from profileName and that tenant id. A null or -1 at either step
	 * returns without touching survey, so it keeps whatever it held before. Exceptions are
	 * swallowed with the same effect.
	 */
	public void loadSurveyData(){
		LoggerI log = Log5jImp.getInstance();
		try 
		{

			log.debug("TextSession: loadSurveyData [%s]", this.tenant);

			// Get tenant id
			Long lvTenantId = Tenants.getTenantId(this.tenant);

			// If we don't know the tenant, there is no survey to load
			if (lvTenantId == null || lvTenantId == -1) {
				log.debug("TextSession: loadSurveyData [%s] Unknown Tenant", this.tenant);

				return;
			}

			Long profileId = Profiles.getProfileId(this.profileName, lvTenantId);

			if (profileId == null || profileId == -1) {
				log.debug("TextSession: loadSurveyData [%s] Unknown Profile", this.profileName);

				return;
			}

			log.debug("TextSession: loadSurvey Data from profile");
			
			// Stores whatever getProfileSurvey returns; if that is null, toJSON falls back to
			// enableSurvey 0.
			this.survey = Profiles.getProfileSurvey(lvTenantId,profileId);
			
		
		} catch (Exception e) {

		}


	}



}
