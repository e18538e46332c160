package com.minonix.datasiftHanler;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class DatasiftPushResource extends ServerResource{

	@Post
	public Representation accept(String jsonStr)
	{	
		
		LoggerI log = Log5jImp.getInstance();
		try {
			log.debug("DatasiftPush: HANDLE POST ");			
			if (jsonStr == null)
				return null;
			
			if ( jsonStr.compareToIgnoreCase("{}") == 0  || jsonStr.compareToIgnoreCase("{ }") == 0 ){
				log.debug("Ping from Datasift Ignore " );
				getResponse().setStatus(Status.SUCCESS_OK);
			    Representation rep = new JsonRepresentation(toJSON());
			    getResponse().setEntity(rep);
				return rep;
			}
			
			ItemsQueue.getInstance().setInShutdownMode(Utilities.inShutDownMode(StartupProperties.getInstance().getServerId()));
			if (ItemsQueue.getInstance().getInShutdownMode() == 1){
				log.debug("InShutdownMode refuse Request " );
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			    Representation rep = new JsonRepresentation(refuseJSON());
			    getResponse().setEntity(rep);
				return rep;
			}
			
			DatasiftRequests request = new DatasiftRequests(DatasiftRequests.TYPE_PUSH, jsonStr);
		    log.debug("      * Interaction from DataSift:  %s ",jsonStr.toString());
			SaveItemsThread.getInstance().parseSocialItems( request.getRequest());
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
			return null;
		}
	}
	
	private JSONObject refuseJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			boolean lvSuccess =false;
			jsonobj.put("success", lvSuccess);
			return jsonobj;
		}
		catch (Exception e) {
			return null;
		}
	}

}
