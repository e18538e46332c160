/*
 * Runs each job of the Five9 sync end to end, the way the daemon drives it. Three MariaDB
 * databases stand in for Five9App, the customer schema and scc. One local HttpServer records every
 * request as "METHOD path body" and always answers {"id":"7"}. It can be switched to answer 500 on
 * /cloud/ paths. The class setup writes a temporary sync.properties, creates StartupProperties,
 * seeds one tenant (acme) and loads it through Five9Sync. Each test then inserts rows, runs
 * loadTenants, a WorkerThread or acme.updateChanges(), and checks the recorded requests and the
 * database state left behind.
 */
package com.dalvetec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.StartupProperties;
import com.dalvetec.utils.WorkerThread;
import com.re.common.TestDB;
import com.sun.net.httpserver.HttpServer;

/**
 * The jobs of the Five9 sync, each as the daemon runs it: Five9Sync loads the
 * tenants, a worker runs Tenant.updateChanges(). Five9App, the customer schema
 * and scc are MariaDB databases of this test; 001 and the cloud services are one
 * HttpServer that records what it receives (the cloud under /cloud/).
 */
public class TenantSyncTest {

	private static final String APP = "t_sync_five9app";
	private static final String CUST = "t_sync_cust";
	private static final String SCC = "t_sync_scc";

	/**
	 * Written by the server's handler threads and read by the tests, so every access to the list
	 * synchronizes on it.
	 */
	private static final List<String> received = new ArrayList<>();
	/**
	 * Volatile because the test thread sets it while the server's threads read it.
	 */
	private static volatile boolean cloudFails = false;
	private static HttpServer server;
	private static Five9Sync sync;
	private static Tenant acme;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDB.create(APP, "stubs/sql/five9app.sql");
		TestDB.create(CUST, "stubs/sql/five9cust.sql");
		TestDB.create(SCC, "001_com/src/main/resources/sql/scc.sql");

		// Port 0 lets the system pick a free port; later settings read the chosen port back from
		// server.getAddress().
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				body = URLDecoder.decode(body, StandardCharsets.UTF_8);
			synchronized (received) {
				received.add(exchange.getRequestMethod() + " " + path + " " + body);
			}
			byte[] reply = "{\"id\":\"7\"}".getBytes(StandardCharsets.UTF_8);
			// Only /cloud/ paths fail while cloudFails is on; posts to 001 still get 200.
			exchange.sendResponseHeaders(cloudFails && path.startsWith("/cloud/") ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();

		Path settings = Files.createTempFile("sync", ".properties");
		Files.write(settings, Arrays.asList("pool_size=2",
				"primary_connection=" + TestDB.url(SCC), "primary_user=" + TestDB.USER, "primary_password=" + TestDB.PASSWORD,
				"f9_db_url=" + TestDB.url(APP), "f9_db_user=" + TestDB.USER, "f9_db_password=" + TestDB.PASSWORD,
				"f9_db_name=" + APP, "f9_file_system=http://files.example/", "location=SCL", "freedom_tenants=1",
				"update_timestamp_throttle_ms=0", "cloud.timeout_ms=5000",
				"scc_server_path=http://localhost:" + server.getAddress().getPort()));
		// Must come before Five9Sync is used, because Keys reads scc_server_path from
		// StartupProperties when the class is first initialised and keeps that value in a static
		// final field.
		StartupProperties.createInstance(settings.toString());

		TestDB.exec(APP, "INSERT INTO provider (id, name, data_center_fk) VALUES (1, 'p1', 1);"
				+ "INSERT INTO data_source (name, primary_db_server_fk) VALUES ('ds1', 1);"
				+ "INSERT INTO primary_db_server (db_server_fk, high_availability) VALUES (1, 0);"
				+ "INSERT INTO db_server (id, host, port, data_center_fk) VALUES (1, '" + TestDB.HOST + "', " + TestDB.PORT + ", 1);"
				+ "INSERT INTO company_property (company_fk, name, value) VALUES (0, 'cloud.web.client_URL', 'http://localhost:"
				+ server.getAddress().getPort() + "/cloud/')");
		// The customer schema sees Five9App's dnis table through this view, so dnis rows inserted
		// into APP are visible to it.
		TestDB.exec(CUST, "CREATE VIEW dnis AS SELECT * FROM " + APP + ".dnis");
		// For example, addTenant(101, 201, ...) creates tenant and account 101, extents for
		// account 101, partition 101 linked to domain 201, and domain, domain_host and host rows
		// all with id 201.
		addTenant(101, 201, "acme", "vcc1.scl.five9.example", 0, 1L << 42);

		sync = Five9Sync.getInstance();
		sync.updateMessageConfigService();
		sync.loadTenants();
		acme = sync.getTenants().get(101L);
		assertNotNull(acme);
	}

