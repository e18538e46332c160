/*
 * Restlet resource that answers CORS preflight and GET requests for the admin report list of a
 * tenant. GET decodes the tenantName path attribute, fetches the reports from AdminReportsManager
 * and sends them inside a JSONResponse, adding an allow-any-origin header.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;

public class AdminReportsResource extends ServerResource {
	@Options
	public void doOptions(Representation entity) {
	    // The preflight reply allows any origin, the methods GET, POST and OPTIONS, the
	    // Content-Type and Authorization headers, and credentials. It lets the client cache this
	    // answer for 60 seconds.
	    Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
	    Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
	    Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
	    Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
	    Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
	}

	
	@Get
	public void handleGet() {
		JSONResponse lvResponse = new JSONResponse();
		LoggerI log = Log5jImp.getInstance();
		try{
		String lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
		log.debug("AdminReportsResource:  HandleGet reports [%s]", lvTenantName );
		JSONArray lvArrayOfTenants = AdminReportsManager.getAll(lvTenantName);
		lvResponse.setMsgType(JSONResponse.MSG_GET_ADMIN_REPORTS);
		// getAll returns an empty array rather than null, so this normally takes the
		// RESULT_SUCCESS branch, possibly with no rows.
		if (lvArrayOfTenants == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
		} catch(Exception eer) {
			log.exception(eer, "EXCEPTION: AdminReportsResource");
			Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}
	}
}
