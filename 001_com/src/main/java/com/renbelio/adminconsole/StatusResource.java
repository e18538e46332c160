/*
 * Serves the status records of one tenant over HTTP: GET reads one status by tenant and name
 * through Statuses.get, POST renames a status through Statuses.update and then reads it back, and
 * DELETE marks it deleted through Statuses.delete. Each handler first URL-decodes the route
 * attributes "tenantName" and "name" as UTF-8. It then wraps the outcome in a JSONResponse
 * carrying a message type and a result code. The HTTP status is set to 200 in every handler, so
 * callers must read the JSON result code to tell success from failure.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class StatusResource extends ServerResource {

    @Get
    public void handleGet() {
        LoggerI log = Log5jImp.getInstance();

        String lvName   = null;
        String lvStatusName = null;

        try {
            // Route attributes arrive percent-encoded, so a tenant segment "A%20B" is looked up as
            // "A B".
            lvName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
            lvStatusName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
        }

        log.debug("STATUS:  HandleGet get  [%s] email [%s]", lvName, lvStatusName);
        JSONArray lvArrayOfProfiles = Statuses.get(lvName, lvStatusName);
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_GET_STATUS);

        // Statuses.get returns null for no matching row and also when it cannot connect or hits an
        // SQL error, so all of these are reported as RESULT_EMPTY.
        if (lvArrayOfProfiles == null) {
            lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
            lvResponse.setmJSArray(lvArrayOfProfiles);
        }
        // The response is 200 even when the result is empty; only the JSON status field tells the
        // two cases apart.
        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);


    }

    @Post
    public Representation accept(Representation entity) {

        Representation rep = null;
        LoggerI log = Log5jImp.getInstance();

        String lvName   = null;
        String lvStatusName = null;

        try {
            lvName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
            lvStatusName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
        }

        log.debug("STATUS:  HandlePOST [%s] [%s]", lvName, lvStatusName);
        Form lvPostForm = new Form(entity);

        String              id = "";

        String              name = "";

        if (lvPostForm != null) {
            for (Parameter parameter : lvPostForm) {
                log.debug("Param Name: %s", parameter.getName());
                // Names are compared case-insensitively, and getFirstValue with true also ignores
                // case, so "ID" or "Id" fill id as well. A field missing from the form leaves its
                // value as "" rather than null, so it still passes the null check in
                // Statuses.update.
                if (parameter.getName().compareToIgnoreCase("id") == 0)
                    id = lvPostForm.getFirstValue("id", true);

                if (parameter.getName().compareToIgnoreCase("name") == 0)
                    name = lvPostForm.getFirstValue("name", true);
            }
        }

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_UPDATE_STATUS);
        boolean lvProfileUpdated = false;

        // The tenant comes from the route, and the row id and new name come from the form body;
        // the route's "name" attribute is only logged in this handler.
        lvProfileUpdated = Statuses.update(lvName,id,name);

        if (!lvProfileUpdated) {
            lvResponse.setStatus(JSONResponse.ERROR_UPDATING_STATUS);
        } else {
            // The record is re-read by the new name from the form, not by the route name, so a
            // successful rename returns the renamed row.
            JSONArray lvArrayOfStatuses = Statuses.get(lvName, name);
            lvResponse.setmJSArray(lvArrayOfStatuses);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

        }
        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
        rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);

        return rep;
    }

    @Delete
    public void handleDelete() {

        LoggerI log = Log5jImp.getInstance();
        String lvName = null;
        String lvStatusName = null;

        try {
            lvName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
            lvStatusName = java.net.URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
        } catch (java.lang.Exception e) {
        }

        log.debug("STATUS:  HandleDELETE tenant [%s] name[%s]", lvName, lvStatusName);

        boolean lvGroupDeleted = false;
        lvGroupDeleted = Statuses.delete(lvName, lvStatusName);

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_DELETE_STATUS);
        // The requested name is echoed in the response whether or not the delete succeeded.
        lvResponse.setName(lvStatusName);

        if (!lvGroupDeleted) {
            lvResponse.setStatus(JSONResponse.ERROR_DELETING_STATUS);
        } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

        }
        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);

    }

}
