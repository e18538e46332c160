/*
 * Serves the tenant collection: GET returns every tenant from Tenants.getTenants, and POST creates
 * a tenant from form fields. The POST handler walks the posted form once and fills local variables
 * that start with defaults. It then puts a placeholder in a missing url or email, clears webOnly
 * when web access is off, and passes everything to Tenants.createFive9Tenant. On success it
 * reloads the new tenant by name with Tenants.getTenant, so the response carries the stored
 * record. Both handlers answer HTTP 200 and put the real outcome in a JSONResponse status.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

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

public class Five9TenantsResource extends ServerResource 
{
    /**
     * This handler returns nothing; the body reaches the client only through setEntity on the
     * Restlet response. A null array from Tenants.getTenants is reported as RESULT_EMPTY, not as
     * an error.
     */
    @Get
    public void handleGet() 
    {
        LoggerI log = Log5jImp.getInstance();
        log.debug("TENANTS:  HandleGet Returning all tenants");

        JSONArray lvArrayOfTenants = Tenants.getTenants();
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_GET_ALL_TENANTS);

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
	    log.debug("");
	    log.debug(" * F9 - TENANTS:  HandlePOST create/update a tenant");
	    
        // Read the posted form
        Form    lvPostForm = new Form(entity);

        // Get parameters
        String name = null;
        String email = null;
        String url = null;
        // The numeric ids default to 0 and location to "SCL". Web access and web-only start on,
        // while email, chat, external routing and chat bot start off.
        Long five9partitionid = 0L;
        Long five9domainid = 0L;
        Long five9accountid = 0L;
        String location = "SCL";
        int webEnabled = 1;
        int webOnly = 1;
        int emailEnabled = 0;
        int chatEnabled = 0;
        int externalRoutingEnabled = 0;
        int chatBotEnabled = 0;
        
        if (lvPostForm != null)
	    {
	        // Names are compared without regard to case, and values come from getFirstValue(...,
	        // true), so a field posted twice always yields its first value on every pass.
	        for (Parameter parameter : lvPostForm) 
	        {
	            log.debug("Param Name: %s", parameter.getName());
	            
	            // The name is URL-decoded once more after form parsing. A decoding failure is
	            // caught and leaves name null, and that null is what createFive9Tenant and
	            // getTenant then receive.
	            try
	            {
	                if (parameter.getName().compareToIgnoreCase("name") == 0)
	                    name = URLDecoder.decode(lvPostForm.getFirstValue("name",true),"UTF-8");
	            }
	            catch ( Exception e)
	            {
	                // Ignore if they are not there
	            }
	            if (parameter.getName().compareToIgnoreCase("email") == 0)
	                email = lvPostForm.getFirstValue("email",true);
	            if (parameter.getName().compareToIgnoreCase("url") == 0)
	                url = lvPostForm.getFirstValue("url",true);
	            if (parameter.getName().compareToIgnoreCase("five9partitionid") == 0)
	                five9partitionid = Long.parseLong(lvPostForm.getFirstValue("five9partitionid",true));
	            if (parameter.getName().compareToIgnoreCase("five9domainid") == 0)
	                five9domainid = Long.parseLong(lvPostForm.getFirstValue("five9domainid",true));
	            if (parameter.getName().compareToIgnoreCase("five9accountid") == 0)
	                five9accountid = Long.parseLong(lvPostForm.getFirstValue("five9accountid",true));
	            try
	            {
	                if (parameter.getName().compareToIgnoreCase("location") == 0)
	                    location = lvPostForm.getFirstValue("location",true);                
	            }
	            catch ( Exception e)
	            {
	                // Ignore if they are not there
	            }
                // A non-integer value for this flag or any of the flags below is caught, and the
                // default set above is kept.
                try
                {
                    if (parameter.getName().compareToIgnoreCase("webEnabled") == 0)
                        webEnabled = Integer.parseInt(lvPostForm.getFirstValue("webEnabled",true));                
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("webOnly") == 0)
                        webOnly = Integer.parseInt(lvPostForm.getFirstValue("webOnly",true));                
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("emailEnabled") == 0)
                        emailEnabled = Integer.parseInt(lvPostForm.getFirstValue("emailEnabled",true));                
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("chatEnabled") == 0)
                        chatEnabled = Integer.parseInt(lvPostForm.getFirstValue("chatEnabled",true));                
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("externalRoutingEnabled") == 0)
                        externalRoutingEnabled = Integer.parseInt(lvPostForm.getFirstValue("externalRoutingEnabled",true));                
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("chatBotEnabled") == 0)
                        chatBotEnabled = Integer.parseInt(lvPostForm.getFirstValue("chatBotEnabled",true));                
                }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
            }
        }

        // Defaults for missing url and email
        if (url==null)
            url = "No Available";
        if (email==null)
            email = "No Available";
            
        log.debug("Params name [%s] [%s] [%s] [%s] [%s] [%s] webEnabled [%s] webOnly [%s] emailEnabled [%s] chatEnabled [%d] externalRoutingEnabled [%d] chatBotEnabled [%d]",name,email,url,five9partitionid,five9domainid,five9accountid,webEnabled,webOnly,emailEnabled,chatEnabled,externalRoutingEnabled,chatBotEnabled);
        
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_CREATE_TENANT);
        boolean         lvTenantCreated = false;

        // Web-only makes no sense without web access
        if (webEnabled == 0)
        {
            // Example: webEnabled=0 with webOnly=1 in the form is stored as webEnabled 0 and
            // webOnly 0. With webEnabled=1, webOnly keeps the posted value.
            webOnly = 0;
        }
        
        // Create the tenant
        lvTenantCreated = Tenants.createFive9Tenant(name,email,url,five9partitionid,five9domainid,five9accountid,location,webEnabled,webOnly,emailEnabled,chatEnabled,externalRoutingEnabled,chatBotEnabled);

        // Error creating tenant
        if (!lvTenantCreated)
        {
            lvResponse.setStatus(JSONResponse.ERROR_CREATING_TENANT);
        }
        else
        {
            // The tenant is reloaded by the same name used for creation, so the returned array
            // reflects what Tenants stored.
            JSONArray lvArrayOfTenants = Tenants.getTenant(name);
            lvResponse.setmJSArray(lvArrayOfTenants);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        }
        
        // HTTP 200 is sent even when creation failed; ERROR_CREATING_TENANT is visible only in the
        // JSON status.
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
        return rep;
	}
}
