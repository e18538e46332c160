/*
 * Checks the read-only catalog endpoints and the server lists, on the Router that TestApi.start
 * sets up over a database of its own. Both tests insert rows with ids from 901 up and pick them
 * out by key with find, so other rows in a list do not affect the assertions. The sync server list
 * is also checked for its tenant counts, which come from contactsync_resources.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.re.common.TestDB;

/**
 * The global catalogs and the system and sync server lists through RESTAPI's Router.
 */
public class CatalogsJobTest {
	private static final String DB = "t_users_catalogsjob";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
	}

	/** the object of the list whose key has the value */
	private static JSONObject find(JSONArray list, String key, Object value) {
		// Compares as strings, so 901 matches whether the JSON holds it as a number or as text;
		// the first match is returned.
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).get(key).toString().equals(value.toString()))
				return list.getJSONObject(i);
		return null;
	}

	private static JSONArray list(String path) throws Exception {
		JSONObject lvReply = TestApi.json(TestApi.get(path));
		// Every list reply has to carry the success status before its dataList is read.
		assertEquals(JSONResponse.RESULT_SUCCESS, lvReply.getInt("Status"));
		return lvReply.getJSONArray("dataList");
	}

	@Test
	public void catalogsAreListed() throws Exception {
		// Listener 902 has a non-zero deletionTime, so /listeners has to leave it out.
		TestDB.exec(DB, "INSERT INTO listenerssupported (id, name, icon, deletionTime) VALUES (901, 'Probe', 'probe.png', 0), (902, 'Gone', '', 5);"
				+ "INSERT INTO mediatypes (id, type, icon, url) VALUES (901, 'Pigeon', 'pigeon.png', 'http://pigeon.example');"
				+ "INSERT INTO listenersmedia (listenerId, mediaTypeId) VALUES (901, 901);"
				+ "INSERT INTO time_zones (id, time_zone, zone_data) VALUES (901, 'Mars/Olympus', '+05:00')");

		JSONArray lvListeners = list("/listeners");
		// Each listener carries its media links from listenersmedia as listenerId and mediaId
		// pairs.
		assertEquals("[{\"listenerId\":901,\"mediaId\":901}]", find(lvListeners, "id", 901).getJSONArray("mediaTypes").toString());
		assertNull(find(lvListeners, "id", 902));
		assertEquals("Pigeon", find(list("/mediatypes"), "id", 901).getString("type"));
		assertEquals(901, find(list("/listenermedia"), "listenerId", 901).getInt("mediaId"));
		assertEquals("+05:00", find(list("/timezones"), "id", 901).getString("zone_data"));
	}

	@Test
	public void systemAndSyncServersAreListed() throws Exception {
		// Server 921 is the current_server of two tenants and 922 of none, which gives the counts
		// 2 and 0 checked below.
		TestDB.exec(DB, "INSERT INTO system_resources (id, host, port, resource_type, vcc_dc_id) VALUES (911, 'ac1.example', 443, 2, 'dc1'),"
				+ " (921, 'sync1.example', 2181, 20, 'dc1'), (922, 'sync2.example', 2181, 20, 'dc2');"
				+ "INSERT INTO contactsync_resources (tenantid, partitionid, domainid, current_server) VALUES (7, 101, 201, 921), (8, 102, 202, 921)");

		JSONObject lvServer = find(list("/system/resources"), "id", 911);
		assertEquals("ac1.example", lvServer.getString("name"));
		assertEquals("dc1", lvServer.getString("vcc_dc_id"));
		// The expected resource_name is read from resources_type, so the test does not depend on
		// that table's text.
		assertEquals(TestDB.value(DB, "SELECT type FROM resources_type WHERE id = 2"), lvServer.getString("resource_name"));

		JSONArray lvSync = list("/system/syncresources");
		assertEquals(2, find(lvSync, "resource_id", 921).getInt("tenants_assinged"));
		assertEquals(0, find(lvSync, "resource_id", 922).getInt("tenants_assinged"));
		assertNotNull(find(lvSync, "host", "sync2.example"));

		// A post to the sync server list answers an empty JSON object, whatever fields it carries.
		assertEquals("{}", TestApi.post("/system/syncresources", "any", "thing").getEntity().getText());
	}
}
