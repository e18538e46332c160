/*
 * Serves one community of a tenant over REST: GET reads it, POST updates it and DELETE removes it,
 * each taking the tenant and community names from the URL-decoded route attributes "tenantName"
 * and "name". Every handler passes the data work to static Communities methods. It wraps the
 * outcome in a JSONResponse that carries a message type and a result code. Each handler sets HTTP
 * 200, so callers must read the result code in the JSON body to tell success from failure.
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

public class CommunityResource extends ServerResource{

	/**
	 * get community
	 */
	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvCommunityName = null;
		
		// UTF-8 is a charset every Java runtime must support, so this catch does not fire in
		// practice; if it did, both names would stay null.
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvCommunityName = URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	
		log.debug("COMMUNITY:  HandleGet get  for tenant [%s] name [%s]",lvName,lvCommunityName);
		JSONArray  lvArrayOfTenants = Communities.get(lvName,lvCommunityName);
		
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_COMMUNITY);
		
		// A null array from Communities.get is reported as RESULT_EMPTY rather than as an error,
		// and no array is attached.
		if (lvArrayOfTenants == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants); 	
		}

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());	
		getResponse().setEntity(rep);
	}	


	/**
	 * update community
	 */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		
		String lvName = null;
		String lvCommunityName = null;
		
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvCommunityName = URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}	
		
		log.debug("COMMUNITY:  HandlePOST update  for tenant[%s] [%s]",lvName,lvCommunityName);
		Form lvPostForm = new Form(entity);
		String id = null;
		String name = null;
		int thirdParty = -1;
		
		if (lvPostForm != null) {
			// Each matching parameter is read through getFirstValue with ignoreCase true, so "ID"
			// or "Name" are accepted and a repeated key yields its first value. A thirdParty value
			// that is not an integer makes Integer.parseInt throw NumberFormatException out of
			// this handler; when the key is absent it stays -1.
			for (Parameter parameter : lvPostForm) {
				log.debug("Param Name: %s",parameter.getName());	
				
				if (parameter.getName().compareToIgnoreCase("id") == 0) {
					id = lvPostForm.getFirstValue("id", true);
				}	
				if (parameter.getName().compareToIgnoreCase("name") == 0) {
					name = lvPostForm.getFirstValue("name", true);
				}
				if (parameter.getName().compareToIgnoreCase("thirdParty") == 0) {
					thirdParty = Integer.parseInt(lvPostForm.getFirstValue("thirdParty", true));
				}
			}
		}
		
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_COMMUNITY);
		boolean lvGroupUpdated = false;
		
		// The update is keyed by the posted id, not by the names in the URL; id and name are null
		// when the form omits them.
		lvGroupUpdated = Communities.update(id,name,thirdParty);
		
		if (!lvGroupUpdated) {
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_COMMUNITY);	
		} else {
			// The re-read uses the posted name, not the one from the URL, so after a rename from
			// "sales" to "support" the response holds the community as now stored under "support".
			JSONArray  lvArrayOfUsers = Communities.get(lvName,name);
			lvResponse.setmJSArray(lvArrayOfUsers); 
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		} 
		
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());	
		getResponse().setEntity(rep);	
		
		return rep;
	}
	
	
	/**
	 * delete community
	 */
	@Delete
	public void handleDelete() {
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvCommunityName = null;
		
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvCommunityName = URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}	
		
		log.debug("COMMUNITY:  HandleDELETE tenant [%s] name[%s]",lvName,lvCommunityName);
		boolean lvGroupDeleted = false;
		
		// Deletion is keyed only by tenant and community names; a false result becomes
		// ERROR_DELETING_COMMUNITY in the body while the HTTP status stays 200.
		lvGroupDeleted = Communities.delete(lvName, lvCommunityName);
		
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_COMMUNITY);
		
		if (!lvGroupDeleted) {
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_COMMUNITY);
		}else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		
		getResponse().setEntity(rep);
	}
	

}
