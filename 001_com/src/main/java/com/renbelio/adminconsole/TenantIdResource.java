/*
 * Answers a GET with the numeric id of the tenant named in the request path, wrapped in a
 * JSONResponse of type MSG_GET_TENANT_ID. The name is URL-decoded and looked up with
 * Tenants.getTenantId. The id is sent as a string with status RESULT_SUCCESS and HTTP 200. OPTIONS
 * requests receive the same CORS headers as the other tenant resources.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;

public class TenantIdResource extends ServerResource {
	@Options
	public void doOptions(Representation entity) {

		Five9IVRChatResource.getMessageHeaders(getResponse()).add(
				"Access-Control-Allow-Origin", "*");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add(
				"Access-Control-Allow-Methods", "GET,POST,OPTIONS");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add(
				"Access-Control-Allow-Headers", "Content-Type,Authorization");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add(
				"Access-Control-Allow-Credentials", "true");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add(
				"Access-Control-Max-Age", "60");
	}

	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();

		// Reference to the requested Tenant
		String lvNameTmp = (String) getRequest().getAttributes().get(
				"tenantName");
		String lvName = null;
		try {
			// Decoding happens before the lookup, so an encoded path segment such as "x%20y" is
			// matched as "x y".
			lvName = URLDecoder.decode(lvNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvName = (String) getRequest().getAttributes().get("tenantName");
		}
		log.debug("TENANTID:  HandleGet get tenant [%s]", lvName);

		Long tenantId = Tenants.getTenantId(lvName);

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setId(tenantId.toString());
		lvResponse.setMsgType(JSONResponse.MSG_GET_TENANT_ID);
		lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		
		// The HTTP status and the JSON status are both set to success without any check on the id
		// that was found.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		Five9IVRChatResource.getMessageHeaders(getResponse()).add(
				"Access-Control-Allow-Origin", "*");

		getResponse().setEntity(rep);
	}

}
