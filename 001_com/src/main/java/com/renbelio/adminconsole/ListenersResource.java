/*
 * Answers an HTTP GET with a JSONResponse of type MSG_GET_LISTENERS carrying the array from
 * ListenerManager.getAllListeners. The result status and HTTP 200 are set without looking at what
 * that array contains.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class ListenersResource  extends ServerResource{

    

    /**
     * Restlet calls this for GET requests, and because it returns void, the reply is set as the
     * response entity.
     */
    @Get
    public void handleGet( )
    {
        LoggerI log = Log5jImp.getInstance();
        log.debug("HandleGet get ListenersResource"  );

        JSONResponse lvResponse = new JSONResponse();
        
        lvResponse.setMsgType(JSONResponse.MSG_GET_LISTENERS);

        JSONArray lvArrayOfProfiles = ListenerManager.getAllListeners();

        lvResponse.setmJSArray(lvArrayOfProfiles);

        lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);

        Representation rep  = new JsonRepresentation(lvResponse.toJSON());
			
        getResponse().setEntity(rep); 
    }
}
