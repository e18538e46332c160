/*
 * Serves a GET request that returns, as JSON, every chat profile of one tenant that has proactive
 * chat enabled. The tenant name is taken from the URL attribute and URL-decoded, then turned into
 * a tenant id through Tenants.getTenantId. One query joins profiles with chatprofiles, and each
 * row goes through Profiles.readProfileChat; the result is serialised and collected into a
 * JSONArray. The array is wrapped in a JSONResponse of type MSG_GET_PROFILES and sent with status
 * 200.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class ProactiveChat extends ServerResource{

	@Get
	public void handleGet() {
		LoggerI Log = Log5jImp.getInstance();
		
		try{
			String lvTenantName = null;
			try {
				// If the UTF-8 decode throws, the raw attribute value is used as it stands.
				lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"),"UTF-8");
			} catch (UnsupportedEncodingException ex) {
				lvTenantName = ((String)getRequest().getAttributes().get("tenantName"));
			}
			Long lvTenantId = Tenants.getTenantId(lvTenantName);
			Log.debug("ProactiveChat:  HandleGet Returning all offers for a tenant [%s:%d]", lvTenantName, lvTenantId);  	    	

			JSONArray lvArrayOfOffers = new JSONArray();

			ODBCAccess odbcAccess = new ODBCAccess();

			// When no connection is made, no query runs, and the reply is still a success carrying
			// an empty array.
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				try {
					// For each SMS opt-out column, COALESCE takes the profile's own row first.
					// Otherwise it takes the row with profile_id 0 and tenant_id 0, which does not
					// depend on the profile, so every profile shares the same default values.
					odbcAccess.CreatePrepareStatement("SELECT p.name, c.waitMessage,c.welcomeMessage,c.terminateMessage, c.transferMessage,c.dynamicWaitMessage,c.noServiceMessage, c.enableProactiveChat,c.consecutivePagesOnly,c.chatOfferCondition, c.proactiveChatQuestion,c.proactiveChatTimeSpent,c.proactiveChatHoverDuration, c.proactiveChatNumberOfPages,c.proactiveChatOfferTimeout,c.proactiveChatNumberOfOffer, c.proactiveEstimatedWaitTime,c.enableChatRequeue,c.chatRequeueIdleTime, c.sendChatToCustomer,c.enableCustomerRequestChatTranscript,c.sendChatEmailAddresses,  enablePreviewChat, previewContactEditAllowed, previewAutoAccept, previewAutoEngage, autoEngageMessage, emailRequired,  c.enableComfortMessage, c.comfortMessage, c.comfortMessageTimeOut,  c.enableAutoClose, c.customerIdleTimeout, c.autoCloseWarnMessage,  c.autoCloseMessage, c.enableChatBot,  c.enable_sms, COALESCE(sms.sms_optout_instruction, smsfallback.sms_optout_instruction ) as  sms_optout_instruction,  COALESCE(sms.sms_optout_keyword, smsfallback.sms_optout_keyword) as sms_optout_keyword,  COALESCE(sms.sms_optout_instruction_frequency, smsfallback.sms_optout_instruction_frequency) as sms_optout_instruction_frequency  FROM profiles p inner join chatprofiles c on p.id = c.id and c.tenantId = p.tenantId  LEFT JOIN chatsmsoptoutoptions sms on sms.profile_id = p.id and sms.tenant_id = p.tenantId  LEFT JOIN chatsmsoptoutoptions smsfallback on smsfallback.profile_id = 0 and smsfallback.tenant_id = 0  WHERE c.tenantId = ? AND c.enableProactiveChat = 1");
					odbcAccess.SetField(1, lvTenantId);
					ResultSet r = odbcAccess.Select();
					while (r.next()) {
						if (r != null) {
							Log.debug("ProactiveChat:  HandleGet Retrieve Offer for profilr [%s]", r.getString("name"));  	    	
							ProfileChat profileChat = Profiles.readProfileChat(r);
							
							if (profileChat != null) {
								// The name comes from p.name in the same row and is set before
								// serialising, so each offer in the array carries its profile
								// name.
								profileChat.setName(r.getString("name"));
								lvArrayOfOffers.put(profileChat.toJSON());
							}
						}
					}
				} catch (Exception exception) {
					// An exception while reading stops the loop, but the offers already collected
					// stay in the array and are still sent.
					Log.exception(exception, "ProactiveChat: reading chat profiles");
				} finally {
					// This runs in finally, so the connection is released whether the query
					// succeeds or fails.
					odbcAccess.Disconnect();
				}
			}
			JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_GET_PROFILES);
			if (lvArrayOfOffers == null){
				lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
			}else{
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				lvResponse.setmJSArray(lvArrayOfOffers);
			}
			getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);		
		}catch(Exception lvException){
			// A failure here, for example in the tenant lookup or in building the JSON, is only
			// logged, and no entity is set on the response by this method.
			Log.exception(lvException, "EXCEPTION handleGet ProactiveChat");  	    	
		}
	}
}
