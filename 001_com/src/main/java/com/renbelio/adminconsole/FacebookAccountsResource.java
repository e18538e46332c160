/*
 * Lists and creates the Facebook accounts of one tenant. GET passes the URL-decoded tenantName
 * route attribute to FacebookAccountManager.getAll. POST reads the account fields from a form
 * body, creates the account with FacebookAccountManager.create, and then reads it back by route
 * tenant name and posted name for the reply. Both handlers answer HTTP 200 and report the outcome
 * in a JSONResponse.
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
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class FacebookAccountsResource extends ServerResource
{
	public FacebookAccountsResource()
	{
	}
	
	/*
	 	Return all of the facebook accounts of one tenant
	 */
	@Get
	public void handleGet()
	{
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
		String lvTenantName = null;
		
		// If UTF-8 decoding is refused, the raw, still-encoded attribute is used instead, so the
		// lookup still receives a value.
		try {
			lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}

		
		log.debug("FACEBOOKACCOUNTS:  HandleGet  [%s]",lvTenantName);
		
		JSONArray lvArrayOfTenants = FacebookAccountManager.getAll(lvTenantName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_FACEBOOK_ACCOUNTS);
		// A null result becomes RESULT_EMPTY with no array attached, not an error.
		if( lvArrayOfTenants == null)
		{
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}

	@Post
	public Representation accept(Representation entity)
	{
		LoggerI log = Log5jImp.getInstance();
		String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
		String lvTenantName = null;
		
		try {
			lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}

		log.debug("FACEBOOKACCOUNTS:  HandlePOST [%s]",lvTenantName);
		
		Form lvPostForm = new Form(entity);
		String name = null;
		// -1 is the tenant id handed to create when the body has no tenantId field.
		long tenantId = -1;
		String appId = null;
		String secret = null;
		String userId = null;
		if( lvPostForm != null)
		{
			for(Parameter parameter: lvPostForm) {     //Loop through the parameters
				log.debug("Param Name: %s", parameter.getName());
				if( parameter.getName().compareToIgnoreCase("name") == 0 )
				{
					name = lvPostForm.getFirstValue("name", true);
					continue;
				}
				if( parameter.getName().compareToIgnoreCase("tenantId") == 0 )
				{
					// A tenantId that is not a number makes Long.parseLong throw
					// NumberFormatException, and nothing in this method catches it.
					tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId",true));
					continue;
				}
				if( parameter.getName().compareToIgnoreCase("appId") == 0 )
				{
					appId = lvPostForm.getFirstValue("appId", true);
					continue;
				}
				if( parameter.getName().compareToIgnoreCase("secret") == 0 )
				{
					secret = lvPostForm.getFirstValue("secret", true); 
					continue;
				}
				if( parameter.getName().compareToIgnoreCase("userId") == 0 )
				{
					// This is the last test in the loop body, so it needs no continue.
					userId = lvPostForm.getFirstValue("userId", true); 
				}
			}
		}
		
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_FACEBOOK_ACCOUNT);
		boolean lvUserCreated = false;
		// create takes the tenant id from the body, while the read-back below uses the tenant name
		// from the route. Both must name the same tenant for the new account to appear in the
		// reply.
		lvUserCreated = FacebookAccountManager.create(name,tenantId,appId,secret,userId);
		if( ! lvUserCreated)
		{
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_FACEBOOK_ACCOUNT);
		}
		else
		{
			JSONArray lvArrayOfUsers = FacebookAccountManager.get(lvTenantName, name);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
}
