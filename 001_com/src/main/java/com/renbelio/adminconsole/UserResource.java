/*
 * Serves one tenant user addressed by tenant name and email in the request path: GET returns the
 * user's record, POST updates it from form fields, and DELETE removes it. Each method decodes both
 * path values as UTF-8, calls the static Users and Tenants helpers, and wraps the outcome in a
 * JSONResponse whose message type names the operation. The replies built here carry HTTP 200, with
 * success or failure given by the JSON status. POST sets a default for every field first, so a
 * form that omits a field still sends a value for it to Users.updateUser.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class UserResource extends ServerResource{
	@Get
	public void handleGet() {

		LoggerI log = Log5jImp.getInstance();

		String lvName = null;
		String lvEmail = null;
		// An UnsupportedEncodingException is swallowed and leaves the value null; a missing
		// attribute instead makes decode throw, and this catch does not cover that.
		try {
			lvName = URLDecoder.decode((String)this.getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvEmail = URLDecoder.decode((String)this.getRequest().getAttributes().get("email"),"UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}

		log.debug("User:  HandleGet get user tenant [%s] email [%s]",lvName,lvEmail);

		JSONArray lvArrayOfTenants = Users.getUser(lvName, lvEmail);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_USER);
		// A null array from Users.getUser means no matching user and maps to RESULT_EMPTY rather
		// than to an error code.
		if (lvArrayOfTenants==null)
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}


		// The method returns nothing, so the reply exists only as the entity set on the response.
		this.getResponse().setStatus(Status.SUCCESS_OK );
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		this.getResponse().setEntity(rep);
	}
	
	@Post
	public Representation accept(Representation entity){

		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvEmail = null;
		try {
			lvName = URLDecoder.decode((String)this.getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvEmail = URLDecoder.decode((String)this.getRequest().getAttributes().get("email"),"UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}

		log.debug("");
		log.debug("USER:  HandlePOST update a user for tenant [%s] [%s]",lvName,lvEmail);
		log.debug("");

		Form lvPostForm = new Form(entity);
		String id = null;
		String email = null;
		String fname = null;
		String lname = null;
		String chatName = null;
		// Values left at these defaults reach Users.updateUser as they are: role -1, callback flag
		// 0, a null callback number and URL, and empty strings for the text fields.
		int role = -1;
		int useRenbeLioCallback = 0;
		String callbackNumber = null;
		String callbackURL = null;

				
		String telligentUserName = "";
		String telligentUserApiName = "";
		String telligentUserApiKey = "";
		String externalid = "";
		// Each per-channel cap is 3 when its field is absent from the form.
		int maxSocial = 3;
		int maxEmail = 3;
		int maxChat = 3;
		int maxOnlineWorkitem = 3;
		int maxOfflineWorkitem = 3;
		int maxCase = 3;
		int maxSMS = 3;
		
		// The social, chat and email AID types default to ACD_CHERRY_PICKING; the online and
		// offline workitem, case and SMS types default to -2.
		int socialAIDType = UsersResource.ACD_CHERRY_PICKING;
		int chatAIDType = UsersResource.ACD_CHERRY_PICKING;
		int emailAIDType = UsersResource.ACD_CHERRY_PICKING;
		int onlineWorkitemAIDType = -2;
		int offlineWorkitemAIDType = -2;
		int caseAIDType = -2;
		int smsAIDType = -2;

		String chatWelcomeMessage = "";
		String chatTerminateMessage = "";
		String timezone = "";


		if (lvPostForm!=null)
		{
			// Field names are compared ignoring case, and getFirstValue(name, true) also ignores
			// case, so a field sent twice yields its first value both times it is visited.
			for (Parameter parameter: lvPostForm)
			{
				log.debug("Param Name: %s",parameter.getName());

				if (parameter.getName().compareToIgnoreCase("id")==0)
					id = lvPostForm.getFirstValue("id",true);


				if (parameter.getName().compareToIgnoreCase("time_zone")==0)
					timezone = lvPostForm.getFirstValue("time_zone",true);

				if (parameter.getName().compareToIgnoreCase("email")==0)
					email = lvPostForm.getFirstValue("email",true);
				if (parameter.getName().compareToIgnoreCase("fname")==0)
					fname = lvPostForm.getFirstValue("fname",true);
				if (parameter.getName().compareToIgnoreCase("lname")==0)
					lname = lvPostForm.getFirstValue("lname",true);                                         
				if (parameter.getName().compareToIgnoreCase("chatName")==0)
					chatName = lvPostForm.getFirstValue("chatName",true);   

				// Integer.parseInt throws NumberFormatException for a non-numeric or empty value.
				// For role and for the numeric fields further down, no handler in this method
				// catches it, so the exception leaves accept.
				if (parameter.getName().compareToIgnoreCase("role")==0)
					role = Integer.parseInt(lvPostForm.getFirstValue("role",true));

				if (parameter.getName().compareToIgnoreCase("externalid")==0)
					externalid = lvPostForm.getFirstValue("externalid",true);
				// This if-else splits the loop. A useRenbeLioCallback field is read here, and
				// every other name, including the ones already handled above, goes into the else
				// block, where at most one of the chained names matches.
				if (parameter.getName().compareToIgnoreCase("useRenbeLioCallback")==0)
					useRenbeLioCallback = Integer.parseInt(lvPostForm.getFirstValue("useRenbeLioCallback",true));
				else
				{
					// Only the three string reads sit inside this try, so a failure among them is
					// logged and the loop goes on to the next parameter.
					try
					{
						if (parameter.getName().compareToIgnoreCase("telligentUserApiName")==0)
							telligentUserApiName = lvPostForm.getFirstValue("telligentUserApiName",true);
						if (parameter.getName().compareToIgnoreCase("telligentUserApiKey")==0)
							telligentUserApiKey = lvPostForm.getFirstValue("telligentUserApiKey",true);
						if (parameter.getName().compareToIgnoreCase("telligentUserName")==0)
							telligentUserName = lvPostForm.getFirstValue("telligentUserName",true);
					
					}
					catch (Exception ex)
					{
						log.exception(ex,"Exception in Parameter ");
						
					}
					// The chained else-ifs stop at the first name that matches, and names not
					// listed here are ignored.
					if (parameter.getName().compareToIgnoreCase("phoneNumber")==0)
						callbackNumber = lvPostForm.getFirstValue("phoneNumber",true);
					else
					if (parameter.getName().compareToIgnoreCase("url")==0)
						callbackURL = lvPostForm.getFirstValue("url",true);
					else
					if (parameter.getName().compareToIgnoreCase("maxSocial")==0)
						maxSocial = Integer.parseInt(lvPostForm.getFirstValue("maxSocial",true));
					else
					if (parameter.getName().compareToIgnoreCase("maxEmail")==0)
						maxEmail = Integer.parseInt(lvPostForm.getFirstValue("maxEmail",true));
					else
					if (parameter.getName().compareToIgnoreCase("maxOnlineWorkitem")==0)
						maxOnlineWorkitem = Integer.parseInt(lvPostForm.getFirstValue("maxOnlineWorkitem",true));
					else
					if (parameter.getName().compareToIgnoreCase("maxOfflineWorkitem")==0)
						maxOfflineWorkitem = Integer.parseInt(lvPostForm.getFirstValue("maxOfflineWorkitem",true));
					else
					if (parameter.getName().compareToIgnoreCase("maxCase")==0)
						maxCase = Integer.parseInt(lvPostForm.getFirstValue("maxCase",true));
					else
					if (parameter.getName().compareToIgnoreCase("maxSMS")==0)
						maxSMS = Integer.parseInt(lvPostForm.getFirstValue("maxSMS",true));
					else
					if (parameter.getName().compareToIgnoreCase("maxChat")==0)
						maxChat = Integer.parseInt(lvPostForm.getFirstValue("maxChat",true));
					else

					// update the type of AID used
					if (parameter.getName().compareToIgnoreCase("socialAIDType")==0)
						socialAIDType = Integer.parseInt(lvPostForm.getFirstValue("socialAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("emailAIDType")==0)
						emailAIDType = Integer.parseInt(lvPostForm.getFirstValue("emailAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("onlineWorkitemAIDType")==0)
						onlineWorkitemAIDType = Integer.parseInt(lvPostForm.getFirstValue("onlineWorkitemAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("offlineWorkitemAIDType")==0)
						offlineWorkitemAIDType = Integer.parseInt(lvPostForm.getFirstValue("offlineWorkitemAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("caseAIDType")==0)
						caseAIDType = Integer.parseInt(lvPostForm.getFirstValue("caseAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("smsAIDType")==0)
						smsAIDType = Integer.parseInt(lvPostForm.getFirstValue("smsAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("chatAIDType")==0)
						chatAIDType = Integer.parseInt(lvPostForm.getFirstValue("chatAIDType",true));
					else
					if (parameter.getName().compareToIgnoreCase("welcomeMessage")==0)
						chatWelcomeMessage = lvPostForm.getFirstValue("welcomeMessage",true);
					else
					if (parameter.getName().compareToIgnoreCase("goodbyeMessage")==0)
						chatTerminateMessage = lvPostForm.getFirstValue("goodbyeMessage",true);

				}                  
			}
		}

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_USER);



		boolean lvUserCreated = false;
		log.debug("USER:  HandlePOST updating user with new data [%s] [%s]",lvName,lvEmail);

		// The tenant id is looked up from the path tenant name. The user is then identified by the
		// posted id within that tenant, not by the path email.
		long lvTenantId = Tenants.getTenantId(lvName);
		
		// Update
		String five9userid = Users.getFive9UseridFromId(lvTenantId, id);
		// The arguments are positional: the three -1 values and the empty string sit between
		// chatAIDType and the welcome message, and the caps and AID types for the workitem, case
		// and SMS channels come last.
		lvUserCreated = Users.updateUser(id, email, fname, lname, role, useRenbeLioCallback, callbackNumber, callbackURL, telligentUserName, telligentUserApiName, 
				telligentUserApiKey, externalid, five9userid, maxSocial, maxEmail, maxChat, socialAIDType, emailAIDType, chatAIDType, 
				-1, -1, -1, "", chatWelcomeMessage, chatTerminateMessage, lvTenantId, 
				timezone,chatName,onlineWorkitemAIDType,offlineWorkitemAIDType,caseAIDType,smsAIDType,
				maxOnlineWorkitem,maxOfflineWorkitem,maxCase,maxSMS);

		if(!lvUserCreated)
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_USER);
		else
		{			
			// The refreshed record is read with the posted email rather than the path email, so an
			// update that changes the address still finds the user.
			JSONArray lvArrayOfUsers = Users.getUser(lvName, email);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		} 

		this.getResponse().setStatus(Status.SUCCESS_OK );
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		this.getResponse().setEntity(rep);
		return rep;
	}
	@Delete
	public void handleDelete() {

		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvEmail = null;
		try {
			lvName = URLDecoder.decode((String)this.getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvEmail = URLDecoder.decode((String)this.getRequest().getAttributes().get("email"),"UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}

		log.debug("USER:  HandleDELETE tenant [%s] email[%s]",lvName,lvEmail);

		boolean lvUserDeleted = false;
		// Users.deleteUser takes the tenant name and email straight from the path, and its boolean
		// result alone picks the JSON status.
		lvUserDeleted = Users.deleteUser(lvName, lvEmail);

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_USER);
		lvResponse.setEmail(lvEmail);
		lvResponse.setName(lvEmail);

		if(!lvUserDeleted)
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_USER);
		else
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);


		this.getResponse().setStatus(Status.SUCCESS_OK );
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		this.getResponse().setEntity(rep);;
	}
}
