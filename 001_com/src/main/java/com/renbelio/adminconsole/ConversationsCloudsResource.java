/*
 * Handles GET for one tenant's conversation clouds. It decodes the tenantName path attribute and
 * resolves it to an id through Tenants.getTenantId. It then loads the recent topics through
 * ConversationTopicManager.loadConversationTopics and wraps them in a JSONResponse of type
 * MSG_GET_CONVERSATIONS_TOPICS.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class ConversationsCloudsResource extends ServerResource
{
    @Get
    public void handleGet()
    {
        LoggerI log = Log5jImp.getInstance();
        String lvTenantName = null;
        try {
                // UTF-8 is a charset every Java platform supports, so the fallback to the raw
                // attribute is not expected to run.
                lvTenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                lvTenantName = (String) getRequest().getAttributes().get("tenantName");
            }
        Long lvTenantId = Tenants.getTenantId(lvTenantName);
        log.debug("ConversationsCloudsResource:  HandleGet Returning all conversation clouds for a tenant [%s] [%s]", lvTenantName, lvTenantId.toString());
        JSONArray lvArrayOfTopics = ConversationTopicManager.loadConversationTopics(lvTenantId);
       
       
        
        
         JSONResponse lvResponse = new JSONResponse();
         lvResponse.setMsgType(JSONResponse.MSG_GET_CONVERSATIONS_TOPICS);

         // loadConversationTopics returns a non-null array on every path, so a tenant with no
         // topics gets RESULT_SUCCESS with an empty array.
         if (lvArrayOfTopics == null) {
             lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
         } else {
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
            lvResponse.setmJSArray(lvArrayOfTopics);
         }
       
        // The HTTP status is 200 on every path; the outcome travels in the JSONResponse status
        // field.
        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);
        
    }
    
}
