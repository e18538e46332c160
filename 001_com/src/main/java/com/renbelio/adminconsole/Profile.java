/*
 * Holds one profile's settings as a mutable bean and turns them into a single flat JSON object.
 * Callers fill fields through the setters, optionally attach chat, survey and email-account
 * sub-objects, then call toJSON or toString. toJSON reads most fields plus the attached
 * sub-objects and merges their values into the same top-level object rather than nesting them.
 * When a sub-object is absent it writes a few fixed default keys instead. Only a handful of
 * setters check their input, and they only ignore null, so values reach the JSON exactly as they
 * were set.
 */
package com.renbelio.adminconsole;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only the implicit no-argument constructor, so every field starts at its declared initializer
 * or at the Java default (0 or null) until a setter runs.
 */
public class Profile {
    
    /**
     * Stays 0 until setId is called, and is written to JSON under the key id.
     */
    private long id;
    private long tenantId;
    private String name;
    private int period;
    private String mblastKey;
    private int mblastNumOfItems;
    private String mblastSort;
    /**
     * Starts as an empty string, while mblastKey and mblastSort start null. This matters because
     * org.json drops a key whose value is null, so mblastKey and mblastSort are missing from
     * toJSON output until set. mblastQuery is present unless setMblastQuery is later given null.
     */
    private String mblastQuery="";
    private long creationTime;
    private long deletionTime;
    private long modificationTime;
    /**
     * Neither facebookExpireToken nor facebookAccessToken is written by toJSON, so these two
     * values reach other code only through their getters.
     */
    private long facebookExpireToken;
    private String facebookAccessToken;
    private long twitterExpireDate;
    private long facebookExpireDate;
    private long linkedInExpireDate;
    private String rulesFile;
    private String nbaFile;
    private JSONArray listOfProfiles;
    private JSONArray dispositions;
    /**
     * Boxed Long, so it can hold null; while it does, toJSON output has no groupId key at all.
     */
    private Long groupId;
    private int useEntities=0;
    private String forceRulesCriteriaId="";
    /**
     * Starts null, so the listeners key is missing from toJSON output until setListeners stores an
     * array.
     */
    private JSONArray listeners=null;
    private int useMblast=0; //true 1, false 0
    private int  useDatasift=0; //true 1, false 0
    /**
     * These four strings start non-null and their setters ignore a null argument, so each one
     * stays a non-null string for the object's whole life.
     */
    private String dataSiftQuery="";
    private String datasiftLanguage="All";
    private String voxeoOrganizationId="";
    private String voxeoProfileId="";
    
    
    
    private JSONArray attributes=null;
    private JSONArray rules=null;
    
    private int fanPageEnabled=0;
    private String fanPageSourceName = "Facebook";
    private String fanPageUserId="";
    private String fanPageHandleName="";
    private String fanPageICON="";
    /**
     * Set once when the object is created, as whole seconds: a clock reading of 5,250 ms gives
     * 5,250 / 1000 = 5, because integer division drops the remainder.
     */
    private Long fanPageStartDate=System.currentTimeMillis()/1000;

    private String groupname;
    private String username;
    private String apikeyname;
    private String apikey;
    private String siteurl;
    private int active;
    private int useBlog;
    private int useForum;
    private int useWiki;
    private int searchOnBlogs;
    private int searchOnBlogapps;
    private int searchOnComments;
    private int searchOnForums;
    private int searchOnForumapps;
    private int searchOnGroups;
    private int searchOnPages;
    private int searchOnWikis;
    private int searchOnWikiapps;
    /**
     * No access modifier, so classes in the same package can read or assign these three fields
     * directly and bypass the setters.
     */
    String  externalId;
    String avatarName;
    String avatarURL; 
    private int emailStarvation;
    private int chatStarvation;
    private int socialStarvation;
    private int chatAutoAccept;
    private int emailAutoAccept;
    private int socialAutoAccept;
    private int chatTimeToAccept;
    private int emailTimeToAccept;
    private int socialTimeToAccept;
    private int enableEW4Email;
    private int enableEW4Chat;
    private int enableEW4Case;
    private int vccDispositionOnly;
    /**
     * Package-private like externalId, and defaults to an empty string rather than null, so its
     * key is always written unless a caller sets null.
     */
    String profileConsolesBaseURL="";
    /**
     * Both start with non-null text, and their setters ignore null, so toJSON always has a string
     * to write for these two.
     */
    String  dataSiftStatus="Not Running";
    String  dataSiftSubsDate="";
    	/**
    	 * Defaults are given in the units the names state: 1 minute for chat, 10080 minutes (7 ×
    	 * 24 × 60, one week) for social, 60 minutes (one hour) for email, and 30 days for the
    	 * historical age.
    	 */
    	int ASenable=0;
	int ASbackToQueueTimeInMinutesForChat=1; 
	int ASbackToQueueTimeInMinutesForSocial=10080;
	int ASbackToQueueTimeInMinutesForEmail=60;
	int AShistoricalAgeForAgentMatchInDays=30;
	
