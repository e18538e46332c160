/*
 * Starts chat sessions from JSON requests and points the caller to a chat console. OPTIONS answers
 * a cross-origin preflight. GET takes the JSON from the chatData query parameter and builds a
 * session through TextSessionManager. It then composes a console URL from the tenant, profile and
 * session options and returns it as plain text, or answers 400 when anything fails. POST takes the
 * raw body as the JSON, builds a session the same way and redirects to a console URL keyed by
 * session id, or redirects to a fixed error page. Each handler adds Access-Control-Allow-Origin *
 * on all of its exits.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.concurrent.ConcurrentMap;

import org.restlet.Message;
import org.restlet.data.Form;
import org.restlet.data.Header;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.restlet.util.Series;

public class Five9IVRChatResource extends ServerResource {
	/**
	 * The redirect target for POST whenever no session could be created.
	 */
	private static String URL_GENERIC_ERROR = "https://portal.example/MinoNix/ChatConsole/generic_error.html";
	/**
	 * The message attribute key under which Restlet keeps extra HTTP headers.
	 */
	private static final String HEADERS_KEY = "org.restlet.http.headers";
	// Returns the message's header series, creating and storing it when absent
	static Series<Header> getMessageHeaders(Message message) { 
        ConcurrentMap<String, Object> attrs = message.getAttributes(); 
        Series<Header> headers = (Series<Header>) attrs.get(HEADERS_KEY); 
        if (headers == null) { 
            headers = new Series<Header>(Header.class); 
            // putIfAbsent covers a concurrent creation: if another thread stored a series first,
            // that one is used, so headers added by either caller are kept.
            final Series<Header> prev = (Series<Header>) attrs.putIfAbsent(HEADERS_KEY, headers); 
            if (prev != null) { 
                headers = prev; 
            } 
        } 
        return headers; 
    } 
	@Options 
	public void doOptions(Representation entity) { 
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*"); 
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS"); 
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization"); 
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials","true"); 
		getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
	} 
	
	@Get
	public void handleGet() {

		LoggerI log = Log5jImp.getInstance();

		try {
			
			
			log.debug("Five9IVRChatManager:: Handle Get");
			Form form = getRequest().getResourceRef().getQueryAsForm();
			if (form != null) {
				// The lookup ignores case, so chatData and CHATDATA both match. A missing
				// parameter gives null, which is passed on as the request.
				String jsonRequest = form.getFirstValue("chatData", true);
			log.debug("Five9IVRChatManager::GET CHAT REQUEST: %s", jsonRequest);
			TextSession lvChatSession = TextSessionManager.handleFive9TextRequest(jsonRequest, TextSession.CHAT_SESSION);
					

				if (lvChatSession != null) {
					ConsolesURL consolesUrl = new ConsolesURL(lvChatSession.getTenant(), lvChatSession.getProfileName(), lvChatSession.getTenantId());
					consolesUrl.Init();

					getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
					String lvURL = consolesUrl.getBaseUrl();
					// A value of 1 selects the first console path and appends theme and css when
					// set. Any other value uses the second path with neither. Example: tenant t,
					// theme dark, profile p, non-visual gives base + path +
					// "?tenant=t&theme=dark&profiles=p&initialVideo=0".
					if (consolesUrl.getMinonixConsoles() == 1) {
						lvURL += "/MinoNix/ChatConsole/index.html?tenant=" + consolesUrl.getTenantName();
						if (lvChatSession.getTheme() != null)
							lvURL += "&theme=" + lvChatSession.getTheme();
						if (lvChatSession.getCss() != null)
							lvURL += "&css=" + lvChatSession.getCss();
					} else
						lvURL += "/consoles/ChatConsole/index.html?tenant=" + consolesUrl.getTenantName();

					lvURL += "&profiles=" + consolesUrl.getProfileName();

					// Visual sessions start with initialVideo=3; all others start with 0.
					if (lvChatSession.getVisual())
						lvURL += "&initialVideo=3";
					else
						lvURL += "&initialVideo=0";	

					getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");				
					Representation rep = new StringRepresentation(lvURL);

					getResponse().setEntity(rep);

					// Returning here skips the 400 fallback below.
					return;
				}
			}
		} catch (Exception e) {
			// Any exception during parsing or URL building ends here and falls through to the 400
			// reply.
			log.exception(e, "EXCEPTION: FacebookAccessToken invalid URL");
		}

		getResponse().setStatus(org.restlet.data.Status.CLIENT_ERROR_BAD_REQUEST);
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");				
	}

	@Post
	public void accept(String jsonRequest) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("Five9IVRChatManager: HANDLE POST Request for new Chat ");

		try {
			if (jsonRequest == null) {
				log.error("Five9IVRChatManager: No JSON request found");
				getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");				
				getResponse().redirectTemporary(URL_GENERIC_ERROR);
				return;
			} 
			log.debug("Five9 CHAT REQUEST: %s", jsonRequest);
			TextSession lvChatSession = TextSessionManager.handleFive9TextRequest(jsonRequest, TextSession.CHAT_SESSION);
		
			if (lvChatSession != null) {
				
				// Unlike GET, this URL is built from the system URL and the session id rather than
				// from tenant and profile. It always uses one console path and places css after
				// initialVideo.
				String lvURL = Utilities.getInstance().getSYSTEM_URL() + "/MinoNix/ChatConsole?sessionId="
						+ lvChatSession.getSessionId();
				if (lvChatSession.getTheme() != null)
					lvURL += "&theme=" + lvChatSession.getTheme();

				if (lvChatSession.getVisual())
					lvURL += "&initialVideo=3";
				else
					lvURL += "&initialVideo=0";

				if (lvChatSession.getCss() != null)
					lvURL += "&css=" + lvChatSession.getCss();

				getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");				
				// A temporary redirect sends the browser straight to the console for the new
				// session.
				getResponse().redirectTemporary(lvURL);
				return;
			}
			
		} catch (Exception e) {
			log.exception(e, "EXCEPTION:: POST Five9IVRChatManager");
		}
		// Reached when the session is null or an exception occurred, so every failure is sent to
		// the same error page.
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");				
		getResponse().redirectTemporary(URL_GENERIC_ERROR);
	}

}
