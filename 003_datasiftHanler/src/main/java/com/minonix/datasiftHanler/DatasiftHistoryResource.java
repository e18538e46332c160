/*
 * Accepts a POSTed JSON history payload, wraps it as a history-type DatasiftRequests, and passes
 * its request to the shared SaveItemsThread instance for parsing. It then replies 200 with
 * {"success": true}; any exception replies 500 with no body.
 */
package com.minonix.datasiftHanler;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class DatasiftHistoryResource extends ServerResource{

	@Post
	public Representation accept(String jsonStr)
	{	
		
		LoggerI log = Log5jImp.getInstance();
		try {
			log.debug("DatasiftHistory: HANDLE POST ");			
			// A null body returns null before any status is set here.
			if (jsonStr == null)
				return null;
			
			DatasiftRequests request = new DatasiftRequests(DatasiftRequests.TYPE_HISTORY, jsonStr);
		    log.debug("History Message  %s ",jsonStr.toString());
			// Parsing runs inside the try, so its failure produces the 500 reply instead of
			// success.
			SaveItemsThread.getInstance().parseHistorySocialItems( request.getRequest());
		}
		catch (Exception e) {
			log.exception(e,"EXCEPTION: Handle POST");
			getResponse().setStatus(Status.SERVER_ERROR_INTERNAL);
			return null;
		}
	   
	   getResponse().setStatus(Status.SUCCESS_OK);
       Representation rep = new JsonRepresentation(toJSON());
       getResponse().setEntity(rep);
       
       return rep;
	}
	
	
	
	private JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			boolean lvSuccess =true;
			jsonobj.put("success", lvSuccess);
			return jsonobj;
		}
		catch (Exception e) {
			// On failure the caller wraps a null object.
			return null;
		}
	}

}
