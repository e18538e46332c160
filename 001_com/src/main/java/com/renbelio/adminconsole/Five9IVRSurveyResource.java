/*
 * Serves the survey entry point in the same shape as the email resource but with
 * TextSession.SURVEY_SESSION. GET reads surveyData from the query, creates a session and returns a
 * console URL that also carries the survey profile, profile ID, template ID, thank-you message and
 * question. POST creates a session from the raw body and redirects to the survey console for it. A
 * null session or any exception leads to a 400 for GET and a redirect to the error page for POST,
 * and every response adds Access-Control-Allow-Origin for any origin.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLEncoder;

import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * <b>Resource defines the entry point for Five9 request for Surveys
 */
public class Five9IVRSurveyResource extends ServerResource {
	private static String URL_GENERIC_ERROR = "https://social.vendor.example/MinoNix/SurveyConsole/generic_error.html";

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
			log.debug("Five9IVRSurveyResource:: Handle Get");

			Form form = getRequest().getResourceRef().getQueryAsForm();

			if (form != null) {
				// The name match ignores case; a missing parameter gives null, which is passed on
				// unchanged.
				String jsonRequest = form.getFirstValue("surveyData", true);
				log.debug("Five9IVRSurveyResource::GET SURVEY REQUEST: %s", jsonRequest);

				TextSession lvChatSession = TextSessionManager.handleFive9TextRequest(jsonRequest,
						TextSession.SURVEY_SESSION);

				if (lvChatSession != null) {
					ConsolesURL consolesUrl = new ConsolesURL(lvChatSession.getTenant(), lvChatSession.getProfileName(),
							lvChatSession.getTenantId());
					consolesUrl.Init();

					getResponse().setStatus(Status.SUCCESS_OK);

					String lvURL = consolesUrl.getBaseUrl();
					// Flag 1 picks the MinoNix path, the only branch that adds theme and css.
					if (consolesUrl.getMinonixConsoles() == 1) {
						lvURL += "/MinoNix/SurveyConsole/index.html?tenant=" + consolesUrl.getTenantName();
						if (lvChatSession.getTheme() != null)
							lvURL += "&theme=" + lvChatSession.getTheme();
						if (lvChatSession.getCss() != null)
							lvURL += "&css=" + lvChatSession.getCss();
					} else
						lvURL += "/consoles/SurveyConsole/index.html?tenant=" + consolesUrl.getTenantName();
					lvURL += "&profiles=" + consolesUrl.getProfileName();

					// The survey values appended below are read only after this call, while the
					// profiles parameter above is added before it.
					consolesUrl.LoadSurveyParameters();
					lvURL += "&profile=" + consolesUrl.getProfileName();
					lvURL += "&profileId=" + consolesUrl.getFive9ProfileId();
					lvURL += "&templateId=" + consolesUrl.getTemplateId();
					// URLEncoder encodes for HTML forms and turns spaces into plus signs, so
					// replacing them keeps spaces in the query: Thank you becomes Thank+you and
					// then Thank%20you, while a literal plus was already encoded as %2B and is
					// untouched. A null message makes encode throw, which ends in the 400 reply.
					lvURL += "&templateThankyouMessage="
							+ URLEncoder.encode(consolesUrl.getTemplateThankyouMessage(), "UTF-8").replaceAll("\\+",
									"%20");
					lvURL += "&templateQuestion="
							+ URLEncoder.encode(consolesUrl.getTemplateQuestion(), "UTF-8").replaceAll("\\+", "%20");

					log.debug("Five9IVRSurveyResource:: URL[%s]", lvURL);

					Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
					Representation rep = new StringRepresentation(lvURL);
					getResponse().setEntity(rep);
					return;
				}
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: Five9IVRSurveyResource invalid URL");
		}
		// Reached after an exception or when the form or session is null; answers 400 without a
		// body.
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
	}

	@Post
	public void accept(String jsonRequest) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("Five9IVRSurveyResource: HANDLE POST Request for new Chat ");
		try {
			// Without a body no session can be made, so the caller goes straight to the survey
			// error page.
			if (jsonRequest == null) {
				log.error("Five9IVRSurveyResource: No JSON request found");
				Five9IVRChatResource.getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
				getResponse().redirectTemporary(URL_GENERIC_ERROR);
				return;
			}
			log.debug("Five9 SURVEY REQUEST: %s", jsonRequest);
			TextSession lvChatSession = TextSessionManager.handleFive9TextRequest(jsonRequest,
					TextSession.SURVEY_SESSION);

			if (lvChatSession != null) {
				// The redirect names the session by ID and uses the system URL, not the tenant
				// console base used by GET.
				String lvURL = Utilities.getInstance().getSYSTEM_URL()
						+ "/MinoNix/SurveyConsole?sessionId=" + lvChatSession.getSessionId();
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
