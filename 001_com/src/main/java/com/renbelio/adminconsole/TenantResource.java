/*
 * Handles the single-tenant REST endpoint: GET returns a tenant by name, POST updates one from
 * form fields, and DELETE removes one by name. Each handler URL-decodes the tenantName path
 * attribute, calls the matching static method on Tenants, and wraps the result in a JSONResponse
 * with a message type and status code. The HTTP status is 200 in every path, so clients must read
 * the JSON status field to tell success from an empty result or an error. POST ignores the path
 * name when saving and uses the id and name from the form body.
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
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class TenantResource extends ServerResource {

    @Get
    public void handleGet() {
        LoggerI log = Log5jImp.getInstance();
        // The attribute comes straight from the request path, so it is still percent-encoded.
        // URLDecoder turns both %20 and + into spaces, so "North%20Shop" or "North+Shop" becomes
        // "North Shop".
        String lvNameTmp = (String) getRequest().getAttributes().get("tenantName");

        String lvName = null;
        try {
            lvName = URLDecoder.decode(lvNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw,
            // undecoded value is not reached in practice.
            lvName = (String) getRequest().getAttributes().get("tenantName");
        }

        log.debug("TENANT:  HandleGet get tenant [%s]", lvName);
        JSONArray lvArrayOfTenants = Tenants.getTenant(lvName);

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_GET_TENANT);
        // A null array from Tenants.getTenant becomes RESULT_EMPTY with no array attached, instead
        // of an error status.
        if(lvArrayOfTenants == null) {
            lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
            lvResponse.setmJSArray(lvArrayOfTenants);
        }

        // The response is 200 whether or not a tenant was found, because the real outcome is
        // carried in lvResponse's status.
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
    }

    /**
     * Updates a tenant from a form-encoded body and returns the same JSON representation it sets
     * on the response.
     */
    @Post
    public Representation accept(Representation entity) {
        LoggerI log = Log5jImp.getInstance();

        String lvNameTmp = (String) getRequest().getAttributes().get("tenantName");

        String lvName = null;
        try {
            lvName = URLDecoder.decode(lvNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            lvName = (String) getRequest().getAttributes().get("tenantName");
        }

        log.debug("TENANT:  HandlePOST update a tenant [%s]", lvName);

        // Form parses the body as name=value pairs. The loop below reads each field from it.
        Form lvPostForm = new Form(entity);

        // These defaults go to updateTenant unchanged when a field is absent: id stays -1, numbers
        // stay 0, and strings stay null.
        int id = -1;
        String name = null;
        String email = null;
        String url = null;
        String mblastkey = null;
        String forceOrganizationId = null;
        Float pupmPrice = 0f;
        Float addOnPerMonthPrice = 0f;
        String addOnPerMonthName = null;
        Float volume1pack1 = 0f;
        Float volume1pack2 = 0f;
        Float volume1pack3 = 0f;
        Float volume2pack1 = 0f;
        Float volume2pack2 = 0f;
        Float volume2pack3 = 0f;
        Float volume3pack1 = 0f;
        Float volume3pack2 = 0f;
        Float volume3pack3 = 0f;
        int useKlout = 0;
        String rnEndPoint = null;
        String rnUsername = null;
        String rnPassword = null;
        String timezone = null;
        String consolesBaseURL = null;
        int minonixConsoles = 0;
        String emailCustomField = null;
        int freedomEnabled = 0;

        if( lvPostForm != null ) {
            // Names are matched without regard to case, and getFirstValue(..., true) also ignores
            // case. If a field appears twice, both passes read its first value, so the first one
            // wins.
            for (Parameter parameter : lvPostForm) {
                log.debug("Param Name: %s", parameter.getName());
                try {
                    // This branch has no continue, so the loop goes on through the checks below,
                    // none of which match this name.
                    if (parameter.getName().compareToIgnoreCase("emailCustomField") == 0)
                        emailCustomField = lvPostForm.getFirstValue("emailCustomField", true);
                    if(parameter.getName().compareToIgnoreCase("time_zone") == 0){
                        timezone = lvPostForm.getFirstValue("time_zone", true);
                        continue;
                    }else if (parameter.getName().compareToIgnoreCase("consolesBaseURL") == 0){
                        consolesBaseURL = lvPostForm.getFirstValue("consolesBaseURL", true);
                        continue;
                    } else if (parameter.getName().compareToIgnoreCase("minonixConsoles") == 0){
                        log.debug("Param Name: %s - %s", parameter.getName(), lvPostForm.getFirstValue("minonixConsoles", true));
                        // Inside this try, a non-integer minonixConsoles is swallowed and left at
                        // 0. The loop then falls through to the later checks instead of reaching
                        // continue.
                        minonixConsoles = Integer.parseInt(lvPostForm.getFirstValue("minonixConsoles", true));
                        continue;
                    } else if (parameter.getName().compareToIgnoreCase("rnEndPoint") == 0) {
                        rnEndPoint = lvPostForm.getFirstValue("rnEndPoint", true);
                        continue;
                    } else if (parameter.getName().compareToIgnoreCase("rnUsername") == 0) {
                        rnUsername = lvPostForm.getFirstValue("rnUsername", true);
                        continue;
                    } else if (parameter.getName().compareToIgnoreCase("rnPassword") == 0) {
                        rnPassword = lvPostForm.getFirstValue("rnPassword", true);
                        continue;
                    }
                } catch (Exception e) {
                    //ignore
                }
                // From here up to the freedomEnabled block, parsing is outside any try. A
                // non-numeric value such as useKlout=yes therefore raises NumberFormatException
                // out of accept.
                if (parameter.getName().compareToIgnoreCase("useKlout") == 0) {
                    useKlout = Integer.parseInt(lvPostForm.getFirstValue("useKlout", true));
                    continue;
                } else if (parameter.getName().compareToIgnoreCase("id") == 0) {
                    id = Integer.parseInt(lvPostForm.getFirstValue("id", true));
                }
                if (parameter.getName().compareToIgnoreCase("name") == 0) {
                    name = lvPostForm.getFirstValue("name", true);
                }
                if (parameter.getName().compareToIgnoreCase("email") == 0) {
                    email = lvPostForm.getFirstValue("email", true);
                }
                if (parameter.getName().compareToIgnoreCase("url") == 0) {
                    url = lvPostForm.getFirstValue("url", true);
                }
                if (parameter.getName().compareToIgnoreCase("mblastkey") == 0) {
                    mblastkey = lvPostForm.getFirstValue("mblastkey", true);
                }
                if (parameter.getName().compareToIgnoreCase("forceorganizationid") == 0) {
                    forceOrganizationId = lvPostForm.getFirstValue("forceorganizationid", true);
                }
                if (parameter.getName().compareToIgnoreCase("pupmprice") == 0) {
                    // Prices are parsed as floats. For example, pupmprice=9.5 gives 9.5f, and a
                    // field that is never sent stays 0f.
                    pupmPrice = Float.parseFloat(lvPostForm.getFirstValue("pupmprice", true));
                }
                if (parameter.getName().compareToIgnoreCase("addonpermonthprice") == 0) {
                    addOnPerMonthPrice = Float.parseFloat(lvPostForm.getFirstValue("addonpermonthprice", true));
                }
                if (parameter.getName().compareToIgnoreCase("addOnPerMonthName") == 0) {
                    addOnPerMonthName = lvPostForm.getFirstValue("addOnPerMonthName", true);
                }
                if (parameter.getName().compareToIgnoreCase("volume1pack1") == 0) {
                    volume1pack1 = Float.parseFloat(lvPostForm.getFirstValue("volume1pack1", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume1pack2") == 0) {
                    volume1pack2 = Float.parseFloat(lvPostForm.getFirstValue("volume1pack2", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume1pack3") == 0) {
                    volume1pack3 = Float.parseFloat(lvPostForm.getFirstValue("volume1pack3", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume2pack1") == 0) {
                    volume2pack1 = Float.parseFloat(lvPostForm.getFirstValue("volume2pack1", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume2pack2") == 0) {
                    volume2pack2 = Float.parseFloat(lvPostForm.getFirstValue("volume2pack2", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume2pack3") == 0) {
                    volume2pack3 = Float.parseFloat(lvPostForm.getFirstValue("volume2pack3", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume3pack1") == 0) {
                    volume3pack1 = Float.parseFloat(lvPostForm.getFirstValue("volume3pack1", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume3pack2") == 0) {
                    volume3pack2 = Float.parseFloat(lvPostForm.getFirstValue("volume3pack2", true));
                }
                if (parameter.getName().compareToIgnoreCase("volume3pack3") == 0) {
                    volume3pack3 = Float.parseFloat(lvPostForm.getFirstValue("volume3pack3", true));
                }
                try {
                    if (parameter.getName().compareToIgnoreCase("freedomEnabled") == 0) {
                        // A non-integer freedomEnabled is ignored here and stays 0, unlike the
                        // numeric fields above.
                        freedomEnabled = Integer.parseInt(lvPostForm.getFirstValue("freedomEnabled", true));
                    }
                }catch (Exception ex)
                {

                }

            }
        }
        log.debug("Params name [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] [%s] klout[%d] emailCustomField[%s] freedomEnabled [%s] consolesBaseURL[%s:%d]", name, email, url, mblastkey, forceOrganizationId, pupmPrice, addOnPerMonthName, addOnPerMonthPrice, volume1pack1, volume1pack2, volume1pack3, volume2pack1, volume2pack2, volume2pack3, volume3pack1, volume3pack2, volume3pack3, useKlout, emailCustomField, freedomEnabled, consolesBaseURL, minonixConsoles);

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_UPDATE_TENANT);

        boolean lvTenantCreated = false;

        // Should check more things like email regex and lenght of vars
        lvTenantCreated = Tenants.updateTenant(id, name, email, url, mblastkey,
                forceOrganizationId, pupmPrice, addOnPerMonthName,
                addOnPerMonthPrice, volume1pack1, volume1pack2, volume1pack3, volume2pack1,
                volume2pack2, volume2pack3, volume3pack1, volume3pack2, volume3pack3, useKlout, rnEndPoint, rnUsername, rnPassword, timezone, emailCustomField, consolesBaseURL, minonixConsoles, freedomEnabled);

        if (!lvTenantCreated) {
            lvResponse.setStatus(JSONResponse.ERROR_UPDATING_TENANT);
        } else {
            // The tenant is reloaded by the name from the form, not by the path's tenantName, so
            // the returned array shows the row under its new name after a rename.
            JSONArray lvArrayOfTenants = Tenants.getTenant(name);

            lvResponse.setmJSArray(lvArrayOfTenants);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        }

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
        // The representation is both set as the entity and returned, so it reaches the response
        // either way.
        return rep;
    }

    @Delete
    public void handleDelete() {
        LoggerI log = Log5jImp.getInstance();
        String lvNameTmp = (String) getRequest().getAttributes().get("tenantName");

        String lvName = null;
        try {
            lvName = URLDecoder.decode(lvNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            lvName = (String) getRequest().getAttributes().get("tenantName");
        }

        log.debug("TENANT:  HandleDELETE get tenant [%s]", lvName);
        boolean lvTenantDeleted = false;

        // Deletion is by decoded name. The response echoes that name so the client can match the
        // reply to its request.
        lvTenantDeleted = Tenants.deleteTenant(lvName);

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_DELETE_TENANT);
        lvResponse.setName(lvName);

        // A failed delete still gets HTTP 200. Only the JSON status tells the two cases apart.
        if (!lvTenantDeleted) {
            lvResponse.setStatus(JSONResponse.ERROR_DELETING_TENANT);
        } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        }

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
    }
}
