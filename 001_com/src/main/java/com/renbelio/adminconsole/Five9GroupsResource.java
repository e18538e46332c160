/*
 * Lists and maintains the groups of one tenant, the tenant being named by the URL-decoded
 * tenantName path attribute. GET returns that tenant's groups from Groups.getTenantsGroups. POST
 * reads form fields and either deletes a group or creates one. When it creates one, the reply
 * holds the new group looked up by tenant and group name. When a nonzero partition id is posted,
 * the tenant id is resolved from the partition and domain ids through Tenants and overrides any
 * posted tenantId. Every reply is HTTP 200 with the outcome inside a JSONResponse.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class Five9GroupsResource extends ServerResource {
	
	@Get
	public void handleGet() {
		
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantNameTmp= (String)getRequest().getAttributes().get("tenantName");
		String lvTenantName=null;
		
        try {
			lvTenantName= URLDecoder.decode(lvTenantNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        		lvTenantName= (String)getRequest().getAttributes().get("tenantName");
        }
		
		
      	log.debug("GROUPS:  HandleGet Returning all groups for a tenant [%s]",lvTenantName);
		
		
		JSONArray lvArrayOfTenants= Groups.getTenantsGroups(lvTenantName);
		
		JSONResponse lvResponse= new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_GROUPS);
		
		// A null array becomes RESULT_EMPTY; anything else is RESULT_SUCCESS with the array
		// attached.
		if(lvArrayOfTenants==null) {
			
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		
		Representation rep=new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
		
		
	}
	
	@Post
	public Representation accept(Representation entity) {
		
		LoggerI log = Log5jImp.getInstance();
		
		String lvTenantNameTmp= (String)getRequest().getAttributes().get("tenantName");
		String lvTenantName=null;
		
        try {
			lvTenantName= URLDecoder.decode(lvTenantNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        		lvTenantName= (String)getRequest().getAttributes().get("tenantName");
        }
		
    	
		
		log.debug("GROUPS:  HandlePOST  group FIVE 9 for tenant[%s]",lvTenantName);
		
		Form lvPostForm=new Form(entity);
		String name=null, users=null;
		// tenantId and five9id start at -1 when absent. Partition and domain start at 0, which
		// means no lookup. delete starts false.
		long tenantId=-1L;
		long five9id=-1;
		long five9partitionId=0, five9domainId=0;
		boolean delete=false;
		if(lvPostForm!=null) {
			
			Iterator<Parameter> parameterIter=lvPostForm.iterator();
			while(parameterIter.hasNext()){
				
				Parameter parameter=parameterIter.next();
				
				log.debug("Param Name: %s", parameter.getName());
				
				if(parameter.getName().compareToIgnoreCase("name")==0)
					name= lvPostForm.getFirstValue("name", true);

				if(parameter.getName().compareToIgnoreCase("tenantId")==0)
					tenantId= Long.parseLong(lvPostForm.getFirstValue("tenantId", true));
				
				if(parameter.getName().compareToIgnoreCase("five9id")==0)
					five9id= Long.parseLong(lvPostForm.getFirstValue("five9id", true));
				
				if(parameter.getName().compareToIgnoreCase("users")==0)
					users= lvPostForm.getFirstValue("users", true);
				
		    	// Parse errors for the partition and domain ids are swallowed. The value then
		    	// stays 0, and a partition of 0 skips the tenant lookup below.
		    	try {
			        if(parameter.getName().compareToIgnoreCase("five9partitionId")==0)
			        		five9partitionId= Long.parseLong(lvPostForm.getFirstValue("five9partitionId", true));
			        if(parameter.getName().compareToIgnoreCase("five9domainId")==0)
			        		five9domainId= Long.parseLong(lvPostForm.getFirstValue("five9domainId", true));
				} catch (Exception e) {
				}
				
		    	// Any numeric value above zero requests deletion: "1" gives true, "0" gives false.
		    	// A non-numeric value throws, because this parse is not guarded.
		    	if(parameter.getName().compareToIgnoreCase("delete")==0) {
			        delete= Long.parseLong(lvPostForm.getFirstValue("delete", true)) > 0;
		    	}
		    	
		    	// This runs inside the loop, so once the delete field has been read, the message
		    	// is logged for each later parameter too.
		    	if(delete) {
		    		
		    		log.debug(" DELETE GROUP ");
		    	}
				
		    	log.debug(" GroupInfo %s %s", name, five9id);
			}
			
		}
		
		// Example: with a posted tenantId=7, five9partitionId=12 and five9domainId=3, tenantId is
		// replaced by the id Tenants returns for 12 and 3. With partition 0, the posted tenantId,
		// or -1, is used as is.
		if(five9partitionId!=0) {
	    		tenantId=Tenants.getTenantIdFromFive9Id(five9partitionId, five9domainId);
	    		log.debug(" # Five9PartitionId %s, DomainId %s = MinoNixTenantId = %s", five9partitionId, five9domainId, tenantId);
	    		
	    		
		} 
	    	
	    	
		
		
		
		JSONResponse lvResponse= new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_GROUP);
		
		boolean lvUserCreated=false;
		
		// The delete branch uses tenantId and five9id only. Its return is not read, so the reply
		// carries just the message type.
		if(delete) {
			Groups.deleteFive9Group(tenantId, five9id);
			
		} else {
			// Creation passes null as the third argument along with the partition id and five9id.
			// A false result maps to ERROR_CREATING_GROUP.
			lvUserCreated=Groups.createFive9Group(name, tenantId, null, five9partitionId,five9id);
			
			if(!lvUserCreated) { 
				
				lvResponse.setStatus(JSONResponse.ERROR_CREATING_GROUP);
				
			} else {
				
				// The reply reloads the group by the decoded path tenant name and the posted group
				// name.
				JSONArray lvArrayOfUsers=Groups.getGroup(lvTenantName, name);
				
				lvResponse.setmJSArray(lvArrayOfUsers);
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				
			}
		}
		
		
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		
		Representation rep=new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
		
		
		
		return rep;
	}
	
	

}
