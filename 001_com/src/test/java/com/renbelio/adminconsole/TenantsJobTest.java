/*
 * Exercises tenant management end to end. Tenants are created through POST /tenants, and the tests
 * check what creation produces on disk under TestApi.ftpPath and in the related tables. They also
 * cover masking and keeping the rn password, listing, updating, deleting, the id and
 * logged-in-agents lookups, and the tenant avatar upload. All tests share one database and refer
 * to tenants by name, so each test uses tenant names of its own.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.*;

import java.io.File;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.TestDB;

/**
 * The tenant jobs of 001 through RESTAPI's Router: manage tenants, their id,
 * agents logged in and avatar.
 */
public class TenantsJobTest {

	private static final String DB = "t_tenants_job";

	@BeforeClass
	public static void startApi() throws Exception {
		// Adds a masterKey setting on top of TestApi's defaults.
		TestApi.start(DB, "masterKey", "test-master-key");
	}

	/**
	 * Reads a tenant by name and returns the first row of its dataList; it throws if the tenant is
	 * missing.
	 */
	private static JSONObject tenant(String name) throws Exception {
		return TestApi.json(TestApi.get("/tenants/" + name)).getJSONArray("dataList").getJSONObject(0);
	}

	@Test
	public void manageTenants() throws Exception {
		JSONObject created = TestApi.json(TestApi.post("/tenants", "name", "acme", "email", "ops@acme.example",
				"time_zone", "America/New_York", "rnEndPoint", "https://rn.acme.example", "rnUsername", "rn",
				"rnPassword", "rn-secret"));
		assertEquals(JSONResponse.RESULT_SUCCESS, created.getInt("Status"));
		// The new id comes back as a string and is reused in SQL and in file paths.
		String id = created.getJSONArray("dataList").getJSONObject(0).getString("id");

		// Creating a tenant makes its emailAttachments directory under the FTP_PATH folder.
		assertTrue(new File(TestApi.ftpPath + "/tenants/" + id + "/emailAttachments").isDirectory());
		// Creation also seeds default rows: an Abandoned disposition, at least one
		// tenant_resources row and exactly one customervault row.
		assertEquals("Abandoned", TestDB.value(DB, "SELECT disposition FROM dispositions WHERE tenantId = " + id));
		assertNotEquals("0", TestDB.value(DB, "SELECT count(*) FROM tenant_resources WHERE tenantid = " + id));
		assertEquals("1", TestDB.value(DB, "SELECT count(*) FROM customervault WHERE tenantId = " + id));
		// The stored rnPassword differs from the one sent, and a vault id is recorded alongside
		// it.
		String stored = TestDB.value(DB, "SELECT rnPassword FROM tenants WHERE id = " + id);
		assertNotEquals("rn-secret", stored);
		assertNotNull(TestDB.value(DB, "SELECT rnPasswordVaultId FROM tenants WHERE id = " + id));
		// Reads return a fixed mask of ten asterisks in place of the password.
		assertEquals("**********", tenant("acme").getString("rnPassword"));

		// a tenant without RightNow settings keeps its time zone and consoles settings
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.post("/tenants", "name", "plain",
				"time_zone", "Europe/Madrid", "consolesBaseURL", "https://consoles.example", "minonixConsoles", "1")).getInt("Status"));
		// Without the rn fields, time_zone and consolesBaseURL are still stored as sent.
		assertEquals("Europe/Madrid", TestDB.value(DB, "SELECT time_zone FROM tenants WHERE name = 'plain'"));
		assertEquals("https://consoles.example", TestDB.value(DB, "SELECT consolesBaseURL FROM tenants WHERE name = 'plain'"));

		String all = TestApi.json(TestApi.get("/tenants")).getJSONArray("dataList").toString();
		// The full list is checked as text, so it only needs both quoted names somewhere in it;
		// the message shows the list on failure.
		assertTrue(all, all.contains("\"acme\"") && all.contains("\"plain\""));

		// The update sends the mask back as rnPassword.
		JSONObject updated = TestApi.json(TestApi.post("/tenants/acme", "id", id, "name", "acme", "email", "new@acme.example",
				"rnPassword", "**********"));
		assertEquals(JSONResponse.RESULT_SUCCESS, updated.getInt("Status"));
		assertEquals("new@acme.example", tenant("acme").getString("email"));
		// Because the mask was sent, the stored value still equals the one read after creation.
		assertEquals(stored, TestDB.value(DB, "SELECT rnPassword FROM tenants WHERE id = " + id));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/plain")).getInt("Status"));
		// A deleted tenant is no longer returned: its dataList is empty.
		assertEquals(0, TestApi.json(TestApi.get("/tenants/plain")).getJSONArray("dataList").length());
		assertEquals("0", TestDB.value(DB, "SELECT count(*) FROM tenant_resources WHERE tenantid = (SELECT id FROM tenants WHERE name = 'plain')"));
	}

	@Test
	public void duplicateOrMissingNameIsRefused() throws Exception {
		// The first creation's reply is ignored; it only has to make the name exist.
		TestApi.post("/tenants", "name", "twice");
		// A second tenant with the same name is refused.
		assertEquals(JSONResponse.ERROR_CREATING_TENANT, TestApi.json(TestApi.post("/tenants", "name", "twice")).getInt("Status"));
		// A creation without a name is refused.
		assertEquals(JSONResponse.ERROR_CREATING_TENANT, TestApi.json(TestApi.post("/tenants", "email", "x@example")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_DELETING_TENANT, TestApi.json(TestApi.delete("/tenants/nobody")).getInt("Status"));
	}

	@Test
	public void tenantIdAndAgentsLoggedIn() throws Exception {
		TestApi.post("/tenants", "name", "agents");
		String id = TestDB.value(DB, "SELECT id FROM tenants WHERE name = 'agents'");
		// The id lookup answers with a top-level Id field instead of a dataList.
		assertEquals(id, TestApi.json(TestApi.get("/tenants/agents/id")).getString("Id"));
		// With no activelogins row the lookup reports RESULT_EMPTY; one row with the current time
		// turns it into RESULT_SUCCESS.
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/agents/agents_loggedin")).getInt("Status"));
		TestDB.exec(DB, "INSERT INTO activelogins (userId, tenantId, creationTime) VALUES (1, " + id + ", UNIX_TIMESTAMP())");
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.get("/tenants/agents/agents_loggedin")).getInt("Status"));
	}

	@Test
	public void tenantAvatarUpload() throws Exception {
		TestApi.post("/tenants", "name", "pictured");
		String id = TestDB.value(DB, "SELECT id FROM tenants WHERE name = 'pictured'");
		// The avatar path takes the numeric tenant id, not the name.
		assertTrue(TestApi.upload("/tenants/" + id + "/avatar", "logo.png", TestApi.png()).getStatus().isSuccess());
		String url = TestDB.value(DB, "SELECT iconURL FROM tenants WHERE id = " + id);
		// The stored iconURL starts with the SYSTEM_URL setting, then /SCIMDATA/tenants/<id>/ and
		// a tavatar_ prefix.
		assertTrue(url, url.startsWith("http://localhost:8080/SCIMDATA/tenants/" + id + "/tavatar_"));
		// The file name is the part after the URL's last slash, and that file must exist in the
		// tenant's folder under ftpPath.
		assertTrue(new File(TestApi.ftpPath + "/tenants/" + id + "/" + url.substring(url.lastIndexOf('/') + 1)).isFile());

		// Bytes that are not an image are rejected with HTTP 400.
		assertEquals(400, TestApi.upload("/tenants/" + id + "/avatar", "logo.png", "not an image".getBytes()).getStatus().getCode());
	}
}