	@AfterClass
	public static void tearDown() {
		server.stop(0);
	}

	@Before
	public void clear() {
		synchronized (received) {
			received.clear();
		}
		cloudFails = false;
	}

	private static void addTenant(long partition, long domain, String name, String host, long flags, long extents)
			throws Exception {
		TestDB.exec(APP, String.format("INSERT INTO tenant (id, account_fk, db_name, ds_name, flags) VALUES (%d, %d, '%s', 'ds1', %d);"
				+ "INSERT INTO account (id) VALUES (%d);"
				+ "INSERT INTO extents (account_fk, flags) VALUES (%d, %d);"
				+ "INSERT INTO partition_domains (partition_fk, domain_fk) VALUES (%d, %d);"
				+ "INSERT INTO domain (id, name, domain_host_fk) VALUES (%d, '%s', %d);"
				+ "INSERT INTO domain_host (id, host_fk) VALUES (%d, %d);"
				+ "INSERT INTO host (id, name, provider_fk) VALUES (%d, '%s', 1)",
				partition, partition, CUST, flags, partition, partition, extents, partition, domain, domain, name, domain,
				domain, domain, domain, host));
	}

	private static List<String> received(String prefix) {
		synchronized (received) {
			return received.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
		}
	}

	/** the requests to the path whose body holds every part */
	private static List<String> received(String path, String... parts) {
		// A space is appended to the path so that a prefix such as /tenants_five9 does not also
		// match requests to longer paths.
		return received(path + " ").stream().filter(r -> Arrays.stream(parts).allMatch(r::contains))
				.collect(Collectors.toList());
	}

	private static JSONObject profilePost(long five9ProfileId) {
		for (String r : received("POST /tenants/acme/profiles_five9 ")) {
			// The profile is a JSON body, so the record is parsed from its first '{'; the method
			// and path before it are skipped.
			JSONObject profile = new JSONObject(r.substring(r.indexOf('{')));
			if (profile.getLong("five9ProfileId") == five9ProfileId)
				return profile;
		}
		return null;
	}

	@Test
	public void newTenantsArePostedAndOnlyTheirsGoToWorkers() throws Exception {
		// These four tenants differ from bravo in exactly one way each: charlie in its tenant
		// flags, delta in an extra extents bit, echo in its host. Only bravo is expected to be
		// picked up.
		addTenant(102, 202, "bravo", "vcc1.scl.five9.example", 0, 1L << 41);
		addTenant(103, 203, "charlie", "vcc1.scl.five9.example", 1, 1L << 41);
		addTenant(104, 204, "delta", "vcc1.scl.five9.example", 0, 1L << 41 | 1L << 46);
		addTenant(105, 205, "echo", "vcc1.atl.five9.example", 0, 1L << 41);

		sync.loadTenants();

		// Exactly one tenant post is expected, carrying bravo's partition, domain and account ids.
		// acme was posted during setup and the recorded list was cleared since then.
		assertEquals(Arrays.asList("POST /tenants_five9 name=bravo&five9partitionid=102&five9domainid=202&five9accountid=102"
				+ "&email=sync-program@sync.example&location=SCL&webEnabled=0&webOnly=0&emailEnabled=0&chatEnabled=1"
				+ "&externalRoutingEnabled=0&chatBotEnabled=0"), received("POST /tenants_five9"));
		assertTrue(sync.getTenants().containsKey(102L));
		assertFalse(sync.getTenants().containsKey(103L) || sync.getTenants().containsKey(104L)
				|| sync.getTenants().containsKey(105L));

		WorkerThread worker = new WorkerThread(0);
		worker.addTenant(102L, sync.getTenants().get(102L));
		worker.start();
		// Polls every 100 ms, up to 10 s, until the worker has written bravo's
		// sccConfigSyncedTime; the worker is stopped whether or not it did.
		for (int i = 0; i < 100 && TestDB.value(SCC, "SELECT sccConfigSyncedTime FROM contactsync WHERE partitionId = 102") == null; i++)
			Thread.sleep(100);
		worker.interrupt();
		worker.join(10000);
		assertNotNull(TestDB.value(SCC, "SELECT sccConfigSyncedTime FROM contactsync WHERE partitionId = 102 AND location = 'ATL'"));

		// After bravo's flags change, the next load drops it from the handled tenants and lists it
		// among those not to handle; clearing that list afterwards keeps it out of later tests.
		TestDB.exec(APP, "UPDATE tenant SET flags = 1 WHERE id = 102");
		sync.loadTenants();
		assertFalse(sync.getTenants().containsKey(102L));
		assertTrue(sync.getTenantsIShouldNotHandle().containsKey(102L));
		sync.clearTenantsIshouldNotHandle();
	}