    /**
     * Defaults differ on purpose of the code as written: the fan-page flag starts at 1 and the
     * plain direct-message flag at 0, so a new profile serializes them as 1 and 0.
     */
    int facebookFanPageDirectMessages=1;
    int facebookDirectMessages=0;
    
    
    /**
     * Every field in this group starts as an empty string rather than null, so toJSON writes all
     * six keys from the start.
     */
    int enableRNChat=0;
    String rn_chat_endpoint="";
    String rn_appId="";            
    String rn_chat_username="";
    String rn_chat_password="";
    String  nlpTrainFileStatus="";
       
    /**
     * Returns the text of the JSON that toJSON builds, so any key renamed or added there changes
     * this string too.
     */
    public String toString() {
        return toJSON().toString();
    }
    
    public String getNlpTrainFileStatus() {
        return nlpTrainFileStatus;
    }

    public void setNlpTrainFileStatus(String nlpTrainFileStatus) {
        this.nlpTrainFileStatus = nlpTrainFileStatus;
    }
    
    
    
    public int getEnableRNChat() {
        return enableRNChat;
    }

    public void setEnableRNChat(int enableRNChat) {
        this.enableRNChat = enableRNChat;
    }

    public String getRn_chat_endpoint() {
        return rn_chat_endpoint;
    }

    public void setRn_chat_endpoint(String rn_chat_endpoint) {
        this.rn_chat_endpoint = rn_chat_endpoint;
    }

    public String getRn_appId() {
        return rn_appId;
    }

    public void setRn_appId(String rn_appId) {
        this.rn_appId = rn_appId;
    }

    public String getRn_chat_username() {
        return rn_chat_username;
    }

    public void setRn_chat_username(String rn_chat_username) {
        this.rn_chat_username = rn_chat_username;
    }

    public String getRn_chat_password() {
        return rn_chat_password;
    }

    public void setRn_chat_password(String rn_chat_password) {
        this.rn_chat_password = rn_chat_password;
    }
        
        
    

    public int getFacebookFanPageDirectMessages() {
        return facebookFanPageDirectMessages;
    }

    public void setFacebookFanPageDirectMessages(int facebookFanPageDirectMessages) {
        this.facebookFanPageDirectMessages = facebookFanPageDirectMessages;
    }

    public int getFacebookDirectMessages() {
        return facebookDirectMessages;
    }

    public void setFacebookDirectMessages(int facebookDirectMessages) {
        this.facebookDirectMessages = facebookDirectMessages;
    }
    
    
    

    /**
     * May return null, since the chat sub-object is only present after setProfileChat; toJSON
     * picks its chat branch on that same null test.
     */
    public ProfileChat getProfileChat() {
        return profileChat;
    }

    public void setProfileChat(ProfileChat profileChat) {
        this.profileChat = profileChat;
    }
    /**
     * All three sub-objects start null and are package-private. Each one being null switches
     * toJSON to its fallback for that section.
     */
    ProfileEmailAccount profileEmailAccount = null;
    ProfileSurvey profileSurvey=null;
    ProfileChat   profileChat=null;

