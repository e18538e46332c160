/*
 * Tests the social account routes, the Facebook real-time webhook and Twitter connect for a
 * profile. Setup takes a free port, starts TwitterOAuthStandIn on it, and points twitter4j's three
 * OAuth URLs there through system properties before the API starts with a consumer key and secret.
 * It then adds tenant 7 and its profile 70. One helper runs the same create, list, rename, delete
 * and failed re-delete sequence for Twitter, LinkedIn and Facebook accounts, each with its own
 * fields. The connect test follows the redirects from the API to the OAuth server and back to the
 * API's callback.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Response;

import com.re.common.TestDB;

import standin.twitter.TwitterOAuthStandIn;

/**
 * The social jobs through RESTAPI's Router: Twitter, LinkedIn and Facebook accounts, the Facebook real-time
 * webhook and a profile's Twitter connect against the Twitter OAuth stand-in.
 */
public class SocialJobTest {
	private static final String DB = "t_social_social";
	/**
	 * Base OAuth URL, kept so the authorize redirect can be checked against it.
	 */
	private static String twitterOAuth;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system; the socket closes before the OAuth
		// server binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The OAuth server gets its port and the callback URL it sends the browser back to.
		TwitterOAuthStandIn.main(new String[] { String.valueOf(port), "http://localhost/twitter/success" });
		twitterOAuth = "http://localhost:" + port + "/oauth/";
		System.setProperty("twitter4j.oauth.requestTokenURL", twitterOAuth + "request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", twitterOAuth + "authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", twitterOAuth + "access_token");
		TestApi.start(DB, "TWITTER_API_KEY", "consumer-key", "TWITTER_API_SECRET", "consumer-secret");
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme'); INSERT INTO profiles (id, tenantId, name) VALUES (70, 7, 'Support')");
	}

	private static JSONObject first(JSONObject reply) {
		return reply.getJSONArray("dataList").getJSONObject(0);
	}

	/**
	 * Concatenates two arrays, e.g. {"name","main"} and {"appId","app"} give
	 * {"name","main","appId","app"}.
	 */
	private static String[] join(String[] head, String[] tail) {
		String[] all = Arrays.copyOf(head, head.length + tail.length);
		System.arraycopy(tail, 0, all, head.length, tail.length);
		return all;
	}

	/**
	 * Creates, lists, updates (renamed) and deletes an account of the kind (its path and its table), with
	 * its own fields (name, value pairs); then an unknown name reads empty and fails to delete.
	 */
	private static void accountJob(String kind, int errorDeleting, String... fields) throws Exception {
		String path = "/tenants/acme/" + kind;
		// The common name and tenantId pairs come first, followed by the kind's own fields.
		JSONObject created = TestApi.json(TestApi.post(path, join(new String[] { "name", "main", "tenantId", "7" }, fields)));
		assertEquals(JSONResponse.RESULT_SUCCESS, created.getInt("Status"));
		JSONObject account = first(created);
		// Steps over the name/value pairs two at a time and checks that each value is echoed back.
		for (int i = 0; i < fields.length; i += 2)
			assertEquals(fields[i + 1], account.getString(fields[i]));
		assertEquals("main", first(TestApi.json(TestApi.get(path))).getString("name"));

		// Only the values at odd indices change, so "ck" becomes "ck-2" while the field names
		// stay.
		String[] changed = fields.clone();
		for (int i = 1; i < changed.length; i += 2)
			changed[i] += "-2";
		// The path names the account by its old name "main", and the body renames it to "brand" by
		// id.
		JSONObject updated = TestApi.json(TestApi.post(path + "/main", join(new String[] { "id", account.get("id").toString(), "name", "brand" }, changed)));
		assertEquals(JSONResponse.RESULT_SUCCESS, updated.getInt("Status"));
		assertEquals(changed[1], first(updated).getString(changed[0]));
		assertEquals("brand", first(TestApi.json(TestApi.get(path + "/brand"))).getString("name"));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete(path + "/brand")).getInt("Status"));
		// Deleting keeps the row and sets a non-zero deletionTime; the kind's path segment is also
		// its table name.
		assertNotEquals("0", TestDB.value(DB, "SELECT deletionTime FROM " + kind + " WHERE name = 'brand'"));
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get(path + "/brand")).getInt("Status"));
		// Deleting an already deleted account fails with the kind's own error code.
		assertEquals(errorDeleting, TestApi.json(TestApi.delete(path + "/brand")).getInt("Status"));
	}

	@Test
	public void twitterAccounts() throws Exception {
		accountJob("twitteraccounts", JSONResponse.ERROR_DELETING_TWITTER_ACCOUNT,
				"customerkey", "ck", "customersecret", "cs", "token", "t", "tokensecret", "ts");
	}

	@Test
	public void linkedInAccounts() throws Exception {
		accountJob("linkedinaccounts", JSONResponse.ERROR_DELETING_LINKEDIN_ACCOUNT,
				"customerkey", "ck", "customersecret", "cs", "token", "t", "tokensecret", "ts");
	}

	@Test
	public void facebookAccounts() throws Exception {
		accountJob("facebookaccounts", JSONResponse.ERROR_DELETING_FACEBOOK_ACCOUNT, "appId", "app", "secret", "s", "userId", "u");
	}

	@Test
	public void facebookWebhookEchoesTheChallengeAndStoresCommentChanges() throws Exception {
		// A subscribe request is answered with its hub.challenge value as the plain body.
		Response echo = TestApi.get("/facebook/realtime?hub.mode=subscribe&hub.challenge=1158201444&hub.verify_token=any");
		assertEquals("1158201444", echo.getEntity().getText());

		// A page entry with id 4242 adds comment 4242_77; it is stored with the entry id as
		// fbUserId.
		JSONObject change = new JSONObject("{\"object\":\"page\",\"entry\":[{\"id\":\"4242\",\"changes\":["
				+ "{\"field\":\"feed\",\"value\":{\"item\":\"comment\",\"verb\":\"add\",\"comment_id\":\"4242_77\"}}]}]}");
		assertTrue(TestApi.postJSON("/facebook/realtime", change).getStatus().isSuccess());
		assertEquals("4242_77", TestDB.value(DB, "SELECT commentId FROM fbrealtimeupdates WHERE fbUserId = '4242'"));
	}

	@Test
	public void profileIsConnectedToTwitter() throws Exception {
		// Here the tenant and profile are addressed by numeric id, and the reply redirects to the
		// OAuth server's authorize page.
		Response authorize = TestApi.get("/tenants/7/profiles/70/twitter_access_token");
		assertTrue(authorize.getStatus().isRedirection());
		String authorizeUrl = authorize.getLocationRef().toString();
		// The redirect uses https while the OAuth server runs on plain http, so the scheme is
		// swapped for the check and again before connecting.
		assertTrue(authorizeUrl, authorizeUrl.startsWith(twitterOAuth.replace("http:", "https:") + "authorize?oauth_token="));
		// The request token after "=" is saved on the profile as twitterOauthAuxToken.
		assertEquals(authorizeUrl.substring(authorizeUrl.indexOf("=") + 1), TestDB.value(DB, "SELECT twitterOauthAuxToken FROM profiles WHERE id = 70"));

		// the user approves at Twitter, which sends the browser back to the callback
		HttpURLConnection twitter = (HttpURLConnection) new URL(authorizeUrl.replace("https:", "http:")).openConnection();
		// Redirects are not followed, so the Location header, which holds the callback with its
		// token and verifier, can be read.
		twitter.setInstanceFollowRedirects(false);
		String callback = twitter.getHeaderField("Location");
		// The raw query goes to the API's callback unchanged, which then redirects to URL_SUCCESS.
		Response success = TestApi.get("/twitter/success?" + new URI(callback).getRawQuery());
		assertEquals(TwitterSuccess.URL_SUCCESS, success.getLocationRef().toString());
		// The exchange stores an access token of word characters and a non-empty secret on the
		// profile.
		assertTrue(TestDB.value(DB, "SELECT twitterAccessToken FROM profiles WHERE id = 70").matches("\\w+"));
		assertNotEquals("", TestDB.value(DB, "SELECT twitterAccessTokenSecrect FROM profiles WHERE id = 70"));

		// A token the API never issued makes the callback redirect to URL_ERROR.
		Response badToken = TestApi.get("/twitter/success?oauth_token=unknown&oauth_verifier=any");
		assertEquals(TwitterSuccess.URL_ERROR, badToken.getLocationRef().toString());
	}
}
