/*
 * Serves the email entry point: OPTIONS answers a CORS preflight, GET turns the emailData query
 * parameter into an email text session and returns a console URL as plain text, and POST turns the
 * raw body into a session and redirects to the console for it. Both pass the JSON to
 * TextSessionManager.handleFive9TextRequest with TextSession.EMAIL_SESSION, and a null session or
 * any exception takes the failure path. Every response, success or failure, carries
 * Access-Control-Allow-Origin for any origin.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * <b>Resource defines the entry point for Five9 request for Emails
 */
public class Five9IVREmailResource extends ServerResource {
	/**
	 * Redirect target for every POST failure: a null body, a null session or an exception.
	 */
	private static String URL_GENERIC_ERROR = "https://social.vendor.example/MinoNix/EmailConsole/generic_error.html";

	@Options
	public void doOptions(Representation entity) {
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers",
				"Content-Type,Authorization");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Max-Age", "60");
	}

	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();
		try {
			log.debug("Five9IVREmailResource:: Handle Get");

			Form form = getRequest().getResourceRef().getQueryAsForm();

			if (form != null) {
				// The second argument makes the name match ignore case; a missing parameter gives
				// null, which is passed on unchanged.
				String jsonRequest = form.getFirstValue("emailData", true);
				log.debug("Five9IVRChatManager::GET EMAIL REQUEST: %s", jsonRequest);

				TextSession lvChatSession = TextSessionManager.handleFive9TextRequest(jsonRequest,
						TextSession.EMAIL_SESSION);

				if (lvChatSession != null) {
					ConsolesURL consolesUrl = new ConsolesURL(lvChatSession.getTenant(), lvChatSession.getProfileName(),
							lvChatSession.getTenantId());
					consolesUrl.Init();

					getResponse().setStatus(Status.SUCCESS_OK);

					String lvURL = consolesUrl.getBaseUrl();
					// Flag 1 selects the MinoNix path and is the only branch that appends theme
					// and css; for tenant t1, theme dark, no css and profile p1 this gives base +
					// /MinoNix/EmailConsole/index.html?tenant=t1&theme=dark&profiles=p1.
					if (consolesUrl.getMinonixConsoles() == 1) {
						lvURL += "/MinoNix/EmailConsole/index.html?tenant=" + consolesUrl.getTenantName();
						if (lvChatSession.getTheme() != null)
							lvURL += "&theme=" + lvChatSession.getTheme();
						if (lvChatSession.getCss() != null)
							lvURL += "&css=" + lvChatSession.getCss();
					} else
						lvURL += "/consoles/EmailConsole/index.html?tenant=" + consolesUrl.getTenantName();
					lvURL += "&profiles=" + consolesUrl.getProfileName();

					Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
					// The URL is returned as the body, not as a redirect, so the caller must read
					// it and open it itself.
					Representation rep = new StringRepresentation(lvURL);
					getResponse().setEntity(rep);
					return;
				}
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: Five9IVREmailResource invalid URL");
		}
		// Reached after an exception or when the form or session is null; answers 400 with no
		// body.
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
	}

	@Post
	public void accept(String jsonRequest) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("Five9IVREmailResource: HANDLE POST Request for new Chat ");
		try {
			if (jsonRequest == null) {
				log.error("Five9IVREmailResource: No JSON request found");
				Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
				getResponse().redirectTemporary(URL_GENERIC_ERROR);
				return;
			}
			log.debug("Five9 EMAIL REQUEST: %s", jsonRequest);
			TextSession lvChatSession = TextSessionManager.handleFive9TextRequest(jsonRequest,
					TextSession.EMAIL_SESSION);

			if (lvChatSession != null) {
				// Unlike GET, this URL names the session by ID and starts from the system URL
				// rather than the tenant's console base.
				String lvURL = Utilities.getInstance().getSYSTEM_URL()
						+ "/MinoNix/EmailConsole?sessionId=" + lvChatSession.getSessionId();
				if (lvChatSession.getTheme() != null)
					lvURL += "&theme=" + lvChatSession.getTheme();
				if (lvChatSession.getCss() != null)
					lvURL += "&css=" + lvChatSession.getCss();

				Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
				getResponse().redirectTemporary(lvURL);
				return;
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION:: POST Five9IVREmailResource");
		}
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		getResponse().redirectTemporary(URL_GENERIC_ERROR);
	}
}
