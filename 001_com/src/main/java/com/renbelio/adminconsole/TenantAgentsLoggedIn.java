/*
 * Answers a GET for a tenant named in the request path, reporting whether any of its logins were
 * created in the last 24 hours and, if so, the tenant's profile names. handleGet URL-decodes the
 * name and resolves it to an id through Tenants.getTenantId. It then asks agentsAreLoggedIn for a
 * count and builds a JSONResponse whose status is RESULT_EMPTY or RESULT_SUCCESS. The OPTIONS
 * handler sets CORS headers through Five9IVRChatResource.getMessageHeaders, while the GET response
 * adds only the allow-origin header.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;

public class TenantAgentsLoggedIn extends ServerResource {
	/**
	 * Answers preflight requests. It allows any origin, GET/POST/OPTIONS, the Content-Type and
	 * Authorization headers, and credentials, and it lets the browser cache the answer for 60
	 * seconds.
	 */
	@Options
	public void doOptions(Representation entity) {

		Five9IVRChatResource
				.getMessageHeaders(getResponse()).add(
						"Access-Control-Allow-Origin", "*");
		Five9IVRChatResource
				.getMessageHeaders(getResponse()).add(
						"Access-Control-Allow-Methods", "GET,POST,OPTIONS");
		Five9IVRChatResource
				.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers",
						"Content-Type,Authorization");
		Five9IVRChatResource
				.getMessageHeaders(getResponse()).add(
						"Access-Control-Allow-Credentials", "true");
		Five9IVRChatResource
				.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
	}

	@Get
	public void handleGet(){
		
		LoggerI log = Log5jImp.getInstance();
		try {
			String lvTenantName=null;
			// UTF-8 is a charset every JVM must support, so the undecoded fallback is practically
			// never taken. For example, "a%20b" becomes "a b".
			try { 
				lvTenantName = URLDecoder.decode((String) getRequest()
						.getAttributes().get("tenantName"),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				lvTenantName = (String) getRequest()
				.getAttributes().get("tenantName");	
			}
			log.debug("TenantAgentsLoggedIn:  HandleGet for tenant[%s]",lvTenantName);
			Long tenantId=Tenants.getTenantId(lvTenantName);
			boolean haveAgents = agentsAreLoggedIn(tenantId);
			JSONResponse lvResponse = new JSONResponse();
			
			lvResponse.setMsgType(JSONResponse.MSG_GET_TENANT_AVAILABLE_AGENTS);
			// The HTTP status is 200 whatever the count. The outcome travels in the JSONResponse
			// status, and profile names are attached only on success.
			if (!haveAgents) {
				lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
			} else {
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				JSONArray validProfiles = Profiles.getTenantsProfilesNames(lvTenantName);
				JSONObject listOfValidProfiles = new JSONObject();
				// The names are wrapped as {"validProfiles": [...]} inside a one-element array, so
				// clients read element 0 of the response array.
				listOfValidProfiles.put("validProfiles", validProfiles);
				JSONArray lvArrayOfProfiles= new JSONArray();
				lvArrayOfProfiles.put(listOfValidProfiles);
				lvResponse.setmJSArray(lvArrayOfProfiles);
				
				
			}

			Five9IVRChatResource
					.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");

			getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);

			Representation rep = new JsonRepresentation(lvResponse.toJSON());

			getResponse().setEntity(rep);

		} catch (Exception e) {
			// Any exception is only logged, and no entity is set by this handler.
			log.exception(e, "EXCEPTION TenantAgentsLoggedIn:");	
		}
	}


	/**
	 * Returns true only when activelogins has at least one row for the tenant with creationTime
	 * later than 24 hours ago. A failed connection, an empty result or any exception yields false.
	 */
	private boolean agentsAreLoggedIn(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		try {

			log.debug("agentsAreLoggedIn::  tenantId [%s]", tenantId.toString());
			ODBCAccess odbcAccess = new ODBCAccess();
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return false;
			}
			try {
				try {
					String lvQuery = "SELECT count(1) as total FROM "
							+ " activelogins WHERE tenantId = ? "
							+ " AND creationTime > ?";

					// The cutoff is computed in seconds. For example, 100,000,000 ms becomes
					// 100,000 s, and subtracting 86,400 gives a cutoff of 13,600.
					Long loginDuration = System.currentTimeMillis();
					loginDuration = loginDuration
							/ 1000;
					loginDuration = loginDuration - 24 * 60 * 60;// 24 hrs
					// ago
					odbcAccess.CreatePrepareStatement(lvQuery);
					odbcAccess.SetField(1, tenantId);
					odbcAccess.SetField(2, loginDuration);
					ResultSet r = odbcAccess.Select();
					if (r.next()) {
						int total = r.getInt("total");
						if (total > 0) {
							return true;
						}
					}
				} catch (Exception e) {
					log.exception(e,
							"Profile::loadAccountsSendData  - EXCEPTION select");
				}
			} finally {
				// Because this runs in finally, the connection is closed on the early true return
				// as well as after errors.
				odbcAccess.Disconnect();
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION agentsAreLoggedIn:");

		}
		return false;
	}

}
