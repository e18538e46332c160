/*
 * Restlet resource that lists and creates user-assistance entries for a tenant named in the
 * request path. GET URL-decodes that name, fetches all entries from UserAssistanceManager and
 * wraps them in a JSONResponse. POST reads name, response text, rich-text flag and tenant id from
 * a JSON object body or a form body, creates the entry, then returns the entry looked up by path
 * tenant name and entry name. Both handlers set HTTP 200 and report the outcome through the
 * JSONResponse status.
 */
package com.renbelio.adminconsole;

import com.syratec.adminconsole.email.JSONUtil;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class UserAssistsResource extends ServerResource {
 
	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();

		String lvTenantNameTmp = (String) getRequest().getAttributes()
				.get("tenantName");

		String lvTenantName = null;

		try {
			
			
			// Path attributes may arrive percent-encoded; if UTF-8 were unsupported, the raw
			// attribute is used instead.
			lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String) getRequest().getAttributes()
					.get("tenantName");
		}

		log.debug("USERASSISTS:  HandleGet  [%s]", lvTenantName);

		JSONArray lvArrayOfTenants = UserAssistanceManager.getAll(lvTenantName);

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_USER_ASSISTS);

		// Only a null result counts as empty; a non-null array, even with no elements, is reported
		// as success.
		if (lvArrayOfTenants == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);

	}

	// CREATE POST
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantNameTmp = (String) getRequest().getAttributes()
				.get("tenantName");

		String lvTenantName = null;
		
		try {
			lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			lvTenantName = (String) getRequest().getAttributes()
					.get("tenantName");
		}
		
		String jsonRequest = null;
		
		try{
			
			// The body is read once into text; if reading fails, jsonRequest stays null and the
			// form branch below parses the entity itself.
			jsonRequest = entity.getText();
			
			log.debug("USERASSIST:  HandlePOST [%s] jsonRequest[%s]", lvTenantName, jsonRequest);	
		    
		}catch(Exception e)
		{
			log.debug("USERASSIST:  HandlePOST [%s] jsonRequest Exception [%s]", lvTenantName, e.getMessage());	
		}

		log.debug("USERASSISTS:  HandlePOST [%s]", lvTenantName);
		
		String response = null, name = null;
		int isRichText = 0;
		long tenantId=-1;
		
		// A trimmed body starting with "{" is treated as JSON, anything else as form-encoded text
		// such as "name=a&tenantId=3".
		if(jsonRequest != null && jsonRequest.trim().startsWith("{")){
			try {
				JSONObject json = new JSONObject(
						jsonRequest);
				name = JSONUtil.getString(json, "name");
				String encodedResponse = JSONUtil.getString(json, "response");
				isRichText = JSONUtil.getInt(json, "isRichText");
				// In JSON mode the response field is itself URL-encoded. Fields are read in order,
				// so a failure here leaves tenantId at -1 and response null while name and
				// isRichText keep their parsed values.
				response = java.net.URLDecoder.decode(encodedResponse, "UTF-8");
				tenantId = JSONUtil.getLong(json, "tenantId");
				
			}catch(Exception e)
			{
				log.debug("USERASSIST:  HandlePOST [%s] [%s] parse jsonRequest Exception [%s]", lvTenantName, name, e.getMessage());
			}
			
		}else{		
			Form lvPostForm = jsonRequest != null ? new Form(jsonRequest) : new Form(entity);
	
			if (lvPostForm != null) {
				for (Parameter parameter : lvPostForm) {
					log.debug("Param Name: %s", parameter.getName());
					// Parameter names match case-insensitively, and getFirstValue ignores case
					// too, so with duplicate names the first value wins.
					if (parameter.getName().compareToIgnoreCase("name") == 0) {
						name = lvPostForm.getFirstValue("name", true);
					}
					
					if (parameter.getName().compareToIgnoreCase("response") == 0) {
						response = lvPostForm.getFirstValue("response", true);
					}
					
					if (parameter.getName().compareToIgnoreCase("isRichText") == 0) {
						isRichText = Integer.parseInt(lvPostForm.getFirstValue("isRichText", true));
					}
					
					if (parameter.getName().compareToIgnoreCase("tenantId") == 0) {
						tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId", true));
					}
					
				}
	
			}
		}

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_USER_ASSIST);

		boolean lvUserCreated = false;
		// Creation runs even when parsing failed, passing whatever defaults remain.
		lvUserCreated = UserAssistanceManager.create(tenantId, name, response, isRichText);

		if (!lvUserCreated) {
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_USER_ASSIST);
		} else {

			// The lookup uses the tenant name from the path, not the tenantId from the body.
			JSONArray lvArrayOfUsers = UserAssistanceManager.get(lvTenantName, name);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);

		// The same representation is set on the response and returned.
		return rep;

	}

}
