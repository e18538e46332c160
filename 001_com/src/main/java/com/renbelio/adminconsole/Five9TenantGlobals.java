/*
 * Handles a POST that changes one tenant's global interaction settings. The tenant name comes from
 * the request path attribute "tenantName", is URL-decoded and is turned into an id by
 * Tenants.getTenantId. Five integer flags are read from the posted form and passed with that id to
 * Tenants.updateTenantGlobals. On success the tenant's record is fetched again with
 * Tenants.getTenant and sent back in the JSONResponse array.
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
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class Five9TenantGlobals extends ServerResource 
{

	@Post
	public Representation accept(Representation entity) 
	{
	    LoggerI log = Log5jImp.getInstance();
	    log.debug("");
	    log.debug(" * F9 - TENANTS:  HandlePOST update a tenant's global settings");

	    String tenantName = (String) getRequest().getAttributes().get("tenantName");
        try {
            tenantName = URLDecoder.decode(tenantName, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            log.exception(e, "Exception decoding tenant name");;
        }
        // -1 remains the id when no tenant name was routed, and it is the id that
        // updateTenantGlobals receives in that case.
        Long tenantId = -1L;
        if (tenantName != null)
            tenantId = Tenants.getTenantId(tenantName);

	    // Read the posted form
        Form    lvPostForm = new Form(entity);
        // These defaults apply when a flag is absent or is not an integer: the agent interaction
        // limit is ignored (1) and the other four options are off (0).
        int ignoreAgentInteractionLimit = 1;  
        int vccDispositionOnly = 0;
        int allowEmailsOnCall = 0;
        int allowChatsOnCall = 0;
        int allowCallsOnChat = 0;

        // Get parameters
        if (lvPostForm != null)
        {
            // Each parameter is matched by name without regard to case, and its value is read with
            // getFirstValue(..., true). When a name is posted twice, both passes therefore read
            // the first value: allowChatsOnCall=1&allowChatsOnCall=0 gives 1.
            for (Parameter parameter : lvPostForm) 
            {
                log.debug("Param Name: %s", parameter.getName());
                
                // A value that Integer.parseInt rejects is caught here and leaves that flag at its
                // default. Each flag has its own try, so one bad value does not stop the others
                // from being read.
                try
                {
                    if (parameter.getName().compareToIgnoreCase("ignoreAgentInteractionLimit") == 0)
                        ignoreAgentInteractionLimit = Integer.parseInt(lvPostForm.getFirstValue("ignoreAgentInteractionLimit",true));            }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("allowEmailsOnCall") == 0)
                        allowEmailsOnCall = Integer.parseInt(lvPostForm.getFirstValue("allowEmailsOnCall",true));            }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("allowChatsOnCall") == 0)
                        allowChatsOnCall = Integer.parseInt(lvPostForm.getFirstValue("allowChatsOnCall",true));            }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("allowCallsOnChat") == 0)
                        allowCallsOnChat = Integer.parseInt(lvPostForm.getFirstValue("allowCallsOnChat",true));            }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
                try
                {
                    if (parameter.getName().compareToIgnoreCase("vccDispositionOnly") == 0)
                        vccDispositionOnly = Integer.parseInt(lvPostForm.getFirstValue("vccDispositionOnly",true));            }
                catch ( Exception e)
                {
                    // Ignore if they are not there
                }
            }
        }
        
        log.debug("Params name id [%d] name [%s] ignoreAgentInteractionLimit [%d] vccDispositionOnly [%d]",tenantId,tenantName,ignoreAgentInteractionLimit,vccDispositionOnly);
        log.debug("Params name id [%d] allowEmailsOnCall [%d] allowChatsOnCall [%d] allowCallsOnChat [%d]",tenantId,allowEmailsOnCall,allowChatsOnCall,allowCallsOnChat);
        
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_UPDATE_GLOBALS);
        boolean         lvTenantCreated = false;
        
        // Update the tenant's global settings
        lvTenantCreated = Tenants.updateTenantGlobals(tenantId,ignoreAgentInteractionLimit,vccDispositionOnly,allowEmailsOnCall,allowChatsOnCall,allowCallsOnChat);

        // Error updating tenants
        if (!lvTenantCreated)
        {
            lvResponse.setStatus(JSONResponse.ERROR_UPDATING_GLOBALS);
        }
        else
        {
            // The tenant is read back by the decoded name, so the client receives the stored
            // values rather than an echo of the form.
            JSONArray lvArrayOfTenants = Tenants.getTenant(tenantName);
            lvResponse.setmJSArray(lvArrayOfTenants);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        }
        
        // 200 is set on both branches, so a caller has to read the status inside the JSON body to
        // tell success from ERROR_UPDATING_GLOBALS.
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
        return rep;
	}
}
