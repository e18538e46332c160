/*
 * Serves a user assist entry addressed by the tenantName and id path attributes. POST accepts
 * either a JSON object or a form-encoded body, extracts name, response and isRichText, and passes
 * them to UserAssistanceManager.update. DELETE passes the same two attributes to
 * UserAssistanceManager.delete. Both handlers answer HTTP 200 with a JSONResponse, so success or
 * failure is carried only in its status field.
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
import org.restlet.resource.Delete;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * Updates (POST) and deletes (DELETE) a user assist entry of a tenant.
 *  
 */
public class UserAssistResource extends ServerResource {


	/**
	 * Update the user assist entry with posted data in request
	 * 
	 * @param entity request data
	 * @return request response
	 */
	@Post
	public Representation accept(Representation entity) {

		LoggerI  log = Log5jImp.getInstance();		
		String 	lvName = null;
		String 	lvAssistId = null;

		try {
			// UTF-8 is always supported in Java, so the empty catch is not reached in practice; a
			// missing attribute would make decode throw before this catch.
			lvName = URLDecoder.decode((String) getRequest().getAttributes()
					.get("tenantName"), "UTF-8");
			lvAssistId   = URLDecoder.decode(
					(String) getRequest().getAttributes().get("id"), "UTF-8");

		} catch (UnsupportedEncodingException e) {
		}

		String jsonRequest = null;
		try {
			// The body is read once here. If reading fails, jsonRequest stays null and the form
			// branch builds a Form from the entity instead.
			jsonRequest = entity.getText();
			log.debug("USERASSIST:  HandlePOST [%s] [%s] jsonRequest[%s]", lvName, lvAssistId, jsonRequest);
		}catch(Exception e)
		{
			log.debug("USERASSIST:  HandlePOST [%s] [%s] jsonRequest Exception [%s]", lvName, lvAssistId, e.getMessage());
		}

		log.debug("USERASSIST:  HandlePOST [%s] [%s]", lvName, lvAssistId);

		String  response = "";
		String  name = "";
		int 	isRichText = 0;
		boolean lvValidRequest = true;

		// A trimmed body starting with "{" is parsed as JSON; anything else, such as
		// name=Help&isRichText=1&response=Hi, is read as form parameters.
		if (jsonRequest != null && jsonRequest.trim().startsWith("{")) {
			try {
				JSONObject json = new JSONObject(jsonRequest);
				name = JSONUtil.getString(json, "name");
				String encodedResponse = JSONUtil.getString(json, "response");
				isRichText = JSONUtil.getInt(json, "isRichText");
				// In the JSON path, the response text arrives URL-encoded and is decoded here; the
				// form path does no explicit decode.
				response = java.net.URLDecoder.decode(encodedResponse,  "UTF-8");

			}catch(Exception e)
			{
				log.debug("USERASSIST:  HandlePOST [%s] [%s] parse jsonRequest Exception [%s]", lvName, lvAssistId, e.getMessage());
				// A malformed JSON body skips the update below and yields the update error status.
				lvValidRequest = false;
			}
		}
		else
		{

			Form lvPostForm = (jsonRequest != null) ? new Form(jsonRequest) : new Form(entity);
			if (lvPostForm != null) {


				// Parameter names match case-insensitively. getFirstValue always returns the first
				// occurrence, so duplicates do not override it. Unknown parameters are only
				// logged.
				for (Parameter parameter : lvPostForm) {
					log.debug("Param Name: %s", parameter.getName());
					if (parameter.getName().compareToIgnoreCase("response") == 0) {
						response = lvPostForm.getFirstValue("response", true);

						continue;
					} else if (parameter.getName().compareToIgnoreCase("isRichText") == 0) {
						isRichText = Integer.parseInt(lvPostForm.getFirstValue("isRichText", true));
						continue;
					} else if (parameter.getName().compareToIgnoreCase("name") == 0) {
						name = lvPostForm.getFirstValue("name", true);
						continue;
					} 
				}
			}
		}


		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_USER_ASSIST);

		// Update user assist
		boolean lvProfileUpdated = false;
		// The && short-circuit means update is never called for an invalid JSON request.
		lvProfileUpdated = lvValidRequest && UserAssistanceManager.update(lvName, lvAssistId, name, response, isRichText);

		if (!lvProfileUpdated) {
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_USER_ASSIST);
		} else {

			// After a successful update, the entry is read back by id and returned in the response
			// array.
			JSONArray lvArrayOfUsers = UserAssistanceManager.get(lvAssistId);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}

		// 200 is set even when the update failed; the error is reported through the JSONResponse
		// status.
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(
				lvResponse.toJSON());
		getResponse().setEntity(rep);

		return rep;

	}

	/**
	 * Delete the user assist entry
	 * 
	 */
	@Delete
	public void handleDelete() {

		LoggerI log = Log5jImp.getInstance();

		String 	lvName = null;
		String 	lvAssistId = null;
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvAssistId  = URLDecoder.decode(
					(String) getRequest().getAttributes().get("id"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}


		log.debug("USERASSIST:  HandleDELETE  [%s] [%s]", lvName, lvAssistId);
		// Delete user assist

		boolean lvGroupDeleted = false;
		// Success here only selects the status code; nothing is read back after a delete.
		lvGroupDeleted = UserAssistanceManager.delete(lvName, lvAssistId);


		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_USER_ASSIST);
		// The id is echoed so the client can tell which entry the reply concerns.
		lvResponse.setId(lvAssistId);

		if (!lvGroupDeleted) {
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_USER_ASSIST);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}

		// As in POST, HTTP 200 is sent whether or not the delete succeeded.
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(
				lvResponse.toJSON());
		getResponse().setEntity(rep);

	}


}
