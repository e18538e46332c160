/*
 * Holds one user's profile, tenant link, timestamps, callback settings, per-channel capacity
 * limits and routing types as a mutable bean. Callers fill it through the setters and turn it into
 * a JSONObject with toJSON. Nothing is validated when set, except that the two API key setters
 * turn null into an empty string, so toJSON sends whatever the caller stored. Several JSON keys
 * differ from the field names, so a client reading the output must use the keys written in toJSON,
 * not the getter names.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class User {

	private long id;
	private String email;
	private String fname;
	private String lname;
	private String chatName;
	private int role;  
	private long tenantId;
	/**
	 * Timestamps are plain longs copied to JSON unchanged; no unit or epoch conversion is applied
	 * here, and a time never set is sent as 0.
	 */
	private long creationtime;
	private long deletionTime;
	private long modificationTime;
	private String URLimage;
	private String localFileName;
	
	private int useRenbeLioCallback; 
	
	private String callbackNumber;  //Phone number to use for the callback
	private String callbackURL;     //http://callback.example/callback.php

	private String telligentUserName;
	private String telligentUserKey;             
	private String telligentAPIKeyName;                               
	private String telligentAPIKeyValue;             
	private String externalId;
	/**
	 * Per-channel capacity limits; each is sent under a JSON key equal to its field name, and an
	 * unset limit is sent as 0 rather than omitted.
	 */
	private int maxEmail;
	private int maxChat;
	private int maxSocial;
	private int maxOnlineWorkitem;
	private int maxOfflineWorkitem;
	private int maxCase;
	private int maxSMS;
	private String chatWelcomeMessage;
	private String chatGoodbyeMessage;

	/**
	 * Per-channel routing type codes; toJSON renames each from the ACDtype suffix to AIDType, e.g.
	 * caseACDtype is written as "caseAIDType".
	 */
	private int chatACDtype;
	private int emailACDtype;
	private int socialACDtype;
	private int onlineWorkitemACDtype;
	private int offlineWorkitemACDtype;
	private int caseACDtype;
	private int smsACDtype;

	private String timezone;
	
	

	/**
	 * Leaves every number at 0 and every string at null; callers build the object field by field
	 * through the setters before calling toJSON.
	 */
	public User() {}

	/**
	 * Builds a new JSONObject on each call by copying the fields one by one; with org.json, put
	 * with a null value removes the key, so any string field still null is absent from the result
	 * rather than present as null, while int and long fields always appear.
	 */
	public JSONObject toJSON()
	{
		// Any exception thrown while filling the object is caught and ignored, and the method then
		// falls through to return null, so callers have to handle a null result.
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id",id);
			jsonobj.put("email",email);
			jsonobj.put("fname", fname);
			jsonobj.put("lname", lname);
			jsonobj.put("chatName", chatName);
			jsonobj.put("role", role);
			jsonobj.put("tenantId", tenantId);
			jsonobj.put("creationtime", creationtime);
			jsonobj.put("deletionTime", deletionTime);
			jsonobj.put("modificationTime", modificationTime);
			jsonobj.put("URLimage", URLimage);
			jsonobj.put("localFileName", localFileName);
			
			//RenbeLio Callback URL
			jsonobj.put("useRenbeLioCallback", useRenbeLioCallback);
			// The callback number and URL go out under the generic keys "phoneNumber" and "url",
			// not under their field names.
			jsonobj.put("phoneNumber", this.callbackNumber);
			jsonobj.put("url", this.callbackURL);
	
			
			jsonobj.put("telligentUserName", this.telligentUserName);
			// The API key name and value go out as "telligentUserApiName" and
			// "telligentUserApiKey"; because their setters map null to "", they appear as empty
			// strings once set, whereas telligentUserName is omitted while null.
			jsonobj.put("telligentUserApiName", this.telligentAPIKeyName);
			jsonobj.put("telligentUserApiKey", this.telligentAPIKeyValue);
			jsonobj.put("externalId", this.externalId);
			
			jsonobj.put("maxEmail",maxEmail);
			jsonobj.put("maxChat",maxChat);
			jsonobj.put("maxSocial", maxSocial);
			jsonobj.put("maxOnlineWorkitem",maxOnlineWorkitem);
			jsonobj.put("maxOfflineWorkitem",maxOfflineWorkitem);
			jsonobj.put("maxCase",maxCase);
			jsonobj.put("maxSMS", maxSMS);
			// The chat messages drop the chat prefix: chatWelcomeMessage is written as
			// "welcomeMessage" and chatGoodbyeMessage as "goodbyeMessage".
			jsonobj.put("welcomeMessage", chatWelcomeMessage);		
			jsonobj.put("goodbyeMessage", chatGoodbyeMessage);

			//Put the ACD Type
			jsonobj.put("chatAIDType", this.chatACDtype);
			jsonobj.put("emailAIDType", this.emailACDtype);
			jsonobj.put("socialAIDType", this.socialACDtype);
			jsonobj.put("onlineWorkitemAIDType", this.onlineWorkitemACDtype);
			jsonobj.put("offlineWorkitemAIDType", this.offlineWorkitemACDtype);
			jsonobj.put("caseAIDType", this.caseACDtype);
			jsonobj.put("smsAIDType", this.smsACDtype);

		
			// The time zone string is copied as stored under the snake_case key "time_zone"; no
			// parsing or check of the zone id happens here.
			jsonobj.put("time_zone", this.timezone );
			
			return jsonobj;
		}catch(Exception e)
		{

		}

		return null;

	}

	
	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	
	
	public int getChatACDtype() {
		return chatACDtype;
	}

	public void setChatACDtype(int chatACDtype) {
		this.chatACDtype = chatACDtype;
	}

	public int getEmailACDtype() {
		return emailACDtype;
	}

	public void setEmailACDtype(int emailACDtype) {
		this.emailACDtype = emailACDtype;
	}

	public int getOnlineWorkitemACDtype() {
		return onlineWorkitemACDtype;
	}

	public void setOnlineWorkitemACDtype(int onlineWorkitemACDtype) {
		this.onlineWorkitemACDtype = onlineWorkitemACDtype;
	}

	public int getOfflineWorkitemACDtype() {
		return offlineWorkitemACDtype;
	}

	public void setOfflineWorkitemACDtype(int offlineWorkitemACDtype) {
		this.offlineWorkitemACDtype = offlineWorkitemACDtype;
	}

	public int getCaseACDtype() {
		return caseACDtype;
	}

	public void setCaseACDtype(int caseACDtype) {
		this.caseACDtype = caseACDtype;
	}

	/**
	 * Getter and setter use the capitalised SMS spelling, so bean tools that derive property names
	 * from accessors see SMSACDtype rather than the field name smsACDtype.
	 */
	public int getSMSACDtype() {
		return smsACDtype;
	}

	public void setSMSACDtype(int smsACDtype) {
		this.smsACDtype = smsACDtype;
	}

	public int getSocialACDtype() {
		return socialACDtype;
	}

	public void setSocialACDtype(int socialACDtype) {
		this.socialACDtype = socialACDtype;
	}

	public int getUseRenbeLioCallback() {
		return useRenbeLioCallback;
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

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getURLimage() {
		return URLimage;
	}

	/**
	 * URLimage is assigned without this because the parameter name uRLimage differs from the field
	 * only in case.
	 */
	public void setURLimage(String uRLimage) {
		URLimage = uRLimage;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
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
	
	
	/**
	 * The Telligent accessors are final, so a subclass cannot override how these credentials are
	 * read or stored.
	 */
	public final String getTelligentUserName() {
		return telligentUserName;
	}

	public final void setTelligentUserName(String telligentUserName) {
		this.telligentUserName = telligentUserName;
	}

	public final String getTelligentUserKey() {
		return telligentUserKey;
	}

	public final void setTelligentUserKey(String telligentUserKey) {
		this.telligentUserKey = telligentUserKey;
	}

	public final String getTelligentAPIKeyName() {
		return telligentAPIKeyName;
	}

	public final void setTelligentAPIKeyName(String telligentAPIKeyName) {
		// Null becomes "" so that toJSON writes this key once the setter has run; e.g.
		// setTelligentAPIKeyName(null) yields "telligentUserApiName": "" instead of dropping the
		// key.
		if (telligentAPIKeyName == null) telligentAPIKeyName = "";
		this.telligentAPIKeyName = telligentAPIKeyName;
	}

	public final String getTelligentAPIKeyValue() {
		return telligentAPIKeyValue;
	}

	public final void setTelligentAPIKeyValue(String telligentAPIKeyValue) {
		// Same null-to-empty rule as the key name, applied to the value sent as
		// "telligentUserApiKey".
		if (telligentAPIKeyValue == null) telligentAPIKeyValue = "";
		this.telligentAPIKeyValue = telligentAPIKeyValue;
	}

	public final String getExternalId() {
		return externalId;
	}

	public final void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public int getMaxEmail() {
		return maxEmail;
	}

	public void setMaxEmail(int maxEmail) {
		this.maxEmail = maxEmail;
	}

	public int getMaxOnlineWorkitem() {
		return maxOnlineWorkitem;
	}

	public void setMaxOnlineWorkitem(int maxOnlineWorkitem) {
		this.maxOnlineWorkitem = maxOnlineWorkitem;
	}

	public int getMaxOfflineWorkitem() {
		return maxOfflineWorkitem;
	}

	public void setMaxOfflineWorkitem(int maxOfflineWorkitem) {
		this.maxOfflineWorkitem = maxOfflineWorkitem;
	}

	public int getMaxCase() {
		return maxCase;
	}

	public void setMaxCase(int maxCase) {
		this.maxCase = maxCase;
	}

	public int getMaxSMS() {
		return maxSMS;
	}

	public void setMaxSMS(int maxSMS) {
		this.maxSMS = maxSMS;
	}

	public int getMaxChat() {
		return maxChat;
	}

	public void setMaxChat(int maxChat) {
		this.maxChat = maxChat;
	}

	public int getMaxSocial() {
		return maxSocial;
	}

	public void setMaxSocial(int maxSocial) {
		this.maxSocial = maxSocial;
	}

	public String getChatWelcomeMessage() {
		return chatWelcomeMessage;
	}

	public void setChatWelcomeMessage(String chatWelcomeMessage) {
		this.chatWelcomeMessage = chatWelcomeMessage;
	}

	public String getChatGoodbyeMessage() {
		return chatGoodbyeMessage;
	}

	public void setChatGoodbyeMessage(String chatGoodbyeMessage) {
		this.chatGoodbyeMessage = chatGoodbyeMessage;
	}
	


}
