/*
 * Restlet server resource for the system endpoint. GET wraps the array from Resources.getResources
 * in a JSONResponse. POST replies with an empty JSON object without reading the request body.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class SystemResources extends ServerResource{
	
	@Get
	public void handleGet() {
		// 1 - Get array of resources
		LoggerI log = Log5jImp.getInstance();
	   log.debug("TENANTS:  HandleGet Returning all resources");
	   
	   JSONArray lvArrayOfResources = Resources.getResources();  
	   
	   JSONResponse lvResponse = new JSONResponse();
	   lvResponse.setMsgType( JSONResponse.MSG_GET_ALL_TENANTS);
	   // A null array is reported only through the response's status field as RESULT_EMPTY; the
	   // HTTP status is 200 in both branches.
	   if( lvArrayOfResources == null) {
		   
		   lvResponse.setStatus( JSONResponse.RESULT_EMPTY ); 
	   }
	   else {
		   lvResponse.setStatus( JSONResponse.RESULT_SUCCESS); 
		   lvResponse.setmJSArray( lvArrayOfResources );
	   }
	   
	   getResponse().setStatus(Status.SUCCESS_OK);
	   // The whole JSONResponse, with its message type, status and any array, becomes the response
	   // body.
	   Representation rep = new JsonRepresentation(lvResponse.toJSON());
	   getResponse().setEntity(rep);
	}
	
	/**
	 * The entity argument is never read, so any posted body is accepted and dropped.
	 */
	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("SYSTEM:  HandlePOST ");
		
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType( JSONResponse.MSG_SYSTEM);
	
		getResponse().setStatus(Status.SUCCESS_OK);
		
		// Always answers with an empty JSON object.
		Representation rep = new JsonRepresentation("{}");
		getResponse().setEntity(rep);
		
		return rep;
	}
}
