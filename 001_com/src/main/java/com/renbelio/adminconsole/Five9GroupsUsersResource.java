/*
 * Links users to a group for the tenant named in the URL-decoded tenantName path attribute. GET
 * returns that tenant's groups in the same way as the groups resource. POST reads a group id and a
 * users string from the form. It resolves the tenant id from the path name through
 * Tenants.getTenantId and hands all three to Groups.createFive9GroupUser. Replies are always HTTP
 * 200, with success or failure only in the JSONResponse status.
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

public class Five9GroupsUsersResource extends ServerResource {
	
	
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
		
		// A null group array is reported as RESULT_EMPTY; otherwise the array is returned with
		// RESULT_SUCCESS.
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
		
    	
		
		log.debug("USERS&GROUPS:  HandlePOST create a relation user-group FIVE 9 for tenant[%s]",lvTenantName);
		
		Form lvPostForm=new Form(entity);
		
		// Without form fields, the group id stays 0 and users stays an empty string, and both are
		// still passed on below.
		long five9GroupId=0;
		String users="";
		
		if(lvPostForm!=null) {
			
			Iterator<Parameter> parameterIter=lvPostForm.iterator();
			while(parameterIter.hasNext()){
				
				Parameter parameter=parameterIter.next();
				
				// An unguarded parse: a non-numeric five9GroupId throws NumberFormatException out
				// of the method.
				if(parameter.getName().compareToIgnoreCase("five9GroupId")==0)
					five9GroupId= Long.parseLong(lvPostForm.getFirstValue("five9GroupId", true));

				if(parameter.getName().compareToIgnoreCase("users")==0)
					users= lvPostForm.getFirstValue("users", true);
				
		    	// This logs once per parameter, showing the values gathered so far.
		    	log.debug(" F9Group %s, F9UserIds %s", five9GroupId, users);
			}
			
		}
		
		JSONResponse lvResponse= new JSONResponse();
		// The link operation reuses the group-creation message type and error status.
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_GROUP);
		
		boolean lvUserGroupAdded=false;
		
		// The tenant id comes from the path name, not from the form.
		long tenantId=Tenants.getTenantId(lvTenantName);
			
		// users is handed over unchanged as one string; how it is split is left to Groups.
		lvUserGroupAdded=Groups.createFive9GroupUser(tenantId,five9GroupId, users);
		
		if(!lvUserGroupAdded) { 
			
			lvResponse.setStatus(JSONResponse.ERROR_CREATING_GROUP);
			
		} else {
				
			// A successful link returns no data array, only the status.
			lvResponse.setmJSArray(null);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				
		}

		
		
		
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		
		Representation rep=new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
		
		
		
		return rep;
	}
	
	
	

}
