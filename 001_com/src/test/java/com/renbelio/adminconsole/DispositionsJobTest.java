/*
 * Tests the dispositions job on the Router: a disposition is created with its isClose and isSystem
 * flags, listed, read by name, renamed by id and soft-deleted by name, with the error status of
 * each step checked on its own. Tenant acme (7) has zero five9partitionid and five9domainid, while
 * beta (8) has 11 and 22, which lets a create find its tenant from those ids when no tenantId is
 * posted. A profile link is added before the delete to check that deleting removes it.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.TestDB;

/**
 * The dispositions job through RESTAPI's Router: a disposition with its close and system types is created,
 * listed, read, renamed and soft-deleted, with its profile links; the tenant may come from its Five9 ids.
 */
public class DispositionsJobTest {
	private static final String DB = "t_lists_dispositions";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		TestDB.exec(DB, "INSERT INTO tenants (id, name, five9partitionid, five9domainid) VALUES (7, 'acme', 0, 0), (8, 'beta', 11, 22)");
	}

	private static JSONObject first(JSONObject response) {
		// Replies put their records in dataList; every call here returns one, so the first is the
		// record.
		return response.getJSONArray("dataList").getJSONObject(0);
	}

	@Test
	public void dispositionIsCreatedListedUpdatedAndDeleted() throws Exception {
		// A create needs tenantId, or five9partitionId and five9domainId as in the next test; with
		// neither it fails, as the last test shows.
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/dispositions", "name", "Resolved", "isClose", "1", "isSystem", "1", "tenantId", "7"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals(JSONResponse.MSG_CREATE_DISPOSITION, lvCreated.getInt("MsgType"));
		assertEquals(1, first(lvCreated).getInt("isClose"));
		assertEquals(1, first(lvCreated).getInt("isSystem"));
		long lvId = first(lvCreated).getLong("id");

		JSONObject lvAll = TestApi.json(TestApi.get("/tenants/acme/dispositions"));
		// acme has only this disposition here, since the create without tenant fails.
		assertEquals(1, lvAll.getJSONArray("dataList").length());
		assertEquals("Resolved", first(lvAll).getString("name"));

		// The path holds the old name while the posted id picks the row; isSystem is not posted
		// and comes back 0.
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/dispositions/Resolved", "id", String.valueOf(lvId), "name", "Solved", "isClose", "2"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		assertEquals(lvId, first(lvUpdated).getLong("id"));
		assertEquals(2, first(lvUpdated).getInt("isClose"));
		assertEquals(0, first(lvUpdated).getInt("isSystem"));

		// A profile link is added so the delete can be checked to remove it while the disposition
		// only gets a deletionTime.
		TestDB.exec(DB, "INSERT INTO profiledispositions (profileId, dispositionid) VALUES (3, " + lvId + ")");
		JSONObject lvDeleted = TestApi.json(TestApi.delete("/tenants/acme/dispositions/Solved"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvDeleted.getInt("Status"));
		assertEquals("Solved", lvDeleted.getString("Name"));
		assertNotEquals("0", TestDB.value(DB, "SELECT deletionTime FROM dispositions WHERE id = " + lvId));
		assertEquals("0", TestDB.value(DB, "SELECT COUNT(*) FROM profiledispositions"));
		// A soft-deleted disposition is no longer found by name, so the read gives the empty
		// status.
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/dispositions/Solved")).getInt("Status"));
	}

	@Test
	public void dispositionOfAFive9TenantGoesToTheTenantOfItsFive9Ids() throws Exception {
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/beta/dispositions", "name", "Abandoned", "five9partitionId", "11", "five9domainId", "22"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		// No tenantId is posted, so tenant 8 is found from partition 11 and domain 22.
		assertEquals(8, first(lvCreated).getLong("tenantId"));
	}

	@Test
	public void missingTenantUnknownIdAndUnknownNameGiveTheirErrors() throws Exception {
		assertEquals(JSONResponse.ERROR_CREATING_DISPOSITION, TestApi.json(TestApi.post("/tenants/acme/dispositions", "name", "Lost")).getInt("Status"));
		// Id 999 matches no disposition, so the update fails.
		assertEquals(JSONResponse.ERROR_UPDATING_DISPOSITION,
				TestApi.json(TestApi.post("/tenants/acme/dispositions/Lost", "id", "999", "name", "Lost")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_DELETING_DISPOSITION, TestApi.json(TestApi.delete("/tenants/acme/dispositions/Nobody")).getInt("Status"));
	}
}