	@Test
	public void usersSettingsAndUserProfilesAreSynced() throws Exception {
		TestDB.exec(APP, "INSERT INTO user_main (id, name, partition_fk, first_name, last_name) VALUES (1001, 'ann', 101, 'Ann', 'Lee'), (1003, 'bob', 101, 'Bob', 'Ray')");
		TestDB.exec(CUST, "INSERT INTO scc_user_settings (id, max_chats, max_emails, chat_flags, email_flags) VALUES (501, 3, 2, 3, 1);"
				+ "INSERT INTO user_cust (id, name, domain_fk, email, scc_user_settings_fk, avatar_res_fk) VALUES (1001, 'ann', 201, 'ann@acme.example', 501, 601);"
				+ "INSERT INTO user_cust (id, name, domain_fk, email, user_profile_fk, scc_user_settings_fk) VALUES (1003, 'bob', 201, 'bob@acme.example', 701, 501);"
				+ "INSERT INTO user_roles (user_fk, role_fk) SELECT 1001, id FROM " + APP + ".role WHERE name = 'DomainSupervisor';"
				+ "INSERT INTO domain_settings (id, settings) VALUES (201, '<settings><date_timezone value=\"America/Chicago\"/></settings>');"
				+ "INSERT INTO custom_resource (id, domain_fk, filename) VALUES (601, 201, 'ann.png');"
				+ "INSERT INTO user_profile (id) VALUES (701);"
				+ "INSERT INTO user_group (id, name) VALUES (801, 'Sales');"
				+ "INSERT INTO user_profile_user_groups (user_profile_fk, user_group_fk) VALUES (701, 801);"
				+ "INSERT INTO scc_tracking (table_fk, object_fk, deleted, ts) VALUES (2, 1001, 0, 10), (2, 1002, 1, 11), (3, 601, 0, 12), (4, 501, 0, 13), (6, 701, 0, 14);"
				+ "INSERT INTO user_profile_user_groups_scc_tracking (user_profile_fk, user_group_fk, deleted, ts) VALUES (701, 801, 0, 15)");

		acme.updateChanges();

		String users = "POST /tenants/acme/users_five9";
		String[] ann = { "five9Id=1001&", "email=ann@acme.example&externalId=ann&role=5", "fname=Ann&lname=Lee",
				"max_emails=2&max_chats=3", "acd_email=1&acd_chat=2", "email_enabled=1&chat_enabled=1", "timeZone=America/Chicago" };
		// Ann is expected in three posts that carry all of her fields; exactly one of them carries
		// the avatar URL, built from f9_file_system, partition 1, domain 201 and the resource's
		// filename.
		assertEquals(3, received(users, ann).size());
		assertEquals(1, received(users, ann).stream().filter(r -> r.contains("avatar=http://files.example/1/domains/201/image/ann.png&")).count());
		assertEquals(Arrays.asList(users + " five9partitionId=101&five9domainId=201&five9id=1002&delete=1"),
				received(users, "delete=1"));
		// Bob has no DomainSupervisor role, so his posts carry role=3 rather than ann's role=5.
		assertEquals(3, received(users, "five9Id=1003&", "role=3").size());
		assertEquals(0, received(users, "five9Id=1003&", "chat_enabled=1").size());
		assertEquals(Arrays.asList("POST /tenants/acme/userProfile_groups_five9 five9partitionId=101&five9domainId=201&five9id=1003&groups=801"),
				received("POST /tenants/acme/userProfile_groups_five9"));
		// After a pass, every tracking row is expected to have ts -99, in both tracking tables.
		assertEquals("0", TestDB.value(CUST, "SELECT COUNT(*) FROM scc_tracking WHERE ts != -99"));
		assertEquals("0", TestDB.value(CUST, "SELECT COUNT(*) FROM user_profile_user_groups_scc_tracking WHERE ts != -99"));
		assertEquals("2", TestDB.value(SCC, "SELECT COUNT(*) FROM contactsync WHERE partitionId = 101"));
	}

