/*
 * Handles POST requests that rename a conversation topic of a tenant. The tenant name from the URL
 * is resolved to an id through Tenants.getTenantId, and the posted id and name go to
 * ConversationTopicManager.updateConversationTopic. On success the topic is read back and returned
 * in a JSONResponse, and HTTP status 200 is set whether or not the update succeeds.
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
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class ConversationCloudResource extends ServerResource {

	
	/**
	 * update ConversationTopic
	 */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantName = null;
		String lvConversationTopicName = null;
		
		// UTF-8 is always supported by Java, so this catch does not fire in practice; if it did,
		// both names would stay null.
		try {
			lvTenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvConversationTopicName = URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}	
		
		log.debug("ConversationCloudResource:  HandlePOST tenant[%s] [%s]",lvTenantName,lvConversationTopicName);
		Form lvPostForm = new Form(entity);
		// Defaults stand when the form omits a field, giving id -1 and an empty name. A
		// non-numeric id makes Long.parseLong throw NumberFormatException out of the handler.
		Long id 	  	= (long) -1;
		String name = "";
		
		if (lvPostForm != null) {
			for (Parameter parameter : lvPostForm) {
				log.debug("Param Name: %s",parameter.getName());	
				
				if (parameter.getName().compareToIgnoreCase("id") == 0) {
					id = Long.parseLong(lvPostForm.getFirstValue("id", true));
				}	
				else if (parameter.getName().compareToIgnoreCase("name") == 0) {
					name = lvPostForm.getFirstValue("name", true);
				}
			}
		}
		
		
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_CONVERSATION_TOPIC);
		boolean lvResult = false;
		
		Long lvTenantId = Tenants.getTenantId(lvTenantName);
		// The topic name from the URL is only logged; the update is keyed by the tenant id and the
		// posted id.
		lvResult = ConversationTopicManager.updateConversationTopic(lvTenantId, id, name);
		
		if (!lvResult) {
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_CONVERSATION_TOPICS);	
		} else {
			// Get the topics to be certain that we have the latest info
			JSONArray  lvArrayConversationTopic = ConversationTopicManager.getConversationTopics(lvTenantId,id);
			lvResponse.setmJSArray(lvArrayConversationTopic); 
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		} 
		
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());	
		getResponse().setEntity(rep);	
		
		return rep;
	}


}
