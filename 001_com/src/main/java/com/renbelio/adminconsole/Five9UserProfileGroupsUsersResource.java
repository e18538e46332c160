/*
 * Links Five9 user profiles to groups for a tenant named in the request path. GET URL-decodes the
 * tenant name and returns that tenant's groups from Groups.getTenantsGroups. POST reads a Five9
 * user id, a groups string and the Five9 partition and domain ids from the form. It maps the
 * partition and domain pair to an internal tenant id with Tenants.getTenantIdFromFive9Id and only
 * then calls Groups.forceUsersOnGroup. In POST the path's tenant name is only logged; the target
 * tenant comes from the partition and domain ids.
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

public class Five9UserProfileGroupsUsersResource extends ServerResource 
{
	@Get
	public void handleGet() 
	{
        LoggerI log = Log5jImp.getInstance();

        // If decoding throws, the raw path attribute is used unchanged.
        String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
        String lvTenantName = null;
        try {
            lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            lvTenantName = (String) getRequest().getAttributes().get("tenantName");
        }

        log.debug("GROUPS:  HandleGet Returning all groups for a tenant [%s]",lvTenantName);
        
		// A null result is reported as RESULT_EMPTY, while a non-null array is returned as is.
		JSONArray lvArrayOfTenants = Groups.getTenantsGroups(lvTenantName);
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_GET_GROUPS);

		// Tenants is empty
		if (lvArrayOfTenants == null)
		{
		    lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}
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
        String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
        String lvTenantName = null;
        try {
            lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lvTenantName = (String) getRequest().getAttributes().get("tenantName");
        }

        log.debug("");
        log.debug("USERS&GROUPS for user profiles:  HandlePOST create a relation user-group FIVE 9 for tenant[%s]",
                        lvTenantName);

		log.debug(" delete all groups for the users received and add them to this group");
		log.debug("");
			
		// Read the posted form
		Form 	lvPostForm = new Form(entity);
		long 	five9UserId = 0;
        String 	groups = "";
        long 	five9partitionId = 0;
		long 	five9domainId = 0;
		// -1 means no tenant was found, and the value stays -1 unless a nonzero partition id is
		// posted.
		long	tenantId = -1; 
        if (lvPostForm != null)
		{
		    for (Parameter parameter : lvPostForm) 
		    {
				if (parameter.getName().compareToIgnoreCase("five9id") == 0)
					five9UserId = Long.parseLong(lvPostForm.getFirstValue("five9id",true));
				if (parameter.getName().compareToIgnoreCase("groups") == 0)
					groups = lvPostForm.getFirstValue("groups",true);
                // The partition and domain ids share one try, so a non-numeric value for either
                // keeps its 0 default. A partition id of 0 skips the tenant lookup below.
                try
                {
    				if (parameter.getName().compareToIgnoreCase("five9partitionId") == 0)
    					five9partitionId = Long.parseLong(lvPostForm.getFirstValue("five9partitionId",true));
    				if (parameter.getName().compareToIgnoreCase("five9domainId") == 0)
    					five9domainId = Long.parseLong(lvPostForm.getFirstValue("five9domainId",true));	
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
				
				log.debug(" F9UserId %s, F9Groups %s", five9UserId, groups);
			} 
		}

		// tenantid > 0 -> F9 domain
		if (five9partitionId != 0) {
			
			// find tenantId associated to the partition and domain ids
			tenantId = Tenants.getTenantIdFromFive9Id(five9partitionId, five9domainId);
			log.debug(" # Five9PartitionId %s, DomainId %s = MinoNixTenantId = %s", five9partitionId, five9domainId, tenantId);
		}
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_CREATE_GROUP);

		boolean lvUserGroupAdded = false;
		// Example: five9partitionId=0 leaves tenantId at -1, forceUsersOnGroup is never called,
		// and the reply carries ERROR_CREATING_GROUP. A lookup that returns 0 or less gives the
		// same reply.
		if (tenantId > 0)
		{
			// Create a relation 'USER_Profile'-'group'
			lvUserGroupAdded = Groups.forceUsersOnGroup(tenantId,five9UserId,groups);
		}
		
		// Error updating tenants
		if (!lvUserGroupAdded)
		{
            lvResponse.setStatus(JSONResponse.ERROR_CREATING_GROUP);
		}
		else
		{						
            // On success no data array is returned, and only the status tells the client that the
            // relation was written.
            lvResponse.setmJSArray(null);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
        return rep;
	}
}
