/*
 * Restlet server resource for a tenant's clusters. GET lists the live clusters of the tenant named
 * in the URL path, and POST creates one from form fields and returns it. Both handlers URL-decode
 * the tenantName path attribute, hand the database work to Clusters, and wrap the outcome in a
 * JSONResponse. Success or error travels in the JSON status field while the HTTP status stays 200
 * OK.
 */
package com.renbelio.adminconsole;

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

/**
 * Resource to mange clusters
 * 
 * 
 * 
 * 
 *
 */
public class ClustersResource extends ServerResource 
{
	

		
		 /**
		  * HandleGet() Returns All Clusters from the tenant
		  */
		 @Get
		 public void handleGet() 
		 {
			 
			LoggerI log = Log5jImp.getInstance();
			 
			String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
			String lvTenantName = null;
			try {
				// Path attributes arrive percent-encoded, so east%20zone becomes east zone, and
				// URLDecoder also turns + into a space. If the decode throws, the raw,
				// still-encoded value is used instead.
				lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				lvTenantName = (String) getRequest().getAttributes().get("tenantName");
			}
			
			log.debug("CLUSTERS:  HandleGet Returning all clusters for a tenant [%s]",lvTenantName);
			
			
			JSONArray lvArrayOfTenants = Clusters.getTenantsClusters(lvTenantName);			 
			
			JSONResponse lvResponse = new JSONResponse();
			
			lvResponse.setMsgType(JSONResponse.MSG_GET_CLUSTERS);
			
			if(lvArrayOfTenants == null)
			{
				// EMPTY List.
				lvResponse.setStatus(JSONResponse.RESULT_EMPTY );
			}
			else
			{
				// Found Clusters.
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				lvResponse.setmJSArray(lvArrayOfTenants);
			}
			 			
			// The HTTP status is 200 OK on every path, so clients must read the outcome from the
			// status inside the JSON body.
			getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);
		 }
		 	
		 
		 

		
		 
		 
		 /**
		  * HandlePost() Creates a cluster
		  */
		 @Post
		 public Representation accept(Representation entity) 
		 {
			 
			LoggerI log = Log5jImp.getInstance();
			 
			String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
			String lvTenantName = null;
			try {
				lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				lvTenantName = (String) getRequest().getAttributes().get("tenantName");				
			}
			
			log.debug("CLUSTERS:  HandlePOST create a user for tenant[%s]",lvTenantName);
			
			// Parses the request body as a URL-encoded form.
			Form lvPostForm = new Form(entity);
			String name = null;
			String tag = null;
			String classification = null;
			long tenantId = -1;
			
			if (lvPostForm != null)
			{
				// Field names match case-insensitively, and getFirstValue(..., true) also ignores
				// case, so for a repeated field the first value wins. Unrecognised fields are only
				// logged.
				for (Parameter parameter : lvPostForm)
				{
					log.debug("Param Name: %s",parameter.getName());
					
					if(parameter.getName().compareToIgnoreCase("name") == 0)
					{
						 name = lvPostForm.getFirstValue("name",true);
					}
					if(parameter.getName().compareToIgnoreCase("tag") == 0)
					{
						 tag = lvPostForm.getFirstValue("tag",true);
					}
					if(parameter.getName().compareToIgnoreCase("classification") == 0)
					{
						 classification = lvPostForm.getFirstValue("classification",true);
					}
					if(parameter.getName().compareToIgnoreCase("tenantId") == 0)
					{
						 // A non-numeric tenantId makes Long.parseLong throw
						 // NumberFormatException, which this method does not catch.
						 tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId",true));
					}
					 
				}
			}
			
			// The posted tenantId must equal the id of the tenant in the path. On a mismatch or an
			// unknown tenant it is reset to -1, so createCluster refuses the request. For example,
			// path tenant id 7 with posted 9 becomes -1, and the reply is ERROR_CREATING_CLUSTERS.
			if (tenantId != -1)
			{
				Long lvPathTenantId = Tenants.getTenantId(lvTenantName);
				if (lvPathTenantId == null || lvPathTenantId.longValue() != tenantId)
				{
					log.debug("ERROR: tenantId [%s] does not belong to tenant [%s]", String.valueOf(tenantId), lvTenantName);
					tenantId = -1;
				}
			}
			
			JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_CREATE_CLUSTERS);
			
			boolean lvClusterCreated = false;
			// A missing name or a tenantId of -1 makes createCluster return false without touching
			// the database.
			lvClusterCreated = Clusters.createCluster(name,tag,classification,tenantId);
			if(!lvClusterCreated)
			{
				lvResponse.setStatus(JSONResponse.ERROR_CREATING_CLUSTERS);
			}
			else
			{
				// Reads the new row back by tenant and name so the response carries its generated
				// id and timestamps. If that read finds nothing, the array set is null.
				JSONArray lvArrayOfUsers = Clusters.getCluster(lvTenantName,name);
				lvResponse.setmJSArray(lvArrayOfUsers);
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			}
			
			getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);
			return rep;
			 
		 }
		 
			 
	 
	}