	@Test
	public void groupsMembersAndCampaignsAreSynced() throws Exception {
		TestDB.exec(APP, "INSERT INTO dnis (id, name, sms, flags, partition_fk) VALUES (951, '+15550001', 1, 0, 101)");
		TestDB.exec(CUST, "INSERT INTO user_group (id, name) VALUES (802, 'Support');"
				+ "INSERT INTO user_cust (id, name, domain_fk) VALUES (1011, 'cy', 201), (1012, 'di', 201);"
				+ "INSERT INTO user_group_users (user_group_fk, user_fk) VALUES (802, 1011), (802, 1012);"
				+ "INSERT INTO pd_campaign (id, name, flags) VALUES (901, 'Inbound Sales', 1 << 19);"
				+ "INSERT INTO pd_campaign_dnis (pd_campaign_fk, dnis_fk) VALUES (901, 951);"
				+ "INSERT INTO scc_tracking (table_fk, object_fk, deleted, ts) VALUES (5, 802, 0, 20), (5, 803, 1, 21), (1, 901, 0, 22), (1, 904, 1, 23);"
				+ "INSERT INTO user_group_users_scc_tracking (user_group_fk, user_fk, deleted, ts) VALUES (802, 1011, 0, 24), (802, 1012, 0, 24)");

		acme.updateChanges();

		String groups = "POST /tenants/acme/groups_five9";
		assertEquals(Arrays.asList(groups + " name=Support&five9id=802&five9partitionId=101&five9domainId=201",
				groups + " five9id=803&five9partitionId=101&five9domainId=201&delete=1"), received(groups));
		assertEquals(Arrays.asList("POST /tenants/acme/user_group_five9 five9partitionId=101&five9domainId=201&five9GroupId=802&users=1011,1012"),
				received("POST /tenants/acme/user_group_five9"));
		JSONObject campaign = profilePost(901);
		assertEquals("Inbound Sales", campaign.getString("name"));
		assertEquals(101, campaign.getLong("five9partitionId"));
		assertEquals(201, campaign.getLong("five9domainId"));
		// The campaign's only dnis, 951, has sms set, and smsEnabled is expected to be 1.
		assertEquals(1, campaign.getInt("smsEnabled"));
		assertEquals(0, campaign.getInt("delete"));
		assertEquals(1, profilePost(904).getInt("delete"));
		assertEquals("0", TestDB.value(CUST, "SELECT COUNT(*) FROM scc_tracking WHERE ts != -99"));
		assertEquals("0", TestDB.value(CUST, "SELECT COUNT(*) FROM user_group_users_scc_tracking WHERE ts != -99"));
	}

