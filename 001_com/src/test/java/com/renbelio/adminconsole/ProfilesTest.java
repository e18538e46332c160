/*
 * Runs the profile endpoints against a dedicated database seeded with tenant 7 (acme), listener 4
 * and user-assist 3. The helpers post JSON, read one profile back and create a profile for tenant
 * 7. Uploads are sent as hand-built multipart bodies and checked against files under
 * TestApi.ftpPath. The tests assert on both the JSON replies and the rows or files they produce.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.representation.ByteArrayRepresentation;
import org.restlet.util.Series;

import com.re.common.TestDB;

/**
 * The profile jobs through RESTAPI's Router: manage profiles (stored with their settings, credentials in the
 * vault and masked), business hours, profile images and files, proactive chat offers.
 */
public class ProfilesTest {
	/**
	 * The database name belongs to this class alone, so its rows don't mix with other test
	 * classes.
	 */
	private static final String DB = "t_profiles_profiles";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB, "masterKey", "profiles-test-master-key");
		// Listener 4 and user-assist 3 are the ids that manageProfiles refers to in its listeners
		// and userassist arrays.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme');"
				+ "INSERT INTO listenerssupported (id, name, icon, deletionTime) VALUES (4, 'Twitter', 'tw.png', 0);"
				+ "INSERT INTO usersassistance (id, tenantId, assist, response, isRichText, deletionTime) VALUES (3, 7, 'hello', 'Hello!', 0, 0)");
		// Avatar, icon and file uploads in profileImagesAndFiles are checked as files inside this
		// directory.
		new File(TestApi.ftpPath + "/tenants/7").mkdirs(); // as creating the tenant does
	}

	/**
	 * Sends the JSON text through TestApi.post and parses the reply as JSON.
	 */
	private static JSONObject post(String path, JSONObject json) throws Exception {
		return TestApi.json(TestApi.post(path, json.toString(), ""));
	}

	/**
	 * Fails the test unless the read succeeds, then returns the first entry of dataList.
	 */
	private static JSONObject getProfile(String name) throws Exception {
		JSONObject lvResponse = TestApi.json(TestApi.get("/tenants/acme/profiles/" + name));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvResponse.getInt("Status"));
		return lvResponse.getJSONArray("dataList").getJSONObject(0);
	}

	private static long createProfile(JSONObject profile) throws Exception {
		// put changes the caller's object and returns it, so the caller's JSON keeps tenantId 7
		// for later posts.
		JSONObject lvCreated = post("/tenants/acme/profiles", profile.put("tenantId", 7));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		return lvCreated.getJSONArray("dataList").getJSONObject(0).getLong("id");
	}

	@Test
	public void manageProfiles() throws Exception {
		// Covers listeners with media types, attributes, user-assists, dispositions, SMS, survey,
		// email and chat settings, with three passwords.
		JSONObject lvProfile = new JSONObject().put("name", "Support").put("period", 10).put("externalId", "ext-1")
				.put("listeners", new JSONArray().put(new JSONObject().put("id", 4)
						.put("mediaTypes", new JSONArray().put(new JSONObject().put("id", 2).put("isActive", 1)))))
				.put("attributes", new JSONArray().put("att-1")).put("userassist", new JSONArray().put(3))
				.put("dispositions", new JSONArray().put(5))
				.put("welcomeMessage", "Hi").put("smsEnabled", 1).put("smsOptoutKeyword", "QUIT")
				.put("enableSurvey", 1).put("surveyQuestion", "How did we do?")
				.put("enableEmail", 1).put("emailAccountType", 1).put("emailAddress", "support@acme.test")
				.put("incomingHost", "imap.acme.test").put("incomingPort", 143).put("incomingUsername", "sup")
				.put("incomingPassword", "in-secret").put("outgoingPassword", "out-secret")
				.put("enableRNChat", 1).put("rn_chat_password", "rn-secret");
		long lvId = createProfile(lvProfile);

		JSONObject lvRead = getProfile("Support");
		assertEquals(lvId, lvRead.getLong("id"));
		assertEquals(10, lvRead.getInt("period"));
		assertEquals("Hi", lvRead.getString("welcomeMessage"));
		assertEquals(1, lvRead.getInt("smsEnabled"));
		assertEquals("QUIT", lvRead.getString("smsOptoutKeyword"));
		assertEquals("How did we do?", lvRead.getString("surveyQuestion"));
		// Attribute ids come back as strings; user-assist 3, posted as a number, comes back as the
		// string "3"; dispositions stay numbers.
		assertEquals("[\"att-1\"]", lvRead.getJSONArray("attributes").toString());
		assertEquals("[\"3\"]", lvRead.getJSONArray("userassist").toString());
		assertEquals("[5]", lvRead.getJSONArray("dispositions").toString());
		JSONObject lvListener = lvRead.getJSONArray("listeners").getJSONObject(0);
		assertEquals(4, lvListener.getInt("id"));
		// A media type posted under the key id is read back under the key mediaTypeId.
		assertEquals(2, lvListener.getJSONArray("mediaTypes").getJSONObject(0).getInt("mediaTypeId"));
		assertEquals("sup", lvRead.getString("incomingUsername"));
		// Reads never return a stored password; the placeholder takes its place.
		assertEquals(Constants.CURRENT_PASSWORD_PLACEHOLDER, lvRead.getString("incomingPassword"));
		assertEquals(Constants.CURRENT_PASSWORD_PLACEHOLDER, lvRead.getString("rn_chat_password"));
		String lvStoredRN = TestDB.value(DB, "SELECT rn_chat_password FROM profiles WHERE id = " + lvId);
		// Each stored password differs from the plain text, and a vault id is stored next to it.
		assertNotEquals("rn-secret", lvStoredRN);
		assertNotNull(TestDB.value(DB, "SELECT rn_chat_passwordVaultId FROM profiles WHERE id = " + lvId));
		assertNotEquals("in-secret", TestDB.value(DB, "SELECT password FROM mailaccounts WHERE profileId = " + lvId));
		assertNotNull(TestDB.value(DB, "SELECT passwordVaultId FROM mailaccounts WHERE profileId = " + lvId));

		JSONArray lvAll = TestApi.json(TestApi.get("/tenants/acme/profiles")).getJSONArray("dataList");
		// The list can hold profiles created by other tests in this class, so the test takes
		// whichever of the first two entries has the new id.
		JSONObject lvListed = lvAll.getJSONObject(0).getLong("id") == lvId ? lvAll.getJSONObject(0) : lvAll.getJSONObject(1);
		assertEquals("[\"att-1\"]", lvListed.getJSONArray("attributes").toString());
		assertEquals(Constants.CURRENT_PASSWORD_PLACEHOLDER, lvListed.getString("incomingPassword"));

		// the console posts the masked passwords back: the stored ones stay
		lvProfile.put("id", lvId).put("period", 20).put("rn_chat_password", Constants.CURRENT_PASSWORD_PLACEHOLDER)
				.put("incomingPassword", Constants.CURRENT_PASSWORD_PLACEHOLDER);
		// The update posts the same object again with an id, a new period and the placeholder in
		// both password fields.
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/acme/profiles/Support", lvProfile).getInt("Status"));
		assertEquals(20, getProfile("Support").getInt("period"));
		// Because the placeholder was posted, the stored chat password is exactly the value read
		// before the update.
		assertEquals(lvStoredRN, TestDB.value(DB, "SELECT rn_chat_password FROM profiles WHERE id = " + lvId));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/profiles/Support")).getInt("Status"));
		// After the delete, reading by name is RESULT_EMPTY and a second delete returns
		// ERROR_DELETING_PROFILE.
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/profiles/Support")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_DELETING_PROFILE, TestApi.json(TestApi.delete("/tenants/acme/profiles/Support")).getInt("Status"));
	}

	@Test
	public void businessHoursOfTenantAndProfile() throws Exception {
		createProfile(new JSONObject().put("name", "Hours"));
		JSONObject lvHours = new JSONObject().put("weekdayAfterHoursMessage", "We are closed").put("timeZone", "UTC")
				.put("businessHoursSchedules", new JSONArray().put(new JSONObject().put("id", -1).put("scheduleType", 1)
						.put("dayOfWeek", 2).put("fromTime", "09:00").put("toTime", "17:00").put("timeZone", "UTC")));
		// The profile's hours are posted from a copy of lvHours, so the tenant-wide post below
		// still carries "We are closed" and UTC.
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/acme/profiles/Hours/businesshours",
				new JSONObject(lvHours.toString()).put("weekdayAfterHoursMessage", "Hours closed").put("timeZone", "Europe/Madrid")).getInt("Status"));
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/acme/businesshours", lvHours).getInt("Status"));

		JSONObject lvTenantWide = TestApi.json(TestApi.get("/tenants/acme/businesshours")).getJSONObject("BusinessHourDetails");
		assertEquals("We are closed", lvTenantWide.getString("weekdayAfterHoursMessage"));
		assertEquals("UTC", lvTenantWide.getString("timeZone"));
		JSONObject lvSchedule = lvTenantWide.getJSONArray("businessHoursSchedules").getJSONObject(0);
		assertEquals("09:00", lvSchedule.getString("fromTime"));
		// The profile keeps its own message, separate from the tenant-wide hours.
		assertEquals("Hours closed", TestApi.json(TestApi.get("/tenants/acme/profiles/Hours/businesshours"))
				.getJSONObject("BusinessHourDetails").getString("weekdayAfterHoursMessage"));
		// Hours of an unknown profile are an HTTP 400.
		assertEquals(400, TestApi.get("/tenants/acme/profiles/Nobody/businesshours").getStatus().getCode());

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/businesshours")).getInt("Status"));
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/businesshours")).getInt("Status"));
		// Deleting the tenant-wide hours leaves the profile's hours in place.
		assertEquals("Hours closed", TestApi.json(TestApi.get("/tenants/acme/profiles/Hours/businesshours"))
				.getJSONObject("BusinessHourDetails").getString("weekdayAfterHoursMessage"));

		// a schedule without its type is saved too
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/acme/profiles/Hours/businesshours", new JSONObject().put("timeZone", "UTC").put("businessHoursSchedules",
				new JSONArray().put(new JSONObject().put("id", -1).put("dayOfWeek", 3).put("fromTime", "10:00").put("toTime", "16:00")))).getInt("Status"));
	}

	/**
	 * Builds one multipart part by hand, named fileToUpload and carrying the given file name,
	 * framed by the boundary, which is also given as a media type parameter.
	 */
	private static Response upload(String path, String fileName, byte[] content) {
		String lvBoundary = "profilesTestBoundary";
		byte[] lvHead = ("--" + lvBoundary + "\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] lvTail = ("\r\n--" + lvBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		// The body is the head bytes, then the content, then the closing boundary, copied in that
		// order with offsets 0, head length, and head length plus content length.
		byte[] lvBody = new byte[lvHead.length + content.length + lvTail.length];
		System.arraycopy(lvHead, 0, lvBody, 0, lvHead.length);
		System.arraycopy(content, 0, lvBody, lvHead.length, content.length);
		System.arraycopy(lvTail, 0, lvBody, lvHead.length + content.length, lvTail.length);
		Series<Parameter> lvParameters = new Series<Parameter>(Parameter.class);
		lvParameters.add("boundary", lvBoundary);
		return TestApi.call(Method.POST, path, new ByteArrayRepresentation(lvBody, new MediaType(MediaType.MULTIPART_FORM_DATA.getName(), lvParameters)));
	}

	/**
	 * Asserts success and returns the named field of the first dataList entry.
	 */
	private static String uploaded(Response response, String key) throws Exception {
		JSONObject lvResponse = TestApi.json(response);
		assertEquals(JSONResponse.RESULT_SUCCESS, lvResponse.getInt("Status"));
		return lvResponse.getJSONArray("dataList").getJSONObject(0).getString(key);
	}

	@Test
	public void profileImagesAndFiles() throws Exception {
		long lvId = createProfile(new JSONObject().put("name", "Files"));
		// Upload paths use the tenant id and the profile id, not their names.
		String lvBase = "/tenants/7/profiles/" + lvId;
		ByteArrayOutputStream lvPng = new ByteArrayOutputStream();
		// A real 2x2 PNG, so the avatar and icon checks accept it.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", lvPng);

		String lvAvatar = uploaded(upload(lvBase + "/avatar", "me.png", lvPng.toByteArray()), "avatarURL");
		assertTrue(lvAvatar.startsWith("http://localhost:8080/SCIMDATA/tenants/7/pavatar_"));
		// The file name at the end of the returned URL must exist as a file in the tenant's
		// directory.
		assertTrue(new File(TestApi.ftpPath + "/tenants/7/" + lvAvatar.substring(lvAvatar.lastIndexOf('/') + 1)).isFile());
		String lvIcon = uploaded(upload(lvBase + "/fanpageicon", "icon.png", lvPng.toByteArray()), "fanPageIcon");
		assertTrue(lvIcon.startsWith("http://localhost:8080/SCIMDATA/tenants/7/fanpageavatar_"));
		// Bytes that are not an image are rejected even under a .png name.
		Response lvNotImage = upload(lvBase + "/avatar", "me.png", "not an image".getBytes(StandardCharsets.UTF_8));
		assertEquals(400, lvNotImage.getStatus().getCode());
		assertEquals("Bad format for avatar", TestApi.json(lvNotImage).getString("ErrorMsg"));

		byte[] lvRules = "rule \"r\" when then end".getBytes(StandardCharsets.UTF_8);
		String lvRulesFile = uploaded(upload(lvBase + "/rulesfile", "routing.drl", lvRules), "rulesFile");
		// The stored path is rules_, the profile id, digits, then the uploaded name; for profile
		// 12 that gives /tenants/7/rules_12_<digits>_routing.drl.
		assertTrue(lvRulesFile.matches("/tenants/7/rules_" + lvId + "_\\d+_routing\\.drl"));
		assertTrue(new File(TestApi.ftpPath + lvRulesFile).isFile());
		// The same content under a .txt name is rejected, because the .drl extension is checked.
		Response lvNotDrl = upload(lvBase + "/rulesfile", "routing.txt", lvRules);
		assertEquals(400, lvNotDrl.getStatus().getCode());
		assertEquals("It's not a .drl file", TestApi.json(lvNotDrl).getString("ErrorMsg"));
		// Profile id -1 is rejected with 400.
		assertEquals(400, upload("/tenants/7/profiles/-1/rulesfile", "routing.drl", lvRules).getStatus().getCode());

		// The model file is accepted under a .bin name and stored with an nlp_ prefix in the same
		// pattern.
		String lvNbaFile = uploaded(upload(lvBase + "/nbafile", "model.bin", lvRules), "nbaFile");
		assertTrue(lvNbaFile.matches("/tenants/7/nlp_" + lvId + "_\\d+_model\\.bin"));
		assertTrue(new File(TestApi.ftpPath + lvNbaFile).isFile());
		assertEquals("7", TestDB.value(DB, "SELECT tenantId FROM nlp_taggers"));
	}

	@Test
	public void proactiveChatOffers() throws Exception {
		// Only the first profile turns proactive chat on.
		createProfile(new JSONObject().put("name", "Offers").put("enableProactiveChat", 1).put("proactiveChatQuestion", "Need help?"));
		createProfile(new JSONObject().put("name", "NoOffers"));
		JSONObject lvResponse = TestApi.json(TestApi.get("/tenants/acme/proactivechat"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvResponse.getInt("Status"));
		JSONArray lvOffers = lvResponse.getJSONArray("dataList");
		// The listing holds the single profile with proactive chat enabled.
		assertEquals(1, lvOffers.length());
		assertEquals("Offers", lvOffers.getJSONObject(0).getString("name"));
		assertEquals("Need help?", lvOffers.getJSONObject(0).getString("proactiveChatQuestion"));
		// smsOptoutKeyword was never set for this profile, yet it comes back as STOP.
		assertEquals("STOP", lvOffers.getJSONObject(0).getString("smsOptoutKeyword"));
		// a deleted profile is no longer offered
		TestApi.delete("/tenants/acme/profiles/Offers");
		// After the delete the listing is empty.
		assertEquals(0, TestApi.json(TestApi.get("/tenants/acme/proactivechat")).getJSONArray("dataList").length());
	}
}
