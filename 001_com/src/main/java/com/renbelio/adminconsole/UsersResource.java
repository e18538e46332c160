/*
 * Exposes a tenant's users over HTTP as a Restlet resource. GET lists the users of the tenant
 * named in the "tenantName" route attribute, and POST creates one user from form fields. Both
 * handlers URL-decode the tenant name, hand storage to the Users class, and wrap the result in a
 * JSONResponse whose message type and status describe the outcome. Each path sets HTTP 200, so
 * callers must read the JSON status to tell success from an empty result or a failed creation.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class UsersResource extends ServerResource{
    /**
     * Public static but not final. Their only use here is ACD_CHERRY_PICKING as the default for
     * each per-channel AID type that the POST form leaves out.
     */
    public static int ACD_CHERRY_PICKING = 1;
    public static int ACD_ACD_QUEUE = 2;
	@Get
	public void handleGet() {
        
		LoggerI log = Log5jImp.getInstance();
		
        // The tenant name arrives percent-encoded from the URL template. For example,
        // "Acme%20Corp" decodes to "Acme Corp", and URLDecoder also turns "+" into a space.
        String lvTenantNameTmp = (String)this.getRequest().getAttributes().get("tenantName");
        String lvTenantName = null;
        try {
        	lvTenantName = java.net.URLDecoder.decode(lvTenantNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String)this.getRequest().getAttributes().get("tenantName");
		}
        
        
        log.debug("USERS:  HandleGet Returning all users for a tenant [%s]", lvTenantName);        	
        JSONArray lvArrayOfTenants = null;
        // A null result is treated below as "no users" rather than as an error.
        lvArrayOfTenants = Users.getTenantsUsers(lvTenantName);
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_GET_USERS);
        // On the empty path no array is attached, so the JSON carries only the message type and
        // RESULT_EMPTY.
        if (lvArrayOfTenants == null) {
        	lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        }else{
        	lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        	lvResponse.setmJSArray(lvArrayOfTenants);
        }
		// Stays 200 whether or not users were found; the outcome is in the JSON status.
		getResponse().setStatus(Status.SUCCESS_OK);
        
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);

	}
        
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		
        String lvTenantNameTmp = (String)this.getRequest().getAttributes().get("tenantName");
        String lvTenantName = null;
        try {
        	lvTenantName = java.net.URLDecoder.decode(lvTenantNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.exception(e,"");
			lvTenantName = (String)this.getRequest().getAttributes().get("tenantName");
		}
		String email = null;
		String fname = null;
		String lname = null;
        String chatName = null;
        // A role of -1 and a tenantId of -1 are what createUser receives when the form omits those
        // fields.
        int    role = -1;
        long   tenantId = -1;
        
//STANDALONE        
        int useRenbeLioCallback = 0;
        String callbackNumber = null;
        String callbackURL = null;
        String telligentUserName = "";
        String telligentUserApiName = "";
        String telligentUserApiKey = "";
        String externalid = "";
        // Per-channel capacity limits default to 3, and each AID type defaults to 1
        // (ACD_CHERRY_PICKING). An empty form still creates a user with these values.
        int maxSocial = 3;
        int maxEmail= 3;
        int maxChat= 3;
        int maxOnlineWorkitem= 3;
        int maxOfflineWorkitem= 3;
        int maxCase= 3;
        int maxSMS = 3;
        int socialAIDType = ACD_CHERRY_PICKING;
        int chatAIDType = ACD_CHERRY_PICKING;
        int emailAIDType = ACD_CHERRY_PICKING;
        int onlineWorkitemAIDType = ACD_CHERRY_PICKING;
        int offlineWorkitemAIDType = ACD_CHERRY_PICKING;
        int caseAIDType = ACD_CHERRY_PICKING;
        int smsAIDType = ACD_CHERRY_PICKING;
		String chatWelcomeMessage = "";
		String chatTerminateMessage = "";
		String timezone = "";
		
		
        log.debug("USERS:  HandlePOST create a user STANDALONE for tenant[%s]", lvTenantName);
        Form lvPostForm = new Form(entity);
		if (lvPostForm != null) {
			// The loop visits each parameter, but values are fetched with getFirstValue(name,
			// true), which matches names ignoring case. If "role=2&role=5" is posted, both passes
			// read 2, so the first occurrence always wins.
			for (Parameter parameter : lvPostForm) {
                log.debug("Param Name: %s", parameter.getName());
                           				
				if (parameter.getName().compareToIgnoreCase("time_zone") == 0) {
					timezone = lvPostForm.getFirstValue("time_zone",true);
				}
				
				if (parameter.getName().compareToIgnoreCase("email") == 0) {
					email = lvPostForm.getFirstValue("email",true);
				}
				if (parameter.getName().compareToIgnoreCase("fname") == 0) {
					fname = lvPostForm.getFirstValue("fname",true);
				}
				if (parameter.getName().compareToIgnoreCase("lname") == 0) {
					lname = lvPostForm.getFirstValue("lname",true);
				}
				if (parameter.getName().compareToIgnoreCase("chatName") == 0) {
					chatName = lvPostForm.getFirstValue("chatName",true);
				}
				if (parameter.getName().compareToIgnoreCase("role") == 0) {
					// A non-numeric value makes parseInt or parseLong throw NumberFormatException.
					// Outside the telligent block nothing catches it, so the request fails before
					// createUser is called.
					role = Integer.parseInt(lvPostForm.getFirstValue("role",true));
				}
				if (parameter.getName().compareToIgnoreCase("tenantId") == 0) {
					tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId",true));
				}
				
				// Only these three string reads are guarded. An exception here is logged, and the
				// loop goes on with the remaining checks for the same parameter.
				try{
					if (parameter.getName().compareToIgnoreCase("telligentUserApiName") == 0) {
						telligentUserApiName = lvPostForm.getFirstValue("telligentUserApiName",true);
					}
					if (parameter.getName().compareToIgnoreCase("telligentUserApiKey") == 0) {
						telligentUserApiKey = lvPostForm.getFirstValue("telligentUserApiKey",true);
					}
					if (parameter.getName().compareToIgnoreCase("telligentUserName") == 0) {
						telligentUserName = lvPostForm.getFirstValue("telligentUserName",true);
					}
				}catch(Exception e){
					log.exception(e,"Exception in Parameter ");
				}
				if (parameter.getName().compareToIgnoreCase("externalid") == 0) {
					externalid = lvPostForm.getFirstValue("externalid",true);
				}
				
//STANDALONE
				if (parameter.getName().compareToIgnoreCase("useRenbeLioCallback") == 0) {
					useRenbeLioCallback = Integer.parseInt(lvPostForm.getFirstValue("useRenbeLioCallback",true));
				}else if (parameter.getName().compareToIgnoreCase("phoneNumber") == 0) {
					callbackNumber = lvPostForm.getFirstValue("phoneNumber",true);
				}else if (parameter.getName().compareToIgnoreCase("url") == 0) {
					callbackURL = lvPostForm.getFirstValue("url",true);
				}else if (parameter.getName().compareToIgnoreCase("maxSocial") == 0) {
					maxSocial = Integer.parseInt(lvPostForm.getFirstValue("maxSocial",true));
				}else if (parameter.getName().compareToIgnoreCase("maxEmail") == 0) {
					maxEmail = Integer.parseInt(lvPostForm.getFirstValue("maxEmail",true));
				}else if (parameter.getName().compareToIgnoreCase("maxOnlineWorkitem") == 0) {
					maxOnlineWorkitem = Integer.parseInt(lvPostForm.getFirstValue("maxOnlineWorkitem",true));
				}else if (parameter.getName().compareToIgnoreCase("maxOfflineWorkitem") == 0) {
					maxOfflineWorkitem = Integer.parseInt(lvPostForm.getFirstValue("maxOfflineWorkitem",true));
				}else if (parameter.getName().compareToIgnoreCase("maxCase") == 0) {
					maxCase = Integer.parseInt(lvPostForm.getFirstValue("maxCase",true));
				}else if (parameter.getName().compareToIgnoreCase("maxSMS") == 0) {
					maxSMS = Integer.parseInt(lvPostForm.getFirstValue("maxSMS",true));
				}else if (parameter.getName().compareToIgnoreCase("maxChat") == 0) {
					maxChat = Integer.parseInt(lvPostForm.getFirstValue("maxChat",true));
				}else if (parameter.getName().compareToIgnoreCase("socialAIDType") == 0) {
					socialAIDType = Integer.parseInt(lvPostForm.getFirstValue("socialAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("emailAIDType") == 0) {
					emailAIDType = Integer.parseInt(lvPostForm.getFirstValue("emailAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("onlineWorkitemAIDType") == 0) {
					onlineWorkitemAIDType = Integer.parseInt(lvPostForm.getFirstValue("onlineWorkitemAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("offlineWorkitemAIDType") == 0) {
					offlineWorkitemAIDType = Integer.parseInt(lvPostForm.getFirstValue("offlineWorkitemAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("caseAIDType") == 0) {
					caseAIDType = Integer.parseInt(lvPostForm.getFirstValue("caseAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("smsAIDType") == 0) {
					smsAIDType = Integer.parseInt(lvPostForm.getFirstValue("smsAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("chatAIDType") == 0) {
					chatAIDType = Integer.parseInt(lvPostForm.getFirstValue("chatAIDType",true));
				}else if (parameter.getName().compareToIgnoreCase("welcomeMessage") == 0) {
					chatWelcomeMessage = lvPostForm.getFirstValue("welcomeMessage", true);
				}else if (parameter.getName().compareToIgnoreCase("goodbyeMessage") == 0) {
					chatTerminateMessage = lvPostForm.getFirstValue("goodbyeMessage", true);
				}
			}
		}
		            
        // Create the user
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_CREATE_USER);
        
        // createUser receives the collected values by position. The literal "-1", the three -1
        // values and "" are fixed arguments that the form cannot change.
        boolean lvUserCreated = false;
                
//STANDALONE				
		lvUserCreated = Users.createUser(email,fname,lname,
				role,tenantId,
				useRenbeLioCallback, callbackNumber, callbackURL,
				telligentUserName, telligentUserApiName, telligentUserApiKey,
				externalid,"-1",
				maxSocial,maxEmail,maxChat,
				socialAIDType,emailAIDType,chatAIDType, -1,-1,-1,"",chatWelcomeMessage,chatTerminateMessage,
				timezone,
				chatName,
				onlineWorkitemAIDType,
				offlineWorkitemAIDType,
				caseAIDType,
				smsAIDType,
				maxOnlineWorkitem,
				maxOfflineWorkitem,
				maxCase,
				maxSMS);

		// On failure the response has no user array, only ERROR_CREATING_USER.
		if (lvUserCreated == false) {
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_USER);
		}else {
			JSONArray lvArrayOfUsers = null;
	        // The created user is read back by tenant name and email to fill the reply. It
	        // therefore depends on the decoded lvTenantName and on the posted email matching what
	        // createUser stored.
	        lvArrayOfUsers = Users.getUser(lvTenantName, email);
	        lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		
		// HTTP 200 is sent even when creation fails; clients must check the JSON status.
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
}
