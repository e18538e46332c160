/*
 * Tests the hand-off endpoints under /five9 and the calls the consoles make, on a Router started
 * with SYSTEM_URL. Tenant hand (21, domain 2100) has three profiles with five9ProfileId 55, 56 and
 * 57, and the third has a survey template. A GET with the key/value list from data answers the
 * console's start URL as text; a POST with the same list stores a text session and redirects to
 * the console under SYSTEM_URL with that session's id. Session reads, survey results and client
 * logs are checked in their own tests.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.StringRepresentation;

import com.re.common.TestDB;

/**
 * The Five9 connector's hand-off to the consoles and the consoles' calls,
 * through RESTAPI's Router: console URLs and text sessions for chat, email and
 * survey, reading a session, survey results and client logs.
 */
public class Five9HandOffJobTest {
	private static final String DB = "t_five9_handoff";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB, "SYSTEM_URL", "https://scc.test");
		// Profile 212 has its own profileConsolesBaseURL, which the email URL uses instead of the
		// tenant's consolesBaseURL; 211 and 213 leave it empty and get the tenant's.
		TestDB.exec(DB, "INSERT INTO tenants (id, name, five9domainid, consolesBaseURL, minonixConsoles) VALUES (21, 'hand', 2100, 'https://consoles.test', 1);"
				+ "INSERT INTO profiles (id, tenantId, name, five9ProfileId, profileConsolesBaseURL) VALUES "
				+ "(211, 21, 'Chat', 55, ''), (212, 21, 'Mail', 56, 'https://mail.test'), (213, 21, 'Poll', 57, '');"
				+ "INSERT INTO profilesurvey (profileId, tenantId, templateId, templateQuestion, templateThankyouMessage, enableSurvey) "
				+ "VALUES (213, 21, 4, 'How did we do?', 'Thank you', 1)");
	}

	// the connector's key/value list
	private static String data(long campaignId) {
		// campaignId is matched against five9ProfileId within domain 2100: 55 picks Chat, 56 Mail,
		// 57 Poll, and 99 picks none.
		return new JSONArray().put(new JSONObject().put("key", "domainId").put("value", "2100"))
				.put(new JSONObject().put("key", "campaignId").put("value", String.valueOf(campaignId))).toString();
	}

	private static String getURL(String path, String name, long campaignId) throws Exception {
		// The list is URL-encoded into the query parameter named for the channel: chatData,
		// emailData or surveyData.
		Response lvResponse = TestApi.get(path + "?" + name + "=" + URLEncoder.encode(data(campaignId), "UTF-8"));
		assertEquals(Status.SUCCESS_OK, lvResponse.getStatus());
		return lvResponse.getEntity().getText();
	}

	private static String postLocation(String path, long campaignId) {
		// The same list goes as a JSON body; the reply has to be a redirect, and its Location
		// carries the new session's id.
		Response lvResponse = TestApi.call(Method.POST, path, new StringRepresentation(data(campaignId), MediaType.APPLICATION_JSON));
		assertTrue(lvResponse.getStatus().isRedirection());
		return lvResponse.getLocationRef().toString();
	}

	private static String sessions(String profile) throws Exception {
		// Sessions are counted by tenant and profile name; one GET and one POST hand-off in a test
		// make the 2 expected.
		return TestDB.value(DB, "SELECT count(*) FROM textsessions WHERE tenant = 'hand' AND profileName = '" + profile + "'");
	}

	@Test
	public void chatHandOff() throws Exception {
		assertEquals("https://consoles.test/MinoNix/ChatConsole/index.html?tenant=hand&profiles=Chat&initialVideo=0",
				getURL("/five9/chat", "chatData", 55));
		// The POST redirects to SYSTEM_URL, not to the tenant's consolesBaseURL; the chat URLs
		// alone carry initialVideo=0.
		assertTrue(postLocation("/five9/chat", 55).matches("https://scc\\.test/MinoNix/ChatConsole\\?sessionId=\\d+&initialVideo=0"));
		assertEquals("2", sessions("Chat"));
		// campaignId 99 matches no profile of the domain, so the GET gives 400.
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.get("/five9/chat?chatData=" + URLEncoder.encode(data(99), "UTF-8")).getStatus());
	}

	@Test
	public void emailHandOff() throws Exception {
		assertEquals("https://mail.test/MinoNix/EmailConsole/index.html?tenant=hand&profiles=Mail", getURL("/five9/email", "emailData", 56));
		assertTrue(postLocation("/five9/email", 56).matches("https://scc\\.test/MinoNix/EmailConsole\\?sessionId=\\d+"));
		assertEquals("2", sessions("Mail"));
	}

	@Test
	public void surveyHandOff() throws Exception {
		// The survey URL also carries the template's id, thank-you message and question, encoded
		// with %20 for spaces and %3F for the question mark.
		assertEquals("https://consoles.test/MinoNix/SurveyConsole/index.html?tenant=hand&profiles=Poll&profile=Poll&profileId=57"
				+ "&templateId=4&templateThankyouMessage=Thank%20you&templateQuestion=How%20did%20we%20do%3F",
				getURL("/five9/survey", "surveyData", 57));
		assertTrue(postLocation("/five9/survey", 57).matches("https://scc\\.test/MinoNix/SurveyConsole\\?sessionId=\\d+"));
		assertEquals("2", sessions("Poll"));
	}

	@Test
	public void textSessionIsRead() throws Exception {
		String lvLocation = postLocation("/five9/survey", 57);
		// Keeps only the digits after sessionId= in the Location.
		String lvSessionId = lvLocation.replaceAll(".*sessionId=(\\d+).*", "$1");
		JSONObject lvSession = TestApi.json(TestApi.get("/textsessions/" + lvSessionId));
		assertEquals("hand", lvSession.getString("tenant"));
		assertEquals("Poll", lvSession.getString("profileName"));
		// The session read back keeps the survey type and the template question it was given at
		// hand-off.
		assertEquals(TextSession.SURVEY_SESSION, lvSession.getInt("sessionType"));
		assertEquals("How did we do?", lvSession.getString("templateQuestion"));
		// An id with no session gives 404.
		assertEquals(Status.CLIENT_ERROR_NOT_FOUND, TestApi.get("/textsessions/12345").getStatus());
	}

	private static Response postSurveyResult(String tenant) throws Exception {
		// Tenant and profile are posted by name; the stored row holds their ids.
		JSONObject lvResult = new JSONObject().put("tenantName", tenant).put("profileName", "Poll").put("fromMedia", 1000)
				.put("score", 5).put("templateId", 4).put("itemId", "item-1").put("templateQuestion", "How did we do?")
				.put("templateAnswer", "Great");
		return TestApi.call(Method.POST, "/surveyresults",
				new StringRepresentation(URLEncoder.encode(lvResult.toString(), "UTF-8"), MediaType.TEXT_PLAIN));
	}

	@Test
	public void surveyResultIsStored() throws Exception {
		JSONObject lvReply = TestApi.json(postSurveyResult("hand"));
		// This reply uses lower-case msgType and status keys, unlike the MsgType and Status of the
		// other replies.
		assertEquals(900, lvReply.getInt("msgType"));
		assertEquals(1, lvReply.getInt("status"));
		// The names hand and Poll are stored as tenant 21 and profile 213, next to score 5 and the
		// answer.
		assertEquals("21 213 5 Great", TestDB.value(DB, "SELECT concat_ws(' ', tenantId, profileId, score, templateAnswer) FROM surveyresults WHERE itemId = 'item-1'"));
		// An unknown tenant name gives 400.
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, postSurveyResult("nobody").getStatus());
	}

	// a JSON log goes to log(String), any other to accept(Representation); both answer 200, sent as 204 for want of an entity
	@Test
	public void clientLogsAreAccepted() {
		assertEquals(Status.SUCCESS_NO_CONTENT, TestApi.call(Method.POST, "/tenantuserlogs",
				new StringRepresentation("{\"log\":\"console started\"}", MediaType.APPLICATION_JSON)).getStatus());
		assertEquals(Status.SUCCESS_NO_CONTENT, TestApi.call(Method.POST, "/tenantuserlogs",
				new StringRepresentation("console started", MediaType.TEXT_PLAIN)).getStatus());
	}
}
