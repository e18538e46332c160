/*
 * Serves the statuses of one tenant: GET lists the live ones via Statuses.getAll, and POST creates
 * one via Statuses.create and reads it back with Statuses.get. The tenant name comes from the
 * URL-encoded tenantName path attribute. The new status's name and numeric tenantId come from the
 * posted form. Replies are JSONResponse objects sent with 200 OK, and the JSON status field
 * carries success or failure.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class StatusesResource extends ServerResource {


    @Get
    public void handleGet() {
        LoggerI log = Log5jImp.getInstance();
        String lvTenantName = null;

        try {
            lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the raw attribute so a decode failure still yields a tenant name,
            // though still encoded.
            lvTenantName = (String) getRequest().getAttributes().get("tenantName");
        }

        log.debug("STATUSES:  HandleGet Returning all for a tenant [%s]", lvTenantName);
        JSONArray lvArrayOfTenants = Statuses.getAll(lvTenantName);
        JSONResponse lvResponse = new JSONResponse();

        lvResponse.setMsgType(JSONResponse.MSG_GET_STATUSES);

        if (lvArrayOfTenants == null) {
            lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
            lvResponse.setmJSArray(lvArrayOfTenants);
        }
        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
    }

    @Post
    public Representation accept(Representation entity) {

        Representation rep = null;

        LoggerI log = Log5jImp.getInstance();
        String lvTenantName = null;

        try {
            lvTenantName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            lvTenantName = (String) getRequest().getAttributes().get("tenantName");
        }


        log.debug("STATUSES:  HandlePOST create  for tenant[%s]", lvTenantName);
        Form lvPostForm = new Form(entity);
        String name      = "";
        // tenantId stays -1 when none is posted, and Statuses.create rejects that value. name
        // defaults to an empty string, which create accepts.
        long tenantId = -1;

        if (lvPostForm != null)
        {
            for(Parameter parameter: lvPostForm)
            {
                log.debug("Param Name: %s", parameter.getName());
                if (parameter.getName().compareToIgnoreCase("name") == 0)
                    name = lvPostForm.getFirstValue("name",true);

                if (parameter.getName().compareToIgnoreCase("tenantId") == 0)
                    tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId",true));

            }
        }

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_CREATE_STATUSES);
        boolean lvProfileCreated = false;

        // The insert uses the posted tenantId, while the read-back below uses the tenant name from
        // the URL. The reply finds the new row only when both refer to the same tenant.
        lvProfileCreated = Statuses.create(name,tenantId);

        if (!lvProfileCreated) {
            lvResponse.setStatus(JSONResponse.ERROR_CREATING_STATUS);
        } else {
            JSONArray lvArrayOfUsers = Statuses.get(lvTenantName,name);
            lvResponse.setmJSArray(lvArrayOfUsers);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        }
        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
        rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);

        return rep;
    }
}
