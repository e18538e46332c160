/*
 * Restlet server resource for a tenant's communities, built like ClustersResource. GET returns
 * every live community of the tenant named in the path, and POST creates one from form fields and
 * echoes it back. The tenantName path attribute is URL-decoded, the work is handed to Communities,
 * and the outcome travels in a JSONResponse status while the HTTP status is always 200 OK.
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
 * Resource to manage Communitys
 * 
 * 
 * 
 * 
 *
 */
public class CommunitiesResource extends ServerResource 
{
	

		/**
		 * HandleGet() Returns All Communities from the tenant
		 */
		 @Get
		 public void handleGet() 
		 {
			
			 LoggerI log = Log5jImp.getInstance();
			 
			 String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
			 String lvTenantName = null;
			 try {
				 // Decodes percent-escapes and + in the path value, so north%2Bsouth becomes
				 // north+south. On the UnsupportedEncodingException path the raw, still-encoded
				 // value is used.
				 lvTenantName = URLDecoder.decode(lvTenantNameTmp,"UTF-8");
			 } catch (UnsupportedEncodingException e) {
				 lvTenantName = (String) getRequest().getAttributes().get("tenantName");
				 
			 }
			
			 log.debug("COMMUNITIES:  HandleGet Returning all communities for a tenant [%s]",lvTenantName);
			 
			 
			 JSONArray lvArrayOfTenants = Communities.getAll(lvTenantName);			 
			 
			 JSONResponse lvResponse = new JSONResponse();
			 
			 lvResponse.setMsgType(JSONResponse.MSG_GET_COMMUNITIES);
			 
			 if(lvArrayOfTenants == null)
			 {
			 	// EMPTY List.
			 	lvResponse.setStatus(JSONResponse.RESULT_EMPTY );
			 }
			 else
			 {
			 	// Found Communities.
			 	lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			 	lvResponse.setmJSArray(lvArrayOfTenants);
			 }
			 			
			 // Clients read success or emptiness from the JSON status, not from the HTTP code.
			 getResponse().setStatus(Status.SUCCESS_OK);
			 Representation rep = new JsonRepresentation(lvResponse.toJSON());
			 getResponse().setEntity(rep);
		}//handleGet()
		 	

        /**
         * HandlePost() Creates a community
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
				e.printStackTrace();
				lvTenantName = (String) getRequest().getAttributes().get("tenantName");
				
			}
			
			log.debug("COMMUNITIES:  HandlePOST create a community for tenant[%s]",lvTenantName);
			
			// Parses the request body as a URL-encoded form.
			Form lvPostForm = new Form(entity);
			String name = null;
			long tenantId = -1;
			int thirdParty = -1;
			
			if (lvPostForm != null)
			{
				// Names match case-insensitively, and getFirstValue(..., true) picks the first
				// value of a repeated field regardless of case. Other fields are just logged.
				for (Parameter parameter : lvPostForm)
				{
			        log.debug("Param Name: %s",parameter.getName());
			        
					if(parameter.getName().compareToIgnoreCase("name") == 0)
					{
						 name = lvPostForm.getFirstValue("name",true);
					}
					
					if(parameter.getName().compareToIgnoreCase("thirdParty") == 0)
					{
						 // A non-numeric thirdParty or tenantId makes the parse throw
						 // NumberFormatException, which is not caught in this method.
						 thirdParty = Integer.parseInt(lvPostForm.getFirstValue("thirdParty",true));
					}
					
					if(parameter.getName().compareToIgnoreCase("tenantId") == 0)
					{
						 tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId",true));
					}
				 
				}//for (Parameter parameter : lvPostForm)
					
			}//if (lvPostForm != null)
			
			// The posted id must equal the id looked up for the path tenant, or it becomes -1 and
			// Communities.create rejects it. This stops a community being created under another
			// tenant. A missing tenantId stays -1 with the same result.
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
			lvResponse.setMsgType(JSONResponse.MSG_CREATE_COMMUNITY);
			
			boolean lvUserCreated = false;
			// A missing name, thirdParty or tenantId arrives here as null or -1, so create returns
			// false and ERROR_CREATING_COMMUNITY is sent.
			lvUserCreated = Communities.create(name,thirdParty,tenantId);
			if(!lvUserCreated)
			{
				lvResponse.setStatus(JSONResponse.ERROR_CREATING_COMMUNITY);
			}
			else
			{
				// Reads the new row back so the reply holds the stored id and timestamps. A failed
				// read leaves the array null.
				JSONArray lvArrayOfUsers = Communities.get(lvTenantName,name);
				lvResponse.setmJSArray(lvArrayOfUsers);
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			}
			
			getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);
			return rep;
		 }//accept()
		 
			 
	 
}//End Class
