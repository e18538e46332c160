/*
 * Serves the collection of Twitter accounts of the tenant named in the URL. GET lists every live
 * account through TwitterAccountManager.getAll, and POST creates a new account from form fields
 * and then rereads it with TwitterAccountManager.get so the reply carries the stored row. Results
 * are wrapped in a JSONResponse and always sent with HTTP 200 OK.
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

public class TwitterAccountsResource extends ServerResource {

	@Get
	public void handleGet() {
LoggerI	log =  Log5jImp.getInstance();
	
		// get access to the values passed on the URL
String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
String lvTenantName = null;
		try {
			// If decoding throws, the raw attribute is used instead, so the name is never left
			// null for that reason.
			lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}
		
		log.debug("TWITTERACCOUNTS:  HandleGet  [%s]",lvTenantName);
		
		// getAll returns an empty array rather than null, so a tenant with no accounts gets
		// RESULT_SUCCESS with an empty array.
		JSONArray lvArrayOfTenants = TwitterAccountManager.getAll(lvTenantName);
JSONResponse 	lvResponse = new JSONResponse();

		lvResponse.setMsgType(JSONResponse.MSG_GET_TWITTER_ACCOUNTS);
		if(lvArrayOfTenants == null) 
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		// Prepare the response
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}

	@Post
	public Representation accept(Representation entity) {
LoggerI	log =  Log5jImp.getInstance();

		// get access to the values passed on the URL
String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
String lvTenantName = null;
		try {
			lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}
		log.debug("TWITTERACCOUNTS:  HandlePOST [%s]",lvTenantName);
		// Convert the entity in form
		Form lvPostForm = new Form(entity);
String name = null;
// -1 stands for no tenantId given; create rejects that value.
long tenantId = -1;
String customerkey = null;
String customersecret = null;
String token = null;
String tokensecret = null;

		if(lvPostForm != null) {
			for (Parameter parameter : lvPostForm) {
				log.debug("Param Name: %s", parameter.getName());
				if ((parameter.getName().compareToIgnoreCase("name")) == 0) {
					name = lvPostForm.getFirstValue("name", true);
				} else if ((parameter.getName().compareToIgnoreCase("tenantId")) == 0) {
					// Long.parseLong throws NumberFormatException for a non-numeric tenantId, and
					// nothing here catches it, so it leaves accept.
					tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId", true));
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
		JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_CREATE_TWITTER_ACCOUNT);
			// Create the new twitter account
		boolean lvUserCreated = false;
		// The tenant of the new row comes from the tenantId form field, not from the tenant name
		// in the URL.
		lvUserCreated = TwitterAccountManager.create(name,tenantId,customerkey,customersecret,token,tokensecret);
		if(!lvUserCreated)
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_TWITTER_ACCOUNT);
		else
		{
			// The reread matches on the URL tenant name and the posted name, so it finds the new
			// row only when the posted tenantId belongs to that tenant.
			JSONArray lvArrayOfUsers = TwitterAccountManager.get(lvTenantName,name);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
	
	
}
