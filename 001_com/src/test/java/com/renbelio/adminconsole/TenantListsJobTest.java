/*
 * Drives the per-tenant list endpoints against a dedicated database seeded with tenants 7 (acme)
 * and 8 (beta). Each test creates, reads, updates and deletes one kind of item, and checks that
 * calls through the other tenant's path fail. Some links and rows are written straight into tables
 * with TestDB, so the tests can check that they are kept or removed.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.TestDB;

/**
 * The per-tenant lists through RESTAPI's Router: agent statuses, admin attributes with their values,
 * user-assist responses, clusters, communities, conversation clouds and admin reports.
 */
public class TenantListsJobTest {
	/**
	 * The database name belongs to this class alone, so counts and list lengths are not disturbed
	 * by other test classes.
	 */
	private static final String DB = "t_lists_tenantlists";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// Two tenants, so that a call through beta's path on acme's items can be checked to fail.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme'), (8, 'beta')");
	}

	/**
	 * Returns the first dataList entry; it throws if the list is empty.
	 */
	private static JSONObject first(JSONObject response) {
		return response.getJSONArray("dataList").getJSONObject(0);
	}

	@Test
	public void statusIsCreatedListedRenamedAndDeleted() throws Exception {
		// The form carries tenantId 7 next to the path's tenant name.
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/statuses", "name", "Lunch", "tenantId", "7"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		long lvId = first(lvCreated).getLong("id");
		assertEquals("Lunch", first(TestApi.json(TestApi.get("/tenants/acme/statuses"))).getString("name"));

		// another tenant's path can't rename it
		assertEquals(JSONResponse.ERROR_UPDATING_STATUS, TestApi.json(TestApi.post("/tenants/beta/statuses/Lunch", "id", String.valueOf(lvId), "name", "Taken")).getInt("Status"));
		// A rename through the owning tenant's path needs both the id and the current name in the
		// path.
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/statuses/Lunch", "id", String.valueOf(lvId), "name", "Break"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		assertEquals("Break", first(lvUpdated).getString("name"));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/statuses/Break")).getInt("Status"));
		// After the delete, reading is RESULT_EMPTY and a second delete is ERROR_DELETING_STATUS.
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/statuses/Break")).getInt("Status"));
		assertEquals(JSONResponse.ERROR_DELETING_STATUS, TestApi.json(TestApi.delete("/tenants/acme/statuses/Break")).getInt("Status"));
		// Creating without tenantId in the form fails.
		assertEquals(JSONResponse.ERROR_CREATING_STATUS, TestApi.json(TestApi.post("/tenants/acme/statuses", "name", "Away")).getInt("Status"));
	}

	@Test
	public void attributeIsSavedWithItsValuesReplacedAndDeleted() throws Exception {
		// A new attribute with two values, each posted under the key attributeValue.
		JSONObject lvAttribute = new JSONObject().put("name", "Region")
				.put("values", new JSONArray().put(new JSONObject().put("attributeValue", "North")).put(new JSONObject().put("attributeValue", "South")));
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/attributes", lvAttribute.toString(), ""));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		// The attribute id is read as a string, and the SQL below quotes it for the same reason.
		String lvId = first(lvCreated).getString("id");

		JSONObject lvRead = first(TestApi.json(TestApi.get("/tenants/acme/attributes")));
		assertEquals("Region", lvRead.getString("name"));
		assertEquals(2, lvRead.getJSONArray("values").length());

		// The update sends a new name and a single value.
		lvAttribute = new JSONObject().put("id", lvId).put("name", "Area").put("values", new JSONArray().put(new JSONObject().put("attributeValue", "East")));
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/attributes/" + lvId, lvAttribute.toString(), ""));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		// The update replaces the value list rather than adding to it, so GROUP_CONCAT finds only
		// East.
		assertEquals("East", TestDB.value(DB, "SELECT GROUP_CONCAT(attributeValue) FROM attributesvalues WHERE attId = '" + lvId + "'"));
		assertEquals("Area", TestDB.value(DB, "SELECT name FROM attributes WHERE attId = '" + lvId + "'"));

		JSONObject lvDeleted = TestApi.json(TestApi.delete("/tenants/acme/attributes/" + lvId));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvDeleted.getInt("Status"));
		// Deleting the attribute also deleted its value rows, and the listing is empty.
		assertEquals("0", TestDB.value(DB, "SELECT COUNT(*) FROM attributesvalues WHERE attId = '" + lvId + "'"));
		assertEquals(0, TestApi.json(TestApi.get("/tenants/acme/attributes")).getJSONArray("dataList").length());

		JSONObject lvNoName = new JSONObject().put("values", new JSONArray());
		// An attribute without a name is refused with ERROR_CREATING_ATTRIBUTE.
		assertEquals(JSONResponse.ERROR_CREATING_ATTRIBUTE, TestApi.json(TestApi.post("/tenants/acme/attributes", lvNoName.toString(), "")).getInt("Status"));
	}

	@Test
	public void userAssistIsCreatedUpdatedAndDeleted() throws Exception {
		// The response is URL-encoded: Hello%20there is stored and returned as Hello there.
		JSONObject lvAssist = new JSONObject().put("name", "greeting").put("response", "Hello%20there").put("isRichText", 1).put("tenantId", 7);
		JSONObject lvCreated = TestApi.json(TestApi.postJSON("/tenants/acme/userassists", lvAssist));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals("Hello there", first(lvCreated).getString("response"));
		long lvId = first(lvCreated).getLong("id");
		assertEquals(1, TestApi.json(TestApi.get("/tenants/acme/userassists")).getJSONArray("dataList").length());

		lvAssist = new JSONObject().put("name", "greeting").put("response", "Hi%21").put("isRichText", 0);
		JSONObject lvUpdated = TestApi.json(TestApi.postJSON("/tenants/acme/userassists/" + lvId, lvAssist));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		// Hi%21 is decoded to Hi! on update too.
		assertEquals("Hi!", first(lvUpdated).getString("response"));
		// A plain form post also updates the item; Hey has nothing to decode.
		lvUpdated = TestApi.json(TestApi.post("/tenants/acme/userassists/" + lvId, "name", "greeting", "response", "Hey", "isRichText", "0"));
		assertEquals("Hey", first(lvUpdated).getString("response"));

		// another tenant's path can't change or delete it, nor its profile links
		assertEquals(JSONResponse.ERROR_UPDATING_USER_ASSIST, TestApi.json(TestApi.post("/tenants/beta/userassists/" + lvId, "name", "taken", "response", "x")).getInt("Status"));
		// The profile and its link are written straight into the tables, so the tests below can
		// check the link row.
		TestDB.exec(DB, "INSERT INTO profiles (id, tenantId, name) VALUES (3, 7, 'Support'); INSERT INTO profileuserassist (profileId, assistId) VALUES (3, " + lvId + ")");
		assertEquals(JSONResponse.ERROR_DELETING_USER_ASSIST, TestApi.json(TestApi.delete("/tenants/beta/userassists/" + lvId)).getInt("Status"));
		// The refused delete through beta's path left the link row in place.
		assertEquals("1", TestDB.value(DB, "SELECT COUNT(*) FROM profileuserassist"));
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/userassists/" + lvId)).getInt("Status"));
		// Deleting through acme's path removes the link row too, and a second delete fails.
		assertEquals("0", TestDB.value(DB, "SELECT COUNT(*) FROM profileuserassist"));
		assertEquals(JSONResponse.ERROR_DELETING_USER_ASSIST, TestApi.json(TestApi.delete("/tenants/acme/userassists/" + lvId)).getInt("Status"));

		JSONObject lvNoName = new JSONObject().put("response", "x").put("tenantId", 7);
		// A user-assist without a name is refused with ERROR_CREATING_USER_ASSIST.
		assertEquals(JSONResponse.ERROR_CREATING_USER_ASSIST, TestApi.json(TestApi.postJSON("/tenants/acme/userassists", lvNoName)).getInt("Status"));
	}

	@Test
	public void clusterIsCreatedReadUpdatedAndDeleted() throws Exception {
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/clusters", "name", "Billing", "tag", "bill", "classification", "finance", "tenantId", "7"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		long lvId = first(lvCreated).getLong("id");
		// A cluster can be read by its name under the tenant path.
		assertEquals("finance", first(TestApi.json(TestApi.get("/tenants/acme/clusters/Billing"))).getString("classification"));
		assertEquals(1, TestApi.json(TestApi.get("/tenants/acme/clusters")).getJSONArray("dataList").length());

		// another tenant's path can't change it
		assertEquals(JSONResponse.ERROR_UPDATING_CLUSTER, TestApi.json(TestApi.post("/tenants/beta/clusters/Billing", "id", String.valueOf(lvId), "name", "Taken")).getInt("Status"));
		// The update needs the id plus the current name, Billing, in the path.
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/clusters/Billing", "id", String.valueOf(lvId), "name", "Payments", "tag", "pay", "classification", "finance"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		assertEquals("pay", first(lvUpdated).getString("tag"));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/clusters/Payments")).getInt("Status"));
		// Once deleted, deleting the cluster again returns ERROR_DELETING_CLUSTER.
		assertEquals(JSONResponse.ERROR_DELETING_CLUSTER, TestApi.json(TestApi.delete("/tenants/acme/clusters/Payments")).getInt("Status"));
		// the tenantId of the form must be the tenant of the path
		assertEquals(JSONResponse.ERROR_CREATING_CLUSTERS, TestApi.json(TestApi.post("/tenants/acme/clusters", "name", "Other", "tenantId", "8")).getInt("Status"));
	}

	@Test
	public void communityIsCreatedReadUpdatedAndDeleted() throws Exception {
		JSONObject lvCreated = TestApi.json(TestApi.post("/tenants/acme/communities", "name", "Forum", "thirdParty", "1", "tenantId", "7"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		long lvId = first(lvCreated).getLong("id");
		assertEquals(1, first(TestApi.json(TestApi.get("/tenants/acme/communities"))).getInt("thirdParty"));
		// A live community reports deletionTime 0.
		assertEquals(0, first(TestApi.json(TestApi.get("/tenants/acme/communities"))).getLong("deletionTime"));

		// renamed: the reply reads it back under its new name
		JSONObject lvUpdated = TestApi.json(TestApi.post("/tenants/acme/communities/Forum", "id", String.valueOf(lvId), "name", "Friends", "thirdParty", "2"));
		// The path uses the old name, Forum; the reply reads the item back under its new name.
		assertEquals(JSONResponse.RESULT_SUCCESS, lvUpdated.getInt("Status"));
		assertEquals(2, first(lvUpdated).getInt("thirdParty"));

		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.delete("/tenants/acme/communities/Friends")).getInt("Status"));
		assertEquals(JSONResponse.RESULT_EMPTY, TestApi.json(TestApi.get("/tenants/acme/communities/Friends")).getInt("Status"));
		// After the delete the read is RESULT_EMPTY, and a second delete returns
		// ERROR_DELETING_COMMUNITY.
		assertEquals(JSONResponse.ERROR_DELETING_COMMUNITY, TestApi.json(TestApi.delete("/tenants/acme/communities/Friends")).getInt("Status"));
		// thirdParty is mandatory
		assertEquals(JSONResponse.ERROR_CREATING_COMMUNITY, TestApi.json(TestApi.post("/tenants/acme/communities", "name", "Blog", "tenantId", "7")).getInt("Status"));
	}

	@Test
	public void conversationCloudsAreListedAndATopicRenamed() throws Exception {
		// topPhrases holds phrase:weight pairs split by |, so billing becomes the cloud [invoice
		// 0.8, refund 0.5]; row 51 belongs to tenant 8.
		TestDB.exec(DB, "INSERT INTO detectedclusters (id, tenantId, clusterName, topPhrases, topicDate) VALUES "
				+ "(50, 7, 'billing', 'invoice:0.8|refund:0.5', 100), (51, 8, 'other', 'x:1', 100)");
		JSONObject lvAll = TestApi.json(TestApi.get("/tenants/acme/conversationclouds"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvAll.getInt("Status"));
		// Only tenant 7's topic is listed.
		assertEquals(1, lvAll.getJSONArray("dataList").length());
		JSONArray lvCloud = first(lvAll).getJSONArray("cloud");
		assertEquals("invoice", lvCloud.getJSONObject(0).getString("text"));
		assertEquals(0.5, lvCloud.getJSONObject(1).getDouble("weight"), 0.001);

		// A rename by id, with the current name in the path.
		JSONObject lvRenamed = TestApi.json(TestApi.post("/tenants/acme/conversationclouds/billing", "id", "50", "name", "Invoices"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvRenamed.getInt("Status"));
		assertEquals("Invoices", first(lvRenamed).getString("name"));
		// The new name is written into clusterName.
		assertEquals("Invoices", TestDB.value(DB, "SELECT clusterName FROM detectedclusters WHERE id = 50"));
		// a topic of another tenant is not renamed
		assertEquals(JSONResponse.ERROR_UPDATING_CONVERSATION_TOPICS,
				TestApi.json(TestApi.post("/tenants/acme/conversationclouds/other", "id", "51", "name", "Mine")).getInt("Status"));
	}

	@Test
	public void adminReportsAreTheSeededReports() throws Exception {
		JSONObject lvReports = TestApi.json(TestApi.get("/tenants/acme/adminreports"));
		// The reply is tagged with MSG_GET_ADMIN_REPORTS as its message type.
		assertEquals(JSONResponse.RESULT_SUCCESS, lvReports.getInt("Status"));
		assertEquals(JSONResponse.MSG_GET_ADMIN_REPORTS, lvReports.getInt("MsgType"));
		JSONArray lvList = lvReports.getJSONArray("dataList");
		assertTrue(lvList.length() > 0);
		// The listing holds exactly as many entries as the adminreports table has rows.
		assertEquals(TestDB.value(DB, "SELECT COUNT(*) FROM adminreports"), String.valueOf(lvList.length()));
		// The first report names a non-empty jsFileName.
		assertNotEquals("", lvList.getJSONObject(0).getString("jsFileName"));
	}
}