    /**
     * Builds a new JSONObject on each call, so the result never shares state with earlier calls.
     * Any exception raised while building, including one thrown from a sub-object's getter, is
     * caught at the end and the method returns null instead of a partly filled object.
     */
    public JSONObject toJSON() {
        try{
	     JSONObject jsonobj = new JSONObject();
	     jsonobj.put("id",id);
	     jsonobj.put("name",name);
	     jsonobj.put("period",period);
	     jsonobj.put("mblastKey",mblastKey);
	     jsonobj.put("mblastNumOfItems",mblastNumOfItems);
	     jsonobj.put("mblastSort",mblastSort);
	     jsonobj.put("mblastQuery",mblastQuery);
	     jsonobj.put("groupId",groupId);
	     jsonobj.put("useEntities",useEntities);
	     jsonobj.put("forceRulesCriteriaId",forceRulesCriteriaId);
	     jsonobj.put("tenantId",tenantId);
	     // The key is spelled creationtime in lower case, unlike deletionTime and
	     // modificationTime, so readers of this JSON must use that exact spelling.
	     jsonobj.put("creationtime",creationTime);
	     jsonobj.put("deletionTime",deletionTime);
	     jsonobj.put("modificationTime",modificationTime);
	     jsonobj.put("twitterExpireDate",twitterExpireDate);
	     jsonobj.put("facebookExpireDate",facebookExpireDate);
	     jsonobj.put("linkedInExpireDate",linkedInExpireDate);
	     jsonobj.put("rulesFile",rulesFile);
	     jsonobj.put("nbaFile",nbaFile);
	     // listOfProfiles is written under the key userassist, not under its field name.
	     jsonobj.put("userassist",listOfProfiles);
	     jsonobj.put("dispositions",dispositions);
	     
	     jsonobj.put("useMblast",useMblast);
	     // Field useDatasift goes under useDataSift and datasiftLanguage goes under
	     // dataSiftLanguage; the capital S in the key differs from the field.
	     jsonobj.put("useDataSift",useDatasift);
	     jsonobj.put("dataSiftQuery",dataSiftQuery);
	     jsonobj.put("dataSiftLanguage",datasiftLanguage);
	     jsonobj.put("voxeoOrganizationId",voxeoOrganizationId);
	     // voxeoProfileId is written under the key voxeoProjectId, so a search for the field name
	     // will not find it in the output.
	     jsonobj.put("voxeoProjectId",voxeoProfileId);
	     jsonobj.put("listeners",listeners);
	     jsonobj.put("attributes",attributes);
	     jsonobj.put("rules",rules);
	     
	     jsonobj.put("fanPageEnabled",fanPageEnabled);
	     jsonobj.put("fanPageSourceName",fanPageSourceName);
	     jsonobj.put("fanPageUserId",fanPageUserId);
	     // fanPageICON is written under fanPageIcon, with different capitals from the field.
	     jsonobj.put("fanPageIcon",fanPageICON);
	     jsonobj.put("fanPageStartDate",fanPageStartDate);
	     jsonobj.put("fanPageHandleName",fanPageHandleName);
	     jsonobj.put("groupName",groupname);
	     	    			    
	     jsonobj.put("username",username);
	     jsonobj.put("apiKeyName", apikeyname);
	     jsonobj.put("apiKey", apikey);
	     jsonobj.put("siteURL",siteurl);
	     // The active field is written under a key that does not match its name; consumers look
	     // for that key, not for active.
	     jsonobj.put("useTelligent",active);
	     jsonobj.put("useBlog",useBlog);
	     jsonobj.put("useForum",useForum);
	     jsonobj.put("useWiki",useWiki);
	     jsonobj.put("searchOnBlogs",searchOnBlogs);
	     // The three app search flags gain a plural in their keys: searchOnBlogapps becomes
	     // searchOnBlogsApps, and the forum and wiki ones follow the same pattern.
	     jsonobj.put("searchOnBlogsApps",searchOnBlogapps);
	     jsonobj.put("searchOnComments",searchOnComments);
	     jsonobj.put("searchOnForums",searchOnForums);
	     jsonobj.put("searchOnForumsApps",searchOnForumapps);
	     jsonobj.put("searchOnGroups",searchOnGroups);
	     jsonobj.put("searchOnPages",searchOnPages);
	     jsonobj.put("searchOnWikis",searchOnWikis);
	     jsonobj.put("searchOnWikisApps",searchOnWikiapps);
	     jsonobj.put("externalId",externalId);
	     jsonobj.put("avatarName",avatarName);
	     jsonobj.put("avatarURL",avatarURL);
	     jsonobj.put("emailStarvation",emailStarvation);
	     jsonobj.put("chatStarvation",chatStarvation);
	     jsonobj.put("socialStarvation",socialStarvation);
	     jsonobj.put("profileConsolesBaseURL",profileConsolesBaseURL);
	     jsonobj.put("chatAutoAccept", chatAutoAccept);
	     jsonobj.put("emailAutoAccept", emailAutoAccept);
	     jsonobj.put("socialAutoAccept", socialAutoAccept);
	     jsonobj.put("chatTimeToAccept", chatTimeToAccept);
	     jsonobj.put("emailTimeToAccept", emailTimeToAccept);
	     jsonobj.put("socialTimeToAccept", socialTimeToAccept);
	     jsonobj.put("enableEW4Email", enableEW4Email);
	     jsonobj.put("enableEW4Chat", enableEW4Chat);
	     jsonobj.put("enableEW4Case", enableEW4Case);
	     jsonobj.put("vccDispositionOnly", vccDispositionOnly);

        // With a chat sub-object present, all of its settings are copied flat into this object
        // next to the profile's own keys. A chat key with the same name as a profile key would
        // overwrite it, because put replaces existing values.
        if( profileChat != null )
        {
            jsonobj.put("welcomeMessage", profileChat.getWelcomeMessage());
            jsonobj.put("waitMessage",profileChat.getWaitMessage());
            jsonobj.put("goodbyeMessage",profileChat.getGoodbyeMessage());
            jsonobj.put("transferMessage",profileChat.getTransferMessage());
            jsonobj.put("dynamicWaitMessage",profileChat.getDynamicWaitMessage());
            jsonobj.put("noServiceMessage",profileChat.getNoServiceMessage());
            jsonobj.put("enableProactiveChat", profileChat.getEnableProactiveChat());
            jsonobj.put("consecutivePagesOnly", profileChat.getConsecutivePagesOnly());
            jsonobj.put("chatOfferCondition",profileChat.getChatOfferCondition());
            jsonobj.put("proactiveChatQuestion",profileChat.getProactiveChatQuestion());
            jsonobj.put("proactiveChatTimeSpent",profileChat.getProactiveChatTimeSpent());
            jsonobj.put("proactiveChatHoverDuration",profileChat.getProactiveChatHoverDuration());
            jsonobj.put("proactiveChatNumberOfPages",profileChat.getProactiveChatNumberOfPages());
            jsonobj.put("proactiveChatOfferTimeout",profileChat.getProactiveChatOfferTimeout());
            jsonobj.put("proactiveChatNumberOfOffer",profileChat.getProactiveChatNumberOfOffer());
            jsonobj.put("proactiveEstimatedWaitTime", profileChat.getProactiveEstimatedWaitTime());
            jsonobj.put("enableChatRequeue",profileChat.getEnableChatRequeue());
            jsonobj.put("chatRequeueIdleTime", profileChat.getChatRequeueIdleTime());
            jsonobj.put("sendChatToCustomer", profileChat.getSendChatToCustomer());
            jsonobj.put("enableCustomerRequestChatTranscript", profileChat.getEnableCustomerRequestChatTranscript());
            jsonobj.put("sendChatEmailAddresses", profileChat.getSendChatEmailAddresses());
            jsonobj.put("enablePreviewChat", profileChat.getEnablePreviewChat());
            jsonobj.put("previewContactEditAllowed", profileChat.getPreviewContactEditAllowed());
            jsonobj.put("previewAutoAccept", profileChat.getPreviewAutoAccept());
            jsonobj.put("previewAutoEngage", profileChat.getPreviewAutoEngage());
            // An empty or null message falls back to the fixed text. For example, a chat object
            // whose message is "" yields "An Agent is ready to chat with you.", while "Hi" is
            // written as "Hi".
            if( profileChat.getAutoEngageMessage() != null && !profileChat.getAutoEngageMessage().isEmpty() )
            {
                jsonobj.put("autoEngageMessage",profileChat.getAutoEngageMessage());
            }
            else
            {
                jsonobj.put("autoEngageMessage","An Agent is ready to chat with you.");
            }
            jsonobj.put("emailRequired",profileChat.getEmailRequired());
            jsonobj.put("enableComfortMessage",profileChat.getEnableComfortMessage());
            jsonobj.put("comfortMessage",profileChat.getComfortMessage());
            jsonobj.put("comfortMessageTimeOut",profileChat.getComfortMessageTimeOut());
            jsonobj.put("enableAutoClose",profileChat.getEnableAutoClose());
            jsonobj.put("customerIdleTimeout",profileChat.getCustomerIdleTimeout());
            jsonobj.put("autoCloseWarnMessage",profileChat.getAutoCloseWarnMessage());
            jsonobj.put("autoCloseMessage",profileChat.getAutoCloseMessage());
            jsonobj.put("enableChatBot",profileChat.getEnableChatBot());
            jsonobj.put("smsEnabled", profileChat.getSmsEnabled());
            jsonobj.put("smsOptoutInstruction", profileChat.getSmsOptoutInstruction());
            jsonobj.put("smsOptoutKeyword", profileChat.getSmsOptoutKeyword());
            jsonobj.put("smsOptoutFrequency", profileChat.getSmsOptoutFrequency());
        }else{

             // Without a chat sub-object only these four keys get default text. Every other chat
             // key, such as welcomeMessage or enableChatBot, is absent, so consumers must cope
             // with missing chat keys.
             jsonobj.put("dynamicWaitMessage","Your expected wait time to be serviced by an agent is <wait>");
             jsonobj.put("noServiceMessage","We are currently unable to service your request. Please contact us during normal business hours.");
             jsonobj.put("proactiveChatQuestion","Do you need help?");
             jsonobj.put("autoEngageMessage","An Agent is ready to chat with you.");
                
        }
        
        // The survey section has no fallback branch: with no survey object, none of the four
        // survey keys is written.
        if( profileSurvey != null )
        {
            jsonobj.put("enableSurvey", profileSurvey.getEnableSurvey());
            jsonobj.put("surveyQuestion",profileSurvey.getTemplateQuestion());
            jsonobj.put("surveyTemplate",profileSurvey.getTemplateId());
            jsonobj.put("surveyThankYouMessage",profileSurvey.getTemplateThankyouMessage());
        }
        if( profileEmailAccount != null )
        {
            // Values are read straight from the email account's fields rather than through
            // getters, so those fields must stay visible to this package for this class to
            // compile.
            jsonobj.put("enableEmail", profileEmailAccount.enableEmail);
            jsonobj.put("enableSaveProcessedEmail",profileEmailAccount.enableSaveProcessedEmail);
            jsonobj.put("emailAddress",profileEmailAccount.replyEmailAddress);
            jsonobj.put("emailAccountType",profileEmailAccount.accountType);
            jsonobj.put("enableAutoPushback",profileEmailAccount.enableAutoPushback);
            jsonobj.put("autoPushback4LoggedinUsers",profileEmailAccount.autoPushback4LoggedinUsers);
            jsonobj.put("autoPushbackInterval",profileEmailAccount.autoPushbackInterval);
            jsonobj.put("incomingHost",profileEmailAccount.host);
            jsonobj.put("incomingPort",profileEmailAccount.port);
            jsonobj.put("incomingUsername",profileEmailAccount.username);
            jsonobj.put("incomingPassword",profileEmailAccount.password);
            jsonobj.put("outgoingHost",profileEmailAccount.smtpHost);
            jsonobj.put("outgoingPort",profileEmailAccount.smtpPort);
            jsonobj.put("outgoingUsername",profileEmailAccount.smtpusername);
            jsonobj.put("outgoingPassword",profileEmailAccount.smtppassword);
           
            jsonobj.put("smtpOutbound",profileEmailAccount.smtpOutbound);
            jsonobj.put("enableReplyToHeader",profileEmailAccount.enableReplyToHeader);
            jsonobj.put("emailAddressOutbound",profileEmailAccount.emailAddressOutbound);
            
        }else{
             
             // Without an email account only the pushback interval is written, with the value 30.
             // All connection keys, such as incomingHost, are absent.
             jsonobj.put("autoPushbackInterval",30);
                
        }
        // Its own try block means an exception here is swallowed and the method goes on, instead
        // of reaching the outer catch and turning the whole result into null.
        try
        {
            jsonobj.put("datasiftStatus", dataSiftStatus);
            jsonobj.put("datasiftDate", dataSiftSubsDate);
        }catch(Exception e){
                            
        }
        
        
        
        // The AS, direct-message and RN keys below are written whatever sub-objects are attached,
        // so they appear in every successful result.
        jsonobj.put("ASenable", ASenable);
        jsonobj.put("ASbackToQueueTimeInMinutesForChat",ASbackToQueueTimeInMinutesForChat);
        jsonobj.put("ASbackToQueueTimeInMinutesForSocial",ASbackToQueueTimeInMinutesForSocial);
        jsonobj.put("ASbackToQueueTimeInMinutesForEmail",ASbackToQueueTimeInMinutesForEmail);
        jsonobj.put("AShistoricalAgeForAgentMatchInDays",AShistoricalAgeForAgentMatchInDays);        
        
        jsonobj.put("facebookFanPageDirectMessages",facebookFanPageDirectMessages);
        jsonobj.put("facebookDirectMessages",facebookDirectMessages);
        
        jsonobj.put("enableRNChat" , enableRNChat );
        jsonobj.put("rn_chat_endpoint" , rn_chat_endpoint );
        jsonobj.put("rn_appId" , rn_appId);
        jsonobj.put("rn_chat_username" , rn_chat_username);
        jsonobj.put("rn_chat_password" , rn_chat_password);
        jsonobj.put("nlpTrainFileStatus", nlpTrainFileStatus);
        
        
	     
	     return jsonobj;
	    
        } catch (Exception e) {
            
	    // Returning null here is the only failure signal; callers such as toString receive null
	    // rather than an exception.
	    return null;
        }
    } 

