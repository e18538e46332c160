/*
 * Holds one tenant's settings in mutable fields with getter and setter pairs, and turns them into
 * a JSONObject through toJSON. toJSON copies each scalar field under a fixed key and adds a
 * "resources" array built by getResourcesToJSON. When resourcesList is empty, getResourcesToJSON
 * first fills it from Resources.getResourcesForTenant using this.id, then serializes each
 * TenantConnectionResource. Because serialization can replace that list and perform a lookup,
 * toJSON does more than read fields. The id should be set before the first toJSON call so that the
 * resources loaded belong to this tenant.
 */
package com.renbelio.adminconsole;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No constructor is declared. A new instance therefore starts with null in the object fields that
 * have no initializer, 0 or 0f in the numeric fields that have one, empty strings in the
 * credential and endpoint fields, and 1 in ignoreAgentInteractionLimit.
 */
public class Tenant {

	/**
	 * Used as the lookup key by getResourcesToJSON. If it is still null when toJSON runs, the "id"
	 * key is left out and the resource lookup receives null.
	 */
	private String id;
	private String name;
	private String email;
	private String URL;
	/**
	 * creationTime is written under the lowercase key "creationtime", unlike the camel-case keys
	 * used for modificationTime and deletionTime.
	 */
	private Long creationTime;
	private Long modificationTime;
	private Long deletionTime;
	private String iconURL;
	private String localFileName;
	private String mblastkey;
	private String forceOrganizationId;
	/**
	 * pupmPrice and the add-on fields have no initializer, so they stay null until set. Because
	 * org.json's put removes a key when given null, these fields are absent from toJSON output
	 * rather than written as null.
	 */
	private Float pupmPrice;
	private Float addOnPerMonthPrice;
	private String addOnPerMonthName; 
	/**
	 * The nine volumeNpackM prices start at 0f, so unless a setter stores null they appear in
	 * toJSON output, as 0 until changed.
	 */
	private Float volume1pack1 =0f; 
	private Float volume1pack2 =0f; 
	private Float volume1pack3 =0f; 
	private Float volume2pack1 =0f; 
	private Float volume2pack2 =0f; 
	private Float volume2pack3 =0f; 
	private Float volume3pack1 =0f; 
	private Float volume3pack2 =0f; 
	private Float volume3pack3 =0f; 
	/**
	 * useKlout and the other int flags are primitives, so they cannot be null and are written to
	 * JSON on every successful toJSON call.
	 */
	private int useKlout = 0;
	/**
	 * These four ids and the string fields below have package-private access, so other classes in
	 * com.renbelio.adminconsole can read or write them directly without going through the setters.
	 * Their 0L and "" defaults keep them present in toJSON output unless set to null.
	 */
	Long five9partitionid =0l;  
	Long five9domainid =0l;     
	Long five9accountid =0l;    
	Long five9id =0l;          
	String facebook_key="";           
	String facebook_secret=""; 
	String twitter_key=""; 
	String twitter_secret=""; 
	String rnEndPoint="";
	String rnPassword="";
	String rnUsername="";
	/**
	 * Written by toJSON under the key "time_zone", not "timezone".
	 */
	String timezone = "";
	String emailCustomField = "";
	
	String consolesBaseURL="";
	
	private int minonixConsoles=0;
	
	private int webEnabled=0;
	
	
	private int freedomEnabled=0;
	
	/**
	 * Written by toJSON under the key "dashboard", so readers of the JSON must look for that name
	 * rather than the field name.
	 */
	private int dashboardsEnabled=0;
	
	private int minonixEmailEnabled=0;
	
	private int minonixChatEnabled=0;
	
	private int externalRoutingEnabled=0;
	
	private int chatBotEnabled=0;
	/**
	 * Defaults to 1, making it the only int flag here that starts set; every other int flag starts
	 * at 0.
	 */
	private int ignoreAgentInteractionLimit = 1;
	private int vccDispositionOnly = 0;
	
	private int allowEmailsOnCall = 0;
	private int allowChatsOnCall = 0;
	private int allowCallsOnChat = 0;
	