	@Test
	public void smsChangesGoToTheCloudServices() throws Exception {
		TestDB.exec(APP, "INSERT INTO dnis (id, name, sms, flags, partition_fk) VALUES "
				+ "(961, '+15550002', 1, 1 << 21, 101), (962, '+15550003', 0, 1 << 21, 101), (963, '+15550004', 1, 0, 101)");
		TestDB.exec(CUST, "INSERT INTO pd_campaign (id, name, flags) VALUES (902, 'Text Us', 1 << 19), (903, 'Old', 0);"
				+ "INSERT INTO pd_campaign_dnis (pd_campaign_fk, dnis_fk) VALUES (902, 961);"
				+ "INSERT INTO pd_campaign_dnis_scc_tracking (pd_campaign_fk, dnis_fk, deleted, ts) VALUES (902, 961, 0, 30), (903, 963, 1, 31)");
		long before = System.currentTimeMillis();

		acme.updateChanges();

		String socials = received("PUT /cloud/tenants/201/campaigns/902/socials").get(0);
		assertTrue(socials, socials.contains("{\"channel\":\"SMS\",\"address\":\"+15550002\"}"));
		assertTrue(socials, socials.contains("\"tenantName\":\"acme\"") && socials.contains("\"isInbound\":1"));
		assertEquals(1, received("DELETE /cloud/tenants/201/campaigns/903/socials/SMS/+15550004").size());
		assertEquals(1, profilePost(902).getInt("smsEnabled"));
		// The two dnis with bit 21 set produce one order each: ENABLE_SMS for 961, whose sms is 1,
		// and DISABLE_SMS for 962, whose sms is 0.
		assertEquals(Arrays.asList("POST /cloud/orders {\"orgId\":\"201\",\"type\":\"ENABLE_SMS\",\"phoneNumbers\":[\"+15550002\"]}",
				"POST /cloud/orders {\"orgId\":\"201\",\"type\":\"DISABLE_SMS\",\"phoneNumbers\":[\"+15550003\"]}"),
				received("POST /cloud/orders"));
		assertEquals("0", TestDB.value(CUST, "SELECT COUNT(*) FROM pd_campaign_dnis_scc_tracking WHERE ts != -99"));
		// Bit 21 is expected to be cleared on every dnis once its order succeeded.
		assertEquals("0", TestDB.value(APP, "SELECT COUNT(*) FROM dnis WHERE flags & (1 << 21)"));
		// Every contactsync row of partition 101 is expected to be stamped during this pass, no
		// earlier than the time taken before it.
		assertTrue(Long.parseLong(TestDB.value(SCC, "SELECT MIN(sccConfigSyncedTime) FROM contactsync WHERE partitionId = 101")) >= before);
	}

	@Test
	public void failedSmsChangesAreRetriedUntilTheirRetriesRunOut() throws Exception {
		TestDB.exec(APP, "INSERT INTO dnis (id, name, sms, flags, partition_fk) VALUES (971, '+15550005', 1, 1 << 21, 101)");
		TestDB.exec(CUST, "INSERT INTO pd_campaign (id, name, flags) VALUES (905, 'Down', 1 << 19);"
				+ "INSERT INTO pd_campaign_dnis (pd_campaign_fk, dnis_fk) VALUES (905, 971);"
				+ "INSERT INTO pd_campaign_dnis_scc_tracking (pd_campaign_fk, dnis_fk, deleted, ts) VALUES (905, 971, 0, 40)");
		// With the cloud failing, each pass posts the order again and it fails again.
		cloudFails = true;

		// Runs DEFAULT_RETRIES - 1 passes, one order each, with the tracking row still at ts 40
		// and bit 21 still set afterwards.
		for (int pass = 1; pass < RetryCounters.DEFAULT_RETRIES; pass++)
			acme.updateChanges();
		assertEquals(RetryCounters.DEFAULT_RETRIES - 1, received("POST /cloud/orders").size());
		assertEquals("1", TestDB.value(CUST, "SELECT COUNT(*) FROM pd_campaign_dnis_scc_tracking WHERE ts = 40"));
		assertEquals("1", TestDB.value(APP, "SELECT COUNT(*) FROM dnis WHERE id = 971 AND flags & (1 << 21)"));

		// The next pass uses up the retries: the tracking row and the bit are both cleared,
		// although the cloud still fails.
		acme.updateChanges();
		assertEquals("0", TestDB.value(CUST, "SELECT COUNT(*) FROM pd_campaign_dnis_scc_tracking WHERE ts = 40"));
		assertEquals("0", TestDB.value(APP, "SELECT COUNT(*) FROM dnis WHERE id = 971 AND flags & (1 << 21)"));
	}
}
