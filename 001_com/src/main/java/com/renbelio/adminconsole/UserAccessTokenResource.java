/*
 * Serves a GET that resolves a tenant name and user name from the request path to that user's
 * access token. It always answers HTTP 200 with a JSON VirtualQueueResponse whose result field
 * signals success or invalid data.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * Returns the access token of a user of a tenant.
 *  
 */
public class UserAccessTokenResource extends ServerResource {

	/**
	 * Get the user accessToken
	 * 
	 */

	@Get
	public void handleGet() {

		LoggerI log = Log5jImp.getInstance();
		
		String lvAccessToken = null;
		
		try {

			String lvTenantName = null;
			String lvUsername   = null;

			// Both path attributes are percent-decoded as UTF-8, e.g. "acme%20corp" becomes "acme
			// corp"; if decoding throws UnsupportedEncodingException only the tenant name is
			// recovered raw, so the username stays null and the lookup below is skipped.
			try {
				lvTenantName = URLDecoder.decode(
						(String) getRequest().getAttributes().get("tenantName"), "UTF-8");
				
				lvUsername = URLDecoder.decode(
						(String) getRequest().getAttributes().get("username"), "UTF-8");


			} catch (UnsupportedEncodingException e) {
				lvTenantName = (String) getRequest().getAttributes().get("tenantName");
			}
			
			log.debug("UserAccessTokenResource:  UserAccessTokenResource of user [%s] tenant [%s]", lvUsername,lvTenantName);

			if (lvTenantName != null && lvUsername!=null) {


				Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
				// A tenant id of -1 means the name was not resolved, leaving the token null.
				if (tenantId != -1L) {

					lvAccessToken = VirtualQueueResponse.getUserAccessToken(tenantId, lvUsername);
				}

			} 


		} catch (Exception e) {
			
			log.exception(e, "EXCEPTION: UserAccessTokenResource");

		} finally {

			// Runs after success or any caught exception, so a null token becomes
			// RESULT_INVALID_DATA in the body rather than an HTTP error status.
			VirtualQueueResponse lvResponse = new VirtualQueueResponse();
			lvResponse.setMsgType(VirtualQueueResponse.MSG_GET_USER_ACCESSTOKEN);
			getResponse().setStatus(Status.SUCCESS_OK);
			if (lvAccessToken != null) {
				lvResponse.setStatus(VirtualQueueResponse.RESULT_SUCCESS);
				lvResponse.setAccessToken(lvAccessToken);
			
			} else {
				lvResponse.setStatus(VirtualQueueResponse.RESULT_INVALID_DATA);
			}

			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);

		}
	}
}
