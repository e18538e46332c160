/*
 * Restlet resource for one tenant's LinkedIn accounts: GET lists them and POST creates one from
 * form parameters, with storage left to LinkedInAccountManager. The tenant name comes from the
 * tenantName route attribute and is URL-decoded as UTF-8 before use. Both handlers wrap the
 * outcome in a JSONResponse carrying a message type and status, and both send HTTP 200, so clients
 * must read the status inside the JSON body to tell success from failure.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * Resource to retrieve/create LinkedInAccounts for a specific tenant
 */
public class LinkedInAccountsResource extends ServerResource {


    @Get
    public void handleGet() {

        LoggerI log = Log5jImp.getInstance();

        String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
        String lvTenantName = null;
        try {
            // The route attribute may still be percent-encoded, e.g. my%20tenant becomes my
            // tenant; if decoding throws, the raw attribute is used instead.
            lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            lvTenantName = (String) getRequest().getAttributes().get("tenantName");
        }
        log.debug("LINKEDINACCOUNTS:  HandleGet  [%s]", lvTenantName);

        JSONArray lvArrayOfTenants = LinkedInAccountManager.getAll(lvTenantName);
        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_GET_LINKEDIN_ACCOUNTS);
        if (lvArrayOfTenants == null) {
            lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
        } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
            lvResponse.setmJSArray(lvArrayOfTenants);
        }
        this.getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);    // This is the default one.
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);

    }

    /**
     * Create LinkedIn account and return it in the response
     */

    @Post
    public Representation accept(Representation entity) {
        LoggerI log = Log5jImp.getInstance();

        String lvTenantNameTmp = (String) getRequest().getAttributes().get("tenantName");
        String lvTenantName = null;
        try {
            lvTenantName = URLDecoder.decode(lvTenantNameTmp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            lvTenantName = (String) getRequest().getAttributes().get("tenantName");
        }
        log.debug("LINKEDINACCOUNTS:  HandlePOST [%s]", lvTenantName);

        // The body is parsed as a web form; parameter names are matched case-insensitively, and
        // getFirstValue with true also ignores case, so a repeated parameter yields its first
        // value.
        Form lvPostForm = new Form(entity);
        String name = null;
        // -1 stands for no tenantId sent, which LinkedInAccountManager.create rejects.
        long tenantId = -1;
        String customerkey = null;
        String customersecret = null;
        String token = null;
        String tokensecret = null;

        if (lvPostForm != null) {
            for (Parameter parameter : lvPostForm) {
                log.debug("Param Name: %s", parameter.getName());
                if (parameter.getName().compareToIgnoreCase("name") == 0) {
                    name = lvPostForm.getFirstValue("name", true);
                } else if (parameter.getName().compareToIgnoreCase("tenantId") == 0) {
                    // Long.parseLong throws NumberFormatException for a non-numeric tenantId, and
                    // nothing in this method catches it.
                    tenantId = Long.parseLong(lvPostForm.getFirstValue("tenantId", true));
                } else if (parameter.getName().compareToIgnoreCase("customerkey") == 0) {
                    customerkey = lvPostForm.getFirstValue("customerkey", true);
                } else if (parameter.getName().compareToIgnoreCase("customersecret") == 0) {
                    customersecret = lvPostForm.getFirstValue("customersecret", true);
                } else if (parameter.getName().compareToIgnoreCase("token") == 0) {
                    token = lvPostForm.getFirstValue("token", true);
                } else if (parameter.getName().compareToIgnoreCase("tokensecret") == 0) {
                    tokensecret = lvPostForm.getFirstValue("tokensecret", true);
                }
            }
        }

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(JSONResponse.MSG_CREATE_LINKEDIN_ACCOUNT);
        boolean lvUserCreated = false;

        // The row is stored under the form's tenantId but read back by the URL's tenant name and
        // the form's name, so the array is filled only when both refer to the same tenant;
        // otherwise get returns null.
        lvUserCreated = LinkedInAccountManager.create(name, tenantId, customerkey, customersecret, token, tokensecret);
        if (lvUserCreated == false) {
            lvResponse.setStatus(JSONResponse.ERROR_CREATING_LINKEDIN_ACCOUNT);
        } else {
            JSONArray lvArrayOfUsers = LinkedInAccountManager.get(lvTenantName, name);
            lvResponse.setmJSArray(lvArrayOfUsers);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

        }
        this.getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);    // This is the default one.
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
        return rep;
    }

}
