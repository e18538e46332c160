/*
 * Exercises the virtual queue endpoints end to end. tenant() seeds a tenant with its users,
 * profiles and social items in one SQL batch and returns the queue's base path. The tests then
 * call GET endpoints and check the reply's MsgType, Status, ItemTotal or item order, and read
 * socialitems.workedById to see which user holds each item. Each test uses a different tenant id
 * (31 to 35), so the rows of one test don't show up in another even though all share one database.
 * Lists come back newest datePublished first, as the expected orders show.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;

import com.re.common.TestDB;

/**
 * The virtual queue of a tenant's social items and the users' access tokens,
 * through RESTAPI's Router. Each test has a tenant of its own with a queue
 * user, an agent, an ACD profile 'Social' and a profile 'Other'.
 */
public class VirtualQueueJobTest {
	private static final String DB = "t_five9_vqueue";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
	}

	// tenant t<id>: queue user id*10+1, agent id*10+2 (agent@t<id>.test, externalId agent<id>), profiles id*10+1 and id*10+2
	private static String tenant(int id, String... items) throws Exception {
		// For tenant(31) the name is t31, the queue user is 311, the agent is 312, and profiles
		// 311 (Social) and 312 (Other) are created.
		String lvName = "t" + id;
		StringBuilder lvSql = new StringBuilder("INSERT INTO tenants (id, name) VALUES (" + id + ", '" + lvName + "');"
				+ "INSERT INTO users (id, tenantId, email, externalId, virtualQueue) VALUES (" + (id * 10 + 1) + ", " + id + ", 'queue@"
				+ lvName + ".test', 'queue" + id + "', 1), (" + (id * 10 + 2) + ", " + id + ", 'agent@" + lvName + ".test', 'agent" + id + "', 0);"
				+ "INSERT INTO profiles (id, tenantId, name, isACD) VALUES (" + (id * 10 + 1) + ", " + id + ", 'Social', 1), ("
				+ (id * 10 + 2) + ", " + id + ", 'Other', 0);");
		// items: id, profile (1 or 2), worked by (0, 1 queue, 2 agent), datePublished
		for (int i = 0; i + 3 < items.length; i += 4) {
			// A worked-by of 0 stays 0; otherwise it becomes the user id, so 1 gives id*10+1 (the
			// queue user) and 2 gives id*10+2 (the agent).
			String lvWorkedBy = items[i + 2].equals("0") ? "0" : String.valueOf(id * 10 + Integer.parseInt(items[i + 2]));
			// Items are added in groups of four; the profile digit becomes id*10+1 or id*10+2, and
			// each item is stored unanswered, from twitter.
			lvSql.append("INSERT INTO socialitems (id, tenantId, profileId, workedById, wasResponded, datePublished, source) VALUES ('")
					.append(items[i]).append("', ").append(id).append(", ").append(id * 10 + Integer.parseInt(items[i + 1])).append(", ")
					.append(lvWorkedBy).append(", 0, ").append(items[i + 3]).append(", 'twitter');");
		}
		TestDB.exec(DB, lvSql.toString());
		// Base path of this tenant's virtual queue, built from the tenant name.
		return "/tenants/" + lvName + "/virtualqueue";
	}

	private static JSONObject get(String path) throws Exception {
		return TestApi.json(TestApi.get(path));
	}

	/**
	 * Joins the item ids with commas in reply order, such as a2,a1, so an order check is a single
	 * string comparison.
	 */
	private static String ids(JSONObject reply) {
		StringBuilder lvIds = new StringBuilder();
		JSONArray lvList = reply.getJSONArray("dataList");
		for (int i = 0; i < lvList.length(); i++)
			lvIds.append(i > 0 ? "," : "").append(lvList.getJSONObject(i).getString("id"));
		return lvIds.toString();
	}

	/**
	 * Reads who holds the item, as text; 0 means nobody.
	 */
	private static String workedBy(String itemId) throws Exception {
		return TestDB.value(DB, "SELECT workedById FROM socialitems WHERE id = '" + itemId + "'");
	}

	@Test
	public void newItemsAreTakenByTheQueue() throws Exception {
		// a1 and a2 are new Social items, a3 is a new Other item, and a4 is already held by the
		// agent.
		String lvPath = tenant(31, "a1", "1", "0", "100", "a2", "1", "0", "200", "a3", "2", "0", "300", "a4", "1", "2", "400");
		JSONObject lvNew = get(lvPath + "/new/10");
		assertEquals(VirtualQueueResponse.MSG_NEW_ITEMS, lvNew.getInt("MsgType"));
		assertEquals(VirtualQueueResponse.RESULT_SUCCESS, lvNew.getInt("Status"));
		// The default listing returns the unworked Social items, newest first (a2 at 200 before a1
		// at 100), and hands them to queue user 311.
		assertEquals("a2,a1", ids(lvNew));
		assertEquals("311", workedBy("a1"));
		// Naming the profile Other returns a3 and also hands it to 311; a4 stays with the agent
		// throughout.
		assertEquals("a3", ids(get(lvPath + "/profiles/Other/new/10")));
		assertEquals("311", workedBy("a3"));
		// An unknown tenant gives RESULT_INVALID_DATA.
		assertEquals(VirtualQueueResponse.RESULT_INVALID_DATA, get("/tenants/nobody/virtualqueue/new/10").getInt("Status"));
	}

	@Test
	public void queuedItemsAreListed() throws Exception {
		// b1 (Social) and b2 (Other) are held by the queue user, and b3 is held by the agent.
		String lvPath = tenant(32, "b1", "1", "1", "100", "b2", "2", "1", "200", "b3", "1", "2", "300");
		JSONObject lvAssigned = get(lvPath + "/assigned");
		assertEquals(VirtualQueueResponse.MSG_ASSIGNED_ITEMS, lvAssigned.getInt("MsgType"));
		// The assigned list holds only items held by the queue user, from either profile: b2 then
		// b1, with ItemTotal 2; b3 is left out.
		assertEquals(2, lvAssigned.getInt("ItemTotal"));
		assertEquals("b2,b1", ids(lvAssigned));
		assertEquals("b2", ids(get(lvPath + "/profiles/Other/assigned")));
	}

	@Test
	public void itemIsAssignedCountedAndFreed() throws Exception {
		String lvPath = tenant(33, "c1", "1", "0", "100");
		// An item is assigned by the user's email; c1 then has workedById 332, the agent of tenant
		// 33.
		JSONObject lvAssign = get(lvPath + "/items/c1/assign/agent@t33.test");
		assertEquals(VirtualQueueResponse.MSG_ASSIGN_ITEM, lvAssign.getInt("MsgType"));
		assertEquals(VirtualQueueResponse.RESULT_SUCCESS, lvAssign.getInt("Status"));
		assertEquals("332", workedBy("c1"));

		// The per-user count takes the externalId agent33 rather than the email.
		JSONObject lvCount = get(lvPath + "/users/agent33/assigned");
		assertEquals(VirtualQueueResponse.MSG_ASSIGNED_TO_USER, lvCount.getInt("MsgType"));
		assertEquals(1, lvCount.getInt("ItemTotal"));

		// Freeing the item sets workedById back to 0.
		assertEquals(VirtualQueueResponse.RESULT_SUCCESS, get(lvPath + "/items/c1/free").getInt("Status"));
		assertEquals("0", workedBy("c1"));
		// Assigning to an unknown user gives RESULT_INVALID_DATA.
		assertEquals(VirtualQueueResponse.RESULT_INVALID_DATA, get(lvPath + "/items/c1/assign/nobody").getInt("Status"));
	}

	@Test
	public void allItemsOfAUserOrAProfileAreFreed() throws Exception {
		// The agent holds d1 (Social) and d2 (Other); the queue user holds d3 (Social) and d4
		// (Other).
		String lvPath = tenant(34, "d1", "1", "2", "100", "d2", "2", "2", "200", "d3", "1", "1", "300", "d4", "2", "1", "400");
		JSONObject lvUser = get(lvPath + "/users/agent@t34.test/freeall");
		assertEquals(VirtualQueueResponse.MSG_FREE_ALL, lvUser.getInt("MsgType"));
		assertEquals(VirtualQueueResponse.RESULT_SUCCESS, lvUser.getInt("Status"));
		// Freeing by user clears both of the agent's items, whatever their profile.
		assertEquals("0 0", workedBy("d1") + " " + workedBy("d2"));

		JSONObject lvProfile = get(lvPath + "/profiles/Other/freeall");
		// Freeing by profile answers with MsgType FREE_ALL_QUEUE.
		assertEquals(VirtualQueueResponse.FREE_ALL_QUEUE, lvProfile.getInt("MsgType"));
		assertEquals(VirtualQueueResponse.RESULT_SUCCESS, lvProfile.getInt("Status"));
		// Only d4, the queue item in Other, is freed; d3 in Social stays with 341.
		assertEquals("341 0", workedBy("d3") + " " + workedBy("d4"));
	}

	@Test
	public void accessTokenIsIssuedAndItsHashStored() throws Exception {
		// The tenant is seeded with users and profiles but no items.
		String lvPath = tenant(35);
		JSONObject lvReply = get(lvPath + "/users/agent@t35.test/accesstoken");
		assertEquals(VirtualQueueResponse.MSG_GET_USER_ACCESSTOKEN, lvReply.getInt("MsgType"));
		assertEquals(VirtualQueueResponse.RESULT_SUCCESS, lvReply.getInt("Status"));
		// The reply gives TTL 1440, and the same value is stored in accessTokenTTL.
		assertEquals(1440, lvReply.getInt("TTL"));
		String lvToken = lvReply.getString("AccessToken");
		assertEquals(16, lvToken.length());
		// The token is returned in clear as 16 characters, while the users row for agent 352 keeps
		// only a BCrypt hash of it, checked with checkpw.
		assertTrue(BCrypt.checkpw(lvToken, TestDB.value(DB, "SELECT accessToken FROM users WHERE id = 352")));
		assertEquals("1440", TestDB.value(DB, "SELECT accessTokenTTL FROM users WHERE id = 352"));

		JSONObject lvUnknown = get(lvPath + "/users/nobody/accesstoken");
		assertEquals(VirtualQueueResponse.RESULT_INVALID_DATA, lvUnknown.getInt("Status"));
		// An unknown user gets RESULT_INVALID_DATA and no AccessToken field.
		assertFalse(lvUnknown.has("AccessToken"));
	}
}
