/*
 * Lists the users of one group, named by tenant and group from the route attributes, on GET. The
 * names are URL-decoded, or used raw if decoding throws. They are passed to Groups.getGroupUsers,
 * and the returned array is wrapped in a JSONResponse sent with HTTP 200.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class GroupUsersResource extends ServerResource 
{
	@Get
    public void handleGet()
    {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantName = null;
		String lvGroupName = null;
	
		try 
		{
			lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvGroupName = URLDecoder.decode((String)getRequest().getAttributes().get("name"), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{ 
			// The fallback keeps the undecoded attribute strings, so a name such as "a%20b" is
			// looked up literally.
			lvTenantName = (String)getRequest().getAttributes().get("tenantName");
			lvGroupName = (String)getRequest().getAttributes().get("name");
		}
	
		log.debug("GROUPUSERS:  HandleGet  [%s] [%s]", 
				lvTenantName, lvGroupName);	
	
		JSONArray lvArrayOfTenants = Groups.getGroupUsers(lvTenantName, lvGroupName);	
	
		JSONResponse lvResponse = new JSONResponse();
	
		lvResponse.setMsgType(JSONResponse.MSG_GET_GROUP_USERS);
	
		// A null array becomes RESULT_EMPTY with no array attached; a non-null one, even if empty,
		// is RESULT_SUCCESS.
		if(lvArrayOfTenants == null)
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
	         
		getResponse().setStatus(Status.SUCCESS_OK);
	
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
	
    }
}