	/**
	 * Cache of this tenant's connection resources. getResourcesToJSON replaces it with a loaded
	 * list whenever it is empty. It has no getter or setter, so outside package code only
	 * serialization changes it.
	 */
	ArrayList<TenantConnectionResource> resourcesList = new ArrayList<TenantConnectionResource>();
	
	
	/**
	 * Builds a new JSONObject on each call. org.json's JSONObject does not keep insertion order,
	 * so consumers must read values by key. If any put throws, the exception is swallowed and null
	 * is returned, so callers must check for null.
	 */
	public JSONObject toJSON(){
		
		try{
			JSONObject jsonobj = new JSONObject();
			
			jsonobj.put("id", this.id);
			jsonobj.put("name",this.name);
			jsonobj.put("email", this.email);
			jsonobj.put("URL", this.URL);
			jsonobj.put("creationtime", this.creationTime);
			jsonobj.put("deletionTime", this.deletionTime);
			jsonobj.put("modificationTime", this.modificationTime);
			jsonobj.put("iconURL", this.iconURL);
			jsonobj.put("localFileName", this.localFileName);
			jsonobj.put("mblastkey", this.mblastkey);
			jsonobj.put("forceOrganizationId", this.forceOrganizationId);
			jsonobj.put("pupmPrice", this.pupmPrice);
			jsonobj.put("addOnPerMonthPrice",this.addOnPerMonthPrice);
			jsonobj.put("addOnPerMonthName",this.addOnPerMonthName);
			jsonobj.put("volume1pack1",this.volume1pack1);
			jsonobj.put("volume1pack2",this.volume1pack2);
			jsonobj.put("volume1pack3",this.volume1pack3);
			jsonobj.put("volume2pack1",this.volume2pack1);
			jsonobj.put("volume2pack2",this.volume2pack2);
			jsonobj.put("volume2pack3",this.volume2pack3);
			jsonobj.put("volume3pack1",this.volume3pack1);
			jsonobj.put("volume3pack2",this.volume3pack2);
			jsonobj.put("volume3pack3",this.volume3pack3); 
			jsonobj.put("useKlout",this.useKlout); 
			jsonobj.put("five9partitionid",this.five9partitionid); 
			jsonobj.put("five9domainid",this.five9domainid); 
			jsonobj.put("five9accountid",this.five9accountid); 
			jsonobj.put("five9id",this.five9id); 
			jsonobj.put("facebook_key",this.facebook_key);              
			jsonobj.put("facebook_secret",this.facebook_secret); 
			jsonobj.put("twitter_key",this.twitter_key); 
			jsonobj.put("twitter_secret",this.twitter_secret); 
			jsonobj.put("rnEndPoint",this.rnEndPoint);
			jsonobj.put("rnPassword",this.rnPassword);
			jsonobj.put("rnUsername",this.rnUsername);
			jsonobj.put("time_zone",this.timezone);
			jsonobj.put("emailCustomField",this.emailCustomField);
			jsonobj.put("consolesBaseURL",this.consolesBaseURL);
			jsonobj.put("minonixConsoles",this.minonixConsoles);
			// Resources are fetched here, in the middle of serialization. An empty list triggers a
			// lookup by this.id, and a failure in that lookup yields an empty array rather than
			// aborting toJSON.
			jsonobj.put("resources",getResourcesToJSON());
			jsonobj.put("webEnabled",this.webEnabled);
			
			jsonobj.put("freedomEnabled",this.freedomEnabled);
			jsonobj.put("dashboard",this.dashboardsEnabled);
			
			jsonobj.put("minonixEmailEnabled",this.minonixEmailEnabled);
			jsonobj.put("minonixChatEnabled",this.minonixChatEnabled);
			jsonobj.put("externalRoutingEnabled",this.externalRoutingEnabled);
			jsonobj.put("ignoreAgentInteractionLimit",this.ignoreAgentInteractionLimit);
			jsonobj.put("vccDispositionOnly",this.vccDispositionOnly);
			
			jsonobj.put("allowEmailsOnCall",this.allowEmailsOnCall);
			jsonobj.put("allowChatsOnCall",this.allowChatsOnCall);
			jsonobj.put("allowCallsOnChat",this.allowCallsOnChat);
			jsonobj.put("chatBotEnabled",this.chatBotEnabled);
			
			return jsonobj;
			
			
		}catch(Exception e){
			
		}
		// Reached only when a put above threw; the partly built object is discarded.
		return null;
		
		
	}

	/**
	 * Returns a JSONArray holding each resource's own toJSON output, loading the list first when
	 * it is empty. Emptiness is the only trigger for loading, so a tenant with no resources
	 * repeats the lookup on every call. A non-empty list is reused and never refreshed.
	 */
	private JSONArray getResourcesToJSON()
	{
		JSONArray res = new JSONArray();
		
		
		try {
			if(resourcesList.isEmpty()) {
				// The returned list replaces the field, so later calls on this instance reuse it.
				// For example, a first toJSON with an empty list loads three resources, and a
				// second toJSON serializes those same three without another lookup.
				resourcesList = Resources.getResourcesForTenant(this.id);
			}
			// If a resource's toJSON throws, the loop stops and the array keeps only the elements
			// added before it. For example, with three resources and a failure on the second, one
			// element is returned.
			for	(TenantConnectionResource lvres : resourcesList) {
				res.put(lvres.toJSON());
			}
			
		} catch (Exception e){
			
		}
		// The result is never null: on any failure the array built so far is returned.
		return res;
		
		
	}
	
	
	
