/*
 * Lists a tenant's groups on GET and creates a group on POST, taking the tenant name from the
 * route attribute. POST reads the group fields from a form. It can replace the form's tenant id
 * with one resolved by Tenants from a partition id and domain id, then calls Groups.createGroup.
 * On success it reads the new group back by tenant name and group name. Every reply carries HTTP
 * 200, with the outcome held in the JSONResponse status.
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

/*
 * Lists and creates the groups of a tenant
 * 
 */


public class GroupsResource  extends ServerResource {

	
	@Get
	public void handleGet()
    {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantNameTmp = (String)getRequest().getAttributes().get("tenantName");
		String lvTenantName = null;
		
		try {
			// Decoding turns "Acme%20Ltd" into "Acme Ltd". If it throws, the raw attribute string
			// is used instead.
			lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			lvTenantName = (String)getRequest().getAttributes().get("tenantName");
		}
		
		
		log.debug("GROUPS:  HandleGet Returning all groups for a tenant [%s]", lvTenantName);
		
		JSONArray lvArrayOfTenants = Groups.getTenantsGroups(lvTenantName);	
		
		JSONResponse lvResponse = new JSONResponse();
		
		lvResponse.setMsgType(JSONResponse.MSG_GET_GROUPS);
		
		if(lvArrayOfTenants == null)
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
	         
		getResponse().setStatus(Status.SUCCESS_OK);
		
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
		
    }
	
	
	@Post
    public Representation accept(Representation entity) 
    {
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantNameTmp = (String)getRequest().getAttributes().get("tenantName");
		String lvTenantName = null;
		
		try {
			lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			lvTenantName = (String)getRequest().getAttributes().get("tenantName");
		}
		
		
		log.debug("USERS:  HandlePOST create a group for tenant[%s]", 
				lvTenantName);
	
		Form lvPostForm = new Form(entity);
	
		String name        = null;
		// -1 is kept when the form has no tenantId and no nonzero partition id is supplied.
		long tenantId = -1;
		String users     = null;
		int useRenbeLioCallback = 0;
		String callbackNumber = null;
		String callbackURL = null;
		// A value of 0 means "not supplied"; the check after the loop relies on this.
		long five9partitionId = 0;
		long five9domainId = 0;
	
		
		if(lvPostForm != null){
			for (Parameter parameter : lvPostForm){

				log.debug("Param Name: %s",parameter.getName());
			
				if(parameter.getName().compareToIgnoreCase("name") == 0){
					name = lvPostForm.getFirstValue("name", true);
				}
				if(parameter.getName().compareToIgnoreCase("tenantId") == 0){
					// This parse is outside the try block below, so only a numeric tenantId string
					// is accepted here.
					tenantId = Long.parseLong( lvPostForm.getFirstValue("tenantId", true) );
				}
				if(parameter.getName().compareToIgnoreCase("users") == 0){
					users = lvPostForm.getFirstValue("users", true);
				}
				
				if(parameter.getName().compareToIgnoreCase("useRenbeLioCallback") == 0){
					useRenbeLioCallback = Integer.parseInt( lvPostForm.getFirstValue("useRenbeLioCallback", true) );
				}else{
					if(parameter.getName().compareToIgnoreCase("phoneNumber") == 0){
						callbackNumber = lvPostForm.getFirstValue("phoneNumber", true);
					}else{
						if(parameter.getName().compareToIgnoreCase("url") == 0){
							callbackURL = lvPostForm.getFirstValue("url", true);
						}else{
							// Only the partition and domain parses are guarded. A non-numeric
							// value leaves that id at 0, so "abc" as the partition id keeps the
							// form's tenantId in use.
							try {
								if( parameter.getName().compareToIgnoreCase("five9partitionId") == 0){
									five9partitionId = Long.parseLong( lvPostForm.getFirstValue("five9partitionId", true) );
								}
								if( parameter.getName().compareToIgnoreCase("five9domainId") == 0){
									five9domainId = Long.parseLong( lvPostForm.getFirstValue("five9domainId", true) );
								}
							} catch (Exception e) {
								// Do nothing in case the values are not here
							}
						}
					}
					
					
				}
		
			}
		}
	
		// This runs after the whole form has been read, so a nonzero partition id always overrides
		// tenantId. For example, tenantId=3 together with partition id 12 sends the Tenants lookup
		// result, not 3, to createGroup.
		if( five9partitionId != 0 ){
			tenantId = Tenants.getTenantIdFromFive9Id(five9partitionId, five9domainId);	
			log.debug(" # Five9PartitionId %s, DomainId %s = MinoNixTenantId = %s",five9partitionId,five9domainId,tenantId);
		}
		
		JSONResponse lvResponse = new JSONResponse();
	
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_GROUP);
	
		boolean lvUserCreated = false;
		lvUserCreated = Groups.createGroup(name, tenantId, users, 
									useRenbeLioCallback, callbackNumber, callbackURL,-99);
	
		if(!lvUserCreated)
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_GROUP);
		else
		{
			// The read-back uses the URL tenant name and the form's group name, not tenantId. If
			// the two tenant references disagree, the array returned may not be the group just
			// created.
			JSONArray lvArrayOfUsers = Groups.getGroup(lvTenantName, name);
		
			lvResponse.setmJSArray(lvArrayOfUsers);
		
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
	    
		getResponse().setStatus(Status.SUCCESS_OK);
	
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
	
		getResponse().setEntity(rep);	
		
		return rep;
    }

}
