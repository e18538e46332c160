/*
 * Serves one Twitter account addressed by the URL attributes tenantName and name. GET returns it,
 * POST updates it from form fields, and DELETE soft-deletes it, each by calling
 * TwitterAccountManager and wrapping the outcome in a JSONResponse with a message type and status.
 * The HTTP status is always 200 OK, so clients must read the status inside the JSON body to tell
 * success from failure.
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

public class TwitterAccountResource extends ServerResource {

	@Get
	public void handleGet() {
LoggerI	log =  Log5jImp.getInstance();
	
		// get access to the values passed on the URL
		String lvName = null;
		String lvGroupName = null;
		try {
			// Both path segments are URL-decoded as UTF-8; every Java platform supports that
			// charset, so the empty catch is not expected to run and the values would then stay
			// null.
			lvName = URLDecoder.decode( (String) getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvGroupName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		log.debug("TWITTERACCOUNT:  HandleGet  [%s] [%s]",lvName,  lvGroupName);
		
		// A null result, which get returns when no live account matches, is reported as
		// RESULT_EMPTY instead of as an error.
		JSONArray lvArrayOfTenants = TwitterAccountManager.get(lvName,lvGroupName);
	JSONResponse 	lvResponse = new JSONResponse();

		lvResponse.setMsgType(JSONResponse.MSG_GET_TWITTER_ACCOUNT);
		if(lvArrayOfTenants == null) 
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		// Prepare the response
		getResponse().setStatus(Status.SUCCESS_OK);
		// The whole JSONResponse, message type and status included, becomes the body of the reply.
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}

	@Post
	public Representation accept(Representation entity) {
LoggerI	log =  Log5jImp.getInstance();

		// get access to the values passed on the URL
	String lvName = null;
	String lvGroupName = null;
	try {
		// Same decoding as in handleGet; the tenant name is needed later to reread the account
		// after the update.
		lvName = URLDecoder.decode( (String) getRequest().getAttributes().get("tenantName"),"UTF-8");
		lvGroupName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),"UTF-8");
	} catch (UnsupportedEncodingException e1) {
	}
		log.debug("TWITTERACCOUNT:  HandlePOST [%s] [%s]",lvName,lvGroupName);
		// Convert the entity in form
		Form lvPostForm = new Form(entity);
String id = null;
String name = null;
String customerkey = null;
String customersecret = null;
String token = null;
String tokensecret = null;

		if(lvPostForm != null) {
			for (Parameter parameter : lvPostForm) {
				log.debug("Param Name: %s", parameter.getName());
				// Parameter names are compared ignoring case, and getFirstValue with true also
				// ignores case, so a repeated parameter always yields its first value.
				if ((parameter.getName().compareToIgnoreCase("id")) == 0) {
					id = lvPostForm.getFirstValue("id", true);
				} else if ((parameter.getName().compareToIgnoreCase("name")) == 0) {
					name = lvPostForm.getFirstValue("name", true);
				} else if ((parameter.getName().compareToIgnoreCase("customerkey")) == 0) {
					customerkey = lvPostForm.getFirstValue("customerkey", true);
				} else if ((parameter.getName().compareToIgnoreCase("customersecret")) == 0) {
					customersecret = lvPostForm.getFirstValue("customersecret", true);
				} else if ((parameter.getName().compareToIgnoreCase("token")) == 0) {
					token = lvPostForm.getFirstValue("token", true);
				} else if ((parameter.getName().compareToIgnoreCase("tokensecret")) == 0) {
					tokensecret = lvPostForm.getFirstValue("tokensecret", true);
				}
			}
		}
		// Update the existing twitter account
		JSONResponse lvResponse = new JSONResponse();

			lvResponse.setMsgType(JSONResponse.MSG_UPDATE_TWITTER_ACCOUNT);
		
		boolean lvGroupUpdated = false;
		// The row to change is chosen by the id from the form body; the name segment of the URL
		// plays no part in the update.
		lvGroupUpdated = TwitterAccountManager.update(id,name,customerkey,customersecret,token,tokensecret);
		if(!lvGroupUpdated)
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_TWITTER_ACCOUNT);
		else
		{
			// The reread uses the tenant from the URL and the name from the body, so an account
			// renamed by this request is found under its new name.
			JSONArray lvArrayOfUsers = TwitterAccountManager.get(lvName,name);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
	
	@Delete
	public void handleDelete() {
LoggerI	log =  Log5jImp.getInstance();
	
		// get access to the values passed on the URL
		String lvName = null;
		String lvGroupName = null;
		try {
			lvName = URLDecoder.decode( (String) getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvGroupName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		log.debug("TWITTERACCOUNT:  HandleDELETE  [%s] [%s]",lvName,  lvGroupName);
		
		boolean lvGroupDeleted = false;
		// Uses the tenant and account name from the URL; a false result covers both no such live
		// account and a failed connection.
		lvGroupDeleted = TwitterAccountManager.delete(lvName,lvGroupName);
JSONResponse 	lvResponse = new JSONResponse();

		lvResponse.setMsgType(JSONResponse.MSG_DELETE_TWITTER_ACCOUNT);
		if(!lvGroupDeleted) 
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_TWITTER_ACCOUNT);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		// Prepare the response
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}
	
}
