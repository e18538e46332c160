/*
 * Drives 003 over HTTP through Main.start, posting JSON bodies shaped like DataSift's. It seeds
 * one database with the scc and datasift schemas, one tenant, a push profile (10, hash hash10) and
 * a history profile (11, historics id hist11). It points both connection pools at that database
 * and gives the server a free port and a temporary logs folder. Each test posts to /datasift/push
 * or /datasift/history and then checks rows in socialitems, socialitemsdata, authors and the error
 * log. The component started once in setup is shared by every test and stopped at the end.
 */
package com.minonix.datasiftHanler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.re.common.TestDB;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Component;

/**
 * The jobs of 003 through its start (Main.start: HTTP server, DatasiftAPI) on
 * MariaDB, posted as DataSift posts them. Profile 10 takes pushes (hash10),
 * profile 11 history (hist11, disposition 7, worked by 9).
 */
public class DatasiftAPITest {
	static final String DB = "t_datasift_api";
	static Component component;
	static String base;
	static File logs;

	@BeforeClass
	public static void start() throws Exception {
		// Both schemas go into the same database, so one pool setting serves scc and datasift
		// tables alike.
		TestDB.create(DB, "001_com/src/main/resources/sql/scc.sql", "003_datasiftHanler/src/main/resources/sql/datasift.sql");
		TestDB.exec(DB, "INSERT INTO tenants (id, name, five9domainid) VALUES (1, 'acme', 77);"
				+ "INSERT INTO profiles (id, tenantId, name) VALUES (10, 1, 'push'), (11, 1, 'history');"
				+ "INSERT INTO datasiftprofiles (id, tenantId, streamhash) VALUES (10, 1, 'hash10');"
				+ "INSERT INTO datasiftprofiles (id, tenantId, historicsid, dispositionId, workedById) VALUES (11, 1, 'hist11', 7, 9);"
				+ "INSERT INTO socialwebservers (serverId) VALUES (1)");
		logs = Files.createTempDirectory("datasift").toFile();
		Properties settings = new Properties();
		// Binds port 0 to learn a free port, then closes the socket so the HTTP server can take
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			settings.setProperty("port", "" + socket.getLocalPort());
		}
		settings.setProperty("serverId", "1");
		settings.setProperty("location", "SCL");
		settings.setProperty("logspath", logs.getPath());
		// Both pools get identical settings, so primary and secondary reads and writes all go to
		// the test database.
		for (String pool : new String[] { "DataSiftPrimary", "DataSiftPrimarySecondary" }) {
			settings.setProperty(pool + ".url", TestDB.url(DB));
			settings.setProperty(pool + ".user", TestDB.USER);
			settings.setProperty(pool + ".password", TestDB.PASSWORD);
		}
		component = Main.start(settings);
		base = "http://localhost:" + settings.getProperty("port") + "/datasift/";
	}

	@AfterClass
	public static void stop() throws Exception {
		component.stop();
	}

	static String post(String path, String body) throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString());
		// Returns the status code and body joined by a space, e.g. "200 {\"success\":true}", so
		// one assertion checks both.
		return response.statusCode() + " " + response.body();
	}

	/** The query's value once it is expected, or its last value after 10 s. */
	static String await(String expected, String sql) throws Exception {
		String value = TestDB.value(DB, sql);
		// Polls up to 100 times, 100 ms apart, which gives about 10 s before giving up and
		// returning the last value.
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(100);
			value = TestDB.value(DB, sql);
		}
		return value;
	}

	static String date(long secondsAgo) {
		// Formats the time secondsAgo seconds back in DataSift's created_at style, with English
		// day and month names.
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - secondsAgo * 1000));
	}

	static String tweet(String id, long secondsAgo) {
		return "{\"interaction\":{\"id\":\"i" + id + "\",\"type\":\"twitter\",\"content\":\"my order is late\",\"created_at\":\"" + date(secondsAgo) + "\","
				+ "\"author\":{\"id\":1001,\"name\":\"John Doe\",\"username\":\"jdoe\"}},"
				+ "\"twitter\":{\"id\":\"" + id + "\",\"user\":{\"screen_name\":\"jdoe\",\"location\":\"Santiago\",\"profile_image_url\":\"http://img/jdoe.png\"}},"
				+ "\"language\":{\"tag\":\"en\"},\"klout\":{\"score\":45}}";
	}

	static String items() throws Exception {
		// Returns both table counts as "items/data", so a single comparison shows that neither
		// table changed.
		return TestDB.value(DB, "SELECT COUNT(*) FROM socialitems") + "/" + TestDB.value(DB, "SELECT COUNT(*) FROM socialitemsdata");
	}

	@Test
	public void pingStoresNothing() throws Exception {
		String before = items();
		// A body with no hash and no interactions is answered with success and stores nothing.
		assertEquals("200 {\"success\":true}", post("push", "{}"));
		assertEquals(before, items());
	}

	@Test
	public void pushStoresRecentItemsAndTheirAuthors() throws Exception {
		String retweet = "{\"interaction\":{\"id\":\"i222\",\"type\":\"twitter\",\"content\":\"RT @acme: sale\",\"created_at\":\"" + date(60) + "\","
				+ "\"author\":{\"id\":1002,\"name\":\"Ann\",\"username\":\"ann\"}},"
				+ "\"twitter\":{\"id\":\"222\",\"retweet\":{\"user\":{\"screen_name\":\"ann\",\"profile_image_url\":\"http://img/ann.png\"}}}}";
		String facebook = "{\"interaction\":{\"id\":\"i333\",\"type\":\"facebook\",\"content\":\"Great service\",\"created_at\":\"" + date(60) + "\","
				+ "\"author\":{\"name\":\"Bob\"}},\"facebook\":{\"id\":\"333_4\",\"author\":{\"id\":\"5005\",\"avatar\":\"http://img/bob.png\"}}}";
		String article = "{\"interaction\":{\"id\":\"i444\",\"type\":\"blog\",\"content\":\"A review of acme\",\"created_at\":\"" + date(60) + "\","
				+ "\"link\":\"http://blog/x\",\"author\":{\"name\":\"Carol Writer\"}}}";
		String body = "{\"hash\":\"hash10\",\"id\":\"d1\",\"interactions\":[" + tweet("111", 60) + "," + retweet + "," + facebook + "," + article + ","
				+ tweet("555", 2 * 86400) + "]}";

		assertEquals("200 {\"success\":true}", post("push", body));
		// The tweet and the retweet are expected under their Twitter ids with the author's screen
		// name. The Facebook post and the blog article are keyed and linked as the query's IF
		// shows.
		assertEquals("111 1 jdoe,222 1 ann,333_4 1 http://www.facebook.com/333_4,i444 3 http://blog/x", TestDB.value(DB,
				"SELECT GROUP_CONCAT(socialItemId, ' ', mediatype, ' ', IF(mediatype = 3 OR source = 'facebook', url, authorAccount) ORDER BY socialItemId) FROM socialitems WHERE profileId = 10"));
		assertEquals("4", TestDB.value(DB, "SELECT COUNT(*) FROM socialitemsdata d JOIN socialitems s ON s.id = d.id WHERE d.profileid = 10 AND d.fulldata = s.title"));
		assertTrue(Long.parseLong(TestDB.value(DB, "SELECT lastUpdate FROM profiles WHERE id = 10")) > 0);
		// Waits for the authors, since they are allowed to appear after the reply; each of the
		// four items is expected to give one author account of its type.
		assertEquals("blogger Carol Writer,facebook 5005,twitter ann,twitter jdoe", await("blogger Carol Writer,facebook 5005,twitter ann,twitter jdoe",
				"SELECT GROUP_CONCAT(c.type, ' ', c.handle_name ORDER BY c.type, c.handle_name) FROM socialitems s JOIN authors a ON a.personId = s.personId"
						+ " JOIN authoraccounts c ON c.personId = a.personId WHERE s.profileId = 10"));
	}

	@Test
	public void unknownHashOrMalformedBodyStoresNothingAndIsLogged() throws Exception {
		String before = items();
		String unknown = "{\"hash\":\"nosuchhash\",\"interactions\":[" + tweet("666", 60) + "]}";
		assertEquals("200 {\"success\":true}", post("push", unknown));
		// A truncated body is answered with success too, and stores nothing.
		assertEquals("200 {\"success\":true}", post("push", "{\"hash\":"));
		assertEquals(before, items());
		String errors = new String(Files.readAllBytes(new File(logs, "datasiftAllError.txt").toPath()), "UTF-8");
		// Both failed bodies are appended verbatim to datasiftAllError.txt, each followed by a
		// newline.
		assertEquals(unknown + "\n{\"hash\":\n", errors);
	}

	@Test
	public void historyStoresItemsWithTheProfilesDispositionAndWorker() throws Exception {
		// A tweet 30 days old is still stored when it comes through history.
		assertEquals("200 {\"success\":true}", post("history", "{\"hash\":\"hist11\",\"interactions\":[" + tweet("777", 30 * 86400) + "]}"));
		// A history item is expected to get a 36-character id starting with "HS_", the profile's
		// disposition 7 and worker 9, and to be marked as responded.
		assertEquals("HS_ 36 777 7 9 1", TestDB.value(DB,
				"SELECT CONCAT_WS(' ', LEFT(id, 3), LENGTH(id), socialItemId, dispositionId, workedById, wasResponded) FROM socialitems WHERE profileId = 11"));
	}

	@Test
	public void pushIsRefusedInShutdownMode() throws Exception {
		String before = items();
		TestDB.exec(DB, "UPDATE socialwebservers SET inShutdownMode = 1 WHERE serverId = 1");
		try {
			// In shutdown mode a push is answered with 400 and success false, and stores nothing.
			assertEquals("400 {\"success\":false}", post("push", "{\"hash\":\"hash10\",\"interactions\":[" + tweet("888", 60) + "]}"));
			assertEquals(before, items());
		}
		finally {
			// Shutdown mode is reset in finally, so a failed assertion does not leave the shared
			// server refusing pushes in other tests.
			TestDB.exec(DB, "UPDATE socialwebservers SET inShutdownMode = 0 WHERE serverId = 1");
		}
	}
}
