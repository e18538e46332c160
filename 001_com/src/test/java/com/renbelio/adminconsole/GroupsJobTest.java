/*
 * Tests the tenant group routes from end to end. The class setup starts the API on its own
 * database and adds tenant 7 "acme" with users 41 and 42. The first test takes one group through
 * create, list, rename with a new member list, adding and removing a member, and delete, and
 * checks both the JSON replies and the table rows. Each step relies on the state the step before
 * it left, so their order matters. The second test checks the status each route returns for an
 * unknown tenant or group, or for a create without a tenantId.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.TestDB;

/**
 * The groups of a tenant and their members through RESTAPI's Router.
 */
public class GroupsJobTest {
	private static final String DB = "t_users_groupsjob";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// Both users belong to tenant 7, so either can join its groups, and member lists hold
		// their ids, 41 and 42, not their emails.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme');"
				+ "INSERT INTO users (id, tenantId, email, role) VALUES (41, 7, 'ann@acme.test', 1), (42, 7, 'bob@acme.test', 1)");
	}

	/**
	 * Returns the member ids as JSON array text such as "[42,41]", so comparisons depend on order;
	 * the caller must URL-encode the group name, as in "Sales%20EU".
	 */
	private static String members(String group) throws Exception {
		return TestApi.json(TestApi.get("/tenants/acme/groups/" + group + "/users")).getJSONArray("dataList").toString();
	}

	@Test
	public void groupAndItsMembersAreManaged() throws Exception {
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/groups", "name", "Sales", "tenantId", "7", "users", "41",
				"phoneNumber", "555"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		JSONObject lvGroup = lvCreated.getJSONArray("dataList").getJSONObject(0);
		String lvId = lvGroup.get("id").toString();
		assertEquals("[41]", lvGroup.getJSONArray("users").toString());
		JSONObject lvListed = TestApi.json(TestApi.get("/tenants/acme/groups")).getJSONArray("dataList").getJSONObject(0);
		assertEquals("Sales", lvListed.getString("name"));
		// A deletionTime of 0 marks a group that has not been deleted.
		assertEquals(0, lvListed.getLong("deletionTime"));

		// The path names the old group, while the body carries its id; "users" 42 replaces the
		// member list, so 41 drops out, as the members check shows.
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/groups/Sales", "id", lvId, "name", "Sales EU", "users", "42"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		assertEquals("Sales EU", TestDB.value(DB, "SELECT name FROM groups WHERE id = " + lvId));
		assertEquals("[42]", members("Sales%20EU"));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.post("/tenants/acme/groups/Sales%20EU/users/41")).getInt("Status"));
		// The added member comes after the existing one.
		assertEquals("[42,41]", members("Sales%20EU"));
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/groups/Sales%20EU/users/42")).getInt("Status"));
		assertEquals("[41]", TestApi.json(TestApi.get("/tenants/acme/groups/Sales%20EU")).getJSONArray("dataList").getJSONObject(0)
				.getJSONArray("users").toString());

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/groups/Sales%20EU")).getInt("Status"));
		// Deleting the group also removes its rows in groupusers.
		assertEquals("0", TestDB.value(DB, "SELECT count(*) FROM groupusers WHERE groupId = " + lvId));
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/groups/Sales%20EU")).getInt("Status"));
	}

	@Test
	public void unknownTenantOrGroupIsRefused() throws Exception {
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/nobody/groups/Sales")).getInt("Status"));
		// A read of an unknown tenant only reports empty, but each failing write has its own error
		// code.
		assertEquals(JSONResponse.ERROR_DELETING_GROUP, TestApi.json(TestApi.delete("/tenants/nobody/groups/Sales")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_DELETING_GROUP_USER,
				TestApi.json(TestApi.delete("/tenants/acme/groups/Nobody/users/41")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_CREATING_GROUP, TestApi.json(TestApi.post("/tenants/acme/groups", "name", "NoTenant")).getInt("Status"));
	}
}
