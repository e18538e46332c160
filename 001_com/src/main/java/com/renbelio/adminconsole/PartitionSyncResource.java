/*
 * Reports and changes which sync server and datacenter are assigned to partitions, through a
 * Restlet resource whose route supplies the partitionId and dataCenter attributes. GET URL-decodes
 * partitionId, which may be a comma-separated list, asks Resources for each partition's current
 * sync server as JSON, and returns the found entries as an array inside a JSONResponse. POST
 * URL-decodes both attributes and calls Resources.updateDataCenterForPartition for each id,
 * folding the results into one success or error status. When either handler finishes it sets HTTP
 * 200, so callers read the outcome from the JSON status field.
 */
package com.renbelio.adminconsole;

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
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class PartitionSyncResource extends ServerResource {

	@Get
	public void handleGet() {

		LoggerI Log = Log5jImp.getInstance();

		Log.debug("");
		Log.debug("TENANTS:  HandleGet Returning sync resources for partition");
		Log.debug("");
		
		String partitionParam = null;
		try {
			partitionParam = URLDecoder.decode((String) getRequest().getAttributes().get("partitionId"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			partitionParam = ((String) getRequest().getAttributes().get("partitionId"));
		}
		String dataCenter = null;
		try {
			dataCenter = URLDecoder.decode((String) getRequest().getAttributes().get("dataCenter"), "UTF-8");
		} catch (UnsupportedEncodingException | NullPointerException ex) {
			dataCenter = ((String) getRequest().getAttributes().get("dataCenter"));
		}
				
		Log.debug("partition paramenter sent %s", partitionParam);
		Log.debug("");
		if (dataCenter==null)
			dataCenter = "no datacenter sent";

		// partitionId may be a comma separated list of partitions
		JSONArray lvArrayOfResources = new JSONArray();
		if (partitionParam.contains(",")) {
			Log.debug("multiple partitions sent");
			Log.debug("");
			// For "3,7" this gives ["3","7"]; each entry must be a plain decimal number, since
			// Long.valueOf throws on anything else, including surrounding spaces.
			String[] partitionsArray = partitionParam.split(",");
			for (String partitionId : partitionsArray) {
				Log.debug("  %s", partitionId);
				Long longPartitionId = Long.valueOf(partitionId);
				if (longPartitionId != null) {
					// Partitions without a current sync server return null and are left out, so
					// the array can be shorter than the list sent.
					JSONObject lvObj = Resources.getJSONObjectCurrentSyncServerForPartition(longPartitionId);
					if (lvObj != null)
					  lvArrayOfResources.put(lvObj);
				}
			}
		} else {
			Log.debug("one partition id sent");
			Log.debug("");
			Long longPartitionId = Long.valueOf(partitionParam);
			if (longPartitionId != null) {
				JSONObject lvObj = Resources.getJSONObjectCurrentSyncServerForPartition(longPartitionId);
				if (lvObj != null)
					lvArrayOfResources.put(lvObj);
			}
		}
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_ALL_TENANTS);
		// An empty result sends RESULT_EMPTY with no array attached, rather than an empty array.
		if (lvArrayOfResources.length() == 0) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfResources);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}
	
	@Post
	public Representation accept(Representation entity) {

		LoggerI Log = Log5jImp.getInstance();	

		Log.debug("");
		Log.debug("SYSTEM: GR - HandlePOST PartitionSyncResource ");

		JSONResponse lvResponse = new JSONResponse();
		
		lvResponse.setMsgType(JSONResponse.MSG_SYSTEM);
		
		String partitionId = "";
		String dataCenter = "";

		try {
			partitionId = URLDecoder.decode((String) getRequest().getAttributes().get("partitionId"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			partitionId = ((String) getRequest().getAttributes().get("partitionId"));
		}
		
		try {
			dataCenter = URLDecoder.decode((String) getRequest().getAttributes().get("dataCenter"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			dataCenter = ((String) getRequest().getAttributes().get("dataCenter"));
		}
		
		Form lvPostForm = new Form(entity);

		if (lvPostForm != null) {
			for (Parameter parameter : lvPostForm) {
				Log.debug("Param Name: %s", parameter.getName().toString());
			}
		}
		
		
		// Despite its name, this is the overall success flag: it starts true and any partition
		// that fails or throws sets it false, so one bad id marks the whole POST as failed while
		// the remaining ids are still attempted.
		boolean lvArrayOfResources = true;
		if (partitionId.contains(",")) {
			Log.debug("");
			Log.debug("multiple partitions sent");
			Log.debug("");
			Log.debug("");
			boolean lvRes = true;
			//full partition move:
		    try {	
			String[] partitionsArray = partitionId.split(",");
			for (String lvPartitionId : partitionsArray) {
			try {	
				// Empty and single-space entries are skipped, so "4,,5" moves 4 and 5; "4, 5"
				// yields " 5", which Long.valueOf rejects, and the catch below records a failure.
				if ((lvPartitionId != null) && (!lvPartitionId.isEmpty()) && (!lvPartitionId.equalsIgnoreCase(" "))){
					Log.debug("  >> %s <<", lvPartitionId);
					 Long longPartitionId  = Long.valueOf(lvPartitionId);
					 if (longPartitionId != null) {
						 Log.debug("   MOVING partition {%s} TO {%s} datacenter", longPartitionId, dataCenter);
						 lvRes = Resources.updateDataCenterForPartition(longPartitionId, dataCenter);
					     if (lvRes == false){
						    lvArrayOfResources = false;
					      }
					   
					 }
				  }
			  }  catch (Exception lvException) 
				  {
	    				Log.exception(lvException, "error ");
	    				lvArrayOfResources = false;
				  }

			 }							
		   }  
		   catch (Exception lvException) 
		   {
				Log.exception(lvException, "error ");
		   }
				
		     
		} else {
			Log.debug("");
			Log.debug("------------------------------------------------------------------------");
			Log.debug("   PERFORMING A GR FOR ONE PARTITION");
			Log.debug("   MOVING partition {%s} TO {%s} datacenter", partitionId, dataCenter);			
			Log.debug("------------------------------------------------------------------------");
			Log.debug("");
			// The single-id path has neither the blank check nor a catch, so its flag is exactly
			// the update's result.
			lvArrayOfResources = Resources.updateDataCenterForPartition(Long.valueOf(partitionId), dataCenter);
		}
		
		// The final message type replaces the MSG_SYSTEM set earlier: 999 for failure, 100 for
		// success.
		if (lvArrayOfResources == false)
		{
			lvResponse.setStatus(JSONResponse.ERROR_PERFORMING_GR);
			lvResponse.setMsgType(999);
		}
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setMsgType(100);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		// The same representation is set as the response entity and returned.
		return rep;
	} 
	
}
