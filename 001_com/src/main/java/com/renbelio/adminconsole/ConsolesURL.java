/*
 * Holds the console URL settings and survey template settings of one tenant profile, filled from
 * the database on demand. The constructor sets default values: empty strings, zero and -1 ids.
 * Init then loads the tenant and profile base URLs, and LoadSurveyParameters loads the survey
 * template. The two write disjoint fields, so they can be called independently and in either
 * order. getBaseUrl reads the loaded URLs to choose the console address, and each loader opens and
 * closes its own connection through the context held in RESTAPI.mODBCContext.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ConsolesURL {
	private String  tenantName;
	private String  profileName;
	private String  consolesBaseURL;
	private String  profileConsolesBaseURL;
	private int 	minonixConsoles;
	/**
	 * Fallback returned by getBaseUrl when neither the tenant URL nor the profile URL is set.
	 */
	private String	defaultConsolesBaseURL = "https://app.syratec.com";
	private Long 	tenantId;
	private Long 	profileId;
	private Long 	five9ProfileId;
	private int		templateId;
	private String	templateQuestion;
	private String	templateThankyouMessage;
	
	public ConsolesURL(String aTanantName, String aProfileName,Long aTenantId) {
		tenantName  = aTanantName;
		profileName = aProfileName;
		tenantId    = aTenantId;
		
		// These defaults survive when a loader cannot connect or finds no row, so -1 ids and empty
		// strings mean the value was not loaded.
		minonixConsoles 		 = 0;
		consolesBaseURL 		 = "";
		profileConsolesBaseURL   = "";
		profileId                = -1L;
		five9ProfileId			 = -1L;
		templateId        		 = -1;
		templateQuestion  		 = "";
		templateThankyouMessage  = "";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConsolesURL [tenantName=");
		builder.append(tenantName);
		builder.append(", profileName=");
		builder.append(profileName);
		builder.append(", consolesBaseURL=");
		builder.append(consolesBaseURL);
		builder.append(", profileConsolesBaseURL=");
		builder.append(profileConsolesBaseURL);
		builder.append(", minonixConsoles=");
		builder.append(minonixConsoles);
		builder.append(", tenantId=");
		builder.append(tenantId);
		builder.append(", profileId=");
		builder.append(profileId);
		builder.append(", five9ProfileId=");
		builder.append(five9ProfileId);
		builder.append(", templateId=");
		builder.append(templateId);
		builder.append(", templateQuestion=");
		builder.append(templateQuestion);
		builder.append(", templateThankyouMessage=");
		builder.append(templateThankyouMessage);
		builder.append("]");
		return builder.toString();
	}



	public void Init() {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("ConsolesURL:Init() From Database tenant[%s:%d] profileName[%s]",
				              tenantName,tenantId,profileName);
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			
			// Joins each profile to its tenant and keeps only profiles whose deletionTime is 0;
			// profileName binds to the first placeholder and tenantId to the second, matching the
			// SetField order below.
			odbcAccess.CreatePrepareStatement("SELECT tenants.consolesBaseURL, tenants.minonixConsoles, profiles.profileConsolesBaseURL "
					+ "FROM tenants, profiles "
					+ "WHERE (tenants.id = profiles.tenantId) "
					+ "AND (profiles.name=?) "
					+ "AND (profiles.deletionTime = 0) "
					+ "AND (tenantId=?)");
			odbcAccess.SetField(1, profileName);
			odbcAccess.SetField(2, tenantId);
			
			ResultSet r = odbcAccess.Select();
			
			try {
				// Only the first matching row is read and any further rows are ignored. A SQL NULL
				// column makes getString return null, which replaces the empty default.
				if (r.next()) {
					consolesBaseURL 	    = r.getString("consolesBaseURL");
					minonixConsoles		= r.getInt("minonixConsoles");
					profileConsolesBaseURL 	= r.getString("profileConsolesBaseURL");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: ConsolesURL:Init");
			}		
			// Reached after a SQLException too, because that exception is caught above.
			odbcAccess.Disconnect();	
		}
		log.debug("ConsolesURL:Init() instance[%s]", this.toString());
	}
	
	
	public void LoadSurveyParameters() {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("ConsolesURL:LoadSurveyParameters() From Database tenant[%s:%d] profileName[%s]",
				              tenantName,tenantId,profileName);
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			
			// The placeholders here are in the opposite order to Init: tenantId first, then
			// profileName.
			odbcAccess.CreatePrepareStatement("SELECT profileId, templateId, templateQuestion, templateThankyouMessage, five9ProfileId "
					+ "FROM profilesurvey JOIN profiles ON profilesurvey.profileId = profiles.id "
					+ "WHERE profiles.tenantId=? AND profiles.name=? AND profilesurvey.deletionTime=0");
			
			odbcAccess.SetField(1, tenantId);	
			odbcAccess.SetField(2, profileName);
			
			ResultSet r = odbcAccess.Select();
			
			try {
				// Only the first active survey row for the profile is used; without a row the ids
				// stay -1 and the texts stay empty.
				if (r.next()) {
					profileId   					 = r.getLong("profileId");
					five9ProfileId					 = r.getLong("five9ProfileId");
					templateId          			 = r.getInt("templateId");
					templateQuestion                 = r.getString("templateQuestion");
					templateThankyouMessage 		 = r.getString("templateThankyouMessage");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: ConsolesURL:LoadSurveyParamestes");
			}		
			odbcAccess.Disconnect();	
		}
		log.debug("ConsolesURL:LoadSurveyParameters() instance[%s]", this.toString());
	}
	
	
	
	/**
	 * Precedence is profile URL, then tenant URL, then the default, and null and empty strings
	 * both count as unset. For example, tenant URL "t" with profile URL "" gives "t", and setting
	 * the profile URL to "p" gives "p".
	 */
	public String getBaseUrl() {
		String  url = defaultConsolesBaseURL;
		
		if (consolesBaseURL != null && consolesBaseURL.length() > 0) {
			url = consolesBaseURL;
		}
		if (profileConsolesBaseURL != null && profileConsolesBaseURL.length() > 0) {
			url = profileConsolesBaseURL;
		}
		
		return url;
	}
	
	
	

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getConsolesBaseURL() {
		return consolesBaseURL;
	}

	public void setConsolesBaseURL(String consolesBaseURL) {
		this.consolesBaseURL = consolesBaseURL;
	}

	public String getProfileConsolesBaseURL() {
		return profileConsolesBaseURL;
	}

	public void setProfileConsolesBaseURL(String profileConsolesBaseURL) {
		this.profileConsolesBaseURL = profileConsolesBaseURL;
	}

	public int getMinonixConsoles() {
		return minonixConsoles;
	}

	public void setMinonixConsoles(int minonixConsoles) {
		this.minonixConsoles = minonixConsoles;
	}

	public Long getProfileId() {
		return profileId;
	}

	public void setProfileId(Long profileId) {
		this.profileId = profileId;
	}

	public Long getFive9ProfileId() {
		return five9ProfileId;
	}

	public void setFive9ProfileId(Long five9ProfileId) {
		this.five9ProfileId = five9ProfileId;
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
}
