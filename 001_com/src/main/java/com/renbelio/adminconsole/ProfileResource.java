/*
 * Serves REST requests for one profile, named by URL-decoded "tenantName" and "name" route
 * attributes. GET reads the profile through Profiles and returns it in a one-element JSON array
 * inside a JSONResponse. DELETE resolves the tenant id, then the profile id, then deletes. POST
 * builds every setting from a default, overwrites it from JSON carried in form parameter names,
 * and checks through isProfileOfTenant that the posted id belongs to the tenant. Only after the
 * core updateProfile call succeeds does it replace assists, dispositions, rules, chat, survey and
 * email settings and re-read the profile. Each handler that finishes answers HTTP 200 and reports
 * the outcome in the JSONResponse status.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.utils.LogUtils;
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
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

// handle requests for profiles
public class ProfileResource extends ServerResource
{
    /**
     * Returns the profile named in the route for the named tenant. A missing profile is reported
     * as RESULT_EMPTY inside a 200 response, not as an HTTP error status.
     */
    @Get
    public void handleGet()
    {
        LoggerI log = Log5jImp.getInstance();
        // get the name of the profile and tenant that came in the request

        String lvTenantName = null;
        String lvProfileName = null;
        try
        {
            // Route attributes arrive percent-encoded, so "Acme%20Corp" decodes to "Acme Corp"
            // before the lookup. UTF-8 is a charset every Java runtime must support, so the empty
            // catch below is not reached for this encoding.
            lvTenantName =  java.net.URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"),"UTF-8");
            lvProfileName = java.net.URLDecoder.decode((String)getRequest().getAttributes().get("name"),"UTF-8");
        }
        catch (UnsupportedEncodingException e) {}

        // Logs the decoded names, so the log shows the same strings that are passed to
        // Profiles.getProfile.
        log.debug("Profile:  HandleGet get profile tenant[%s] profile [%s]", lvTenantName, lvProfileName);

        // response to be sent back
        JSONResponse lvResponse = new JSONResponse();
        // The message type lets the client match this JSON reply to a get-profile request, because
        // every reply shares the JSONResponse shape.
        lvResponse.setMsgType(JSONResponse.MSG_GET_PROFILE);
        // query saved profile from the server
        Profile lvProfile = Profiles.getProfile(lvTenantName, lvProfileName);
        // A null result from Profiles.getProfile is taken to mean that the tenant has no profile
        // of that name.
        if ( lvProfile != null)
        {
            // Even a single profile goes into an array; the POST handler builds its success reply
            // the same way.
            JSONArray lvArrayOfProfiles = new JSONArray();
            lvArrayOfProfiles.put(lvProfile.toJSON());
            lvResponse.setmJSArray(lvArrayOfProfiles);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        }
        else
        {
            // No array is set here, so the client must check the status before reading profile
            // data.
            lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        }


        // HTTP 200 is set whether or not the profile was found; success or emptiness is carried
        // only in the JSON status.
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
    }


    // for handling profile updates
    @Post
    public Representation accept(Representation entity)
    {
        // Updates an existing profile from posted JSON, then rewrites its related records and
        // returns the profile as re-read after the update.
        LoggerI log = Log5jImp.getInstance();
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_UPDATE_PROFILE);
        // The outer try catches any failure in parsing or persistence, so the client still gets a
        // 200 with ERROR_UPDATING_PROFILE rather than a server error.
        try
        {

            // get the names of the tenant and profile that came in the request

            String lvTenantName = null;
            String lvProfileName = null;
            try
            {
                // The URL name is used only in the ownership check at 453 and in logging. The
                // stored profile is re-read by the posted name at 497.
                lvTenantName =  java.net.URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"),"UTF-8");
                lvProfileName = java.net.URLDecoder.decode((String)getRequest().getAttributes().get("name"),"UTF-8");
            }
            catch (UnsupportedEncodingException e) {}

            log.debug("");
            // got data should be in JSON inside the form
            log.debug(" PROFILES_RESOURCE:  HandlePOST update for Tenant [%s] Profile [%s]", lvTenantName, lvProfileName );
            log.debug("");

            Form lvPostForm = new Form(entity);



            // Every setting below starts at a default and keeps it when its key is missing or has
            // the wrong type. An omitted key therefore sends the default onward, not the currently
            // stored value. A profileId of -1 stays in place when no "id" key arrives.
            Long profileId = -1L;
            String name = "";
            int period =30;


            String mblastQuery = "";
            JSONArray lvListOfAssist = null;
            JSONArray dispositions = null;
            long groupId = -1;
            int useEntities = 0;
            String forceRulesCriteriaId = "";


            int useMblast = 0;
            int useDatasift = 0;
            String dataSiftQuery = "";
            String datasiftLanguage = "all";
            String voxeoOrganizationId = "";
            String voxeoProjectId = "";
            List<ProfileActiveMedia> mediaTypes = new LinkedList<ProfileActiveMedia>();
            JSONArray listOfAttributesJSON = null;
            JSONArray listOfRulesJSON = null;
            String groupname = "";
            String username = "";
            String apikeyname = "";
            String apikey = "";
            String siteurl = "";
            int active = 0;
            int useBlog = 0;
            int useForum = 0;
            int useWiki = 0;
            int searchOnBlogs = 0;
            int searchOnBlogapps = 0;
            int searchOnComments = 0;
            int searchOnForums = 0;
            int searchOnForumapps = 0;
            int searchOnGroups = 0;
            int searchOnPages = 0;
            int searchOnWikis = 0;
            int searchOnWikiapps = 0;
            String externalId = "";
            String avatarName = "";
            String avatarUrl = "";
            int emailStarvation = 0;
            int chatStarvation = 0;
            int socialStarvation = 0;
            int chatAutoAccept = 0;
            int emailAutoAccept = 0;
            int socialAutoAccept = 0;
            int chatTimeToAccept = 0;
            int emailTimeToAccept = 0;
            int socialTimeToAccept = 0;
            int enableEW4Email = 0;
            int enableEW4Chat = 0;
            int enableEW4Case = 0;
            int vccDispositionOnly = 0;
            String profileConsolesBaseURL = "";

            int fanPageEnabled = 0;
            String fanPageSourceName = "";
            String fanPageUserId = "";
            String fanPageICON = "";
            Long fanPageStartDate = 0L;
            String fanPageHandleName = "";
            // This flag defaults to 1, unlike the 0 used by most other flags, so a POST that omits
            // it passes "changed" to updateProfile.
            int dataSiftQueryChanged = 1;


            String welcomeMessage = "";
            // These message defaults reach updateProfileChat whenever the POST omits the matching
            // keys.
            String waitMessage = "Please hold while we locate an Agent";
            String goodbyeMessage = "Thank you and Goodbye";
            String transferMessage = "";
            String dynamicWaitMessage = "";
            String noServiceMessage = "";
            int enableSurvey = 0;
            String surveyQuestion = "";
            int surveyTemplate = -1;
            String surveyThankYouMessage = "Thank you";
            int enableEmail = 0;
            int enableSaveProcessedEmail = 0;
            int enableComfortMessage = 0;
            String comfortMessage = "I am still researching your question. Thank you for your patience.";
            int comfortMessageTimeOut = 120;
            int enableAutoPushback = 0;
            int autoPushback4LoggedinUsers = 0;
            int autoPushbackInterval = 30;
            String emailAddress = "";
            int emailAccountType = -1;
            int smtpOutbound = 0;
            int enableReplyToHeader = 0;
            String emailAddressOutbound = "";
            String emailUsername = "";
            String emailPassword = "";
            String smtpHost = "";
            int smtpPort = 25;
            String smtpUsername = "";
            String smtpPassword = "";
            String inHost = "";
            int inPort = 110;

            // Back-to-queue defaults are in minutes: 10080 minutes for social is 7 days, and 60
            // minutes for email is one hour.
            int ASenable = 0;
            int ASbackToQueueTimeInMinutesForChat = 1;
            int ASbackToQueueTimeInMinutesForSocial = 10080;
            int ASbackToQueueTimeInMinutesForEmail = 60;
            int AShistoricalAgeForAgentMatchInDays = 30;

            int enableProactiveChat = 0;
            int consecutivePagesOnly = 0;
            String chatOfferCondition = "Amount_of_time_spent";
            String proactiveChatQuestion = "";
            int proactiveChatTimeSpent = 10;
            int proactiveChatHoverDuration = 10;
            int proactiveChatNumberOfPages = 1;
            int proactiveChatOfferTimeout = 10;
            int proactiveChatNumberOfOffer = 1;
            int proactiveEstimatedWaitTime =1;

            int enablePreviewChat = 0;
            int previewContactEditAllowed = 0;
            int previewAutoAccept = 0;
            int previewAutoEngage = 0;
            String autoEngageMessage = "";

            int enableChatRequeue = 0;
            int chatRequeueIdleTime = 120;
            int sendChatToCustomer = 0;
            int enableCustomerRequestChatTranscript = 0;
            String sendChatEmailAddresses = "";
            int enableAutoClose = 0;
            int customerIdleTimeout = 180;
            String autoCloseWarnMessage = "I have not heard from you in a while, are you still there?";
            String autoCloseMessage = "Chat closed due to customer inactivity.";
            int enableChatBot = 0;
            int smsEnabled = 0;
            String smsOptoutInstruction = "Reply STOP to stop receiving messages";
            String smsOptoutKeyword = "STOP";
            int smsOptoutFrequency = 0;
            int facebookFanPageDirectMessages = 1;
            int facebookDirectMessages = 0;
            int enableRNChat = 0;

            String rn_chat_endpoint = "";
            String rn_appId = "";
            String rn_chat_username = "";
            String rn_chat_password = "";
            int emailRequired = 0;
            // Extract JSON from the POST'd Form
            if (lvPostForm != null) {
                // Locals persist across iterations, so if several parameters parse as JSON, a
                // later one overwrites earlier values key by key. mediaTypes is never cleared, so
                // it accumulates entries from all of them.
                for(org.restlet.data.Parameter parameter : lvPostForm) {

                    try {
                        JSONObject lvProfileData = new JSONObject(parameter.getName().toString());
                        // The payload is logged only after LogUtils.maskSensitiveParameters has
                        // processed it.
                        log.debug( "Input Data: %s" , LogUtils.maskSensitiveParameters(lvProfileData));

                        // Each key has its own try, so a missing or mistyped key affects only that
                        // one setting and never stops the keys after it.
                        try {facebookFanPageDirectMessages = lvProfileData.getInt("facebookFanPageDirectMessages");
                        }    catch (Exception ex){}

                        try {facebookDirectMessages = lvProfileData.getInt("facebookDirectMessages");
                        }    catch (Exception ex){}

                        try { profileId = lvProfileData.getLong("id");        }    catch (Exception ex) {}

                        try {name = lvProfileData.getString("name");}    catch (Exception ex) {}


                        // The period is clamped. For example, 45 becomes 30 and -5 becomes 1,
                        // while 0 through 30 pass through unchanged.
                        try {period = lvProfileData.getInt("period");
                            if(period > 30){
                                period = 30;
                            }
                            if(period < 0) {
                                period = 1;
                            }
                        }    catch (Exception ex) {}

                        try {mblastQuery = lvProfileData.getString("mblastQuery"); }    catch (Exception ex) {}

                        try {forceRulesCriteriaId = lvProfileData.getString("forceRulesCriteriaId"); }    catch (Exception ex) {}

                        try { groupId = lvProfileData.getLong("groupId");  }  catch (Exception ex) {}

                        try { useEntities = lvProfileData.getInt("useEntities");  }   catch (Exception ex) {}

                        try { lvListOfAssist = lvProfileData.getJSONArray("userassist"); }   catch (Exception ex) {}

                        try { dispositions = lvProfileData.getJSONArray("dispositions"); }   catch (Exception ex) {}

                        try { useMblast = lvProfileData.getInt("useMblast"); }   catch (Exception ex) {}

                        try { useDatasift = lvProfileData.getInt("useDataSift");  }   catch (Exception ex) {}
                        try { dataSiftQuery = lvProfileData.getString("dataSiftQuery"); }    catch (Exception ex) {}
                        try { datasiftLanguage = lvProfileData.getString("dataSiftLanguage"); }   catch (Exception ex) {}
                        try { voxeoOrganizationId = lvProfileData.getString("voxeoOrganizationId"); }  catch (Exception ex) {}
                        try { voxeoProjectId = lvProfileData.getString("voxeoProjectId"); }  catch (Exception ex) {}

                        // The attributes and rules arrays are passed straight into updateProfile.
                        // The rules array is also passed to addProfileRules after a successful
                        // update.
                        try{listOfAttributesJSON = lvProfileData.getJSONArray("attributes");}  catch (Exception ex) {}
                        try{listOfRulesJSON = lvProfileData.getJSONArray("userrules");}  catch (Exception ex) {}

                        // Each listener has an "id" and a "mediaTypes" array whose items hold "id"
                        // and "isActive". One ProfileActiveMedia is added per item, so 2 listeners
                        // with 3 media types each give 6 entries.
                        try { JSONArray lvListenersArray = lvProfileData.getJSONArray("listeners");
                            for (int i=0; i<lvListenersArray.length(); i++)
                            {
                                JSONObject lvListenerObject = lvListenersArray.getJSONObject(i);
                                JSONArray lvMediaTypesArray = lvListenerObject.getJSONArray("mediaTypes");

                                for (int j=0; j< lvMediaTypesArray.length(); j++)
                                {
                                    JSONObject lvMediaTypeObject = lvMediaTypesArray.getJSONObject(j);
                                    ProfileActiveMedia lvProfileMedia = new ProfileActiveMedia(profileId, lvListenerObject.getInt("id"), lvMediaTypeObject.getInt("id"), lvMediaTypeObject.getInt("isActive"));
                                    mediaTypes.add(lvProfileMedia);
                                }
                            }
                        } catch (Exception ex) {
                            // A failure partway through the listeners keeps the entries already
                            // added to mediaTypes. Only the remaining listeners are skipped.
                            log.debug("EXCEPTION: listeners not found");
                        }

                        try {
                            dataSiftQueryChanged = lvProfileData.getInt("dataSiftQueryChanged");
                        }  catch (Exception ex) {}

                        try {groupname = lvProfileData.getString("groupName");}  catch (Exception ex) {}
                        try {username = lvProfileData.getString("username");}  catch (Exception ex) {}
                        try {apikeyname = lvProfileData.getString("apiKeyName");}  catch (Exception ex) {}
                        try {apikey = lvProfileData.getString("apiKey");}  catch (Exception ex) {}
                        try {siteurl = lvProfileData.getString("siteURL");}  catch (Exception ex) {}
                        try {active = lvProfileData.getInt("active");}  catch (Exception ex) {}
                        try {useBlog = lvProfileData.getInt("useBlog");}  catch (Exception ex) {}
                        try {useForum = lvProfileData.getInt("useForum");}  catch (Exception ex) {}
                        try {useWiki = lvProfileData.getInt("useWiki");}  catch (Exception ex) {}
                        try {searchOnBlogs = lvProfileData.getInt("searchOnBlogs");}  catch (Exception ex) {}
                        try {searchOnBlogapps = lvProfileData.getInt("searchOnBlogsApps");}  catch (Exception ex) {}
                        try {searchOnComments = lvProfileData.getInt("searchOnComments");}  catch (Exception ex) {}
                        try {searchOnGroups = lvProfileData.getInt("searchOnGroups");}  catch (Exception ex) {}
                        try {searchOnForums = lvProfileData.getInt("searchOnForums");}  catch (Exception ex) {}
                        try {searchOnForumapps = lvProfileData.getInt("searchOnForumsApps");}  catch (Exception ex) {}
                        try {searchOnPages = lvProfileData.getInt("searchOnPages");}  catch (Exception ex) {}
                        try {searchOnWikis = lvProfileData.getInt("searchOnWikis");}  catch (Exception ex) {}
                        try {searchOnWikiapps = lvProfileData.getInt("searchOnWikisApps");}  catch (Exception ex) {}
                        try {externalId = lvProfileData.getString("externalId");}  catch (Exception ex) {}
                        try {avatarUrl = lvProfileData.getString("avatarURL");}  catch (Exception ex) {}
                        try {avatarName = lvProfileData.getString("avatarName");}  catch (Exception ex) {}
                        try {emailStarvation = lvProfileData.getInt("emailStarvation");}  catch (Exception ex) {}
                        try {chatStarvation = lvProfileData.getInt("chatStarvation");}  catch (Exception ex) {}
                        try {socialStarvation = lvProfileData.getInt("socialStarvation");}  catch (Exception ex) {}
                        try {chatAutoAccept = lvProfileData.getInt("chatAutoAccept");}  catch (Exception ex) {}
                        try {emailAutoAccept = lvProfileData.getInt("emailAutoAccept");}  catch (Exception ex) {}
                        try {socialAutoAccept = lvProfileData.getInt("socialAutoAccept");}  catch (Exception ex) {}
                        try {chatTimeToAccept = lvProfileData.getInt("chatTimeToAccept");}  catch (Exception ex) {}
                        try {emailTimeToAccept = lvProfileData.getInt("emailTimeToAccept");}  catch (Exception ex) {}
                        try {socialTimeToAccept = lvProfileData.getInt("socialTimeToAccept");}  catch (Exception ex) {}
                        try {profileConsolesBaseURL = lvProfileData.getString("profileConsolesBaseURL");}  catch (Exception ex) {}
                        try {enableEW4Email = lvProfileData.getInt("enableEW4Email");}  catch (Exception ex) {}
                        try {enableEW4Chat = lvProfileData.getInt("enableEW4Chat");}  catch (Exception ex) {}
                        try {enableEW4Case = lvProfileData.getInt("enableEW4Case");}  catch (Exception ex) {}
                        try {vccDispositionOnly = lvProfileData.getInt("vccDispositionOnly");}  catch (Exception ex) {}

                        try {fanPageEnabled = lvProfileData.getInt("fanPageEnabled");}  catch (Exception ex) {}
                        try {fanPageSourceName = lvProfileData.getString("fanPageSourceName");}  catch (Exception ex) {}
                        try {fanPageUserId = lvProfileData.getString("fanPageUserId");}  catch (Exception ex) {}
                        // The key is "fanPageIcon", but the local is fanPageICON.
                        try {fanPageICON = lvProfileData.getString("fanPageIcon");}  catch (Exception ex) {}
                        // fanPageStartDate is a boxed Long, but getLong yields a primitive, so
                        // this local never becomes null.
                        try {fanPageStartDate = lvProfileData.getLong("fanPageStartDate");}  catch (Exception ex) {}
                        try {fanPageHandleName = lvProfileData.getString("fanPageHandleName");}  catch (Exception ex) {}

                        try {welcomeMessage = lvProfileData.getString("welcomeMessage");}  catch (Exception ex) {}
                        try {waitMessage = lvProfileData.getString("waitMessage");}  catch (Exception ex) {}
                        try {goodbyeMessage = lvProfileData.getString("goodbyeMessage");}  catch (Exception ex) {}
                        try {transferMessage = lvProfileData.getString("transferMessage");}  catch (Exception ex) {}
                        try {dynamicWaitMessage = lvProfileData.getString("dynamicWaitMessage");}  catch (Exception ex) {}
                        try {noServiceMessage = lvProfileData.getString("noServiceMessage");}  catch (Exception ex) {}
                        try {enableSurvey = lvProfileData.getInt("enableSurvey");}  catch (Exception ex) {}
                        try {surveyQuestion = lvProfileData.getString("surveyQuestion");}  catch (Exception ex) {}
                        try {surveyTemplate = lvProfileData.getInt("surveyTemplate");}  catch (Exception ex) {}
                        try {surveyThankYouMessage = lvProfileData.getString("surveyThankYouMessage");}  catch (Exception ex) {}
                        try {enableEmail = lvProfileData.getInt("enableEmail");}  catch (Exception ex) {}
                        try {enableSaveProcessedEmail = lvProfileData.getInt("enableSaveProcessedEmail");}  catch (Exception ex) {}
                        try {enableComfortMessage = lvProfileData.getInt("enableComfortMessage");}  catch (Exception ex) {}
                        try {comfortMessage = lvProfileData.getString("comfortMessage");}  catch (Exception ex) {}
                        try {comfortMessageTimeOut = lvProfileData.getInt("comfortMessageTimeOut");}  catch (Exception ex) {}
                        try {enableAutoPushback = lvProfileData.getInt("enableAutoPushback");}  catch (Exception ex) {}
                        try {autoPushback4LoggedinUsers = lvProfileData.getInt("autoPushback4LoggedinUsers");}  catch (Exception ex) {}
                        try {autoPushbackInterval = lvProfileData.getInt("autoPushbackInterval");}  catch (Exception ex) {}
                        try {emailAddress = lvProfileData.getString("emailAddress");}  catch (Exception ex) {}
                        try {emailAccountType = lvProfileData.getInt("emailAccountType");}  catch (Exception ex) {}
                        try {smtpOutbound = lvProfileData.getInt("smtpOutbound");}  catch (Exception ex) {}
                        try {enableReplyToHeader = lvProfileData.getInt("enableReplyToHeader");}  catch (Exception ex) {}
                        try {emailAddressOutbound = lvProfileData.getString("emailAddressOutbound");}  catch (Exception ex) {}
                        // The email keys are named by direction. incoming* fill emailUsername,
                        // emailPassword, inHost and inPort, and outgoing* fill the smtp* locals.
                        try {emailUsername = lvProfileData.getString("incomingUsername");}  catch (Exception ex) {}
                        try {emailPassword = lvProfileData.getString("incomingPassword");}  catch (Exception ex) {}
                        try {smtpHost = lvProfileData.getString("outgoingHost");}  catch (Exception ex) {}
                        try {smtpPort = lvProfileData.getInt("outgoingPort");}  catch (Exception ex) {}
                        try {smtpUsername = lvProfileData.getString("outgoingUsername");}  catch (Exception ex) {}
                        try {smtpPassword = lvProfileData.getString("outgoingPassword");}  catch (Exception ex) {}
                        try { inPort = lvProfileData.getInt("incomingPort");}  catch (Exception ex) {}
                        try { inHost = lvProfileData.getString("incomingHost");}  catch (Exception ex) {}


                        // The AS* values reach updateProfile. Their keys match the local names
                        // exactly, including the capitalised prefix.
                        try {ASenable = lvProfileData.getInt("ASenable");}  catch (Exception ex) {}
                        try {ASbackToQueueTimeInMinutesForChat = lvProfileData.getInt("ASbackToQueueTimeInMinutesForChat");}  catch (Exception ex) {}
                        try {ASbackToQueueTimeInMinutesForEmail = lvProfileData.getInt("ASbackToQueueTimeInMinutesForEmail");}  catch (Exception ex) {}
                        try {ASbackToQueueTimeInMinutesForSocial = lvProfileData.getInt("ASbackToQueueTimeInMinutesForSocial");}  catch (Exception ex) {}
                        try {AShistoricalAgeForAgentMatchInDays = lvProfileData.getInt("AShistoricalAgeForAgentMatchInDays");}  catch (Exception ex) {}

                        // The rn_* values are passed to updateProfile together with enableRNChat.
                        try {enableRNChat = lvProfileData.getInt("enableRNChat");}  catch (Exception ex) {}
                        try { rn_chat_endpoint = lvProfileData.getString("rn_chat_endpoint");}  catch (Exception ex) {}
                        try { rn_appId = lvProfileData.getString("rn_appId");}  catch (Exception ex) {}
                        try { rn_chat_username = lvProfileData.getString("rn_chat_username");}  catch (Exception ex) {}
                        try { rn_chat_password = lvProfileData.getString("rn_chat_password");}  catch (Exception ex) {}

                        try {enableProactiveChat = lvProfileData.getInt("enableProactiveChat");}  catch (Exception ex) {}
                        try {enablePreviewChat = lvProfileData.getInt("enablePreviewChat");}  catch (Exception ex) {}
                        try {previewContactEditAllowed = lvProfileData.getInt("previewContactEditAllowed");}  catch (Exception ex) {}
                        try {previewAutoAccept = lvProfileData.getInt("previewAutoAccept");}  catch (Exception ex) {}
                        try {previewAutoEngage = lvProfileData.getInt("previewAutoEngage");}  catch (Exception ex) {}
                        try {autoEngageMessage = lvProfileData.getString("autoEngageMessage");}  catch (Exception ex) {}
                        try {consecutivePagesOnly = lvProfileData.getInt("consecutivePagesOnly");}  catch (Exception ex) {}
                        try {proactiveChatQuestion = lvProfileData.getString("proactiveChatQuestion");}  catch (Exception ex) {}
                        try {chatOfferCondition = lvProfileData.getString("chatOfferCondition");}  catch (Exception ex) {}
                        try {proactiveChatTimeSpent = lvProfileData.getInt("proactiveChatTimeSpent");}  catch (Exception ex) {}
                        try {proactiveChatHoverDuration = lvProfileData.getInt("proactiveChatHoverDuration");}  catch (Exception ex) {}
                        try {proactiveChatNumberOfPages = lvProfileData.getInt("proactiveChatNumberOfPages");}  catch (Exception ex) {}
                        try {proactiveChatOfferTimeout = lvProfileData.getInt("proactiveChatOfferTimeout");}  catch (Exception ex) {}
                        try {proactiveChatNumberOfOffer = lvProfileData.getInt("proactiveChatNumberOfOffer");}  catch (Exception ex) {}
                        try {proactiveEstimatedWaitTime = lvProfileData.getInt("proactiveEstimatedWaitTime");}  catch (Exception ex) {}

                        try {enableChatRequeue = lvProfileData.getInt("enableChatRequeue");}  catch (Exception ex) {}
                        try {chatRequeueIdleTime = lvProfileData.getInt("chatRequeueIdleTime");}  catch (Exception ex) {}
                        try {sendChatToCustomer = lvProfileData.getInt("sendChatToCustomer");}  catch (Exception ex) {}
                        try {enableCustomerRequestChatTranscript = lvProfileData.getInt("enableCustomerRequestChatTranscript");}  catch (Exception ex) {}
                        try {sendChatEmailAddresses = lvProfileData.getString("sendChatEmailAddresses");}  catch (Exception ex) {}

                        // emailRequired is sent with the chat settings, not with the email
                        // account.
                        try{emailRequired = lvProfileData.getInt("emailRequired");}  catch(Exception ex) {}

                        try {enableAutoClose = lvProfileData.getInt("enableAutoClose");}  catch (Exception ex) {}
                        try {customerIdleTimeout = lvProfileData.getInt("customerIdleTimeout");}  catch (Exception ex) {}
                        try {autoCloseWarnMessage = lvProfileData.getString("autoCloseWarnMessage");}  catch (Exception ex) {}
                        try {autoCloseMessage = lvProfileData.getString("autoCloseMessage");}  catch (Exception ex) {}
                        // The chat bot, auto-close and SMS opt-out values are the last arguments
                        // of updateProfileChat.
                        try{enableChatBot = lvProfileData.getInt("enableChatBot");} catch (Exception ex) {}
                        try {smsEnabled = lvProfileData.getInt("smsEnabled");}  catch (Exception ex) {}
                        try {smsOptoutInstruction = lvProfileData.getString("smsOptoutInstruction");}  catch (Exception ex) {}
                        try {smsOptoutKeyword = lvProfileData.getString("smsOptoutKeyword");}  catch (Exception ex) {}
                        try {smsOptoutFrequency = lvProfileData.getInt("smsOptoutFrequency");}  catch (Exception ex) {}

                    }  catch (Exception ex) {
                        log.exception(ex, "EXCEPTION:");
                    }

                }
            }

            // At this point every local holds either a parsed value or its default.
            log.debug( " Handle Profile GOT PARAMETERS " );


            // Stays false when the ownership check fails, and that produces ERROR_UPDATING_PROFILE
            // without any write.
            boolean lvProfileUpdated = false;
            int outEmail = enableEmail;
            long tenantId = Tenants.getTenantId(lvTenantName);

            // The update goes ahead if the posted id is the stored id of either the URL's profile
            // name or the posted name. For example, URL "Sales", body name "SalesEU" and id 7 pass
            // when "Sales" resolves to 7 in this tenant, which lets a rename through. An id that
            // belongs to another tenant fails both checks.
            if (isProfileOfTenant(profileId, tenantId, lvProfileName) || isProfileOfTenant(profileId, tenantId, name))
            {
            // The arguments are positional and must stay in the order of Profiles.updateProfile's
            // parameters. Many neighbours share the int type, so a swap would still compile.
            lvProfileUpdated = Profiles.updateProfile(lvTenantName, profileId, dataSiftQueryChanged,  name, period, mblastQuery, groupId, useEntities, forceRulesCriteriaId, useMblast, useDatasift, dataSiftQuery, datasiftLanguage,voxeoOrganizationId,voxeoProjectId, mediaTypes, listOfAttributesJSON,listOfRulesJSON,groupname,username,apikeyname,apikey,siteurl,active,useBlog,useForum,useWiki,searchOnBlogs,searchOnBlogapps,searchOnComments,searchOnForums,searchOnForumapps,searchOnGroups,searchOnPages,searchOnWikis,searchOnWikiapps,externalId,avatarName,avatarUrl,fanPageICON,fanPageEnabled,fanPageUserId,fanPageStartDate,fanPageHandleName,fanPageSourceName,null,null,null, ASenable, ASbackToQueueTimeInMinutesForChat,ASbackToQueueTimeInMinutesForSocial,ASbackToQueueTimeInMinutesForEmail,AShistoricalAgeForAgentMatchInDays,facebookFanPageDirectMessages,facebookDirectMessages,enableRNChat,rn_chat_endpoint,rn_appId,rn_chat_username,rn_chat_password,outEmail, emailStarvation, chatStarvation,socialStarvation,profileConsolesBaseURL,chatAutoAccept,emailAutoAccept,socialAutoAccept,chatTimeToAccept,emailTimeToAccept,socialTimeToAccept,enableEW4Email,enableEW4Chat,enableEW4Case,vccDispositionOnly);
            }
            // The related records are written only after the core update reports success, so a
            // rejected update changes nothing else.
            if ( !lvProfileUpdated )
            {
                lvResponse.setStatus(JSONResponse.ERROR_UPDATING_PROFILE);
            }
            else
            {
                log.debug( "CONTINUE");

                // delete user assistence and update
                UserAssistanceManager.deleteUserAssists(profileId);
                UserAssistanceManager.addUserAssists(profileId, lvListOfAssist);

                // delete disposition and update
                Profiles.deleteProfileDispositions(profileId);
                Profiles.addProfileDispositions(profileId, dispositions);

                // save rules
                Profiles.addProfileRules(tenantId,profileId,listOfRulesJSON);

                // The chat settings are written in a separate call keyed by profile and tenant.
                // Any key the POST omitted is written with its default from above.
                Profiles.updateProfileChat(profileId, tenantId,waitMessage,
                        welcomeMessage,goodbyeMessage, transferMessage,
                        dynamicWaitMessage, noServiceMessage, enableProactiveChat,consecutivePagesOnly,chatOfferCondition,proactiveChatQuestion,proactiveChatTimeSpent,proactiveChatHoverDuration,proactiveChatNumberOfPages,proactiveChatOfferTimeout,proactiveChatNumberOfOffer,proactiveEstimatedWaitTime,
                        enableChatRequeue, chatRequeueIdleTime, sendChatToCustomer,enableCustomerRequestChatTranscript,sendChatEmailAddresses,enablePreviewChat,
                        previewContactEditAllowed, previewAutoAccept, previewAutoEngage, autoEngageMessage, emailRequired, enableComfortMessage, comfortMessage, comfortMessageTimeOut,
                        enableAutoClose,customerIdleTimeout,autoCloseWarnMessage,autoCloseMessage, enableChatBot, smsEnabled, smsOptoutInstruction, smsOptoutKeyword, smsOptoutFrequency);

                // The survey is saved as one ProfileSurvey object built from the posted or default
                // survey fields.
                ProfileSurvey profileSurvey = new ProfileSurvey(tenantId, profileId, surveyTemplate, surveyQuestion, surveyThankYouMessage, enableSurvey);
                Profiles.updateProfileSurvey(profileSurvey);

                // A fresh random UUID is generated for the account object on every POST, and it
                // carries both the incoming and the outgoing mail settings.
                ProfileEmailAccount emailAccount = new ProfileEmailAccount(UUID.randomUUID().toString(), profileId, tenantId, emailAccountType, inHost, inPort, emailUsername, emailPassword, smtpHost, smtpPort, smtpUsername, smtpPassword, emailAddress, enableEmail, enableSaveProcessedEmail, enableAutoPushback, autoPushback4LoggedinUsers, autoPushbackInterval, smtpOutbound, enableReplyToHeader, emailAddressOutbound);
                boolean lvEmailAccountSaved = ProfileEmailAccountManager.saveEmailAccount(emailAccount);

                // generate fan page access token
                log.debug("");
                log.debug("Generate FanPageAccessToken");
                log.debug("");
                // The result of getFanPageAccessToken is not used. The call runs after the profile
                // and its related records have been written.
                Profiles.getFanPageAccessToken(profileId);



                // The profile is re-read by the posted name, not the URL name, so a renamed
                // profile is found under its new name.
                Profile lvProfile = Profiles.getProfile(lvTenantName,name);

                if ( lvProfile != null)
                {
                    JSONArray lvArrayOfProfiles = new JSONArray();
                    lvArrayOfProfiles.put(lvProfile.toJSON());
                    lvResponse.setmJSArray(lvArrayOfProfiles);
                    // Success needs both a profile found on re-read and a saved email account.
                    // Otherwise the updated profile is still returned, but with
                    // ERROR_UPDATING_PROFILE.
                    lvResponse.setStatus(lvEmailAccountSaved ? JSONResponse.RESULT_SUCCESS : JSONResponse.ERROR_UPDATING_PROFILE);
                }
                else
                {
                    lvResponse.setStatus(JSONResponse.ERROR_UPDATING_PROFILE);
                }
            }


            // As in GET, HTTP 200 is sent for both success and failure, and the status inside the
            // JSON tells them apart.
            getResponse().setStatus(Status.SUCCESS_OK);
            Representation rep = new JsonRepresentation(lvResponse.toJSON());
            getResponse().setEntity(rep);
            log.debug("");

            log.debug( "" );


            // Logs the URL name, which can differ from the posted name after a rename.
            log.debug("UPDATE PROFILE[%s] SUCCESS SENT",lvProfileName);

            log.debug("");
            return rep;
        }
        catch (Exception ex)
        {
            log.exception(ex, "EXCEPTION: UPDATE PROFILE");
            lvResponse.setStatus(JSONResponse.ERROR_UPDATING_PROFILE);
            getResponse().setStatus(Status.SUCCESS_OK);
            Representation rep = new JsonRepresentation(lvResponse.toJSON());
            getResponse().setEntity(rep);
            return rep;
        }

    }


    /**
     * Deletes the named profile of the named tenant and reports the result as
     * ERROR_DELETING_PROFILE or RESULT_SUCCESS inside a 200 response.
     */
    @Delete
    public void handleDelete()
    {
        LoggerI log = Log5jImp.getInstance();
        // Identify the request parameter
        String lvName = null;
        String lvProfileName = null;
        try
        {
            lvName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"),"UTF-8");
            lvProfileName = URLDecoder.decode((String)getRequest().getAttributes().get("name"),"UTF-8");
        }
        catch (UnsupportedEncodingException e) {}


        log.debug("");
        log.debug("PROFILE:  HandleDELETE tenant [%s] name[%s]",lvName,lvProfileName );
        log.debug("");


        boolean lvGroupDeleted = false;
        // The tenant id must be resolved first, because the profile name is looked up within that
        // tenant to get the id to delete.
        Long lvTenantId = Tenants.getTenantId(lvName);
        Long lvProfileId = Profiles.getProfileId(lvProfileName,lvTenantId);
        // The boolean from deleteProfile alone decides the reported status.
        lvGroupDeleted =  Profiles.deleteProfile(lvTenantId, lvProfileId);
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType( JSONResponse.MSG_DELETE_PROFILE); 
        // The deleted profile's name is echoed back so the client can tell which delete this reply
        // answers.
        lvResponse.setName(lvProfileName);
        
        if ( !lvGroupDeleted )
            lvResponse.setStatus( JSONResponse.ERROR_DELETING_PROFILE);
        else
            lvResponse.setStatus( JSONResponse.RESULT_SUCCESS);
        
        // The JSON status, not the HTTP code, tells the client whether the delete succeeded.
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());	
        getResponse().setEntity(rep);
    }

    // checks that the given profile id is the profile of that name within the tenant
    private static boolean isProfileOfTenant(Long profileId, long tenantId, String profileName)
    {
        // accept never passes a null id, because it starts at -1L and getLong yields a primitive.
        // The guard avoids calling equals on null.
        if (profileId == null || profileName == null)
            return false;
        Long lvStoredId = Profiles.getProfileId(profileName, tenantId);
        // Long.equals compares values and returns false for a null argument, so a name the lookup
        // cannot resolve to an id fails the check.
        return profileId.equals(lvStoredId);
    }


}
