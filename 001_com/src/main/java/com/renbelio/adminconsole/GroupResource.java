/*
 * Serves one group, addressed by tenant name and group name from the request's route attributes,
 * for reading, updating and deleting. Each handler URL-decodes those attributes, calls a static
 * Groups method, and wraps the outcome in a JSONResponse that carries a message type and a status.
 * The reply always uses HTTP 200, so clients must read success or failure from the JSON status.
 * POST also parses a form body and, after a successful update, reads the group back to return it.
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

public class GroupResource extends ServerResource 
{
	
	@Get
    public void handleGet()
    {
		LoggerI log = Log5jImp.getInstance();
		
		String lvName = null;
		String lvGroupName = null;
	
		try 
		{
			// Route attributes arrive still percent-encoded. Decoding turns "Sales%20Team" into
			// "Sales Team", and URLDecoder also turns "+" into a space.
			lvName= URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvGroupName = URLDecoder.decode((String)getRequest().getAttributes().get("name"), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{ }
	
		log.debug("GROUP:  HandleGet get Group [%s] email [%s]", lvName , lvGroupName);	
	
		// The lookup takes both names. A null result is reported as RESULT_EMPTY rather than as an
		// error, and no array is attached.
		JSONArray lvArrayOfTenants = Groups.getGroup(lvName, lvGroupName);	
	
		JSONResponse lvResponse = new JSONResponse();
	
		lvResponse.setMsgType(JSONResponse.MSG_GET_GROUP);
	
		if(lvArrayOfTenants == null)
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
	         
		// HTTP 200 is set even for the empty case; the outcome lives only in the JSON status.
		getResponse().setStatus(Status.SUCCESS_OK);
	
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
	
    }
	
	@Post
    public Representation accept(Representation entity) 
    {
		LoggerI log = Log5jImp.getInstance();
		
		String lvName = null;
		String lvGroupName = null;
	
		try 
		{
			lvName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvGroupName = URLDecoder.decode((String)getRequest().getAttributes().get("name"), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{ }
	
		log.debug("GROUP:  HandlePOST update a group for tenant[%s] [%s]", lvName, lvGroupName);	
	
		Form lvPostForm = new Form(entity);
	
		String id = null;
		String name = null;
		String users = null;
		int useRenbeLioCallback = 0;
		String callbackNumber = null;
		String callbackURL = null;
	
		// The loop visits each form parameter and compares its name case-insensitively. It then
		// fetches the first value for that name, also ignoring case, so repeated names use only
		// the first. For "ID=7&id=9", both passes assign "7".
		if(lvPostForm != null){
			for (Parameter parameter : lvPostForm){

				log.debug("Param Name: %s",parameter.getName());
			
				if(parameter.getName().compareToIgnoreCase("id") == 0){
					id = lvPostForm.getFirstValue("id", true);
				}
				if(parameter.getName().compareToIgnoreCase("name") == 0){
					name = lvPostForm.getFirstValue("name", true);
				}
				if(parameter.getName().compareToIgnoreCase("users") == 0){
					users = lvPostForm.getFirstValue("users", true);
				}
			
				if(parameter.getName().compareToIgnoreCase("useRenbeLioCallback") == 0){
					// The callback flag must be an integer string such as "1". When the parameter
					// is absent it keeps its default of 0.
					useRenbeLioCallback = Integer.parseInt(lvPostForm.getFirstValue("useRenbeLioCallback", true));
				}else{
					if(parameter.getName().compareToIgnoreCase("phoneNumber") == 0){
						callbackNumber = lvPostForm.getFirstValue("phoneNumber", true);
					}else{
						if(parameter.getName().compareToIgnoreCase("url") == 0){
							callbackURL = lvPostForm.getFirstValue("url", true);
						}
					}
				}
		
			}
		}
	
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_GROUP);
	
		boolean lvGroupUpdated = false;
	
		// The group id from the form is used to look up a second group id before updating. Both
		// ids are then passed to updateGroup together with the other form fields.
		long five9groupid = Groups.getFive9GroupIdFromId(id);
		
		log.debug("FIVE9GROUPID %s", five9groupid);
		
		lvGroupUpdated = Groups.updateGroup(id, name, users, useRenbeLioCallback, callbackNumber, callbackURL,five9groupid);	
	
		if(!lvGroupUpdated)
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_GROUP);
		else
		{
			// The group is read back by the name sent in the form, not the name in the URL. After
			// a rename from "A" to "B", the response therefore holds group "B".
			JSONArray lvArrayOfUsers = Groups.getGroup(lvName, name);
		
			lvResponse.setmJSArray(lvArrayOfUsers);
		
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
		
		String lvName = null;
		String lvGroupName = null;
	
		try 
		{
			lvName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvGroupName = URLDecoder.decode((String)getRequest().getAttributes().get("name"), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{}
    
		log.debug("GROUP:  HandleDELETE tenant [%s] name[%s]", lvName, lvGroupName);
    
		boolean lvGroupDeleted = false;
		
		// Deletion goes by the decoded tenant and group names from the URL alone, and no body is
		// read. The group name is echoed in the response through setName.
		lvGroupDeleted = Groups.deleteGroup(lvName,lvGroupName);
	       
	    JSONResponse lvResponse = new JSONResponse();
	    
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_GROUP);
	    	
	    lvResponse.setName(lvGroupName);
	    
	    if(!lvGroupDeleted)
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_GROUP);
		else
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		
		getResponse().setStatus(Status.SUCCESS_OK);
		
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		
		getResponse().setEntity(rep);
			
    }

}