    public int getASenable() {
        return ASenable;
    }

    /**
     * Assigns without this. because the parameter name differs from the field only in the case of
     * its first letter, so the two names never clash.
     */
    public void setASenable(int aSenable) {
        ASenable = aSenable;
    }

    public int getASbackToQueueTimeInMinutesForChat() {
        return ASbackToQueueTimeInMinutesForChat;
    }

    public void setASbackToQueueTimeInMinutesForChat(int aSbackToQueueTimeInMinutesForChat) {
        ASbackToQueueTimeInMinutesForChat = aSbackToQueueTimeInMinutesForChat;
    }

    public int getASbackToQueueTimeInMinutesForSocial() {
        return ASbackToQueueTimeInMinutesForSocial;
    }

    public void setASbackToQueueTimeInMinutesForSocial(int aSbackToQueueTimeInMinutesForSocial) {
        ASbackToQueueTimeInMinutesForSocial = aSbackToQueueTimeInMinutesForSocial;
    }

    public int getASbackToQueueTimeInMinutesForEmail() {
        return ASbackToQueueTimeInMinutesForEmail;
    }

    public void setASbackToQueueTimeInMinutesForEmail(int aSbackToQueueTimeInMinutesForEmail) {
        ASbackToQueueTimeInMinutesForEmail = aSbackToQueueTimeInMinutesForEmail;
    }

