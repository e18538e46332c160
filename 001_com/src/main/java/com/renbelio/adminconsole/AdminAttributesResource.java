/*
 * Restlet resource for a tenant's collection of attributes: GET lists them and POST creates one.
 * Both handlers URL-decode the tenantName path attribute, map it to a tenant id through Tenants,
 * and delegate to AttributeManager. They reply with a JSONResponse serialized as JSON under HTTP
 * 200, so the outcome is told only by the response's status field.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class AdminAttributesResource extends ServerResource {
	
	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();
	
		String lvTenantName = null;
		
		try {
		// Falls back to the undecoded path value when UTF-8 is reported unsupported.
		lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
		}
		catch(UnsupportedEncodingException ex) {
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}
		log.debug("ATTRIBUTES:  HandleGet Returning all attributes for a tenant [%s]", lvTenantName );
		Long tenantId = Tenants.getTenantId(lvTenantName);
		JSONArray lvArrayOfTenants = AttributeManager.getAttributes(tenantId);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_ATTRIBUTES);
		// A null array from getAttributes is reported as RESULT_EMPTY with no array attached. Any
		// non-null array, even an empty one, is reported as RESULT_SUCCESS.
		if (lvArrayOfTenants == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
	}
	
	
	/* create the attribute */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
	
		String lvTenantName = null;
		
		try {
		lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
		}
		catch(UnsupportedEncodingException ex) {
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}
		log.debug("ATTRIBUTES:  HandlePOST create an attribute  for tenant[%s]", lvTenantName);

		Form lvPostForm = new Form(entity);
		JSONObject lvAttributeJSON = null;
		if (lvPostForm != null) {
					// The attribute JSON arrives as a form parameter name, not a value. The last
					// name that parses as a JSON object is kept, and if none parses saveAttribute
					// receives null.
					for(Parameter parameter : lvPostForm) {
						log.debug("Param Name: %s", parameter.getName().toString());
						try {
							lvAttributeJSON = new JSONObject(parameter.getName().toString());
						} catch (Exception e) {
							log.exception(e,"EXCEPTION:");
						}
					}
		}
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_ATTRIBUTE);
		Long tenantId = Tenants.getTenantId(lvTenantName);
		Attribute lvAttribute = AttributeManager.saveAttribute(tenantId, lvAttributeJSON);
		// A null from saveAttribute means creation failed; otherwise the created attribute is
		// returned in a one-element array.
		if (lvAttribute == null) {
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_ATTRIBUTE);	
		} else {
			JSONArray lvArrayOfProfiles = new JSONArray();
			lvArrayOfProfiles.put(lvAttribute.toJSON());
			lvResponse.setmJSArray(lvArrayOfProfiles);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
		return rep;
	}
}
