/*
 * Tests the endpoints the sync posts tenant, global, user, group, membership, profile and
 * disposition changes to, using its form fields, on the Router from TestApi.start. Most posts find
 * their tenant from five9partitionId and five9domainId, so the seven tenants get distinct ids, and
 * a post with domain 9999 has to give that endpoint's error status and, where checked, leave no
 * row behind. Records are matched by their five9 ids: a second post with the same id updates the
 * row, and one with delete=1 leaves no row with deletionTime 0. post sends form fields and parses
 * the JSON reply; value reads the first column of a query.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.StringRepresentation;

import com.re.common.TestDB;

/**
 * The endpoints 002's sync posts to, through RESTAPI's Router, with the form
 * fields 002 sends. Each test has a tenant (Five9 partition and domain) of its
 * own; a post for an unknown Five9 domain gives the error status.
 */
public class Five9SyncEndpointsJobTest {
	private static final String DB = "t_five9_sync";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// Tenant ids 11 to 17 pair with partitions 1011 to 1017, domains 2011 to 2017 and accounts
		// 3011 to 3017; the tenant name in each path matches the test that uses it.
		TestDB.exec(DB, "INSERT INTO tenants (id, name, five9partitionid, five9domainid, five9accountid) VALUES "
				+ "(11, 'globals', 1011, 2011, 3011), (12, 'freedom', 1012, 2012, 3012), (13, 'users', 1013, 2013, 3013), "
				+ "(14, 'groups', 1014, 2014, 3014), (15, 'members', 1015, 2015, 3015), (16, 'profiles', 1016, 2016, 3016), "
				+ "(17, 'dispositions', 1017, 2017, 3017)");
	}

	private static JSONObject post(String path, String... fields) throws Exception {
		// Fields are name/value pairs in order, as TestApi.post takes them.
		return TestApi.json(TestApi.post(path, fields));
	}

	private static String value(String sql) throws Exception {
		return TestDB.value(DB, sql);
	}

	@Test
	public void tenantIsCreatedThenUpdatedByDomain() throws Exception {
		// A tenant not yet in the table; domain 2001 is what the second post uses to find it
		// again.
		String[] lvTenant = { "name", "acme", "five9partitionid", "1001", "five9domainid", "2001", "five9accountid", "3001",
				"email", "sync-program@sync.example", "location", "SCL", "webEnabled", "0", "webOnly", "0", "emailEnabled", "1",
				"chatEnabled", "1", "externalRoutingEnabled", "0", "chatBotEnabled", "1" };
		JSONObject lvCreated = post("/tenants_five9", lvTenant);
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals("acme", lvCreated.getJSONArray("dataList").getJSONObject(0).getString("name"));
		assertEquals("1", value("SELECT chatBotEnabled FROM tenants WHERE five9domainid = 2001"));
		// Creating a tenant also gives it an Abandoned disposition.
		assertEquals("Abandoned", value("SELECT d.disposition FROM dispositions d JOIN tenants t ON t.id = d.tenantId WHERE t.name = 'acme'"));

		// Only the name changes; with the same domain the post updates the row, and group_concat
		// giving the single name acme2 shows no second tenant was made.
		lvTenant[1] = "acme2";
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants_five9", lvTenant).getInt("Status"));
		assertEquals("acme2", value("SELECT group_concat(name) FROM tenants WHERE five9domainid = 2001"));
		// A GET on the same path lists tenants with the success status.
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.get("/tenants_five9")).getInt("Status"));
	}

	@Test
	public void globalsAreUpdated() throws Exception {
		// The tenant comes from the name globals in the path; no five9 ids are posted.
		JSONObject lvReply = post("/tenants/globals/globals_five9", "ignoreAgentInteractionLimit", "0", "vccDispositionOnly", "1",
				"allowEmailsOnCall", "1", "allowChatsOnCall", "0", "allowCallsOnChat", "1");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvReply.getInt("Status"));
		// concat_ws joins the five stored flags in the order posted, so they must read 0 1 1 0 1.
		assertEquals("0 1 1 0 1", value("SELECT concat_ws(' ', ignoreAgentInteractionLimit, vccDispositionOnly, allowEmailsOnCall, "
				+ "allowChatsOnCall, allowCallsOnChat) FROM tenants WHERE id = 11"));
		// An unknown tenant name in the path gives ERROR_UPDATING_GLOBALS.
		assertEquals(JSONResponse.ERROR_UPDATING_GLOBALS, post("/tenants/nobody/globals_five9", "vccDispositionOnly", "1").getInt("Status"));
	}

	@Test
	public void freedomTurnsSocialMedia90OnForTheProfiles() throws Exception {
		// Profile 120 of tenant 12 and a listenersmedia row for media type 90 are what the freedom
		// post works on.
		TestDB.exec(DB, "INSERT INTO profiles (id, tenantId, name) VALUES (120, 12, 'web');"
				+ "INSERT INTO listenersmedia (listenerId, mediaTypeId) VALUES (9, 90)");
		JSONObject lvReply = post("/tenants/freedom/freedom_five9", "name", "freedom", "five9partitionid", "1012", "five9domainid", "2012",
				"five9accountid", "3012");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvReply.getInt("Status"));
		// After the post, profile 120 has media type 90 active in profilesmedia.
		assertEquals("1", value("SELECT isActive FROM profilesmedia WHERE profileId = 120 AND mediaTypeId = 90"));
		// The tenant name matches but domain 9999 does not, and the update fails with
		// ERROR_UPDATING_TENANT.
		assertEquals(JSONResponse.ERROR_UPDATING_TENANT, post("/tenants/freedom/freedom_five9", "name", "freedom",
				"five9partitionid", "1012", "five9domainid", "9999", "five9accountid", "3012").getInt("Status"));
	}

	private static String[] user(String partition, String domain, String email, String fname) {
		// The tenantId field repeats the domain value; five9Id 501 is the key later posts use to
		// find the same user.
		return new String[] { "name", "users", "five9partitionId", partition, "five9domainId", domain, "tenantId", domain,
				"email", email, "externalId", "agent1", "role", "3", "five9Id", "501", "fname", fname, "lname", "Smith",
				"max_social", "2", "max_emails", "3", "max_chats", "4", "max_cases", "1", "acd_social", "1", "acd_email", "2",
				"acd_chat", "1", "acd_case", "2", "social_enabled", "1", "email_enabled", "1", "chat_enabled", "1",
				"case_enabled", "0", "acdmode", "0", "avatar", "", "timeZone", "UTC" };
	}

	@Test
	public void userIsCreatedUpdatedAndDeletedByFive9Id() throws Exception {
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/users/users_five9", user("1013", "2013", "ann@users.test", "Ann")).getInt("Status"));
		// maxChat takes max_chats 4; maxCase reads 0 although max_cases posts 1, with case_enabled
		// 0.
		assertEquals("ann@users.test 4 0", value("SELECT concat_ws(' ', email, maxChat, maxCase) FROM users WHERE tenantId = 13 AND five9userid = 501"));
		// acd_email 2 is stored as emailACDtype in the usersfilter row with the same id as the
		// user.
		assertEquals("2", value("SELECT u.emailACDtype FROM usersfilter u JOIN users s ON s.id = u.id WHERE s.five9userid = 501"));

		// The same five9Id with a new first name updates the row, so there is still one user, now
		// Anne.
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/users/users_five9", user("1013", "2013", "ann@users.test", "Anne")).getInt("Status"));
		assertEquals("1 Anne", value("SELECT concat_ws(' ', count(*), max(fname)) FROM users WHERE five9userid = 501"));

		// The delete sends only partition, domain, five9id and delete=1; five9id in lower case
		// names the same user the create sent as five9Id.
		JSONObject lvDeleted = post("/tenants/users/users_five9", "five9partitionId", "1013", "five9domainId", "2013", "five9id", "501", "delete", "1");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvDeleted.getInt("Status"));
		assertEquals("0", value("SELECT count(*) FROM users WHERE five9userid = 501 AND deletionTime = 0"));

		// Domain 9999 finds no tenant, so the user is not created.
		assertEquals(JSONResponse.ERROR_CREATING_USER, post("/tenants/users/users_five9", user("1013", "9999", "x@users.test", "X")).getInt("Status"));
		assertEquals("0", value("SELECT count(*) FROM users WHERE email = 'x@users.test'"));
	}

	@Test
	public void groupIsCreatedAndDeletedByFive9Id() throws Exception {
		// Groups are keyed by five9id within the tenant found from partition 1014 and domain 2014.
		JSONObject lvCreated = post("/tenants/groups/groups_five9", "name", "Sales", "five9id", "601", "five9partitionId", "1014", "five9domainId", "2014");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals("Sales", lvCreated.getJSONArray("dataList").getJSONObject(0).getString("name"));
		// A GET on the same path lists the tenant's groups with Sales first.
		assertEquals("Sales", TestApi.json(TestApi.get("/tenants/groups/groups_five9")).getJSONArray("dataList").getJSONObject(0).getString("name"));

		// The delete reply is not checked; the table is.
		post("/tenants/groups/groups_five9", "five9id", "601", "five9partitionId", "1014", "five9domainId", "2014", "delete", "1");
		assertEquals("0", value("SELECT count(*) FROM groups WHERE five9id = 601 AND deletionTime = 0"));

		assertEquals(JSONResponse.ERROR_CREATING_GROUP, post("/tenants/groups/groups_five9", "name", "Lost", "five9id", "602",
				"five9partitionId", "1014", "five9domainId", "9999").getInt("Status"));
		assertEquals("0", value("SELECT count(*) FROM groups WHERE name = 'Lost'"));
	}

	@Test
	public void groupMembersAndUserGroupsAreReplaced() throws Exception {
		// Tenant 15 has users 151 and 152 (five9 ids 701 and 702) and groups 161 and 162 (801 and
		// 802); user 152 starts in group 161.
		TestDB.exec(DB, "INSERT INTO users (id, tenantId, email, five9userid) VALUES (151, 15, 'a@m.test', 701), (152, 15, 'b@m.test', 702);"
				+ "INSERT INTO groups (id, tenantId, name, five9id) VALUES (161, 15, 'G1', 801), (162, 15, 'G2', 802);"
				+ "INSERT INTO groupusers (groupId, userId) VALUES (161, 152)");
		// users lists the members of group 801 by five9 id; the post replaces the member list, so
		// 152 leaves and 151 joins, as the next line checks.
		JSONObject lvMembers = post("/tenants/members/user_group_five9", "five9partitionId", "1015", "five9domainId", "2015",
				"five9GroupId", "801", "users", "701");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvMembers.getInt("Status"));
		assertEquals("151", value("SELECT group_concat(userId) FROM groupusers WHERE groupId = 161"));

		// The other direction: groups lists user 701's groups by five9 id, so user 151 ends in 162
		// only and leaves 161.
		JSONObject lvGroups = post("/tenants/members/userProfile_groups_five9", "five9partitionId", "1015", "five9domainId", "2015",
				"five9id", "701", "groups", "802");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvGroups.getInt("Status"));
		assertEquals("162", value("SELECT group_concat(groupId) FROM groupusers WHERE userId = 151"));
		// 002 sends {} for a user without groups
		assertEquals(JSONResponse.RESULT_SUCCESS, post("/tenants/members/userProfile_groups_five9", "five9partitionId", "1015",
				"five9domainId", "2015", "five9id", "701", "groups", "{}").getInt("Status"));
		// With {} the user's group list is emptied, not left as it was.
		assertEquals("0", value("SELECT count(*) FROM groupusers WHERE userId = 151"));

		// This endpoint reports an unknown domain with ERROR_CREATING_GROUP.
		assertEquals(JSONResponse.ERROR_CREATING_GROUP, post("/tenants/members/userProfile_groups_five9", "five9partitionId", "1015",
				"five9domainId", "9999", "five9id", "701", "groups", "801").getInt("Status"));
	}

	// 002 sends the profile as the form's only name, without a value
	private static JSONObject postProfile(JSONObject profile) throws Exception {
		// URL-encoding keeps the JSON's braces, quotes and spaces intact through form decoding.
		return TestApi.json(TestApi.call(Method.POST, "/tenants/profiles/profiles_five9",
				new StringRepresentation(URLEncoder.encode(profile.toString(), "UTF-8"), MediaType.APPLICATION_WWW_FORM)));
	}

	@Test
	public void profileIsCreatedAndDeletedByFive9Id() throws Exception {
		// delete 0 makes a create; smsEnabled 1 is stored as enable_sms in the chatprofiles row
		// that shares the profile's id.
		JSONObject lvProfile = new JSONObject().put("name", "Campaign A").put("smsEnabled", 1).put("isFreedom", 0)
				.put("five9ProfileId", 901).put("five9partitionId", 1016).put("five9domainId", 2016).put("delete", 0);
		JSONObject lvCreated = postProfile(lvProfile);
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals("Campaign A", lvCreated.getJSONArray("dataList").getJSONObject(0).getString("name"));
		assertEquals("1", value("SELECT c.enable_sms FROM chatprofiles c JOIN profiles p ON p.id = c.id WHERE p.five9ProfileId = 901"));

		// A delete names the profile by five9ProfileId with its partition and domain only.
		postProfile(new JSONObject().put("five9ProfileId", 901).put("five9partitionId", 1016).put("five9domainId", 2016).put("delete", 1));
		assertEquals("0", value("SELECT count(*) FROM profiles WHERE five9ProfileId = 901 AND deletionTime = 0"));

		// put changes lvProfile in place, so this posts the same profile under domain 9999.
		assertEquals(JSONResponse.ERROR_CREATING_PROFILE, postProfile(lvProfile.put("five9domainId", 9999)).getInt("Status"));
	}

	@Test
	public void dispositionIsCreatedAndDeletedByFive9Id() throws Exception {
		// Dispositions are keyed by five9id within the tenant found from partition 1017 and domain
		// 2017.
		JSONObject lvCreated = post("/tenants/dispositions/dispositions_five9", "five9id", "1001", "name", "Sold", "isClose", "1",
				"isSystem", "0", "five9partitionId", "1017", "five9domainId", "2017");
		assertEquals(JSONResponse.RESULT_SUCCESS, lvCreated.getInt("Status"));
		assertEquals("1", value("SELECT isClose FROM dispositions WHERE tenantId = 17 AND five9id = 1001"));
		// The same five9id 1001 with isSystem 1 updates the row, which then reads 1 1.
		post("/tenants/dispositions/dispositions_five9", "five9id", "1001", "name", "Sold", "isClose", "1", "isSystem", "1",
				"five9partitionId", "1017", "five9domainId", "2017");
		assertEquals("1 1", value("SELECT CONCAT_WS(' ', isClose, isSystem) FROM dispositions WHERE tenantId = 17 AND five9id = 1001"));

		// Deleting needs only five9id, partition, domain and delete=1.
		post("/tenants/dispositions/dispositions_five9", "five9id", "1001", "five9partitionId", "1017", "five9domainId", "2017", "delete", "1");
		assertEquals("0", value("SELECT count(*) FROM dispositions WHERE five9id = 1001 AND deletionTime = 0"));

		// Domain 9999 finds no tenant, so nothing named Lost is stored.
		assertEquals(JSONResponse.ERROR_CREATING_DISPOSITION, post("/tenants/dispositions/dispositions_five9", "five9id", "1002",
				"name", "Lost", "five9partitionId", "1017", "five9domainId", "9999").getInt("Status"));
		assertEquals("0", value("SELECT count(*) FROM dispositions WHERE disposition = 'Lost'"));
	}
}
