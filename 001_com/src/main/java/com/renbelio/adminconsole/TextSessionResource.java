/*
 * Serves one text session as JSON for a GET on a `sessionId` path attribute, and answers OPTIONS
 * preflight with CORS headers. The id is URL-decoded, parsed to a long and looked up through
 * `TextSessionManager`. The session's survey data is loaded before it is serialized. Every failure
 * is answered as 404, and the `Access-Control-Allow-Origin` header is still added.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;

public class TextSessionResource extends ServerResource {
		

	/**
	 * Preflight answer: any origin, GET/POST/OPTIONS, `Content-Type` and `Authorization` headers,
	 * credentials allowed, and the result may be cached for 60 seconds.
	 */
	@Options
	public void doOptions(Representation entity) {
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");

		return;
	}
	
	
	@Get
	public void handleGet() {

		LoggerI log=Log5jImp.getInstance();
		log.debug("ChatSession: HANDLE GET");
		 
		String lvSessionId = null; 
		try {
			
			// A missing attribute makes `decode` throw, and a non-numeric id such as "abc" makes
			// `parseLong` throw. Both land in the catch below as 404, while "42" becomes `42L`.
			lvSessionId = URLDecoder.decode((String) getRequest().getAttributes().get("sessionId"), "UTF-8");
			log.debug("ChatSession: sessionId [%s]", lvSessionId);
			Long sessionId = Long.parseLong(lvSessionId);
			
			TextSession chatSession = TextSessionManager.getSession(sessionId); 
			if (chatSession==null) {
				Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
				getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
				return;
			}
			
			// Runs before `toJSON` so the serialized session is built after this call has run.
			chatSession.loadSurveyData();
			Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
			getResponse().setStatus(Status.SUCCESS_OK);
			
			Representation rep = new JsonRepresentation(chatSession.toJSON());
			getResponse().setEntity(rep);
						
		}
		catch (Exception e) {
			// Covers a bad id and failures from `loadSurveyData` or `toJSON`. All are reported as
			// 404, never 500.
			log.exception(e,"EXCEPTION :: ChatSession no sessionId ");
			Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
			getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return;
		}
		
	}

}
