/*
 * Serves a tenant's profiles over Restlet: GET returns every profile for the tenant named in the
 * route, and POST creates one profile from JSON sent in a form body. Both handlers take the
 * "tenantName" route attribute and URL-decode it as UTF-8. GET passes the decoded name to
 * Profiles.getTenantsProfiles and wraps the array in a JSONResponse. POST copies known JSON keys
 * into local variables that start with defaults, then makes several calls in order: createProfile,
 * then saveProfileChat, saveProfileSurvey and saveEmailAccount using the new id, then a re-read of
 * the profile by tenant and profile name to attach user assists and dispositions. Both handlers
 * set HTTP 200, so the outcome lies in the status field of the JSON body.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * The two handlers share no fields, so each request works only with its own local variables; the
 * tenant name is read again in each method.
 */
public class ProfilesResource extends ServerResource {
	/**
	 * Handles GET for the route's tenant by returning all of that tenant's profiles in one
	 * JSONResponse.
	 */
	@Get
	public void handleGet() {
		LoggerI log=Log5jImp.getInstance();
		try
		{
			String lvTenantName=null;
			try {
				// Decoding turns an encoded route segment such as "Sales%20Team" into "Sales
				// Team", and it also turns '+' into a space. The catch keeps the raw attribute if
				// the charset is rejected, though the JVM must always support UTF-8.
				lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				lvTenantName=(String)getRequest().getAttributes().get("tenantName");
			}
			log.debug("PROFILES:  HandleGet Returning all profiles for a tenant [%s]",lvTenantName);
			// A null array is the one case reported as RESULT_EMPTY below. Any non-null array,
			// even one of length zero, counts as success.
			JSONArray lvArrayOfProfiles=Profiles.getTenantsProfiles(lvTenantName);
			JSONResponse lvResponse=new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_GET_PROFILES);
			if (lvArrayOfProfiles==null)
			{
				// An empty result still gets HTTP 200 at the end; only the JSON status tells the
				// client there were no profiles.
				lvResponse.setStatus(JSONResponse.RESULT_EMPTY);	
			}
			else
			{
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				// The array is attached only on success, so an empty reply carries the message
				// type and status with no profile data.
				lvResponse.setmJSArray(lvArrayOfProfiles);
			}			
			// The transport status is always 200 once the lookup returns; success or emptiness is
			// signalled inside the JSON body.
			getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);			
			Representation rep=new JsonRepresentation(lvResponse.toJSON());		
			getResponse().setEntity(rep);
		}
		catch (Exception e)
		{
			// Any exception, including one from decoding a missing tenantName attribute, is only
			// logged. The steps that set status and entity are skipped, so the response keeps
			// whatever Restlet had already set.
			log.exception(e, "EXCEPTION handleGet profiles");
		}
	}
	/**
	 * Handles POST by building one new profile and its chat, survey, email account, user assist
	 * and disposition records, then echoing the stored profile back.
	 */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log=Log5jImp.getInstance();
		
		String lvTenantName=null;
		try {
			// Same decoding as in handleGet. The decoded name is used only for logging and for the
			// profile lookup after creation; the new record's tenant comes from the JSON
			// "tenantId" key.
			lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName=(String)getRequest().getAttributes().get("tenantName");
		}
		log.debug("");
		log.debug("PROFILES_RESOURCE:  HandlePOST create a profile for tenant [%s]",lvTenantName);
		// The loop below parses the name of each form parameter, not its value, as JSON text. A
		// body whose whole content is the JSON object with no '=' therefore arrives as one
		// parameter whose name is that object.
		Form lvPostForm=new Form(entity);
    	String name="";
    	// The -1 defaults for tenantId and groupId, and all other initial values here, are what
    	// gets stored when the JSON omits a key or gives it a type the getter rejects.
    	long tenantId=-1;
    	// Defaults to 30, the same upper bound the clamp below applies to a supplied period.
    	int period=30;
    	String mblastQuery="";
    	JSONArray lvListOfAssist=null;
    	JSONArray dispositions=null;
    	long groupId=-1;
    	int useEntities=0;
    	String forceRulesCriteriaId="";
    	int useMblast=0;
    	int useDatasift=0;
    	String dataSiftQuery="";
    	String datasiftLanguage="all";
    	String voxeoOrganizationId="";
    	String voxeoProjectId="";
    	// Collects one entry per listener/media pair from the "listeners" array and is passed
    	// whole to createProfile. It is the only value that gathers entries across parameters
    	// instead of being overwritten.
    	List<ProfileActiveMedia> mediaTypes=new LinkedList<ProfileActiveMedia>();
    	JSONArray listOfAttributesJSON=null;
    	String groupName="";
    	String username="";
    	String apikeyname="";
    	String apikey="";
    	String siteurl="";
    	int active=0;
    	int useBlog=0;
    	int useForum=0;
    	int useWiki=0;
    	int searchOnBlogs=0;
    	int searchOnBlogapps=0;
    	int searchOnComments=0;
    	int searchOnForums=0;
    	int searchOnForumapps=0;
    	int searchOnGroups=0;
    	int searchOnPages=0;
    	int searchOnWikis=0;
    	int searchOnWikiapps=0;
    	String externalId="";
    	String avatarName="";
    	String avatarUrl="";
    	int emailStarvation=0;
    	int chatStarvation=0;
    	int socialStarvation=0;
    	
    	//attributes used to enable auto accepts
    	int chatAutoAccept=0;
    	int emailAutoAccept=0;
    	int socialAutoAccept=0;
    	int chatTimeToAccept=30;
    	int emailTimeToAccept=30;
    	int socialTimeToAccept=30;
    	
    	//EW4-Profile
    	int enableEW4Email=0;
    	int enableEW4Chat=0;
    	int enableEW4Case=0;
    	
    	
    	int vccDispositionOnly=0;
    	int fanPageEnabled=0;
    	String fanPageSourceName="";
    	String fanPageUserId="";
    	String fanPageICON="";
    	// Boxed Long because getLong returns a primitive that is autoboxed here, and createProfile
    	// receives this object.
    	Long fanPageStartDate=(long) 0;
    	String fanPageHandleName="";
    	String profileConsolesBaseURL="";
    	//chat messages
    	String welcomeMessage="";		//Chat profile
    	// These chat texts are stored as given when the JSON leaves out the matching key, so a new
    	// chat profile always has wait and goodbye text.
    	String waitMessage="Please hold while we locate an Agent";		//Chat profile
    	String goodbyeMessage="Thank you and Goodbye";	//chat profile
    	String transferMessage="";
    	String dynamicWaitMessage="";
    	String noServiceMessage="";
    	
    	//survey settings
    	int enableSurvey=0;
    	String surveyQuestion="";
    	int surveyTemplate=-1;
    	String surveyThankYouMessage="Thank you";
    	
    	//email profile 
    	int enableEmail=0;
    	int enableSaveProcessedEmail=0;
    	    	
    	//chat profile
    	int enableComfortMessage=0;				//chat profile
    	String comfortMessage="I am still researching your question. Thank you for your patience.";	//chat profile
    	int comfortMessageTimeOut=120;			//chat profile
    	
    	//new email
    	int enableAutoPushback=0;
    	int autoPushback4LoggedinUsers=0;
    	int autoPushbackInterval=30;
    	//email accounts
    	String emailAddress="";
    	// -1 is the default account type passed to ProfileEmailAccount when "emailAccountType" is
    	// absent.
    	int emailAccountType=-1;
    	int smtpOutbound=0;
    	int enableReplyToHeader=0;
    	String emailAddressOutbound="";
    	//incoming credentials and SMTP
    	String emailUsername="";
    	String emailPassword="";
    	String smtpHost="";
    	// Default outgoing port 25 and incoming port 110 apply unless "outgoingPort" or
    	// "incomingPort" is sent.
    	int smtpPort=25;
    	String smtpUsername="";
    	String smtpPassword="";
    	//IMAP/POP3
    	String inHost="";
    	int inPort=110;
    	
    	//agent settings
    	int ASenable=0;
    	int ASbackToQueueTimeInMinutesForChat=1;
    	// 10080 minutes equals seven days, against 1 minute for chat and 60 for email when the
    	// client sends nothing.
    	int ASbackToQueueTimeInMinutesForSocial=10080;
    	int ASbackToQueueTimeInMinutesForEmail=60;
    	int AShistoricalAgeForAgentMatchInDays=30;
    	
    		//chat profile
    	int enableProactiveChat=0;
    	int consecutivePagesOnly=0; 
    	String chatOfferCondition="Amount_of_time_spent";
    	String proactiveChatQuestion="";
    	int proactiveChatTimeSpent=10;
    	int proactiveChatHoverDuration=10;
    	int proactiveChatNumberOfPages=1;
    	int proactiveChatOfferTimeout=10;
    	int proactiveChatNumberOfOffer=1;
    	int proactiveEstimatedWaitTime=1;
    	int enableChatRequeue=0;
    	int chatRequeueIdleTime=120;
    	int sendChatToCustomer=0;
    	int enableCustomerRequestChatTranscript=0;
    	String sendChatEmailAddresses="";
    	
    	//chatbot
    	int enableChatBot=0;
    	
    	//sms settings
    	int smsEnabled=0;
    	String smsOptoutInstruction="Reply STOP to stop receiving messages";
    	String smsOptoutKeyword="STOP";
    	int smsOptoutFrequency=0;
    	
    	//chat-preview
    	int enablePreviewChat=0;
    	int previewContactEditAllowed=0;
    	int previewAutoAccept=0;
    	int previewAutoEngage=0;
    	String autoEngageMessage="";
    	
    	//facebook fan page
    	int facebookFanPageDirectMessages=1;  
    	int facebookDirectMessages=0;
    	//RightNow settings
    	int enableRNChat=0;
    	String rn_chat_endpoint="";
    	String rn_appId="";
    	String rn_chat_username="";
    	String rn_chat_password="";
    	
    	//chat auto close
    	
    	int emailRequired=0;
    	int enableAutoClose=0;
    	int customerIdleTimeout=180;
    	String autoCloseWarnMessage="I have not heard from you in a while, are you still there?";
    	String autoCloseMessage="Chat closed due to customer inactivity.";
    	if (lvPostForm!=null)
    	{
    		// With several parameters, each parsed object overwrites any locals whose keys it
    		// contains, so the last parameter to carry a key wins. Listener media entries from
    		// every parameter are appended together.
    		for (Parameter parameter : lvPostForm) {
    			JSONObject lvProfileData;
    			if (parameter==null)
    				continue;
    			//the parameter name carries the profile JSON, which holds passwords
    			log.debug("Param Name length: %s",parameter.getName().toString().length());
					try {
    					// If the name is not valid JSON, the constructor throws and the outer
    					// catch logs it. That parameter then adds nothing, and the locals keep
    					// their earlier values.
    					lvProfileData=new JSONObject(parameter.getName().toString());
    					// Each key is read in its own try, so a missing or mistyped key leaves
    					// only that one local at its default and every other key is still read.
    					try {facebookFanPageDirectMessages=lvProfileData.getInt("facebookFanPageDirectMessages");} catch (Exception e){};
    					try {facebookDirectMessages=lvProfileData.getInt("facebookDirectMessages");} catch (Exception e){};
    					try {tenantId=lvProfileData.getLong("tenantId");} catch (Exception e) {}
    					try {name=lvProfileData.getString("name");} catch (Exception e) {}
    					// A supplied period is clamped into range: 45 becomes 30, -5 becomes 1,
    					// and 0 is kept because neither test matches it.
    					try {period=lvProfileData.getInt("period");
    					if (period>30) period=30; if (period<0) period=1;} catch (Exception e){};
    					try {mblastQuery=lvProfileData.getString("mblastQuery");} catch (Exception e){};
    					try {forceRulesCriteriaId=lvProfileData.getString("forceRulesCriteriaId");} catch (Exception e){};
    					try {groupId=lvProfileData.getLong("groupId");} catch (Exception e){};
    					try {useEntities=lvProfileData.getInt("useEntities");} catch (Exception e){};
    					// The user assist and disposition arrays stay null when absent. They are
    					// passed on unchanged after the profile is created.
    					try {lvListOfAssist=lvProfileData.getJSONArray("userassist");} catch (Exception e){};
    					try {dispositions=lvProfileData.getJSONArray("dispositions");} catch (Exception e){};
    					try {useMblast=lvProfileData.getInt("useMblast");} catch (Exception e){};
    					// Several JSON keys differ in spelling from their locals, for example
    					// "useDataSift", "searchOnBlogsApps" and "apiKeyName". Renaming a local
    					// must not change the key string.
    					try {useDatasift=lvProfileData.getInt("useDataSift");} catch (Exception e){};
    					try {dataSiftQuery=lvProfileData.getString("dataSiftQuery");} catch (Exception e){};
    					try {datasiftLanguage=lvProfileData.getString("dataSiftLanguage");} catch (Exception e){};
    					try {voxeoOrganizationId=lvProfileData.getString("voxeoOrganizationId");} catch (Exception e){};
    					try {voxeoProjectId=lvProfileData.getString("voxeoProjectId");} catch (Exception e){};
    					try {listOfAttributesJSON=lvProfileData.getJSONArray("attributes");} catch (Exception e){};
    					try {groupName=lvProfileData.getString("groupName");} catch (Exception e){};
    					try {username=lvProfileData.getString("username");} catch (Exception e){};
    					try {apikeyname=lvProfileData.getString("apiKeyName");} catch (Exception e){};
    					try {apikey=lvProfileData.getString("apiKey");} catch (Exception e){};
    					try {siteurl=lvProfileData.getString("siteURL");} catch (Exception e){};
    					try {active=lvProfileData.getInt("active");} catch (Exception e){};
    					try {useBlog=lvProfileData.getInt("useBlog");} catch (Exception e){};
    					try {useForum=lvProfileData.getInt("useForum");} catch (Exception e){};
    					try {useWiki=lvProfileData.getInt("useWiki");} catch (Exception e){};
    					try {searchOnBlogs=lvProfileData.getInt("searchOnBlogs");} catch (Exception e){};
    					try {searchOnBlogapps=lvProfileData.getInt("searchOnBlogsApps");} catch (Exception e){};
    					try {searchOnComments=lvProfileData.getInt("searchOnComments");} catch (Exception e){};
    					try {searchOnGroups=lvProfileData.getInt("searchOnGroups");} catch (Exception e){};
    					try {searchOnForums=lvProfileData.getInt("searchOnForums");} catch (Exception e){};
    					try {searchOnForumapps=lvProfileData.getInt("searchOnForumsApps");} catch (Exception e){};
    					try {searchOnPages=lvProfileData.getInt("searchOnPages");} catch (Exception e){};
    					try {searchOnWikis=lvProfileData.getInt("searchOnWikis");} catch (Exception e){};
    					try {searchOnWikiapps=lvProfileData.getInt("searchOnWikisApps");} catch (Exception e){};
    					try {externalId=lvProfileData.getString("externalId");} catch (Exception e){};
    					try {emailStarvation=lvProfileData.getInt("emailStarvation");} catch (Exception e){};
    					try {chatStarvation=lvProfileData.getInt("chatStarvation");} catch (Exception e){};
    					try {socialStarvation=lvProfileData.getInt("socialStarvation");} catch (Exception e){};
    					try {chatAutoAccept=lvProfileData.getInt("chatAutoAccept");} catch (Exception e){};
    					try {emailAutoAccept=lvProfileData.getInt("emailAutoAccept");} catch (Exception e){};
    					try {socialAutoAccept=lvProfileData.getInt("socialAutoAccept");} catch (Exception e){};
    					try {chatTimeToAccept=lvProfileData.getInt("chatTimeToAccept");} catch (Exception e){};
    					try {emailTimeToAccept=lvProfileData.getInt("emailTimeToAccept");} catch (Exception e){};
    					try {socialTimeToAccept=lvProfileData.getInt("socialTimeToAccept");} catch (Exception e){};
    					// The avatar URL is read from the key "avatarURL" with capital letters,
    					// while the local uses "Url".
    					try {avatarUrl=lvProfileData.getString("avatarURL");} catch (Exception e){};
    					try {avatarName=lvProfileData.getString("avatarName");} catch (Exception e){};
    					try {
    						// This value is passed to createProfile like the other basic settings,
    						// although it is read in a longer try block.
    						profileConsolesBaseURL=lvProfileData.getString("profileConsolesBaseURL");
    						
    					}
    					catch (Exception e)
    					{

    					}
    					try {
    						enableEW4Email=lvProfileData.getInt("enableEW4Email");
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try {
    						enableEW4Chat=lvProfileData.getInt("enableEW4Chat");
    					}
    					catch (Exception e)
    					{
    					}
    					try {
    						enableEW4Case=lvProfileData.getInt("enableEW4Case");
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						vccDispositionOnly=lvProfileData.getInt("vccDispositionOnly");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						fanPageEnabled=lvProfileData.getInt("fanPageEnabled");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						fanPageSourceName=lvProfileData.getString("fanPageSourceName");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						fanPageUserId=lvProfileData.getString("fanPageUserId");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						fanPageICON=lvProfileData.getString("fanPageICON");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						fanPageStartDate=lvProfileData.getLong("fanPageStartDate");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					try
    					{
    						fanPageHandleName=lvProfileData.getString("fanPageHandleName");	
    					}
    					catch (Exception e)
    					{
    						
    					}
    					//listeners Array
    					try
    					{
    						// One try wraps all listeners, so an error in any listener or media
    						// object stops the rest. Entries added before the error stay in
    						// mediaTypes.
    						JSONArray lvListenersArray=lvProfileData.getJSONArray("listeners");
    						for (int i=0;i<lvListenersArray.length();i++)
    						{
    							JSONObject lvListenerObject=lvListenersArray.getJSONObject(i);
    							JSONArray lvMediaTypesArray=lvListenerObject.getJSONArray("mediaTypes");
    							//array of mediaTypes
    							for (int j=0;j<lvMediaTypesArray.length();j++)
    							{
    								JSONObject lvMediaTypeObject=lvMediaTypesArray.getJSONObject(j);
    								// Each media type becomes (-1, listener id, media id,
    								// isActive). For example, listener {id:7,
    								// mediaTypes:[{id:1,isActive:1},{id:2,isActive:0}]} adds
    								// (-1,7,1,1) and (-1,7,2,0).
    								ProfileActiveMedia lvProfileMedia=new ProfileActiveMedia(-1,lvListenerObject.getInt("id"),lvMediaTypeObject.getInt("id"),lvMediaTypeObject.getInt("isActive"));
    								mediaTypes.add(lvProfileMedia);
    							}
    						}
    					}
    					catch (Exception ex)
    					{
    						//no listeners in the profile.
    						log.debug("EXCEPTION: no listeners");
    					}
    					//chat messages
    					try {welcomeMessage=lvProfileData.getString("welcomeMessage");} catch (Exception e){};
    					try {waitMessage=lvProfileData.getString("waitMessage");} catch (Exception e){};
    					try {goodbyeMessage=lvProfileData.getString("goodbyeMessage");} catch (Exception e){};
    					try {transferMessage=lvProfileData.getString("transferMessage");} catch (Exception e){};
    					try {dynamicWaitMessage=lvProfileData.getString("dynamicWaitMessage");} catch (Exception e){};
    					try {noServiceMessage=lvProfileData.getString("noServiceMessage");} catch (Exception e){};
    					//survey
    					try {enableSurvey=lvProfileData.getInt("enableSurvey");} catch (Exception e){};
    					try {surveyQuestion=lvProfileData.getString("surveyQuestion");} catch (Exception e){};
    					// surveyTemplate stays -1 unless sent, and that value goes into the
    					// ProfileSurvey built after creation.
    					try {surveyTemplate=lvProfileData.getInt("surveyTemplate");} catch (Exception e){};
    					try {surveyThankYouMessage=lvProfileData.getString("surveyThankYouMessage");} catch (Exception e){};
    					//email profile
    					try {enableEmail=lvProfileData.getInt("enableEmail");} catch (Exception e){};
    					try {enableSaveProcessedEmail=lvProfileData.getInt("enableSaveProcessedEmail");} catch (Exception e){};
    					//chat profile
    					try {enableComfortMessage=lvProfileData.getInt("enableComfortMessage");} catch (Exception e){};
    					try {comfortMessage=lvProfileData.getString("comfortMessage");} catch (Exception e){};
    					try {comfortMessageTimeOut=lvProfileData.getInt("comfortMessageTimeOut");} catch (Exception e){};
    					//new email
    					try {enableAutoPushback=lvProfileData.getInt("enableAutoPushback");} catch (Exception e){};
    					try {autoPushback4LoggedinUsers=lvProfileData.getInt("autoPushback4LoggedinUsers");} catch (Exception e){};
    					try {autoPushbackInterval=lvProfileData.getInt("autoPushbackInterval");} catch (Exception e){};
    					//email account
    					try {emailAddress=lvProfileData.getString("emailAddress");} catch (Exception e){};
    					try {emailAccountType=lvProfileData.getInt("emailAccountType");} catch (Exception e){};
    					try {smtpOutbound=lvProfileData.getInt("smtpOutbound");} catch (Exception e){};
    					try {enableReplyToHeader=lvProfileData.getInt("enableReplyToHeader");} catch (Exception e){};
						try {emailAddressOutbound=lvProfileData.getString("emailAddressOutbound");} catch (Exception e){};
						// Client keys use incoming/outgoing naming: "incomingUsername" fills
						// emailUsername and "outgoingHost" fills smtpHost, matching the
						// ProfileEmailAccount constructor order further down.
						try {emailUsername=lvProfileData.getString("incomingUsername");} catch (Exception e){};
						try {emailPassword=lvProfileData.getString("incomingPassword");} catch (Exception e){};
						try {smtpHost=lvProfileData.getString("outgoingHost");} catch (Exception e){};
						try {smtpPort=lvProfileData.getInt("outgoingPort");} catch (Exception e){};
						try {smtpUsername=lvProfileData.getString("outgoingUsername");} catch (Exception e){};
						try {smtpPassword=lvProfileData.getString("outgoingPassword");} catch (Exception e){};
						try {inPort=lvProfileData.getInt("incomingPort");} catch (Exception e){};
						try {inHost=lvProfileData.getString("incomingHost");} catch (Exception e){};
						//agent settings
						try {ASenable=lvProfileData.getInt("ASenable");} catch (Exception e){};
						try {ASbackToQueueTimeInMinutesForChat=lvProfileData.getInt("ASbackToQueueTimeInMinutesForChat");} catch (Exception e){};
						try {ASbackToQueueTimeInMinutesForEmail=lvProfileData.getInt("ASbackToQueueTimeInMinutesForEmail");} catch (Exception e){};
						try {ASbackToQueueTimeInMinutesForSocial=lvProfileData.getInt("ASbackToQueueTimeInMinutesForSocial");} catch (Exception e){};
						try {AShistoricalAgeForAgentMatchInDays=lvProfileData.getInt("AShistoricalAgeForAgentMatchInDays");} catch (Exception e){};
						
						
						try {enableRNChat=lvProfileData.getInt("enableRNChat");} catch (Exception e){};
						try {rn_chat_endpoint=lvProfileData.getString("rn_chat_endpoint");} catch (Exception e){};
						try {rn_appId=lvProfileData.getString("rn_appId");} catch (Exception e){};
						try {rn_chat_username=lvProfileData.getString("rn_chat_username");} catch (Exception e){};
						try {rn_chat_password=lvProfileData.getString("rn_chat_password");} catch (Exception e){};
						
						try {enableProactiveChat=lvProfileData.getInt("enableProactiveChat");} catch (Exception e){};
						
						
						// The preview chat values go only to saveProfileChat.
						try{enablePreviewChat=
								lvProfileData.getInt("enablePreviewChat");}catch (Exception e){};
						try{previewContactEditAllowed=
								lvProfileData.getInt("previewContactEditAllowed");}catch (Exception e){};
						try{previewAutoAccept=
								lvProfileData.getInt("previewAutoAccept");}catch (Exception e){};
						try{previewAutoEngage=
								lvProfileData.getInt("previewAutoEngage");}catch (Exception e){};
						try{autoEngageMessage=
								lvProfileData.getString("autoEngageMessage");}catch (Exception e){};
						
						
						
						
						// The proactive chat, requeue, transcript and auto-close settings all go
						// to saveProfileChat in one call after creation.
						try {consecutivePagesOnly=lvProfileData.getInt("consecutivePagesOnly");} catch (Exception e){};
    					try {proactiveChatQuestion=lvProfileData.getString("proactiveChatQuestion");} catch (Exception e){};
    					try {chatOfferCondition=lvProfileData.getString("chatOfferCondition");} catch (Exception e){};
    					try {proactiveChatTimeSpent=lvProfileData.getInt("proactiveChatTimeSpent");} catch (Exception e){};
    					try {proactiveChatHoverDuration=lvProfileData.getInt("proactiveChatHoverDuration");} catch (Exception e){};
    					try {proactiveChatNumberOfPages=lvProfileData.getInt("proactiveChatNumberOfPages");} catch (Exception e){};
    					try {proactiveChatOfferTimeout=lvProfileData.getInt("proactiveChatOfferTimeout");} catch (Exception e){};
    					try {proactiveChatNumberOfOffer=lvProfileData.getInt("proactiveChatNumberOfOffer");} catch (Exception e){};
    					try {proactiveEstimatedWaitTime=lvProfileData.getInt("proactiveEstimatedWaitTime");} catch (Exception e){};
    					try {enableChatRequeue=lvProfileData.getInt("enableChatRequeue");} catch (Exception e){};
    					try {chatRequeueIdleTime=lvProfileData.getInt("chatRequeueIdleTime");} catch (Exception e){};
    					try {sendChatToCustomer=lvProfileData.getInt("sendChatToCustomer");} catch (Exception e){};
    					try {enableCustomerRequestChatTranscript=lvProfileData.getInt("enableCustomerRequestChatTranscript");} catch (Exception e){};
    					try {sendChatEmailAddresses=lvProfileData.getString("sendChatEmailAddresses");} catch (Exception e){};
    					try {emailRequired=lvProfileData.getInt("emailRequired");} catch (Exception e){};
    					try {enableAutoClose=lvProfileData.getInt("enableAutoClose");} catch (Exception e){};
    					try {customerIdleTimeout=lvProfileData.getInt("customerIdleTimeout");} catch (Exception e){};
    					try {autoCloseWarnMessage=lvProfileData.getString("autoCloseWarnMessage");} catch (Exception e){};
    					try {autoCloseMessage=lvProfileData.getString("autoCloseMessage");} catch (Exception e){};
    					
						//chatbot enablement
						try {enableChatBot=lvProfileData.getInt("enableChatBot");} catch (Exception e){};
						
						//SMS Settings
						try {smsEnabled=lvProfileData.getInt("smsEnabled");} catch (Exception e){};
						try {smsOptoutInstruction=lvProfileData.getString("smsOptoutInstruction");} catch (Exception e){};
						try {smsOptoutKeyword=lvProfileData.getString("smsOptoutKeyword");} catch (Exception e){};
						try {smsOptoutFrequency=lvProfileData.getInt("smsOptoutFrequency");} catch (Exception e){};
    				} catch (Exception e) {
						log.exception(e, " EXCEPTION:");
					} 
    			
			}
    	}
		// One response object is built for the whole POST. Its status ends as RESULT_SUCCESS only
		// if creation, the email account save and the re-read all succeed.
		JSONResponse lvResponse=new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_PROFILES);
		// The copy holds the same value as enableEmail, which is still passed separately to the
		// email account record.
		int outEmail=enableEmail;
		// Creates the base profile row and returns its id, with -1 meaning creation failed. All
		// later saves depend on this id, so none of them run on failure.
		Long profileId=Profiles.createProfile(name, tenantId, period, mblastQuery, groupId, useEntities, forceRulesCriteriaId, useMblast, useDatasift, dataSiftQuery, datasiftLanguage, voxeoOrganizationId, voxeoProjectId, mediaTypes, listOfAttributesJSON, 
				groupName, username, apikeyname, apikey, siteurl, active, useBlog, useForum, useWiki, searchOnBlogs, searchOnBlogapps, searchOnComments, searchOnForums, searchOnForumapps,searchOnGroups, searchOnPages, searchOnWikis, searchOnWikiapps, externalId, avatarName, avatarUrl, fanPageICON, fanPageEnabled, fanPageUserId, fanPageStartDate, fanPageHandleName, fanPageSourceName, ASenable, ASbackToQueueTimeInMinutesForChat, ASbackToQueueTimeInMinutesForSocial, ASbackToQueueTimeInMinutesForEmail, AShistoricalAgeForAgentMatchInDays,facebookFanPageDirectMessages,facebookDirectMessages,enableRNChat,rn_chat_endpoint,rn_appId,rn_chat_username,rn_chat_password, outEmail,emailStarvation, chatStarvation, socialStarvation,profileConsolesBaseURL,chatAutoAccept,emailAutoAccept,socialAutoAccept,chatTimeToAccept,emailTimeToAccept,socialTimeToAccept,enableEW4Email,enableEW4Chat,enableEW4Case);
		if (profileId==-1)
		{
			// On failure no profile array is attached, and the chat, survey and email data parsed
			// above are discarded.
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_PROFILE);
		}
		else
		{
			//Update profile with the new chat stuff
			Profiles.saveProfileChat(profileId, tenantId, waitMessage, welcomeMessage, goodbyeMessage, transferMessage, dynamicWaitMessage, noServiceMessage, 
					enableProactiveChat, consecutivePagesOnly, chatOfferCondition, proactiveChatQuestion, proactiveChatTimeSpent, proactiveChatHoverDuration,
					proactiveChatNumberOfPages, proactiveChatOfferTimeout, proactiveChatNumberOfOffer, proactiveEstimatedWaitTime, enableChatRequeue, 
					chatRequeueIdleTime, sendChatToCustomer, enableCustomerRequestChatTranscript, sendChatEmailAddresses,
					enablePreviewChat, previewContactEditAllowed, previewAutoAccept, previewAutoEngage, autoEngageMessage,
					emailRequired,enableComfortMessage,comfortMessage,comfortMessageTimeOut,enableAutoClose,customerIdleTimeout,autoCloseWarnMessage,autoCloseMessage,enableChatBot,
					smsEnabled,smsOptoutInstruction,smsOptoutKeyword,smsOptoutFrequency
					);
			//Save initial survey on profile
			ProfileSurvey profileSurvey=new ProfileSurvey(tenantId, profileId, surveyTemplate, surveyQuestion, surveyThankYouMessage, enableSurvey);
			// Stores the survey settings, using defaults such as template -1 and "Thank you" when
			// the client sent none.
			Profiles.saveProfileSurvey(profileSurvey);
			
			//email acount
			ProfileEmailAccount emailAccount=new ProfileEmailAccount(UUID.randomUUID().toString(),profileId, tenantId, emailAccountType, inHost, inPort, emailUsername, emailPassword, smtpHost, smtpPort, smtpUsername, smtpPassword, emailAddress, enableEmail, enableSaveProcessedEmail, enableAutoPushback, autoPushback4LoggedinUsers, autoPushbackInterval, smtpOutbound, enableReplyToHeader, emailAddressOutbound);
			// This boolean decides between success and ERROR_CREATING_PROFILE at the end when the
			// profile re-read finds the profile.
			boolean lvEmailAccountSaved = ProfileEmailAccountManager.saveEmailAccount(emailAccount);
			
			// The profile is re-read by decoded tenant name and profile name, not by profileId. If
			// the route tenant and the JSON tenantId name different tenants, or the name does not
			// match, the lookup can return null even though creation succeeded.
			Profile lvProfile=Profiles.getProfile(lvTenantName, name);
			if (lvProfile!=null)
			{
				//save the list of user assists
				UserAssistanceManager.addUserAssists(lvProfile.getId(), lvListOfAssist);
				//update the return profile with the new updated list of user assists created
				lvProfile.setListOfProfiles(UserAssistanceManager.getUserAssists(lvProfile.getId()));
				//save the list of dispositions
				Profiles.addProfileDispositions(lvProfile.getId(), dispositions);
				//update the return profile with the new updated list of profile dispositions created
				lvProfile.setDispositions(Profiles.getProfileDispositions(lvProfile.getId()));
				JSONArray lvArrayOfProfiles=new JSONArray();
				// The reply always carries a one-element array with the profile's JSON, matching
				// the array shape GET returns.
				lvArrayOfProfiles.put(lvProfile.toJSON());
				lvResponse.setmJSArray(lvArrayOfProfiles);
				// When the email account save failed, the profile is still returned but marked
				// ERROR_CREATING_PROFILE, so a client should check the status before the array.
				lvResponse.setStatus(lvEmailAccountSaved ? JSONResponse.RESULT_SUCCESS : JSONResponse.ERROR_CREATING_PROFILE);
			}
			else
			{
				// Reached when the re-read finds no profile. The profile, chat, survey and email
				// rows written above remain in place.
				lvResponse.setStatus(JSONResponse.ERROR_CREATING_PROFILE);
			}
		}
		// As in GET, the HTTP status is 200 in every branch; only the JSON status shows whether
		// creation worked.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);			
		Representation rep=new JsonRepresentation(lvResponse.toJSON());		
		getResponse().setEntity(rep);
		// The same representation is both set on the response and returned, and Restlet sends it
		// as the POST reply.
		return rep;
	}
}