    public int getAShistoricalAgeForAgentMatchInDays() {
        return AShistoricalAgeForAgentMatchInDays;
    }

    public void setAShistoricalAgeForAgentMatchInDays(int aShistoricalAgeForAgentMatchInDays) {
        AShistoricalAgeForAgentMatchInDays = aShistoricalAgeForAgentMatchInDays;
    }
    
    
    
    public String getFanPageHandleName() {
        return fanPageHandleName;
    }

    public void setFanPageHandleName(String fanPageHandleName) {
        this.fanPageHandleName = fanPageHandleName;
    }

    public int getUseMblast() {
        return useMblast;
    }

    public void setUseMblast(int useMblast) {
        this.useMblast = useMblast;
    }

    public int getUseDatasift() {
        return useDatasift;
    }

    public void setUseDatasift(int useDatasift) {
        this.useDatasift = useDatasift;
    }

    public String getDataSiftQuery() {
        return dataSiftQuery;
    }

    public void setDataSiftQuery(String dataSiftQuery) {
        // A null argument is ignored and the previous query is kept, so the field never becomes
        // null. setMblastQuery does not guard like this.
        if(dataSiftQuery==null){return;}
        this.dataSiftQuery = dataSiftQuery;
    }

    public String getDatasiftLanguage() {
        return datasiftLanguage;
    }

