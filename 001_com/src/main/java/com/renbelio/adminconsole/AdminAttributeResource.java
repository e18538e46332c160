/*
 * Restlet resource that updates (POST) or deletes (DELETE) one attribute of a tenant named in the
 * URL. Each handler URL-decodes the tenantName path attribute, resolves it to a tenant id through
 * Tenants, calls AttributeManager, and wraps the outcome in a JSONResponse sent back as JSON. The
 * HTTP status is set to 200 in every branch; success or failure is carried in the JSONResponse
 * status field.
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
import org.restlet.resource.Delete;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class AdminAttributeResource extends ServerResource {
	
	/* Update the attribute */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
	
		String lvTenantName = null;
		
		try {
		// If UTF-8 decoding is reported unsupported, the raw, still-encoded path value is used
		// instead.
		lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
		}
		catch(UnsupportedEncodingException ex) {
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}
		log.debug("ATTRIBUTE:  HandlePOST update an attribute  for tenant[%s]", lvTenantName);

		Form lvPostForm = new Form(entity);
		JSONObject lvAttributeJSON = null;
		if (lvPostForm != null) {
			// Each parameter name is tried as a JSON object, and a name that fails to parse is
			// logged and skipped. A later name that parses overwrites an earlier one, so the last
			// valid object wins. If no name parses, the value stays null and is passed to
			// updateAttribute as-is.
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
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_ATTRIBUTE);
		Long tenantId = Tenants.getTenantId(lvTenantName);
		Attribute lvAttribute = AttributeManager.updateAttribute(tenantId, lvAttributeJSON);
		// A null from updateAttribute marks failure; on success the updated attribute is sent back
		// as a one-element array.
		if (lvAttribute == null) {
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_ATTRIBUTE);	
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
	
	/* Delete the attribute */
	@Delete
	public void handleDelete() {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantName = null;
		String lvAttributeId = null;
		
		// Unlike POST, a decoding failure here is not retried with the raw values, so both names
		// stay null.
		try {
			lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvAttributeId = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("id"), "UTF-8");
		}
		catch(UnsupportedEncodingException ex) {
		}
		log.debug("ATTRIBUTE:  HandleDELETE delete an attribute  for tenant[%s]", lvTenantName);

		Long tenantId = Tenants.getTenantId(lvTenantName);
		boolean lDeleted = AttributeManager.deleteAttribute(tenantId, lvAttributeId);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_ATTRIBUTE);
		lvResponse.setId(lvAttributeId.toString());
		if (!lDeleted) {
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_ATTRIBUTE);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
	}
}
