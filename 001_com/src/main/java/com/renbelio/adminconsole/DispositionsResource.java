/*
 * Serves a REST resource for the dispositions of the tenant named by the URL attribute
 * "tenantName". GET reads all of that tenant's dispositions through Dispositions.getAll and wraps
 * them in a JSONResponse. POST reads form fields, may map a partition and domain id pair to a
 * tenant id through Tenants, creates one disposition, then reads it back by tenant name and
 * disposition name. Both handlers answer HTTP 200 and report the outcome in the JSON status field.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.utils.DispositionUtils;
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

public class DispositionsResource extends ServerResource {
	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();

		String lvTenantName = null;

		// The tenant name arrives URL-encoded in the path; if UTF-8 is reported unsupported, the
		// raw attribute is used.
		try {
			lvTenantName = URLDecoder.decode(
					(String) getRequest().getAttributes().get("tenantName"),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String) getRequest().getAttributes().get(
					"tenantName");
		}

		log.debug("DISPOSITIONS:  HandleGet Returning all disposition for a tenant [%s]",
				lvTenantName);

		JSONArray lvArrayOfTenants = Dispositions.getAll(lvTenantName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_DISPOSITIONS);

		// Only null maps to RESULT_EMPTY with no array attached; an empty array still counts as
		// success.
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

	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		String lvTenantName = null;

		try {
			lvTenantName = URLDecoder.decode(
					(String) getRequest().getAttributes().get("tenantName"),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String) getRequest().getAttributes().get(
					"tenantName");
		}

		log.debug("DISPOSITIONS:  HandlePOST create a disposition for tenant[%s]",
				lvTenantName);

		Form lvPostForm = new Form(entity);

		// A form that omits a field keeps these defaults, so an empty POST asks for an unnamed
		// open, non-system disposition with tenant id -1.
		String name = "";
		long tenantId = -1;
		DispositionCloseType closeType = DispositionCloseType.OPEN_ITEM;
		DispositionSystemType systemType = DispositionSystemType.NOT_SYSTEM;
		long five9partitionId = 0;
		long five9domainId = 0;

		if (lvPostForm != null) {
			for (Parameter parameter : lvPostForm) {
				log.debug("Param Name: %s", parameter.getName());

				// Names match ignoring case and getFirstValue also ignores case, so a repeated
				// field always yields its first value.
				if (parameter.getName().compareToIgnoreCase("name") == 0) {
					name = lvPostForm.getFirstValue("name", true);
					log.debug("Name: %s", name);
				}
				if (parameter.getName().compareToIgnoreCase("isClose") == 0) {
					closeType = DispositionUtils.getCloseType(lvPostForm, "isClose");
					log.debug("isClose: %d", closeType);
				}
				
				if (parameter.getName().compareToIgnoreCase("isSystem") == 0) {
					systemType = DispositionUtils.getSystemType(lvPostForm, "isSystem");
					log.debug("isSystem: %d", systemType);
				}
				// A non-numeric tenantId is not caught and leaves the handler as an exception.
				if (parameter.getName().compareToIgnoreCase("tenantId") == 0) {
					tenantId = Long.parseLong(lvPostForm.getFirstValue(
							"tenantId", true));
					log.debug("tenantId: %s", parameter.getName());
				}
				
				
				// Bad partition or domain numbers are dropped silently, keeping the earlier value,
				// 0 by default.
				try{
				if (parameter.getName().compareToIgnoreCase("five9partitionId") == 0) {
					five9partitionId = Long.parseLong(lvPostForm.getFirstValue(
							"five9partitionId", true));
				}
				if (parameter.getName().compareToIgnoreCase("five9domainId") == 0) {
					five9domainId = Long.parseLong(lvPostForm.getFirstValue(
							"five9domainId", true));
				}
				}catch(Exception ex){}

			}

			log.debug(
					"DISPOSITIONS:  HandlePOST create a disposition for name[%s] tenantId[%d] isClose[%d] isSystem[%d]",
					name, tenantId, closeType, systemType);
		}

		// A nonzero partition id overrides any tenantId field; for example, partition 12 with
		// domain 3 sends the result of Tenants.getTenantIdFromFive9Id(12, 3) to create.
		if (five9partitionId != 0) {
			tenantId = Tenants.getTenantIdFromFive9Id(five9partitionId,
					five9domainId);
			log.debug(
					" # Five9PartitionId %s, DomainId %s = MinoNixTenantId = %s",
					five9partitionId, five9domainId, tenantId);
		}

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_DISPOSITION);

		boolean lvProfileCreated = false;

		lvProfileCreated = Dispositions.create(name, tenantId, closeType, systemType , -1);

		if (!lvProfileCreated) {
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_DISPOSITION);
		} else {
			// The read-back uses the decoded path tenant name, not the tenant id passed to create.
			JSONArray lvArrayOfUsers = Dispositions.get(lvTenantName, name);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}

		getResponse().setStatus(Status.SUCCESS_OK);

		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
}
