/*
 * Accepts survey results posted from browsers: OPTIONS answers the CORS preflight, and POST
 * URL-decodes the body and passes it to SurveyManager. Every POST outcome adds
 * Access-Control-Allow-Origin so the browser can read the reply. Success gets 200 OK with a small
 * JSON body, and anything else gets 400 Bad Request with no body.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class SurveyResultsResource extends ServerResource {
    /**
     * Sent back as msgType in the success reply.
     */
    private static int MSG_SURVEY_REQUEST = 900;

    @Options
    public void doOptions(Representation entity) {
        // The preflight reply lets any origin send GET, POST and OPTIONS with Content-Type and
        // Authorization headers. It lets the browser cache this answer for 60 seconds.
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
    }

    @Post
    public void accept(String jsonRequest) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("SurveyResultsResource: HANDLE POST survey Results ");

        try {

            if (jsonRequest == null) {
                log.error("SurveyResultsResource: No JSON request found");

                Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
                getResponse().setStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
                return;

            }

            // The body arrives URL-encoded, so it is decoded before JSON parsing; URLDecoder also
            // turns each '+' into a space.
            String lvJSONRequest = URLDecoder.decode(jsonRequest, java.nio.charset.StandardCharsets.UTF_8.name());
            log.debug("SurveyResultsResource: %s", lvJSONRequest);

            if (SurveyManager.handleSurveyRequest(lvJSONRequest)) {
                JSONObject jsonobj = new JSONObject();

                jsonobj.put("msgType", MSG_SURVEY_REQUEST);
                // A status of 1 marks success; failures send only the 400 status.
                jsonobj.put("status", 1);
                Representation rep = new JsonRepresentation(jsonobj);
                getResponse().setEntity(rep);
                Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
                getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
                return;
            }

        } catch (Exception e) {
            log.exception(e, "EXCEPTION:: POST SurveyResultsResource");
        }
        // Reached when the survey could not be saved or any exception was thrown, including a
        // malformed percent escape during decoding.
        Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
        getResponse().setStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
        return;
    }
}