    public void setDatasiftLanguage(String datasiftLanguage) {
        if(datasiftLanguage==null){return;}
        this.datasiftLanguage = datasiftLanguage;
    }

    public String getVoxeoOrganizationId() {
        return voxeoOrganizationId;
    }

    public void setVoxeoOrganizationId(String voxeoOrganizationId) {
        if(voxeoOrganizationId==null){return;}
        this.voxeoOrganizationId = voxeoOrganizationId;
    }

    public String getVoxeoProfileId() {
        return voxeoProfileId;
    }

    public void setVoxeoProfileId(String voxeoProfileId) {
        if(voxeoProfileId==null){return;}
        this.voxeoProfileId = voxeoProfileId;
    }

    
    
    public String getRulesFile() {
        return rulesFile;
    }

    public void setRulesFile(String rulesFile) {
        this.rulesFile = rulesFile;
    }

    public String getNbaFile() {
        return nbaFile;
    }

    public void setNbaFile(String nbaFile) {
        this.nbaFile = nbaFile;
    }

    public long getTwitterExpireDate() {
        return twitterExpireDate;
    }

    public void setTwitterExpireDate(long twitterExpireDate) {
        this.twitterExpireDate = twitterExpireDate;
    }

    public long getFacebookExpireDate() {
        return facebookExpireDate;
    }

    public void setFacebookExpireDate(long facebookExpireDate) {
        this.facebookExpireDate = facebookExpireDate;
    }

    public long getLinkedInExpireDate() {
        return linkedInExpireDate;
    }

    public void setLinkedInExpireDate(long linkedInExpireDate) {
        this.linkedInExpireDate = linkedInExpireDate;
    }
    
    

    /**
     * Stores the caller's array reference as is, with no copy. Later changes the caller makes to
     * that array show up in the next toJSON output.
     */
    public void setListOfProfiles(JSONArray listOfProfiles) {
        this.listOfProfiles = listOfProfiles;
    }

    public void setDispositions(JSONArray dispositions) {
        this.dispositions = dispositions;
    }

	/**
	 * Declared final, like many accessors below, so a subclass cannot override it. The field it
	 * returns is also reachable directly from the package.
	 */
	public final String getExternalId() {
		return externalId;
	}

	public final void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public final int getEmailStarvation() {
		return emailStarvation;
	}

	public final void setEmailStarvation(int emailStarvation) {
		this.emailStarvation = emailStarvation;
	}

	public final int getChatStarvation() {
		return chatStarvation;
	}

	public final void setChatStarvation(int chatStarvation) {
		this.chatStarvation = chatStarvation;
	}

	public final int getSocialStarvation() {
		return socialStarvation;
	}

	public final void setSocialStarvation(int socialStarvation) {
		this.socialStarvation = socialStarvation;
	}

	public final int getChatAutoAccept() {
		return chatAutoAccept;
	}

	public final void setChatAutoAccept(int chatAutoAccept) {
		this.chatAutoAccept = chatAutoAccept;
	}

	public final int getEmailAutoAccept() {
		return emailAutoAccept;
	}

	public final void setEmailAutoAccept(int emailAutoAccept) {
		this.emailAutoAccept = emailAutoAccept;
	}

	public final int getSocialAutoAccept() {
		return socialAutoAccept;
	}

	public final void setSocialAutoAccept(int socialAutoAccept) {
		this.socialAutoAccept = socialAutoAccept;
	}

	public final int getChatTimeToAccept() {
		return chatTimeToAccept;
	}

	public final void setChatTimeToAccept(int chatTimeToAccept) {
		this.chatTimeToAccept = chatTimeToAccept;
	}

	public final int getEmailTimeToAccept() {
		return emailTimeToAccept;
	}

	public final void setEmailTimeToAccept(int emailTimeToAccept) {
		this.emailTimeToAccept = emailTimeToAccept;
	}

