/*
 * Adds a user to a group on POST and removes one on DELETE. The tenant name, group name and user
 * id come only from the route attributes. Each handler decodes them, falling back to the raw
 * attribute values if decoding throws, and calls Groups.addGroupUser or Groups.deleteGroupUser.
 * The boolean result becomes a JSONResponse status, sent with HTTP 200 in every case.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class GroupUserResource extends ServerResource 
{
	@Post
    public Representation accept(Representation entity) 
    {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantName = null;
		String lvGroupName = null;
		String lvUserId = null;
		
		try 
		{
			// Each attribute is percent-decoded, so "42" stays "42" and "a%20b" becomes "a b".
			lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvGroupName = URLDecoder.decode((String)getRequest().getAttributes().get("name"), "UTF-8");
			lvUserId = URLDecoder.decode((String)getRequest().getAttributes().get("userId"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If decoding throws, all three values are reset to their raw, undecoded attribute
			// strings so the request still proceeds.
			lvTenantName = (String)getRequest().getAttributes().get("tenantName");
			lvGroupName  = (String)getRequest().getAttributes().get("name");
			lvUserId     = (String)getRequest().getAttributes().get("userId");	
		}
		
		log.debug("GroupUserResource:  HandlePOST [%s] [%s] [%s]", 
				lvTenantName, lvGroupName, lvUserId);
	
		JSONResponse lvResponse = new JSONResponse();
		
		lvResponse.setMsgType(JSONResponse.MSG_ADD_GROUP_USER);
		
		boolean lvUserCreated = false;
		// The entity body is not read; which user joins which group is decided solely by the three
		// path values.
		lvUserCreated = Groups.addGroupUser(lvTenantName, lvGroupName, lvUserId);
	
		if(!lvUserCreated)
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_GROUP_USER);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
						
		getResponse().setStatus(Status.SUCCESS_OK);
		
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);		
		return rep;
    }
	
	@Delete
    public void handleDelete()
    {
		LoggerI log = Log5jImp.getInstance();

		String lvTenantName = null;
		String lvGroupName = null;
		String lvUserId = null;
	
		try 
		{
			// Decoding and its raw-value fallback work exactly as in POST.
			lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvGroupName = URLDecoder.decode((String)getRequest().getAttributes().get("name"), "UTF-8");
			lvUserId = URLDecoder.decode((String)getRequest().getAttributes().get("userId"), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			lvTenantName = (String)getRequest().getAttributes().get("tenantName");
			lvGroupName  = (String)getRequest().getAttributes().get("name");
			lvUserId     = (String)getRequest().getAttributes().get("userId");	
		}
		
		log.debug("GroupUserResource:  HandleDELETE [%s] [%s] [%s]", 
				lvTenantName, lvGroupName, lvUserId);
	
		JSONResponse lvResponse = new JSONResponse();
		
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_GROUP_USER);
		
		boolean lvUserCreated = false;
		// Here lvUserCreated holds the outcome of the deletion, and false maps to
		// ERROR_DELETING_GROUP_USER.
		lvUserCreated = Groups.deleteGroupUser(lvTenantName, lvGroupName, lvUserId);
	
		if(!lvUserCreated)
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_GROUP_USER);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
						
		getResponse().setStatus(Status.SUCCESS_OK);
		
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);		
    }
	
	
}