	/**
	 * rnEndPoint, rnPassword and rnUsername start as empty strings, so these getters return ""
	 * rather than null until a setter stores null.
	 */
	public String getRnEndPoint() {
		return rnEndPoint;
	}

	public void setRnEndPoint(String rnEndPoint) {
		this.rnEndPoint = rnEndPoint;
	}

	public String getRnPassword() {
		return rnPassword;
	}

	public void setRnPassword(String rnPassword) {
		this.rnPassword = rnPassword;
	}

	public String getRnUsername() {
		return rnUsername;
	}

	public void setRnUsername(String rnUsername) {
		this.rnUsername = rnUsername;
	}

	/**
	 * The flag is an int, not a boolean, and toJSON writes the raw number, so any value a caller
	 * sets reaches the output, not just 0 or 1.
	 */
	public int getUseKlout() {
		return useKlout;
	}

	public void setUseKlout(int useKlout) {
		this.useKlout = useKlout;
	}



	public String getMblastkey() {
		return mblastkey;
	}



	public void setMblastkey(String mblastkey) {
		this.mblastkey = mblastkey;
	}



	public String getLocalFileName() {
		return localFileName;
	}



	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}



	public String getIconURL() {
		return iconURL;
	}



	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}



	/**
	 * @return the modificationTime
	 */
	public Long getModificationTime() {
		// Returns null until set, since none of the three time fields has an initializer.
		return modificationTime;
	}



	/**
	 * @param modificationTime the modificationTime to set
	 */
	public void setModificationTime(Long modificationTime) {
		this.modificationTime = modificationTime;
	}



	/**
	 * @return the deletionTime
	 */
	public Long getDeletionTime() {
		return deletionTime;
	}



	/**
	 * @param deletionTime the deletionTime to set
	 */
	public void setDeletionTime(Long deletionTime) {
		this.deletionTime = deletionTime;
	}



	/**
	 * The id is kept as a String, while Tenants.getTenantId in the REST resources yields a Long,
	 * so a caller holding that Long must convert it before setId.
	 */
	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getEmail() {
		return email;
	}



	public void setEmail(String email) {
		this.email = email;
	}



	public String getURL() {
		return URL;
	}



	/**
	 * The parameter is named uRL, so the assignment reaches the field URL without needing this.
	 */
	public void setURL(String uRL) {
		URL = uRL;
	}



	public Long getCreationTime() {
		return creationTime;
	}



	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}



	/**
	 * @return the forceOrganizationId
	 */
	public final String getForceOrganizationId() {
		// The accessors from forceOrganizationId through the twitter_secret pair are declared
		// final, so a subclass cannot override them, unlike the accessors before and after this
		// block.
		return forceOrganizationId;
	}



	/**
	 * @param forceOrganizationId the forceOrganizationId to set
	 */
	public final void setForceOrganizationId(String forceOrganizationId) {
		this.forceOrganizationId = forceOrganizationId;
	}



	/**
	 * @return the pupmPrice
	 */
	public final Float getPupmPrice() {
		return pupmPrice;
	}



	/**
	 * @param pupmPrice the pupmPrice to set
	 */
	public final void setPupmPrice(Float pupmPrice) {
		this.pupmPrice = pupmPrice;
	}

	/**
	 * @return addOnPerMonthPrice
	 */
	public final Float getAddOnPerMonthPrice() {
		return addOnPerMonthPrice;
	}
	/**
	 * @param addOnPerMonthPrice addOnPerMonthPrice
	 */
	public final void setAddOnPerMonthPrice(Float addOnPerMonthPrice) {
		this.addOnPerMonthPrice = addOnPerMonthPrice;
	}
	/**
	 * @return addOnPerMonthName
	 */
	public final String getAddOnPerMonthName() {
		return addOnPerMonthName;
	}

	/**
	 * @param addOnPerMonthName addOnPerMonthName
	 */
	public final void setAddOnPerMonthName(String addOnPerMonthName) {
		this.addOnPerMonthName = addOnPerMonthName;
	}
	
	

	/**
	 * @return volume1pack1
	 */
	public final Float getVolume1pack1() {
		// Returns 0f for a volume price that was never set, and null only if a setter stored null.
		return volume1pack1;
	}
	/**
	 * @param volume1pack1 the volume1pack1 to set
	 */
	public final void setVolume1pack1(Float volume1pack1) {
		this.volume1pack1 = volume1pack1;
	}
	/**
	 * @return volume1pack2
	 */
	public final Float getVolume1pack2() {
		return volume1pack2;
	}
	/**
	 * @param volume1pack2 the volume1pack2 to set
	 */
	public final void setVolume1pack2(Float volume1pack2) {
		this.volume1pack2 = volume1pack2;
	}
	/**
	 * @return volume1pack3
	 */
	public final Float getVolume1pack3() {
		return volume1pack3;
	}
	/**
	 * @param volume1pack3 the volume1pack3 to set
	 */
	public final void setVolume1pack3(Float volume1pack3) {
		this.volume1pack3 = volume1pack3;
	}
	/**
	 * @return volume2pack1
	 */
	public final Float getVolume2pack1() {
		return volume2pack1;
	}
	/**
	 * @param volume2pack1 the volume2pack1 to set
	 */
	public final void setVolume2pack1(Float volume2pack1) {
		this.volume2pack1 = volume2pack1;
	}
	/**
	 * @return volume2pack2
	 */
	public final Float getVolume2pack2() {
		return volume2pack2;
	}
	/**
	 * @param volume2pack2 the volume2pack2 to set
	 */
	public final void setVolume2pack2(Float volume2pack2) {
		this.volume2pack2 = volume2pack2;
	}
	/**
	 * @return volume2pack3
	 */
	public final Float getVolume2pack3() {
		return volume2pack3;
	}
	/**
	 * @param volume2pack3 the volume2pack3 to set
	 */
	public final void setVolume2pack3(Float volume2pack3) {
		this.volume2pack3 = volume2pack3;
	}
	/**
	 * @return volume3pack1
	 */
	public final Float getVolume3pack1() {
		return volume3pack1;
	}
	/**
	 * @param volume3pack1 the volume3pack1 to set
	 */
	public final void setVolume3pack1(Float volume3pack1) {
		this.volume3pack1 = volume3pack1;
	}
	/**
	 * @return volume3pack2
	 */
	public final Float getVolume3pack2() {
		return volume3pack2;
	}
	/**
	 * @param volume3pack2 the volume3pack2 to set
	 */
	public final void setVolume3pack2(Float volume3pack2) {
		this.volume3pack2 = volume3pack2;
	}
	/**
	 * @return volume3pack3
	 */
	public final Float getVolume3pack3() {
		return volume3pack3;
	}
	/**
	 * @param volume3pack3 the volume3pack3 to set
	 */
	public final void setVolume3pack3(Float volume3pack3) {
		this.volume3pack3 = volume3pack3;
	}
	/**
	 * @return the five9partitionid
	 */
	public final Long getFive9partitionid() {
		// Returns 0L until set, so callers cannot tell an unset id from an explicit 0 through this
		// getter.
		return five9partitionid;
	}



	/**
	 * @param five9partitionid the five9partitionid to set
	 */
	public final void setFive9partitionid(Long five9partitionid) {
		this.five9partitionid = five9partitionid;
	}



	/**
	 * @return the five9domainid
	 */
	public final Long getFive9domainid() {
		return five9domainid;
	}



	/**
	 * @param five9domainid the five9domainid to set
	 */
	public final void setFive9domainid(Long five9domainid) {
		this.five9domainid = five9domainid;
	}



	/**
	 * @return the five9accountid
	 */
	public final Long getFive9accountid() {
		return five9accountid;
	}



	/**
	 * @param five9accountid the five9accountid to set
	 */
	public final void setFive9accountid(Long five9accountid) {
		this.five9accountid = five9accountid;
	}



	/**
	 * @return the five9id
	 */
	public final Long getFive9id() {
		return five9id;
	}



	/**
	 * @param five9id the five9id to set
	 */
	public final void setFive9id(Long five9id) {
		this.five9id = five9id;
	}



	/**
	 * @return the facebook_key
	 */
	public final String getFacebook_key() {
		// Returns "" until set, so an empty string, not null, marks a key that was never
		// configured.
		return facebook_key;
	}



	/**
	 * @param facebook_key the facebook_key to set
	 */
	public final void setFacebook_key(String facebook_key) {
		this.facebook_key = facebook_key;
	}



	/**
	 * @return the facebook_secret
	 */
	public final String getFacebook_secret() {
		return facebook_secret;
	}



	/**
	 * @param facebook_secret the facebook_secret to set
	 */
	public final void setFacebook_secret(String facebook_secret) {
		this.facebook_secret = facebook_secret;
	}



	/**
	 * @return the twitter_key
	 */
	public final String getTwitter_key() {
		return twitter_key;
	}



	/**
	 * @param twitter_key the twitter_key to set
	 */
	public final void setTwitter_key(String twitter_key) {
		this.twitter_key = twitter_key;
	}



	/**
	 * @return the twitter_secret
	 */
	public final String getTwitter_secret() {
		return twitter_secret;
	}



	/**
	 * @param twitter_secret the twitter_secret to set
	 */
	public final void setTwitter_secret(String twitter_secret) {
		this.twitter_secret = twitter_secret;
	}

	/**
	 * Holds the value toJSON writes as "time_zone"; nothing in this class checks its format.
	 */
	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getEmailCustomField() {
		return emailCustomField;
	}

	public void setEmailCustomField(String emailCustomField) {
		this.emailCustomField = emailCustomField;
	}

	public String getConsolesBaseURL() {
		return consolesBaseURL;
	}

	public void setConsolesBaseURL(String consolesBaseURL) {
		this.consolesBaseURL = consolesBaseURL;
	}

	/**
	 * Stored and serialized as given, with no range check, under the key "minonixConsoles".
	 */
	public int getMinonixConsoles() {
		return minonixConsoles;
	}

	public void setMinonixConsoles(int minonixConsoles) {
		this.minonixConsoles = minonixConsoles;
	}

	public int getWebEnabled() {
		return webEnabled;
	}

	public void setWebEnabled(int webEnabled) {
		this.webEnabled = webEnabled;
	}

	public int getFreedomEnabled() {
		return freedomEnabled;
	}

	public void setFreedomEnabled(int freedomEnabled) {
		this.freedomEnabled = freedomEnabled;
	}

	/**
	 * Backs the "dashboard" JSON key, although the getter and setter keep the plural name used by
	 * the field.
	 */
	public int getDashboardsEnabled() {
		return dashboardsEnabled;
	}

	public void setDashboardsEnabled(int dashboardsEnabled) {
		this.dashboardsEnabled = dashboardsEnabled;
	}
	
	

	public int getMinonixEmailEnabled() {
		return minonixEmailEnabled;
	}

	public void setMinonixEmailEnabled(int minonixEmailEnabled) {
		this.minonixEmailEnabled = minonixEmailEnabled;
	}

	public int getMinonixChatEnabled() {
		return minonixChatEnabled;
	}

	public void setMinonixChatEnabled(int minonixChatEnabled) {
		this.minonixChatEnabled = minonixChatEnabled;
	}

	public int getExternalRoutingEnabled() {
		return externalRoutingEnabled;
	}

	public void setExternalRoutingEnabled(int externalRoutingEnabled) {
		this.externalRoutingEnabled = externalRoutingEnabled;
	}

	public int getChatBotEnabled() {
		return chatBotEnabled;
	}

	public void setChatBotEnabled(int chatBotEnabled) {
		this.chatBotEnabled = chatBotEnabled;
	}

	/**
	 * Getter for the one flag that defaults to 1, so an untouched tenant reports 1 here while
	 * every other int flag getter reports 0.
	 */
	public int getIgnoreAgentInteractionLimit()	{
		return ignoreAgentInteractionLimit;
	}

	public void setIgnoreAgentInteractionLimit(int ignoreAgentInteractionLimit)	{
		this.ignoreAgentInteractionLimit = ignoreAgentInteractionLimit;
	}

	/**
	 * The three allow* flags each default to 0 and are serialized under their field names.
	 */
	public int getAllowEmailsOnCall() {
		return this.allowEmailsOnCall;
	}

	public void setAllowEmailsOnCall(int allowEmailsOnCall) {
		this.allowEmailsOnCall = allowEmailsOnCall;
	}

	public int getAllowChatsOnCall() {
		return this.allowChatsOnCall;
	}

	public void setAllowChatsOnCall(int allowChatsOnCall) {
		this.allowChatsOnCall = allowChatsOnCall;
	}

	public int getAllowCallsOnChat() {
		return this.allowCallsOnChat;
	}

	public void setAllowCallsOnChat(int allowCallsOnChat) {
		this.allowCallsOnChat = allowCallsOnChat;
	}

	/**
	 * The accessor names use the capitalized VCC form, while the field and the JSON key use
	 * vccDispositionOnly.
	 */
	public int getVCCDispositionOnly()	{
		return vccDispositionOnly;
	}

	public void setVCCDispositionOnly(int vccDispositionOnly)	{
		this.vccDispositionOnly = vccDispositionOnly;
	}
	
	
	
}