	public final int getSocialTimeToAccept() {
		return socialTimeToAccept;
	}

	public final void setSocialTimeToAccept(int socialTimeToAccept) {
		this.socialTimeToAccept = socialTimeToAccept;
	}


	public final int getEnableEW4Email() {
		return enableEW4Email;
	}

	public final void setEnableEW4Email(int enableEW4Email) {
		this.enableEW4Email = enableEW4Email;
	}

	public final int getEnableEW4Chat() {
		return enableEW4Chat;
	}

	public final void setEnableEW4Chat(int enableEW4Chat) {
		this.enableEW4Chat = enableEW4Chat;
	}

	public final int getEnableEW4Case() {
		return enableEW4Case;
	}

	public final void setEnableEW4Case(int enableEW4Case) {
		this.enableEW4Case = enableEW4Case;
	}

	/**
	 * The method name uses VCC in capitals while the field is vccDispositionOnly; the JSON key
	 * follows the field spelling.
	 */
	public final int getVCCDispositionOnly() {
		return vccDispositionOnly;
	}

	public final void setVCCDispositionOnly(int vccDispositionOnly) {
		this.vccDispositionOnly = vccDispositionOnly;
	}

	public final String getProfileConsolesBaseURL() {
		return profileConsolesBaseURL;
	}

	public final void setProfileConsolesBaseURL(String profileConsolesBaseURL) {
		this.profileConsolesBaseURL = profileConsolesBaseURL;
	}

    public int getFanPageEnabled() {
        return fanPageEnabled;
    }

    public void setFanPageEnabled(int fanPageEnabled) {
        this.fanPageEnabled = fanPageEnabled;
    }

    public String getFanPageSourceName() {
        return fanPageSourceName;
    }

    public void setFanPageSourceName(String fanPageSourceName) {
        this.fanPageSourceName = fanPageSourceName;
    }

    public String getFanPageUserId() {
        return fanPageUserId;
    }

    public void setFanPageUserId(String fanPageUserId) {
        this.fanPageUserId = fanPageUserId;
    }

    
    public String getFanPageICON() {
        return fanPageICON;
    }

    public void setFanPageICON(String fanPageICON) {
        this.fanPageICON = fanPageICON;
    }

    public Long getFanPageStartDate() {
        return fanPageStartDate;
    }

    /**
     * Accepts null, unlike the initial value, and a null start date makes toJSON leave the
     * fanPageStartDate key out.
     */
    public void setFanPageStartDate(Long fanPageStartDate) {
        this.fanPageStartDate = fanPageStartDate;
    }
    
    
    
    /**
     * Replaces the array reference with no copy. Passing null removes the attributes key from
     * later toJSON output.
     */
    public void setAttributes(JSONArray attributes) {
        this.attributes = attributes;
    }

    
    public void setListeners(JSONArray listeners) {
        this.listeners = listeners;
    }
    
    public long getFacebookExpireToken() {
        return facebookExpireToken;
    }

    public void setFacebookExpireToken(long facebookExpireToken) {
        this.facebookExpireToken = facebookExpireToken;
    }

    /**
     * Returns the token held in this object only; toJSON never writes it, so it is not in the JSON
     * form.
     */
    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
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

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getMblastKey() {
        return mblastKey;
    }

    public void setMblastKey(String mblastKey) {
        this.mblastKey = mblastKey;
    }

    public int getMblastNumOfItems() {
        return mblastNumOfItems;
    }

    public void setMblastNumOfItems(int mblastNumOfItems) {
        this.mblastNumOfItems = mblastNumOfItems;
    }

    public String getMblastSort() {
        return mblastSort;
    }

