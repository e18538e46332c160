/*
 * Serves one Facebook account of a tenant over REST: GET returns it, POST updates it from form
 * fields, and DELETE removes it. Each handler reads the tenantName and name route attributes and
 * URL-decodes them as UTF-8. It then calls the matching static FacebookAccountManager method and
 * wraps the outcome in a JSONResponse whose message type and status tell the client what happened.
 * The HTTP status is 200 in every handler, so success or failure is carried only inside the
 * JSONResponse. Nothing is kept between requests.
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

public class FacebookAccountResource extends ServerResource 
{
	public FacebookAccountResource()
	{
	}
	
	/*
	 	Return the facebook account with the given name of one tenant
	 */
	@Get
	public void handleGet()
	{
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvGroupName = null;
		
		
		try {
			// Route attributes arrive percent-encoded, so "A%20B" becomes "A B"; if decoding
			// throws, the names stay null and are passed on as null.
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvGroupName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		log.debug("FACEBOOKACCOUNT:  HandleGet  [%s] [%s]",lvName,lvGroupName);
		
		JSONArray lvArrayOfTenants = FacebookAccountManager.get(lvName,lvGroupName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_FACEBOOK_ACCOUNT);
		// A null array from the manager is reported as RESULT_EMPTY rather than as an error, and
		// no array is attached.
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
		String lvName = null;
		String lvGroupName = null;
	
		
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvGroupName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		log.debug("FACEBOOKACCOUNT:  HandlePOST [%s] [%s]",lvName,lvGroupName);
		
		// Each recognised key is matched ignoring case, and getFirstValue(..., true) also ignores
		// case. If "Id" and "id" both appear, both iterations take the first of them. Keys absent
		// from the body leave their variable null, and update receives that null.
		Form lvPostForm = new Form(entity);
		String id  = null;
		String name = null;
		String appId = null;
		String secret = null;
		String userId = null;
		if( lvPostForm != null)
		{
			for(Parameter parameter: lvPostForm) {     //Loop through the parameters
				log.debug("Param Name: %s", parameter.getName());
				if( parameter.getName().compareToIgnoreCase("id") == 0 )
				{
					id = lvPostForm.getFirstValue("id", true);
					continue;
				}
				if( parameter.getName().compareToIgnoreCase("name") == 0 )
				{
					name = lvPostForm.getFirstValue("name", true);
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
					userId = lvPostForm.getFirstValue("userId", true);
					continue;
				}
			}
		}
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_FACEBOOK_ACCOUNT);
		boolean lvGroupUpdated = false;
		// The update is keyed only by the posted values; the route names are not passed to it.
		lvGroupUpdated = FacebookAccountManager.update(id,name,appId,secret,userId);
		if( ! lvGroupUpdated)
		{
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_FACEBOOK_ACCOUNT);
		}
		else
		{
			// The account is read back under the route tenant name and the posted name, so after a
			// rename the reply shows the new name; if no name was posted, null is used.
			JSONArray lvArrayOfUsers = FacebookAccountManager.get(lvName, name);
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
		
		
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvGroupName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		log.debug("FACEBOOKACCOUNT:  HandleDELETE  [%s] [%s]",lvName,lvGroupName);
		
		boolean lvGroupDeleted = false;
		// Deletion is keyed by the route tenant name and account name, unlike the update, which
		// uses posted fields.
		lvGroupDeleted = FacebookAccountManager.delete(lvName,lvGroupName);
		{
			JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_DELETE_FACEBOOK_ACCOUNT);
			if( ! lvGroupDeleted)
			{
				lvResponse.setStatus(JSONResponse.ERROR_DELETING_FACEBOOK_ACCOUNT);
			}
			else
			{
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			}
			getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);

		}
	}
}
