/*
 * Serves the tenant list and marks a tenant with a set of account ids. GET reads every tenant from
 * Tenants and wraps them in a JSONResponse. POST collects the form fields and passes the
 * partition, domain and account ids to Tenants.setTenantAsFreedom. On success it reloads the
 * tenant named in the form. Both handlers always answer HTTP 200, so the outcome is carried only
 * by the status inside the JSON body.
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

public class Five9FreedomTenantsResource  extends ServerResource {
	@Get
	public void handleGet() {
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("TENANTS:  HandleGet Returning all tenants");
		
		JSONArray lvArrayOfTenants= Tenants.getTenants();
		
		JSONResponse lvResponse= new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_ALL_TENANTS);
		
		// A null array from Tenants.getTenants is reported as RESULT_EMPTY rather than as an
		// error. A non-null array, even an empty one, counts as RESULT_SUCCESS.
		if(lvArrayOfTenants==null) {
			
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		
		// The HTTP status is 200 whether the list was empty or not. Clients must read the status
		// field in the body.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		
		Representation rep=new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
		
		
	}
	
	@Post
	public Representation accept(Representation entity) {
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug(" * F9 - TENANTS:  HandlePOST update tenant as freedom");
		
		Form lvPostForm=new Form(entity);
		
		String name=null, email=null,url=null;
		// Ids missing from the form stay 0 and are still passed to the update below.
		Long five9partitionid=0L, five9domainid=0L, five9accountid=0L;
		String lvTenantName=null;
		
		try {
			
			// The path attribute is URL-decoded. If UTF-8 were unsupported, the raw attribute is
			// used instead. The decoded name is only logged; the update itself is keyed by the
			// form's ids.
			lvTenantName= URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			
        } catch (UnsupportedEncodingException e1) {
        	
				
			lvTenantName= (String)getRequest().getAttributes().get("tenantName");
        }
		
		log.debug("  set tenant %s as freedom tenant", lvTenantName);
		
	
		
		if(lvPostForm!=null) {
			
			Iterator<Parameter> parameterIter=lvPostForm.iterator();
			// Each parameter is compared with every known field name, ignoring case.
			// getFirstValue(name, true) then fetches the first value with that name, ignoring
			// case, so a repeated field always resolves to its first occurrence.
			while(parameterIter.hasNext()){
				
				Parameter parameter=parameterIter.next();
				
				log.debug("Param Name: %s", parameter.getName());
				
				// Any failure while decoding name is swallowed, leaving name null for the lookup
				// after the update.
				try{
					
					if(parameter.getName().compareToIgnoreCase("name")==0)
						name= URLDecoder.decode(lvPostForm.getFirstValue("name", true), "UTF-8");
					
				}catch(Exception e) {
					
				}
				
				if(parameter.getName().compareToIgnoreCase("email")==0)
					email= lvPostForm.getFirstValue("email", true);
				
				if(parameter.getName().compareToIgnoreCase("url")==0)
					url= lvPostForm.getFirstValue("url", true);
				
				// Long.parseLong is not guarded here, so a non-numeric id throws
				// NumberFormatException out of the method.
				if(parameter.getName().compareToIgnoreCase("five9partitionid")==0)
					five9partitionid= Long.parseLong(lvPostForm.getFirstValue("five9partitionid", true));
				
				if(parameter.getName().compareToIgnoreCase("five9domainid")==0)
					five9domainid= Long.parseLong(lvPostForm.getFirstValue("five9domainid", true));
				
				if(parameter.getName().compareToIgnoreCase("five9accountid")==0)
					five9accountid= Long.parseLong(lvPostForm.getFirstValue("five9accountid", true));
				
						
			}
			
		}
		
		// These placeholders only affect the log line below; url and email are not passed to
		// Tenants.
		if(url==null) url="No Available";
		if(email==null) email="No Available";
		
		log.debug("Params name [%s] [%s] [%s] [%s] [%s] [%s]", name, email, url, five9partitionid, five9domainid, five9accountid);
		
		JSONResponse lvResponse= new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_TENANT);
		
		boolean lvUpdated=false;
		
		lvUpdated=Tenants.setTenantAsFreedom(five9partitionid, five9domainid, five9accountid);
		
		if(!lvUpdated) { 
			
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_TENANT);
			
		} else {
			
			// After a successful update, the reply carries the tenant looked up by the form's name
			// field, not by the path attribute.
			JSONArray lvArrayOfTenants=Tenants.getTenant(name);
			
			lvResponse.setmJSArray(lvArrayOfTenants);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			
		}

		
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		
		Representation rep=new JsonRepresentation(lvResponse.toJSON());
			
		getResponse().setEntity(rep);
		
		// The same representation is both set as the response entity and returned.
		return rep;
	}

}
