/*
 * Tests the admin login route against three databases: a main database named "Five9App", a
 * customer schema that it points to, and the console's own test database. Setup order matters:
 * both outer databases and their rows must exist before TestApi.start gets the main database URL,
 * and the console's row for the user (first name Ada) is added after the API starts. The password
 * is stored as a bcrypt hash and sent Base64-encoded. The tests check one successful admin login
 * and the statuses for a wrong password, a user without the admin role and an unknown tenant.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;

import com.re.common.TestDB;

/**
 * The admin login through RESTAPI's Router, checked against Five9's VCC
 * databases: the domain's rows in Five9App lead to its customer schema on
 * this server. Five9TenantData names the main database "Five9App." in its
 * SQL, so the test database has that very name.
 */
public class LoginJobTest {
	private static final String DB = "t_users_loginjob";
	/**
	 * Must stay exactly "Five9App", since the login's SQL names that database directly.
	 */
	private static final String APP = "Five9App";
	private static final String CUST = "t_users_loginjob_cust";

	@BeforeClass
	public static void start() throws Exception {
		TestDB.create(APP, "stubs/sql/five9app.sql");
		TestDB.create(CUST, "stubs/sql/five9cust.sql");
		// One hash with a fresh salt serves both users, so the two differ only in role.
		String lvHash = BCrypt.hashpw("s3cret", BCrypt.gensalt());
		TestDB.exec(APP, "INSERT INTO tenant (id, account_fk, db_name, ds_name) VALUES (101, 301, '" + CUST + "', 'ds1');"
				+ "INSERT INTO account (id) VALUES (301);"
				+ "INSERT INTO extents (account_fk, flags) VALUES (301, " + (1L << 41) + ");"
				+ "INSERT INTO partition_domains (partition_fk, domain_fk) VALUES (101, 201);"
				+ "INSERT INTO domain (id, name, domain_host_fk) VALUES (201, 'acme', 401);"
				+ "INSERT INTO domain_host (id, host_fk) VALUES (401, 501);"
				+ "INSERT INTO host (id, name, provider_fk) VALUES (501, 'vcc1.scl.five9.example', 601);"
				+ "INSERT INTO provider (id, name, data_center_fk) VALUES (601, 'scl', 1);"
				+ "INSERT INTO data_source (name, primary_db_server_fk) VALUES ('ds1', 701);"
				+ "INSERT INTO primary_db_server (db_server_fk, high_availability) VALUES (701, 0);"
				+ "INSERT INTO db_server (id, host, port, data_center_fk) VALUES (701, '127.0.0.1', " + TestDB.PORT + ", 1);"
				+ "INSERT INTO user_main (id, name, password) VALUES (1001, 'admin@acme.test', '" + lvHash + "'), (1002, 'agent@acme.test', '"
				+ lvHash + "')");
		// Only user 1001 gets the DomainAdmin role, whose id is copied from the role table in the
		// main database.
		TestDB.exec(CUST, "INSERT INTO user_cust (id, name) VALUES (1001, 'admin@acme.test'), (1002, 'agent@acme.test');"
				+ "INSERT INTO user_roles (user_fk, role_fk) SELECT 1001, id FROM " + APP + ".role WHERE name = 'DomainAdmin'");
		TestApi.start(DB, "five9.maindb.url", TestDB.url(APP));
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme');"
				+ "INSERT INTO users (tenantId, email, fname, role) VALUES (7, 'admin@acme.test', 'Ada', 1)");
	}

	/**
	 * The password travels as Base64 of its UTF-8 bytes, so "s3cret" is sent as "czNjcmV0" in
	 * "pass".
	 */
	private static JSONObject login(String tenant, String user, String password) throws Exception {
		return TestApi.json(TestApi.post("/tenants/" + tenant + "/users/" + user + "/login", "pass",
				Base64.getEncoder().encodeToString(password.getBytes("UTF-8"))));
	}

	@Test
	public void adminLogsIn() throws Exception {
		JSONObject lvReply = login("acme", "admin@acme.test", "s3cret");
		assertEquals(JSONResponse.MSG_LOGIN, lvReply.getInt("MsgType"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvReply.getInt("Status"));
		// The first name comes from the console's users table, not from the main database.
		assertEquals("Ada", lvReply.getJSONArray("dataList").getJSONObject(0).getString("fname"));
	}

	@Test
	public void wrongPasswordNonAdminAndUnknownTenantAreRefused() throws Exception {
		// -1 covers both a wrong password and an unknown tenant; a correct password for a user
		// without DomainAdmin gives 2.
		assertEquals(-1, login("acme", "admin@acme.test", "wrong").getInt("Status"));
		assertEquals(2, login("acme", "agent@acme.test", "s3cret").getInt("Status"));
		assertEquals(-1, login("nobody", "admin@acme.test", "s3cret").getInt("Status"));
	}
}