    public void setMblastSort(String mblastSort) {
        this.mblastSort = mblastSort;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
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

    public String getMblastQuery() {
        return mblastQuery;
    }

    /**
     * Unlike the datasift and voxeo setters, this one stores null as given, which then drops
     * mblastQuery from toJSON output.
     */
    public void setMblastQuery(String mblastQuery) {
        this.mblastQuery = mblastQuery;
    }

    public Long getGroupId() {
        return groupId;
    }

    /**
     * Passing null is allowed and removes the groupId key from the JSON, because org.json drops
     * null values.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public int getUseEntities() {
        return useEntities;
    }

    public void setUseEntities(int useEntities) {
        this.useEntities = useEntities;
    }

    public String getForceRulesCriteriaId() {
        return forceRulesCriteriaId;
    }

    public void setForceRulesCriteriaId(String forceRulesCriteriaId) {
        this.forceRulesCriteriaId = forceRulesCriteriaId;
    }

    public final String getGroupname() {
        return groupname;
    }

     /**
      * Stores the value written to JSON under groupName, with a capital N that the field name
      * lacks.
      */
     public final void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getApikeyname() {
        return apikeyname;
    }
    
    public final void setApikeyname(String apikeyname) {
        this.apikeyname = apikeyname;
    }

    public final String getApikey() {
        return apikey;
    }

    public final void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public final String getSiteurl() {
        return siteurl;
    }

    public final void setSiteurl(String siteurl) {
        this.siteurl = siteurl;
    }

    public final int getActive() {
        return active;
    }
    
    /**
     * The value set here is what toJSON writes under the key that does not match the field name.
     */
    public final void setActive(int active) {
        this.active = active;
    }
    
    public final int getUseBlog() {
        return useBlog;
    }

    public final void setUseBlog(int useBlog) {
        this.useBlog = useBlog;
    }

    public final int getUseForum() {
        return useForum;
    }
    
    public final void setUseForum(int useForum) {
        this.useForum = useForum;
    }
    
    public final int getUseWiki() {
        return useWiki;
    }

    public final void setUseWiki(int useWiki) {
        this.useWiki = useWiki;
    }
    
    public final int getSearchOnBlogs() {
        return searchOnBlogs;
    }
    
    
    public final void setSearchOnBlogs(int searchOnBlogs) {
        this.searchOnBlogs = searchOnBlogs;
    }
    public final int getSearchOnBlogapps() {
        return searchOnBlogapps;
    }
    public final void setSearchOnBlogapps(int searchOnBlogapps) {
        this.searchOnBlogapps = searchOnBlogapps;
    }
    public final int getSearchOnComments() {
        return searchOnComments;
    }
    public final void setSearchOnComments(int searchOnComments) {
        this.searchOnComments = searchOnComments;
    }
    public final int getSearchOnForums() {
        return searchOnForums;
    }
    public final void setSearchOnForums(int searchOnForums) {
        this.searchOnForums = searchOnForums;
    }
    public final int getSearchOnForumapps() {
        return searchOnForumapps;
    }
    public final void setSearchOnForumapps(int searchOnForumapps) {
        this.searchOnForumapps = searchOnForumapps;
    }
    public final int getSearchOnGroups() {
        return searchOnGroups;
    }
    public final void setSearchOnGroups(int searchOnGroups) {
        this.searchOnGroups = searchOnGroups;
    }
    public final int getSearchOnPages() {
        return searchOnPages;
    }
    public final void setSearchOnPages(int searchOnPages) {
        this.searchOnPages = searchOnPages;
    }
    public final int getSearchOnWikis() {
        return searchOnWikis;
    }
    public final void setSearchOnWikis(int searchOnWikis) {
        this.searchOnWikis = searchOnWikis;
    }
    public final int getSearchOnWikiapps() {
        return searchOnWikiapps;
    }
    public final void setSearchOnWikiapps(int searchOnWikiapps) {
        this.searchOnWikiapps = searchOnWikiapps;
    }
    

    /**
     * These getters return the stored arrays themselves, so a caller who changes one also changes
     * what the next toJSON call writes.
     */
    public final JSONArray getListOfProfiles() {
        return listOfProfiles;
    }

    public final JSONArray getDispositions() {
        return dispositions;
    }

    public final JSONArray getListeners() {
        return listeners;
    }

    public final JSONArray getAttributes() {
        return attributes;
    }

    public JSONArray getRules() {
        return rules;
    }

    public void setRules(JSONArray rules) {
        this.rules = rules;
    }

    public final String getAvatarName() {
        return avatarName;
    }

    public final void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    /**
     * Reads the field avatarURL; the method name spells it Url while the JSON key keeps URL.
     */
    public final String getAvatarUrl() {
        return avatarURL;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarURL = avatarUrl;
    }

    
    public ProfileEmailAccount getProfileEmailAccount() {
        return profileEmailAccount;
    }

    /**
     * Once set to a non-null account, toJSON writes every email key from it and no longer writes
     * the default interval of 30.
     */
    public void setProfileEmailAccount(ProfileEmailAccount profileEmailAccount) {
        this.profileEmailAccount = profileEmailAccount;
    }

    public ProfileSurvey getProfileSurvey() {
        return profileSurvey;
    }

    public void setProfileSurvey(ProfileSurvey profileSurvey) {
        this.profileSurvey = profileSurvey;
    }
    
    

    public final String getDataSiftStatus() {
        return dataSiftStatus;
    }

    public final void setDataSiftStatus(String pDataSiftStatus) {
	// A null status is ignored, so the field keeps its previous text, "Not Running" on a new
	// object.
	if(pDataSiftStatus==null){
	    return;
	}
        this.dataSiftStatus = pDataSiftStatus;
    }

    public final String getDataSiftSubsDate() {
        return dataSiftSubsDate;
    }

    /**
     * Same null guard as setDataSiftStatus: the subscription date starts as an empty string and
     * can never be set to null.
     */
    public final void setDataSiftSubsDate(String pDataSiftSubsDate) {
	if(pDataSiftSubsDate==null){
	    return;
	}
        this.dataSiftSubsDate = pDataSiftSubsDate;
    }
    
    
    
    
}
