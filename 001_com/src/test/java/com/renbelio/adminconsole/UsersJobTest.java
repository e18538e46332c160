/*
 * Exercises a tenant's users end to end through TestApi. Users are created and updated with form
 * posts, addressed by email in the path with the @ written as %40, and read back both from the
 * replies and from the users and usersfilter tables. One test covers requests refused for a
 * missing tenantId or an unknown tenant. The avatar test uploads an image for a user inserted by
 * SQL, then checks the stored URL, the file under ftpPath, and that a bad upload leaves the
 * earlier URL in place.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Response;

import com.re.common.TestDB;

/**
 * The users of a tenant and a user's avatar through RESTAPI's Router.
 */
public class UsersJobTest {
	private static final String DB = "t_users_usersjob";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// Tenant 7 is inserted by SQL only, so none of the folders made by tenant creation exist
		// for it.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme')");
	}

	@Test
	public void userIsCreatedListedUpdatedAndDeleted() throws Exception {
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/users", "email", "ann@acme.test", "fname", "Ann",
				"lname", "Lee", "role", "1", "tenantId", "7", "maxChat", "5", "chatAIDType", "2", "chatName", "Annie", "smsAIDType", "2"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		JSONObject lvUser = lvCreated.getJSONArray("dataList").getJSONObject(0);
		// The id is taken with get().toString(), so it works whether the reply holds it as a
		// number or as a string.
		String lvId = lvUser.get("id").toString();
		assertEquals("Ann", lvUser.getString("fname"));
		assertEquals(5, lvUser.getInt("maxChat"));
		assertEquals("Annie", lvUser.getString("chatName"));
		// CONCAT_WS joins the two stored values with a space, giving 2 2 when both were saved.
		assertEquals("2 2", TestDB.value(DB, "SELECT CONCAT_WS(' ', chatACDtype, smsACDtype) FROM usersfilter WHERE id = " + lvId));

		String lvBob = TestApi.json(TestApi.post("/tenants/acme/users", "email", "bob@acme.test", "role", "1", "tenantId", "7"))
				.getJSONArray("dataList").getJSONObject(0).get("id").toString();
		// Both users created so far are listed.
		assertEquals(2, TestApi.json(TestApi.get("/tenants/acme/users")).getJSONArray("dataList").length());

		TestDB.exec(DB, "INSERT INTO telligentusers (tenantid, userid, username) VALUES (7, " + lvBob + ", 'bob')");
		// The path names the user by email, and the id in the form identifies the row to update.
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/users/ann%40acme.test", "id", lvId,
				"email", "ann@acme.test", "fname", "Anna", "role", "1"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		assertEquals("Anna", lvUpdated.getJSONArray("dataList").getJSONObject(0).getString("fname"));
		assertEquals("Anna", TestApi.json(TestApi.get("/tenants/acme/users/ann%40acme.test")).getJSONArray("dataList").getJSONObject(0)
				.getString("fname"));

		// Deletion marks the user instead of removing the row: deletionTime becomes positive.
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/users/ann%40acme.test")).getInt("Status"));
		assertTrue(Long.parseLong(TestDB.value(DB, "SELECT deletionTime FROM users WHERE id = " + lvId)) > 0);
		// A marked user is no longer found by email, and the list keeps only Bob.
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/users/ann%40acme.test")).getInt("Status"));
		assertEquals(lvBob, TestApi.json(TestApi.get("/tenants/acme/users")).getJSONArray("dataList").getJSONObject(0).get("id").toString());
	}

	@Test
	public void unknownTenantOrMissingTenantIdIsRefused() throws Exception {
		// A create without tenantId is refused even though the tenant in the path exists.
		assertEquals(JSONResponse.ERROR_CREATING_USER,
				TestApi.json(TestApi.post("/tenants/acme/users", "email", "bob@acme.test", "role", "1")).getInt("Status"));
		// Under an unknown tenant a read reports RESULT_EMPTY and a delete reports
		// ERROR_DELETING_USER.
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/nobody/users/bob%40acme.test")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_DELETING_USER,
				TestApi.json(TestApi.delete("/tenants/nobody/users/bob%40acme.test")).getInt("Status"));
	}

	@Test
	public void avatarIsStoredAndItsUrlSaved() throws Exception {
		TestDB.exec(DB, "INSERT INTO users (id, tenantId, email, role) VALUES (40, 8, 'cat@acme.test', 1)");
		// The tenant's folder under ftpPath is made here, since tenant 7 was inserted by SQL.
		new File(TestApi.ftpPath, "tenants/7").mkdirs();
		Response lvResponse = TestApi.upload("/tenants/7/users/40/avatar", "cat.png", TestApi.png());
		assertTrue(lvResponse.getStatus().isSuccess());
		String lvUrl = TestDB.value(DB, "SELECT URLimage FROM users WHERE id = 40");
		// The URL starts with the SYSTEM_URL setting, then /SCIMDATA/tenants/7/ and the avatar_
		// prefix.
		assertTrue(lvUrl, lvUrl.startsWith("http://localhost:8080/SCIMDATA/tenants/7/avatar_"));
		// localFileName keeps the file name the client uploaded.
		assertEquals("cat.png", TestDB.value(DB, "SELECT localFileName FROM users WHERE id = 40"));
		// The stored file is named by the part after the URL's last slash.
		assertTrue(new File(TestApi.ftpPath + "/tenants/7/" + lvUrl.substring(lvUrl.lastIndexOf('/') + 1)).isFile());

		lvResponse = TestApi.upload("/tenants/7/users/40/avatar", "notes.png", "not an image".getBytes(StandardCharsets.UTF_8));
		assertEquals(400, lvResponse.getStatus().getCode());
		// A non-image upload gets HTTP 400 with the message Bad format for avatar in ErrorMsg.
		assertEquals("Bad format for avatar", TestApi.json(lvResponse).getString("ErrorMsg"));
		// The failed upload leaves the earlier URL unchanged.
		assertEquals(lvUrl, TestDB.value(DB, "SELECT URLimage FROM users WHERE id = 40"));
	}
}
