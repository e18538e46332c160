/*
 * Tests the partition routes, which take a partition id and reach the console tenant through its
 * five9partitionid column. Setup gives each of three tenants the same pair of resources of type 2
 * (931 in dc1, 932 in dc2), with 931 current. It also adds sync resource 921 (type 20, dc1) and
 * dc2's location and zookeeper hosts. Each test changes a different tenant, so the moves do not
 * disturb each other: acme (101) is moved to dc2, bravo (102) has its backup server switched, and
 * carol (103) gets a contact-sync server and otherwise stays as it is. Most replies use the Status
 * and dataList wrapper; the backup server route returns a bare array and reports failure through
 * its HTTP status.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.TestDB;

/**
 * A partition's data centre, sync server, contact-sync server and backup
 * server through RESTAPI's Router: acme (partition 101) moves to dc2, bravo
 * (102) switches to its backup server, carol (103) stays.
 */
public class PartitionsJobTest {
	private static final String DB = "t_users_partitionsjob";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// resource_id_one and resource_id_two are the tenant's two servers of a type, and
		// current_server is the one in use.
		TestDB.exec(DB, "INSERT INTO tenants (id, name, five9partitionid, five9domainid) VALUES (7, 'acme', 101, 201), (8, 'bravo', 102, 202),"
				+ " (9, 'carol', 103, 203);"
				+ "INSERT INTO system_resources (id, host, port, resource_type, vcc_dc_id) VALUES (931, 'ac1.example', 443, 2, 'dc1'),"
				+ " (932, 'ac2.example', 443, 2, 'dc2'), (921, 'sync1.example', 2181, 20, 'dc1');"
				+ "INSERT INTO tenant_resources (tenantid, resource_type, resource_id_one, resource_id_two, current_server) VALUES"
				+ " (7, 2, 931, 932, 931), (8, 2, 931, 932, 931), (9, 2, 931, 932, 931);"
				+ "INSERT INTO vccdatacenterinfo (vcc_dc_id, location, zookeeper) VALUES ('dc2', 'ATL', 'zk2.example:2181')");
	}

	private static JSONObject json(String path) throws Exception {
		return TestApi.json(TestApi.get(path));
	}

	@Test
	public void dataCenterOfPartitions() throws Exception {
		// Partition 103 resolves to tenant 9, whose first resource is the current server 931 in
		// dc1.
		JSONObject lvPartition = json("/partitions/103/datacenter").getJSONArray("dataList").getJSONObject(0);
		assertEquals(9, lvPartition.getLong("scctenantid"));
		JSONObject lvResource = lvPartition.getJSONArray("resources").getJSONObject(0);
		assertEquals(931, lvResource.getLong("resource_id"));
		assertEquals("dc1", lvResource.getString("dataCenter"));
		assertEquals("ac1.example", lvResource.getString("host"));

		// A comma list gives one entry per id, and unknown id 999 yields an entry with scctenantid
		// 0; a lone unknown id instead gives RESULT_EMPTY.
		JSONArray lvTwo = json("/partitions/103,999/datacenter").getJSONArray("dataList");
		assertEquals(2, lvTwo.length());
		assertEquals(0, lvTwo.getJSONObject(1).getLong("scctenantid"));
		assertEquals(JSONResponse.RESULT_EMPTY, json("/partitions/999/datacenter").getInt("Status"));
	}

	@Test
	public void syncServerAndMoveToDataCenter() throws Exception {
		// tenants_assinged counts the tenants whose contactsync_resources row points at server
		// 921; here that is 1.
		TestDB.exec(DB, "INSERT INTO contactsync_resources (tenantid, partitionid, domainid, current_server) VALUES (7, 101, 201, 921)");
		JSONObject lvServer = json("/partitions/101/sync").getJSONArray("dataList").getJSONObject(0);
		assertEquals(921, lvServer.getLong("resource_id"));
		assertEquals("sync1.example", lvServer.getString("host"));
		assertEquals(1, lvServer.getLong("tenants_assinged"));

		// The move sets tenant 7's current server to its dc2 resource 932 and copies dc2's
		// zookeeper value into contactsZooKeeperHosts; MsgType is 100 on success and 999 on
		// failure.
		JSONObject lvMoved = TestApi.json(TestApi.post("/partitions/101/sync/dc2"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvMoved.getInt("Status"));
		assertEquals(100, lvMoved.getInt("MsgType"));
		assertEquals("932", TestDB.value(DB, "SELECT current_server FROM tenant_resources WHERE tenantid = 7"));
		assertEquals("zk2.example:2181", TestDB.value(DB, "SELECT contactsZooKeeperHosts FROM tenants WHERE id = 7"));

		JSONObject lvUnknown = TestApi.json(TestApi.post("/partitions/999/sync/dc2"));
		assertEquals(JSONResponse.ERROR_PERFORMING_GR, lvUnknown.getInt("Status"));
		assertEquals(999, lvUnknown.getInt("MsgType"));
	}

	@Test
	public void contactSyncServerIsSetReadAndReset() throws Exception {
		// The resource id travels as JSON text used as a form parameter name, as in the NLP test;
		// the reply status is RESULT_EMPTY even though the row is written.
		JSONObject lvSet = TestApi.json(TestApi.post("/partitions/103/contactsync", new JSONObject().put("resource_id", 921).toString(), ""));
		assertEquals(JSONResponse.RESULT_EMPTY, lvSet.getInt("Status"));
		assertEquals("921", TestDB.value(DB, "SELECT current_server FROM contactsync_resources WHERE tenantid = 9 AND partitionid = 103 AND domainid = 203"));
		// Setting the server writes one contactsync row for partition 103 per row in dbalive.
		assertEquals(TestDB.value(DB, "SELECT count(*) FROM dbalive"), TestDB.value(DB, "SELECT count(*) FROM contactsync WHERE partitionId = 103"));
		JSONObject lvServer = json("/partitions/103/contactsync").getJSONArray("dataList").getJSONObject(0);
		assertEquals(921, lvServer.getLong("resource_id"));
		assertEquals("sync1.example", lvServer.getString("host"));

		// Reset deletes the partition's contactsync_resources row and echoes the partition id in
		// "Id".
		JSONObject lvReset = TestApi.json(TestApi.delete("/partitions/103/contactsync"));
		assertEquals(JSONResponse.RESULT_SUCCESS, lvReset.getInt("Status"));
		assertEquals("103", lvReset.getString("Id"));
		assertEquals("0", TestDB.value(DB, "SELECT count(*) FROM contactsync_resources WHERE partitionid = 103"));
		assertEquals(0, json("/partitions/103/contactsync").getJSONArray("dataList").length());
		// An unknown partition reads as an empty list, not as an error.
		assertEquals(0, json("/partitions/999/contactsync").getJSONArray("dataList").length());
	}

	@Test
	public void backupServerSwitch() throws Exception {
		JSONObject lvResource = new JSONArray(TestApi.get("/partitions/102/backupserver").getEntity().getText()).getJSONObject(0);
		// activeResourceId is the current server, and Location2Id is the second resource, 932 in
		// dc2.
		assertEquals(931, lvResource.getInt("activeResourceId"));
		assertEquals(932, lvResource.getInt("Location2Id"));

		// The data centre in the path picks the resource: dc2 gives 932 and dc1 gives 931 again.
		assertTrue(TestApi.post("/partitions/102/backupserver/dc2").getStatus().isSuccess());
		assertEquals("932", TestDB.value(DB, "SELECT current_server FROM tenant_resources WHERE tenantid = 8"));
		assertTrue(TestApi.post("/partitions/102/backupserver/dc1").getStatus().isSuccess());
		assertEquals("931", TestDB.value(DB, "SELECT current_server FROM tenant_resources WHERE tenantid = 8"));

		// An unknown partition gets HTTP 400 on both the switch and the read.
		assertEquals(400, TestApi.post("/partitions/999/backupserver/dc2").getStatus().getCode());
		assertEquals(400, TestApi.get("/partitions/999/backupserver").getStatus().getCode());
	}
}
