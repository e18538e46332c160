/*
 * Reports which data center currently serves each partition. GET takes one partition id, or a
 * comma-separated list, from the partitionId URL attribute. It maps each id to a tenant through
 * Tenants and gathers that tenant's current data center from Resources into a JSONResponse. POST
 * ignores its body and answers an empty system message. GET sets the response entity itself
 * instead of returning it.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class PartitionDataCenterResource	extends ServerResource 
{

	@Get
	public void handleGet() 
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("");
		log.debug("TENANTS:  HandleGet Returning resources for partitions");
		log.debug("");

		String partitionParam = null;
		
		try
		{
			partitionParam = URLDecoder.decode((String) getRequest().getAttributes().get("partitionId"), "UTF-8");					
		}
		catch(UnsupportedEncodingException e)
		{
			// If UTF-8 decoding is unavailable, the raw attribute value is used as is.
			partitionParam = (String) getRequest().getAttributes().get("partitionId");					
		}
		JSONArray lvArrayOfResources = new JSONArray();
		
		
		log.debug("partition paramenter sent %s",partitionParam);
		log.debug("");
		long	lvTenantId = 0;
		
		// A comma switches to list mode, where each element is parsed on its own, so "12,x,15"
		// logs the bad element and yields entries for 12 and 15 only.
		if( partitionParam.contains(","))
		{
			log.debug("multiple partitions sent");
			log.debug("");
			String[] partitionsArray = partitionParam.split(",");
			
			for(String partitionId : partitionsArray )
			{
				try {
					log.debug("  partition %s",partitionId);
					
					Long longPartitionId = Long.valueOf(partitionId);
					if( longPartitionId != null )
					{
						lvTenantId = Tenants.getTenantIdFromFive9PartitionId(longPartitionId);
						log.debug("  tenant %s",lvTenantId);
						// In list mode a tenant id of 0 is still included; only negative results
						// are dropped.
						if( lvTenantId >= 0 )
						{
							JSONObject lvObj = new JSONObject();
							lvObj.put("partitionid",partitionId);
							lvObj.put("scctenantid",lvTenantId);
							lvObj.put("resources",Resources.getCurrentDataCenterForPartition(lvTenantId));
							
							lvArrayOfResources.put(lvObj);
						}
					}
				}
				catch(Exception e)
				{
					log.exception(e, "Exception parsing item");
				}
			}
		}
		else
		{
			log.debug("one partition id sent");
			log.debug("");

			Long longPartitionId = Long.valueOf(partitionParam);
			if( longPartitionId != null )
			{
				try {
					lvTenantId = Tenants.getTenantIdFromFive9PartitionId(longPartitionId);
					// In single mode the tenant id must be positive, so a result of 0 produces no
					// entry here.
					if( lvTenantId > 0 )
					{
						JSONObject lvObj = new JSONObject();
						lvObj.put("partitionid",partitionParam);
						lvObj.put("scctenantid",lvTenantId);
						lvObj.put("resources",Resources.getCurrentDataCenterForPartition(lvTenantId));
						
						lvArrayOfResources.put(lvObj);
					}
				}
				catch(Exception e)
				{
					log.exception(e, "Exception parsing item");
				}
			}				
		}
			
 		// The message type is the all-tenants constant. The status is empty when no partition
 		// resolved, or success with the array otherwise; the HTTP status is 200 in both cases.
 		JSONResponse lvResponse = new JSONResponse();
 	    lvResponse.setMsgType(JSONResponse.MSG_GET_ALL_TENANTS);
 	    
 	    if( lvArrayOfResources.length() == 0 )
 	    {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
 	    }
 	    else
 	    {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfResources);
 	    }
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep =  new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}

	@Post
	public Representation accept(Representation entity)
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("");
		log.debug("SYSTEM:  HandlePOST PartitionDataCenterResource ");
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_SYSTEM);
		// The reply carries an empty result whatever the request body holds.
		lvResponse.setStatus(JSONResponse.RESULT_EMPTY);

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep =  new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}

}
