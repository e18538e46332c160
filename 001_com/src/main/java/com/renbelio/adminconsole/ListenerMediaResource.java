/*
 * Answers an HTTP GET with a JSONResponse of type MSG_GET_LISTENERS_MEDIA whose array holds every
 * listener-media pair from ListenerMediaManager.getAll. The status is set to success and 200 even
 * when that array is empty because the database connection failed.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class ListenerMediaResource   extends ServerResource{

    

    /**
     * Restlet calls this for GET requests, and because it returns void, the reply is written
     * through getResponse().
     */
    @Get
    public void handleGet( )
    {
        LoggerI log = Log5jImp.getInstance();
        log.debug("HandleGet get ListenerMediaResource"  );

        JSONResponse lvResponse = new JSONResponse();
        
        lvResponse.setMsgType(JSONResponse.MSG_GET_LISTENERS_MEDIA);

        JSONArray lvArrayOfProfiles = ListenerMediaManager.getAll();

        lvResponse.setmJSArray(lvArrayOfProfiles);

        lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);

        Representation rep  = new JsonRepresentation(lvResponse.toJSON());
			
        getResponse().setEntity(rep); 
    }
}
