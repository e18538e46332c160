/*
 * Drives the tenant rule endpoints against a dedicated test database seeded with tenant 7, named
 * acme, and checks both the JSON replies and the table rows those calls leave behind.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.data.Status;

import com.re.common.TestDB;

/**
 * The data-protection (redaction) rules through RESTAPI's Router: a tenant's rule is added (its id read back
 * with last_insert_id()), listed with the system rules, updated and deleted with its profile links.
 */
public class DataProtectionJobTest {
	/**
	 * The database name belongs to this class alone, so rows written by other test classes cannot
	 * change the counts asserted here.
	 */
	private static final String DB = "t_lists_dataprotection";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// Paths address the tenant by its name, acme, while the rows store its id, 7.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme')");
	}

	@Test
	public void ruleIsAddedListedWithTheSystemRulesUpdatedAndDeleted() throws Exception {
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/rules", "name", "Phone", "reg_ex", "\\d{3}-\\d{4}", "masking_char", "#"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals(JSONResponse.MSG_CREATE_RULE, lvCreated.getInt("MsgType"));
		JSONObject lvRule = lvCreated.getJSONArray("dataList").getJSONObject(0);
		long lvId = lvRule.getLong("id");
		// Compares the returned id with the ruleId of the tenant's single row; this only works
		// while this rule is tenant 7's only rule.
		assertEquals(TestDB.value(DB, "SELECT ruleId FROM redaction_rules WHERE tenantId = 7"), String.valueOf(lvId));
		assertEquals("\\d{3}-\\d{4}", lvRule.getString("reg_ex"));

		JSONArray lvAll = new JSONArray(TestApi.get("/tenants/acme/rules").getEntity().getText());
		int lvSystemRules = Integer.parseInt(TestDB.value(DB, "SELECT COUNT(*) FROM redaction_rules WHERE tenantId = -1"));
		// The list holds the tenant's rule followed by every system rule (tenantId -1). For
		// example, with 3 system rules the length is 4: index 0 is Phone and index 3, the last, is
		// a system rule.
		assertEquals(1 + lvSystemRules, lvAll.length());
		assertEquals("Phone", lvAll.getJSONObject(0).getString("name"));
		assertEquals(-1, lvAll.getJSONObject(lvSystemRules).getLong("tenant_id"));

		// The profile link is written straight into the table, so the next listing must report it
		// as profile_ids [3].
		TestDB.exec(DB, "INSERT INTO profiles_x_redaction_rules (tenantId, profileId, ruleId) VALUES (7, 3, " + lvId + ")");
		lvAll = new JSONArray(TestApi.get("/tenants/acme/rules").getEntity().getText());
		assertEquals("[3]", lvAll.getJSONObject(0).getJSONArray("profile_ids").toString());
		// Posting with rule_id updates the rule instead of creating one, and the reply still
		// carries its profile link.
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/rules", "rule_id", String.valueOf(lvId), "name", "Phone number", "reg_ex", "\\d{7}", "masking_char", "*"));
		assertEquals(JSONResponse.MSG_UPDATE_RULE, lvUpdated.getInt("MsgType"));
		lvRule = lvUpdated.getJSONArray("dataList").getJSONObject(0);
		assertEquals("Phone number", lvRule.getString("name"));
		assertEquals("[3]", lvRule.getJSONArray("profile_ids").toString());

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/rules/" + lvId)).getInt("Status"));
		assertEquals("0", TestDB.value(DB, "SELECT COUNT(*) FROM redaction_rules WHERE tenantId = 7"));
		// Deleting the rule also removed its row in profiles_x_redaction_rules.
		assertEquals("0", TestDB.value(DB, "SELECT COUNT(*) FROM profiles_x_redaction_rules"));
	}

	@Test
	public void unknownRuleAndSystemRuleAreBadRequests() throws Exception {
		// An unknown rule id is a bad request for both update and delete.
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.post("/tenants/acme/rules", "rule_id", "999", "name", "X").getStatus());
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.delete("/tenants/acme/rules/999").getStatus());
		String lvSystemRule = TestDB.value(DB, "SELECT MIN(ruleId) FROM redaction_rules WHERE tenantId = -1");
		// A system rule cannot be deleted through a tenant path, and its row keeps tenantId -1.
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.delete("/tenants/acme/rules/" + lvSystemRule).getStatus());
		assertEquals("-1", TestDB.value(DB, "SELECT tenantId FROM redaction_rules WHERE ruleId = " + lvSystemRule));
	}
}
