/*
 * Exposes tenants through a Restlet resource. A GET returns all tenants as a JSON array wrapped in
 * a JSONResponse. A POST reads form fields, passes them to Tenants.createTenant and, if that
 * succeeds, returns the new tenant and creates its folder. Both handlers set HTTP 200 whatever the
 * outcome, so the real result is carried in the JSONResponse status (RESULT_SUCCESS, RESULT_EMPTY
 * or ERROR_CREATING_TENANT). All storage work goes through static Tenants methods, so the resource
 * keeps no state between requests.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class TenantsResource extends ServerResource {

	public TenantsResource() {
		super();
	}


	/**
	 * Puts the entity on the response directly instead of returning it, which is why the method
	 * can stay void.
	 */
	@Get
	public void handleGet() {

		LoggerI log = Log5jImp.getInstance();
		log.debug("TENANTS:  HandleGet Returning all tenants");

		JSONArray lvArrayOfTenants = null;
		lvArrayOfTenants = Tenants.getTenants();

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_ALL_TENANTS);

		// A null from Tenants.getTenants() is reported as RESULT_EMPTY with no array attached; any
		// non-null array, even one with zero elements, counts as RESULT_SUCCESS.
		if (lvArrayOfTenants == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}

		// The HTTP status stays 200 even for RESULT_EMPTY, so clients must read the JSON status to
		// tell the cases apart.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);

		return;

	}

	/**
	 * Builds a tenant from a form-encoded body. A field that is not sent keeps its default: null
	 * for strings, 0 for numbers. The returned representation is the same one set as the response
	 * entity.
	 */
	@Post
	public Representation accept(Representation entity) {

		LoggerI log = Log5jImp.getInstance();
		boolean lvTenantCreated = false;
		log.debug("");
		log.debug("TENANTS:  HandlePOST create a tenant");

		// Parse the parameters to create the Tenant
		Form lvPostForm = new Form(entity);

		String name = null;
		String email = null;
		String url = null;
		String mblastkey = null;
		String forceOrganizationId = null;
		// These zero defaults are what reach createTenant when a price, volume or id is absent or
		// fails to parse.
		Float pupmPrice = 0.0f;
		Float addOnPerMonthPrice = 0.0f;
		String addOnPerMonthName = null;
		Float volume1pack1 = 0.0f;
		Float volume1pack2 = 0.0f;
		Float volume1pack3 = 0.0f;
		Float volume2pack1 = 0.0f;
		Float volume2pack2 = 0.0f;
		Float volume2pack3 = 0.0f;
		Float volume3pack1 = 0.0f;
		Float volume3pack2 = 0.0f;
		Float volume3pack3 = 0.0f;
		int useKlout = 0;
		Long five9partitionid = 0L;
		Long five9domainid = 0L;
		String rnEndPoint = null;
		String rnUsername = null;
		String rnPassword = null;
		String timezone = null;
		String consolesBaseURL = null;
		int minonixConsoles = 0;
		int freedomEnabled = 0;

		// Evaluate input parameters for this JSON response.
		if(lvPostForm != null){
			// Each parameter name is matched case-insensitively, and its value is read with
			// getFirstValue(name, true), which also ignores case. When a name repeats, every
			// occurrence reads the first value, so the first one wins.
			for (Parameter parameter : lvPostForm) {
				log.debug("  Param Name: %s", parameter.getName());
				//
				// To process this form to create a tenant it may have the following parameters:
				// name|email|url|mblastKey|forceOrganizationId|pupmPrice|addOnPerMonthName|addOnPerMonthPrice
				// volume1pack1|volume1pack2|volume1pack3
				// volume2pack1|volume2pack2|volume2pack3
				// volume3pack1|volume3pack2|volume3pack3
				try {
					// Handles the optional fields; a match ends with continue, which skips the
					// remaining checks for that parameter. If minonixConsoles is not an integer,
					// the exception is swallowed here and the value stays 0. The loop then falls
					// through to the checks below, none of which match that name.
					try {
						if (parameter.getName().compareToIgnoreCase("time_zone") == 0){
							timezone = lvPostForm.getFirstValue("time_zone", true);
							continue;						
						}
						if (parameter.getName().compareToIgnoreCase("consolesBaseURL") == 0){
							consolesBaseURL = lvPostForm.getFirstValue("consolesBaseURL", true);
							continue;						
						}
						if (parameter.getName().compareToIgnoreCase("minonixConsoles") == 0){
							minonixConsoles = Integer.parseInt(lvPostForm.getFirstValue("minonixConsoles", true));
							continue;						
						}
						if (parameter.getName().compareToIgnoreCase("rnEndPoint") == 0){
							rnEndPoint = lvPostForm.getFirstValue("rnEndPoint", true);
							continue;						
						}
						if (parameter.getName().compareToIgnoreCase("rnUsername") == 0){
							rnUsername = lvPostForm.getFirstValue("rnUsername", true);
							continue;						
						}
						if (parameter.getName().compareToIgnoreCase("rnPassword") == 0){
							rnPassword = lvPostForm.getFirstValue("rnPassword", true);
							continue;						
						}
					} catch (Exception e) {
						// No need to store this data
					}
					// From here on, a number that fails to parse throws to the outer catch. For
					// example, pupmPrice=abc, or a missing value that gives parseFloat a null,
					// both end up there. That catch logs and moves to the next parameter, so this
					// field keeps its default and fields already read stay set.
					if (parameter.getName().compareToIgnoreCase("useKlout") == 0){
						useKlout = Integer.parseInt(lvPostForm.getFirstValue("useKlout", true));
					}
					if (parameter.getName().compareToIgnoreCase("name") == 0){
						name = lvPostForm.getFirstValue("name", true);
					}
					if (parameter.getName().compareToIgnoreCase("email") == 0){
						email = lvPostForm.getFirstValue("email", true);
					}
					if (parameter.getName().compareToIgnoreCase("url") == 0){
						url = lvPostForm.getFirstValue("url", true);
					}
					if (parameter.getName().compareToIgnoreCase("mblastkey") == 0){
						mblastkey = lvPostForm.getFirstValue("mblastkey", true);
					}
					if (parameter.getName().compareToIgnoreCase("forceorganizationid") == 0){
						forceOrganizationId = lvPostForm.getFirstValue("forceorganizationid", true);
					}
					if (parameter.getName().compareToIgnoreCase("pupmPrice") == 0){
						pupmPrice = Float.parseFloat(lvPostForm.getFirstValue("pupmPrice", true));
					}
					if (parameter.getName().compareToIgnoreCase("addonpermonthprice") == 0){
						addOnPerMonthPrice = Float.parseFloat(lvPostForm.getFirstValue("addonpermonthprice", true));
					}
					if (parameter.getName().compareToIgnoreCase("addOnPerMonthName") == 0){
						addOnPerMonthName = lvPostForm.getFirstValue("addOnPerMonthName", true);
					}
					if (parameter.getName().compareToIgnoreCase("volume1pack1") == 0){
						volume1pack1 = Float.parseFloat(lvPostForm.getFirstValue("volume1pack1", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume1pack2") == 0){
						volume1pack2 = Float.parseFloat(lvPostForm.getFirstValue("volume1pack2", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume1pack3") == 0){
						volume1pack3 = Float.parseFloat(lvPostForm.getFirstValue("volume1pack3", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume2pack1") == 0){
						volume2pack1 = Float.parseFloat(lvPostForm.getFirstValue("volume2pack1", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume2pack2") == 0){
						volume2pack2 = Float.parseFloat(lvPostForm.getFirstValue("volume2pack2", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume2pack3") == 0){
						volume2pack3 = Float.parseFloat(lvPostForm.getFirstValue("volume2pack3", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume3pack1") == 0){
						volume3pack1 = Float.parseFloat(lvPostForm.getFirstValue("volume3pack1", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume3pack2") == 0){
						volume3pack2 = Float.parseFloat(lvPostForm.getFirstValue("volume3pack2", true));
					}
					if (parameter.getName().compareToIgnoreCase("volume3pack3") == 0){
						volume3pack3 = Float.parseFloat(lvPostForm.getFirstValue("volume3pack3", true));
					}
					if (parameter.getName().compareToIgnoreCase("five9partitionid") == 0){
						five9partitionid = Long.parseLong(lvPostForm.getFirstValue("five9partitionid", true));
					}
					if (parameter.getName().compareToIgnoreCase("five9domainid") == 0){
						five9domainid = Long.parseLong(lvPostForm.getFirstValue("five9domainid", true));
					}
					// freedomEnabled has its own catch, so a bad value leaves it at 0 without any
					// log line.
					try {
						if (parameter.getName().compareToIgnoreCase("freedomEnabled") == 0){
							freedomEnabled = Integer.parseInt(lvPostForm.getFirstValue("freedomEnabled", true));
						}
					} catch (Exception e) {
						// The value will remain disabled
					}
				} catch (Exception e) {
					log.debug("  ! Exception getting parameter");
				}
			}
		}

		// Only the listed values are logged; the rn endpoint and credentials, the time zone and
		// freedomEnabled are not passed to this message.
		log.debug("Params name [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] klout [%d] - Five9Ids p:[%s] d:[%s] consolesBaseURL[%s:%d]",
				name,
				email,
				url,
				mblastkey,
				forceOrganizationId,
				pupmPrice,
				addOnPerMonthName,
				addOnPerMonthPrice,
				volume1pack1,
				volume1pack2,
				volume1pack3,
				volume2pack1,
				volume2pack2,
				volume2pack3,
				volume3pack1,
				volume3pack2,
				volume3pack3,
				useKlout,
				five9partitionid,
				five9domainid,
				consolesBaseURL,
				minonixConsoles);

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_TENANT);


		// Every value is passed, even when missing or defaulted. Whether null or zero fields are
		// accepted is decided inside Tenants.createTenant, and a false return is reported as
		// ERROR_CREATING_TENANT.
		lvTenantCreated = Tenants.createTenant(
				name, 
				email, 
				url, 
				mblastkey, 
				forceOrganizationId, 
				pupmPrice, 
				addOnPerMonthName, 
				addOnPerMonthPrice, 
				volume1pack1, 
				volume1pack2, 
				volume1pack3, 
				volume2pack1, 
				volume2pack2, 
				volume2pack3, 
				volume3pack1, 
				volume3pack2, 
				volume3pack3,
				useKlout,
				five9partitionid,
				five9domainid,
				rnEndPoint,
				rnUsername,
				rnPassword,
				timezone,
				consolesBaseURL,
				minonixConsoles,
				freedomEnabled);


		if (lvTenantCreated == false) {
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_TENANT);
		} else {

			// On success the response carries the tenant as looked up again by name. That lookup
			// result is attached before createFolder runs.
			JSONArray lvArrayOfTenants = Tenants.getTenant(name);
			lvResponse.setmJSArray(lvArrayOfTenants);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

			Tenants.createFolder(name);
		}

		// As in handleGet, HTTP 200 is set for both success and failure.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);

		return rep;

	}


}
