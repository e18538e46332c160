/*
 * Answers cross-origin calls to a log endpoint without storing anything. OPTIONS returns the CORS
 * preflight headers, and both POST handlers only add the allow-origin header and reply 200.
 */
package com.renbelio.adminconsole;

import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class TenantUserLogs extends ServerResource{

    /**
     * Allows any origin, the listed methods and headers, and credentials. Browsers may cache this
     * preflight answer for 60 seconds.
     */
    @Options
    public void doOptions(Representation entity) {
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
    }

    @Post
    public void accept(Representation entity) {
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        getResponse().setStatus(Status.SUCCESS_OK);
    }

    /**
     * Restlet picks this variant for JSON bodies and the one above for other bodies. Here
     * jsonObject is accepted but never read.
     */
    @Post("json")
    public void log(String jsonObject) {
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        getResponse().setStatus(Status.SUCCESS_OK);
    }

}
