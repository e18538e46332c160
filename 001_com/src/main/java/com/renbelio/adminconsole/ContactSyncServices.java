/*
 * Exposes the contact sync server assigned to a partition over REST: GET returns the current
 * assignment, POST sets a new resource for the partition, and DELETE removes the assignment. Each
 * handler reads the partitionId route attribute, URL-decoding it and falling back to the raw value
 * if decoding throws. It then converts the id with Long.valueOf, so a non-numeric id throws
 * NumberFormatException. Results are wrapped in a JSONResponse with HTTP status 200, and the
 * outcome is carried in the body's result code.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class ContactSyncServices extends ServerResource {
	
	/**
	 * Get the current sync server for partition
	 */
	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("");
		log.debug("ContactSyncServices:  HandleGet Returning sync resources for partition");
		String  partitionId = null;
		try {
			partitionId = URLDecoder.decode((String) getRequest().getAttributes().get("partitionId"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			partitionId = (String) getRequest().getAttributes().get("partitionId");
		}	
		log.debug("partition %s",partitionId);
		
		// A null array from Resources is answered as RESULT_EMPTY, and no array is attached.
		JSONArray  lvArrayOfResources = Resources.getCurrentSyncServerForPartition(Long.valueOf(partitionId));
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_ALL_TENANTS);
		
		if (lvArrayOfResources == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfResources); 	
		}

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());	
		getResponse().setEntity(rep);	
		log.debug("");
		log.debug("");
	}	


	/**
	 * ACCEPT POST set the sync server for partition
	 */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("ContactSyncServices:  HandlePOST ContactSyncServices ");
		
		String  partitionId = null;
		try {
			partitionId = URLDecoder.decode((String) getRequest().getAttributes().get("partitionId"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			partitionId = (String) getRequest().getAttributes().get("partitionId");
		}	
		log.debug("partition %s",partitionId);
		
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_SYSTEM);
		
		// get payload
		Form lvPostForm = new Form(entity);
		JSONObject lvHostJSON = null;
		if (lvPostForm != null) {
			// The payload is expected as a JSON object sent as the name of a form parameter. Each
			// parameter name is parsed in turn. A name that parses replaces any earlier object,
			// and one that fails is logged and leaves the previous object in place, so the last
			// parsable parameter wins.
			for (Parameter parameter : lvPostForm) {
				log.debug("Param Name: %s",parameter.getName().toString());	
				try {
					lvHostJSON = new JSONObject(parameter.getName().toString());
				} catch (Exception e) {
					log.exception(e, "EXCEPTION:");
				}
			}
		}
		
		// Process the update
		log.debug("");
		log.debug(" partition %s obj %s",partitionId,lvHostJSON);
		log.debug("");
		
		long		 resource_id			= 0L;
		
		// When the object has no resource_id, the JSONException is logged and resource_id stays 0,
		// which is still passed to Resources below.
		try {
			resource_id  = lvHostJSON.getLong("resource_id");
		} catch (JSONException e) {
			log.exception(e, "Exception parsing resource id");
		}
		
		JSONArray   lvArrayOfResources = Resources.setContactSyncForPartition(Long.valueOf(partitionId),resource_id);
		if (lvArrayOfResources == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfResources); 	
		}
		
		// respond
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());	
		getResponse().setEntity(rep);	
		return rep;
	}

	
	/**
	 * Reset sync server for partition
	 */
	@Delete
	public void handleDelete() {
		LoggerI log = Log5jImp.getInstance();
		
		String partitionId = null;
		try {
			partitionId = URLDecoder.decode((String) getRequest().getAttributes().get("partitionId"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			partitionId = (String) getRequest().getAttributes().get("partitionId");
		}
		
		log.debug("partition %s",partitionId);
		boolean lDeleted = false;
		
		// The domain id is looked up from whatever tenant id comes back, including 0, before the
		// check below overrides it.
		long tenantId = Tenants.getTenantIdFromFive9PartitionId(Long.valueOf(partitionId));
		long domainId = Tenants.getFive9domainIdFromTenantId(tenantId);
		boolean isVccOnly = false;
		// A tenant id of 0 means the partition maps to no tenant; the partition is then treated as
		// VCC-only and both the tenant id and the domain id are passed as -1.
		if (tenantId == 0) {
			isVccOnly = true;
			tenantId  = -1;
			domainId  = -1;
		}
		
		log.debug("vccOnly  \t= %s",isVccOnly);
		log.debug("tenantId \t= %s",tenantId);
		log.debug("partitionId \t= %s",partitionId);
		log.debug("domainID \t= %s",domainId);

		lDeleted = Tenants.deleteFromContactSync_resource(tenantId,Long.valueOf(partitionId),domainId);
		
		JSONResponse  lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_ATTRIBUTE);
		// The response echoes the partition id so the caller can match it to the request.
		lvResponse.setId(partitionId.toString());
		
		if (!lDeleted) {
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_ATTRIBUTE);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		
		getResponse().setEntity(rep);
	}
	

}
