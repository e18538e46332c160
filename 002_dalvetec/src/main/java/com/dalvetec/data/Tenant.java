/*
 * Keeps one tenant's identity, database coordinates and feature flags, and runs its sync cycle
 * through updateChanges. Pending rows from the tenant's tracking tables are loaded into in-memory
 * lists. Each row is applied through Profile, User, Group, UserGroups, UserProfiles or
 * UserProfilesGroup objects, and DNIS and SMS changes are pushed to the message-config and order
 * services with Retrofit calls. Handled rows are then marked by setting their ts column to -99,
 * which every load query filters out, and a throttled sync timestamp is written. The steps share
 * trackingTable, processedItems, the change lists and retryCounters, so loadTrackings must run
 * first and deleteProcessedItems after every handler. Each query helper opens its own ODBCAccess
 * and disconnects it in a finally block.
 */
package com.dalvetec.data;

import com.syratec.api.Channel;
import com.syratec.api.MessageConfigService;
import com.syratec.api.OrderRequest;
import com.syratec.api.OrderResponse;
import com.syratec.api.OrderService;
import com.syratec.api.OrderType;
import com.syratec.api.SocialAccount;
import com.syratec.api.Socials;
import com.syratec.db.DBCredential;
import com.syratec.db.DBHostInfo;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.HTTPConnection;
import com.dalvetec.utils.Keys;
import com.dalvetec.utils.StartupProperties;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This Tenant Class Abstractize VCC tenant and map and process it to a SCC
 * Organization.
 */

public class Tenant {

	/**
	 * Shared logger singleton; most messages carry threadName so one tenant's cycle can be
	 * followed in the log.
	 */
	private LoggerI log = Log5jImp.getInstance();

	private long id = 0;
	private String name = "";
	private long modificationTime = 0;

	/**
	 * use_main picks the database used by getVccOdbcAccess(): true uses the shared data source
	 * from Five9Sync, false uses the tenant's own database at db_host, db_port and db_name.
	 */
	private long domain_id = 0;
	private long partition_id = 0;
	private long account_id = 0;
	private boolean use_main = false;

	/**
	 * Connection coordinates for the tenant database; getServerInfo reads them only once, the
	 * first time it is called.
	 */
	private String db_name = "";
	private String db_port = "";
	private String db_host = "";

	/**
	 * Set to true by addToMinoNix before its HTTP post is sent.
	 */
	private boolean sync = false;
	/**
	 * Only moves forward; see setLastSyncItem.
	 */
	private long lastSyncItem = 0;
	private boolean social = false;
	/**
	 * Cleared by every loadTrackings call; when true at the end of the handler steps,
	 * updateChanges runs loadUserProfilesChanges a second time.
	 */
	private boolean callReloadUP = false;
	/**
	 * Defaults to SCL and is replaced by setLocation; sent as a form parameter by addToMinoNix.
	 */
	private String location = "SCL";
	/**
	 * These int flags are sent unchanged as form values by addToMinoNix and compared field by
	 * field in checkDomain.
	 */
	private int isFreedom = 0;
	private int webOnly = 0;
	private int emailEnabled = 0;
	private int chatEnabled = 0;
	private int externalRoutingEnabled = 0;
	private int chatBotEnabled = 0;

	/**
	 * Wall-clock milliseconds of the last timestamp write. It starts at 0, so the first
	 * updateSCCTimeStamp call passes the throttle check whenever the throttle is smaller than the
	 * current epoch milliseconds.
	 */
	private long lastUpdateTimestamp;
	/**
	 * Captured on the first updateChanges call and reused in later logs, even when a later cycle
	 * runs on another thread.
	 */
	private String threadName = null;

	/**
	 * Maps a tracking table name to its pending rows in ascending ts order, as returned by
	 * loadTrackings. Realtime items from addItemToTrackingTable are appended at the end.
	 */
	private ConcurrentMap<String, List<Tracking>> trackingTable = new ConcurrentHashMap<>();

	private List<UserGroups> userGroups = new ArrayList<>();
	/**
	 * Filled by loadUserGroupsTrackingMap with one entry per group and consumed right after by
	 * loadUserGroupsChangesMap.
	 */
	private List<GroupChange> groupsChanged = new ArrayList<>();
	/**
	 * Rebuilt from the database by loadDnisTracking each cycle; campaign changes form a list,
	 * while SMS-setting changes are keyed by DNIS id so each DNIS appears only once.
	 */
	private List<CampaignDnisChange> campaignDnisChanges = new ArrayList<>();
	private Map<Long, SmsSettingDnisChange> smsSettingsDnisChanges = new HashMap<>();
	/**
	 * Survives between cycles. loadDnisTracking replaces it with a new instance that keeps
	 * counters only for the changes loaded again, so a change that is no longer returned loses its
	 * counter.
	 */
	private RetryCounters retryCounters = new RetryCounters();
	
	private List<UserProfilesGroup> userProfileGroups = new ArrayList<>();

	/**
	 * Rows whose handler finished without an exception; deleteProcessedItems marks them in
	 * scc_tracking and then empties the queue.
	 */
	private ConcurrentLinkedQueue<Tracking> processedItems = new ConcurrentLinkedQueue<>();

	/**
	 * Built lazily from the db_* fields; later setDb_* calls do not rebuild it.
	 */
	private DBHostInfo serverInfo = null;
	/**
	 * Once checkIfDnisTrackingEnabled finds the tracking table, this stays true for the tenant's
	 * lifetime; only an exception during that check turns it back to false.
	 */
	private boolean trackDnisChanges = false;

	// ---------------- Helper functions --------------

	public DBHostInfo getServerInfo() {
		// Built on first use with database user and password from StartupProperties and this
		// tenant's host, port and schema.
		if (serverInfo == null) {
			StartupProperties startupProperties = StartupProperties.getInstance();
			DBCredential credential = new DBCredential(startupProperties.getF9DbUser(), startupProperties.getF9DbPassword());
			serverInfo = new DBHostInfo(this.getDb_host(), this.getDb_port(), this.getDb_name(), credential);
		}
		return serverInfo;

	}

	/**
	 * Single place where fresh ODBCAccess objects are made for the main data source.
	 */
	private ODBCAccess newODBCAccess() {
		return new ODBCAccess();
	}

	public final ODBCAccess getVccOdbcAccess() {
		// Uses the tenant's use_main setting; resetSmsSettingChange calls the overload with true
		// to reach the main schema whatever that setting is.
		return getVccOdbcAccess(this.use_main);
	}

	public final ODBCAccess getVccOdbcAccess(boolean useMainDB) {
		// Returns null when the main data source is not available or when connecting throws. The
		// exception is logged with the main URL or the customer host and schema, and every caller
		// in this class checks for null and skips its work.
		ODBCAccess odbcAccess = null;
		try {
			if (useMainDB) {
				ODBCDataSource odbcDataSource = Five9Sync.getInstance().getDBDataSource();
				if (odbcDataSource != null) {
					odbcAccess = newODBCAccess();
					odbcAccess.ConnectToDataSource(odbcDataSource);
				}
			} else {
				odbcAccess = getVccCustOdbcAccess();
			}

		} catch (Exception ex) {
			if (useMainDB) {
				log.exception(ex, "Exception in retrieving VCC odbcAccess for connection URL: %s",
						StartupProperties.getInstance().getF9DbUrl());
			} else {
				DBHostInfo serverInfo = getServerInfo();
				log.exception(ex, "Exception in retrieving VCC customer odbcAccess for host[%s] dbName[%s]",
						serverInfo.getDbHostName(), serverInfo.getDbName());
			}
		}
		return odbcAccess;
	}

	public final ODBCAccess getVccCustOdbcAccess() {
		ODBCAccess odbcAccess = null;
		try {
			// Five9Sync hands out the connection for this tenant's host, schema and credentials;
			// any exception is logged and yields null.
			odbcAccess = Five9Sync.getInstance().getCustOdbcAccess(this.getServerInfo());
		} catch (Exception ex) {
			DBHostInfo serverInfo = getServerInfo();
			log.exception(ex, "Exception in retrieving VCC customer odbcAccess for host[%s] dbName[%s]",
					serverInfo.getDbHostName(), serverInfo.getDbName());
		}
		return odbcAccess;
	}

	// ---------------- Getters and Setters --------------

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final long getModificationTime() {
		return this.modificationTime;
	}

	public final void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}

	public final long getDomain_id() {
		return domain_id;
	}

	public final void setDomain_id(long domain_id) {
		this.domain_id = domain_id;
	}

	public final long getPartition_id() {
		return partition_id;
	}

	public final void setPartition_id(long partition_id) {
		this.partition_id = partition_id;
	}

	public final String getDb_name() {
		return db_name;
	}

	public final void setDb_name(String db_name) {
		this.db_name = db_name;
	}

	public final String getDb_port() {
		return db_port;
	}

	public final void setDb_port(String db_port) {
		this.db_port = db_port;
	}

	public final String getDb_host() {
		return db_host;
	}

	public final void setDb_host(String db_host) {
		this.db_host = db_host;
	}

	public final boolean isUse_main() {
		return use_main;
	}

	public final void setUse_main(boolean use_main) {
		this.use_main = use_main;
	}

	public final long getAccount_id() {
		return account_id;
	}

	public final void setAccount_id(long account_id) {
		this.account_id = account_id;
	}

	public final boolean isSync() {
		return sync;
	}

	public final void setSync(boolean sync) {
		this.sync = sync;
	}

	public final ConcurrentMap<String, List<Tracking>> getTrackingTable() {
		return trackingTable;
	}

	public final void setTrackingTable(ConcurrentMap<String, List<Tracking>> trackingTable) {
		this.trackingTable = trackingTable;
	}

	public final long getLastSyncItem() {
		return lastSyncItem;
	}

	public final void setLastSyncItem(long pLastSyncItem) {
		// Keeps the highest value seen: with lastSyncItem 10, a call with 7 is ignored and a call
		// with 12 stores 12.
		if (pLastSyncItem > lastSyncItem) {
			this.lastSyncItem = pLastSyncItem;
		}
	}

	private void addProcessedItem(Tracking pItem) {
		// Null items are ignored; the queue is concurrent, so handlers may add to it from any
		// thread.
		if (pItem != null) {
			log.debug("threadId[%s] - adding item to processed list for tenant %s", Thread.currentThread().getName(),
					this.getName());
			processedItems.add(pItem);
		}
	}

	public final void enableSocial() {
		// One-way switch; no method here turns social back off.
		this.social = true;
	}

	public final boolean isSocial() {
		return this.social;
	}

	public int getEmailEnabled() {
		return emailEnabled;
	}

	public void setEmailEnabled(int emailEnabled) {
		this.emailEnabled = emailEnabled;
	}

	public int getChatEnabled() {
		return chatEnabled;
	}

	public void setChatEnabled(int chatEnabled) {
		this.chatEnabled = chatEnabled;
	}

	public int getExternalRoutingEnabled() {
		return externalRoutingEnabled;
	}

	public void setExternalRoutingEnabled(int externalRoutingEnabled) {
		this.externalRoutingEnabled = externalRoutingEnabled;
	}

	public int getChatBotEnabled() {
		return chatBotEnabled;
	}

	public void setChatBotEnabled(int chatBotEnabled) {
		this.chatBotEnabled = chatBotEnabled;
	}

	// ---------------- Tracking info --------------

	/**
	 * Realtime add to tracking map.
	 * 
	 * @param table
	 * @param itemId
	 * @param status
	 */
	void addItemToTrackingTable(String table, long itemId, int status) {
		// Reuses the table's list or starts a new one, and skips an item whose id is already
		// listed, so the same id is never tracked twice for one table.
		List<Tracking> lvTableTrackingList = this.trackingTable.get(table);
		if (lvTableTrackingList == null) {
			lvTableTrackingList = new ArrayList<Tracking>();
		}

		if (arrayHasItem(lvTableTrackingList, itemId)) {
			log.debug(" Item already in the map");
			return;
		}

		Tracking lvTrt = new Tracking();
		lvTrt.setItemId(itemId);
		lvTrt.setTable(table);
		// These rows have no tracking primary key and no table id, unlike rows read by
		// loadTrackings.
		lvTrt.setHasid(false); // tracking items realtime received -- no id
		lvTrt.setStatus(status);
		// Stored in seconds, the same unit the handlers see for rows read from the database.
		lvTrt.setModificationTime(System.currentTimeMillis() / 1000);
		lvTableTrackingList.add(lvTrt);

		this.trackingTable.put(table, lvTableTrackingList);
	}

	private boolean arrayHasItem(List<Tracking> pTableTrackingList, long itemId) {
		// Linear scan by item id; status and time are not compared.
		for (Tracking lvTracking : pTableTrackingList) {
			if (lvTracking.getItemId() == itemId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Load all tracking info on a map indexed by the table name, and ordered by
	 * modification date
	 */

	private int loadTrackings() {
		// Rebuilds trackingTable from scc_tracking joined to scc_tracking_tables and returns the
		// number of distinct tables present, not the row count. For example, three pd_campaign
		// rows and two user_cust rows return 2. It returns 0 with no connection, and also when
		// scc_tracking does not exist, in which case the map has already been cleared.
		log.debug("threadId[%s] - LoadingTrackings for tenant %s", this.threadName, this.getName());
		ODBCAccess odbcAccess = this.getVccOdbcAccess();

		if (null == odbcAccess) {
			return 0;
		}

		// Cleared before querying so each cycle sees only rows still pending in the database;
		// items that were added in realtime are dropped here as well.
		trackingTable.clear();
		int count = 0;
		// Resets the reload flag each cycle; a handler must set it again during this cycle for the
		// second user-profile pass to happen.
		this.reloadUserProfiles(false);
		ResultSet r = null;

		try {

			// Existence probe: an empty result means the tracking table is absent and the tenant
			// is skipped for this cycle.
			odbcAccess.CreatePrepareStatement("SHOW TABLES LIKE 'scc_tracking'");
			r = odbcAccess.Select();
			if (!r.next()) {
				log.debug(
						"WARNING: scc_tracking does not exists while social settings are enabled. Skipping tenant id = "
								+ this.getId() + ", name = " + this.getName());
				return 0;
			}
			// Only unprocessed rows (ts not -99) with a positive object id are loaded, ordered by
			// ts so that handlers apply older changes first.
			String lvQuery = "SELECT object_fk as itemid, deleted as status, ts as modificationtime, table_name as tablename, tt.id as tableid, has_id_pk as hasid  "
					+ " FROM scc_tracking t JOIN scc_tracking_tables tt on t.table_fk = tt.id "
					+ "WHERE ts != -99 AND object_fk > 0 ORDER BY modificationtime";
			log.info("      [lvQuery %s]", lvQuery);

			odbcAccess.CreatePrepareStatement(lvQuery);

			r = odbcAccess.Select();

			while (r.next()) {
				try {
					// Counted before the pd_disposition skip, so the logged total includes rows
					// that were skipped.
					count++;

					String table = r.getString("tablename");
					// Rows for pd_disposition never enter the map, so no handler sees them and
					// they are never queued for marking.
					if(table.equalsIgnoreCase("pd_disposition")) {
						continue;
					}
					List<Tracking> lvTableTrackingList = this.trackingTable.get(table);

					if (lvTableTrackingList == null) {
						lvTableTrackingList = new ArrayList<Tracking>();
					}

					Tracking lvTrt = new Tracking();
					lvTrt.setItemId(r.getLong("itemid"));
					lvTrt.setTableid(r.getLong("tableid"));
					lvTrt.setTable(table);

					long itemHasTrackingPK = r.getLong("hasid");

					// Only the value 1 means the row has its own tracking key; 0 or any other
					// value gives false.
					boolean hasTrackingPK = itemHasTrackingPK == 1;

					lvTrt.setHasid(hasTrackingPK);
					lvTrt.setStatus(r.getInt("status"));
					lvTrt.setModificationTime(r.getLong("modificationtime"));
					lvTableTrackingList.add(lvTrt);

					// Put on every row so that a list created for a table's first row is stored;
					// later rows re-store the same list.
					this.trackingTable.put(table, lvTableTrackingList);

				} catch (Exception e) {
					// A bad row is logged and skipped while the loop carries on with the next one.
					log.exception(e, "threadId[%s] Error loading tracking item - %s", this.threadName, this.getName());
				}
			}
		} catch (Exception e) {
			log.exception(e, "threadId[%s] WARNING: Exception in loadTrackings() for %s", this, this.threadName,
					this.getName());
		} finally {
			odbcAccess.Disconnect();
		}
		log.debug("threadId[%s] - Number of records on tracking table for tenant %s: %s", this.threadName,
				this.getName(), count);
		return this.trackingTable.size();
	}

	/**
	 * This method loads User Group changes into an array list; used by loadUserGroupsChangesMap()
	 */
	private void loadUserGroupsTrackingMap() {
		// GROUP BY user_group_fk returns one row per group, and its ts is one of that group's row
		// values. deleteUserGroupChange later marks only rows with that exact ts, so any other
		// pending rows for the group stay for a later cycle.
		log.debug("threadId[%s] - loadUserGroupsTrackingMAP for tenant %s", this.threadName, this.getName());
		ODBCAccess odbcAccess = this.getVccOdbcAccess();

		if (null == odbcAccess) {
			return;
		}
		ResultSet r = null;
		// Cleared even if the query then fails, so loadUserGroupsChangesMap does nothing for this
		// cycle.
		this.groupsChanged.clear();

		String lvQuery = "SELECT user_group_fk " + "\tas groupid, deleted " + "\t\tas action, ts "
				+ "\t\t\tas modificationtime, user_fk " + "\t\tas userid "
				+ " FROM user_group_users_scc_tracking WHERE ts != -99 GROUP BY user_group_fk";

		try {
			odbcAccess.CreatePrepareStatement(lvQuery);

			r = odbcAccess.Select();

			while (r.next()) {
				try {
					long groupId = r.getLong("groupid");
					long groupTs = r.getLong("modificationtime");

					// A group id of 0, which is also what getLong returns for SQL NULL, is not
					// queued.
					if (groupId == 0) {
						continue;
					}

					GroupChange lvGroupChange = new GroupChange(groupId, groupTs);
					log.debug("threadId[%s] -> adding group to map %s", this.threadName, groupId);
					this.groupsChanged.add(lvGroupChange);

				} catch (Exception e) {
					log.exception(e, "threadId[%s] Error loading tracking item for %s", this.threadName, this.getName());
				}
			}
		} catch (Exception e) {
		} finally {
			odbcAccess.Disconnect();
		}
	}
	/**
	 * Copies the retry counter of each change from oldCounters to newCounters.
	 * 
	 * @param oldCounters - old retry counters
	 * @param newCounters - new retry counters
	 * @param changes - group of changes
	 */
	public void loadRetries(RetryCounters oldCounters, RetryCounters newCounters, Iterable<? extends Retryable> changes) {
		// Copies each change's counter from the old map into the new one; together with the swap
		// in loadDnisTracking this drops counters for changes that are no longer pending.
		changes.forEach(change -> newCounters.setRetries(change, oldCounters.getRetries(change)));
	}
	/**
	 * Probes for pd_campaign_dnis_scc_tracking only while the flag is false, so a tenant with the
	 * table costs one probe in its lifetime. r.first() is true only when SHOW TABLES returned a
	 * row. Must run before loadDnisChanges, which reads the flag through loadDnisTracking.
	 */
	private void checkIfDnisTrackingEnabled() {
		log.debug("threadId[%s] - checkIfDnisTrackingEnabled for tenant %s", this.threadName, this.getName());
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}
		ResultSet r = null;
		try {
			if (!trackDnisChanges) {
				odbcAccess.CreatePrepareStatement("SHOW TABLES LIKE 'pd_campaign_dnis_scc_tracking'");
				r = odbcAccess.Select();
				if (r.first()) {
					trackDnisChanges = true;
				}
				r.close();

			}
			if (!trackDnisChanges) {
				log.debug(
						"Table 'pd_campaign_dnis_scc_tracking' not found. Set flag trackDnisChanges = false for tenant id = [%d], name = [%s]",
						this.getId(), this.getName());
			}
		} catch (Exception ex) {
			// Any failure of the probe, including a connection error, disables DNIS sync until a
			// later probe succeeds.
			log.debug("Set trackDnisChanges = false tracking tenant id = " + this.getId() + ", name = " + this.getName());
			trackDnisChanges = false;
			return;
		} finally {
			odbcAccess.Disconnect();

		}
	}

	/**
	 * This method loads all DNIS changes from table pd_campaign_dnis_scc_tracking
	 * 
	 */
	private void loadDnisTracking() {
		// Fills campaignDnisChanges and smsSettingsDnisChanges for this tenant's partition and
		// then refreshes retryCounters. When the flag is off, the return inside the try still
		// disconnects in finally, but the counter refresh below is skipped, so retryCounters keeps
		// its previous contents.
		log.debug("threadId[%s] - loadDnisTracking for tenant %s", this.threadName, this.getName());
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}
		ResultSet r = null;

		RetryCounters newCounters = new RetryCounters();

		try {

			// Cleared before the flag check, so with tracking off both collections are empty and
			// loadDnisChanges skips all service calls.
			campaignDnisChanges.clear();
			smsSettingsDnisChanges.clear();
			if (!trackDnisChanges) {
				log.debug("Flag trackDnisChanges is false. Skipping DNIS sync for tenant id = [%d], name = [%s]",
						this.getId(), this.getName());
				return;
			}

			// Selects DNIS rows of the partition where flags bit 21 is set, or where sms is on and
			// a pending tracking row exists. A DNIS can come back once per matching campaign, and
			// campaignId reads 0 when no campaign joins, because getLong returns 0 for SQL NULL.
			String lvQuery = "SELECT "
					+ "\tdnis.id as dnisId, dnis.name as dnisValue, dnis.sms, (dnis.flags & (1 << 21)) > 0 as smsSettingChange, "
					+ "\tdnis_changes.deleted > 0 as deleted, "
					+ "\tdnis_changes.ts as modificationTime, campaign.id as campaignId, if(campaign.flags & (1 << 19)>0, 1, 0 ) as inbound"
					+ " FROM dnis LEFT JOIN pd_campaign_dnis_scc_tracking dnis_changes "
					+ "\tON dnis_changes.dnis_fk = dnis.id AND dnis_changes.ts != -99 LEFT JOIN pd_campaign_dnis campaign_dnis "
					+ "\tON (campaign_dnis.pd_campaign_fk = dnis_changes.pd_campaign_fk AND campaign_dnis.dnis_fk = dnis.id) OR (dnis.flags & (1 << 21) AND campaign_dnis.dnis_fk = dnis.id)"
					+ " LEFT JOIN pd_campaign campaign "
					+ "\tON (campaign.id = COALESCE(campaign_dnis.pd_campaign_fk, dnis_changes.pd_campaign_fk)) OR (dnis.flags & (1 << 21) AND campaign.sms_dnis_fk = dnis.id) "
					+ "WHERE " + "\tdnis.partition_fk = ? " + "\tAND " + "\t( " + "\t\tdnis.flags & (1 << 21) "
					+ "\t\tOR " + "\t\t(dnis.sms AND dnis_changes.dnis_fk IS NOT NULL) " + "\t) ";
		

			odbcAccess.CreatePrepareStatement(lvQuery);

			// Binds the partition id to the single placeholder.
			odbcAccess.SetField(1, this.getPartition_id());

			r = odbcAccess.Select();

			while (r.next()) {
				try {
					long dnisId = r.getLong("dnisId");
					long campaignId = r.getLong("campaignId");
					// Rows with no campaign produce no campaign change but can still produce an
					// SMS-setting change below.
					if (campaignId > 0L) {
						CampaignDnisChange change = new CampaignDnisChange();
						change.setDnisId(dnisId);
						change.setNumber(r.getString("dnisValue"));
						change.setSms(r.getBoolean("sms"));
						change.setDeleted(r.getBoolean("deleted"));
						change.setModificationTime(r.getLong("modificationTime"));
						change.setInbound(r.getBoolean("inbound"));
						change.setCampaignId(campaignId);
						campaignDnisChanges.add(change);
						log.debug("threadId[%s] -> adding Dnis to map %s", this.threadName, change);
					}

					// A DNIS can appear on several rows, one per campaign; the containsKey check
					// keeps only its first row.
					if (r.getBoolean("smsSettingChange") && !smsSettingsDnisChanges.containsKey(dnisId)) {
						SmsSettingDnisChange change = new SmsSettingDnisChange();
						change.setDnisId(dnisId);
						change.setSmsEnabled(r.getBoolean("sms"));
						change.setNumber(r.getString("dnisValue"));
						smsSettingsDnisChanges.put(dnisId, change);
					}

				} catch (Exception e) {
					log.exception(e, "threadId[%s] Error loading tracking item for %s", this.threadName, this.getName());
				}
			}
		} catch (Exception e) {
			log.exception(e, e.getMessage());
		} finally {
			odbcAccess.Disconnect();
		}

		// Counters move into newCounters only for changes that were loaded again. If A had 2
		// retries left and is still returned, it keeps 2; if B is gone, its counter is dropped.
		// The assignment must come after both copies.
		loadRetries(retryCounters, newCounters, campaignDnisChanges);
		loadRetries(retryCounters, newCounters, smsSettingsDnisChanges.values());
		retryCounters = newCounters;
	}

	/**
	 * This method syncs the loaded DNIS changes with the message config and order services
	 */
	private void loadDnisChanges() {
	
		// Loads the DNIS changes, then makes five passes when either collection is non-empty.
		// First each campaign change is pushed to the message-config service, then inbound
		// campaigns are refreshed through Profile. Next the tracking rows of succeeded or
		// exhausted changes are marked, enable and disable SMS orders are submitted, and finally
		// the DNIS flag bit is cleared where everything succeeded or retries ran out.
		Five9Sync five9Sync = Five9Sync.getInstance();
		loadDnisTracking();

		if (!this.campaignDnisChanges.isEmpty() || !this.smsSettingsDnisChanges.isEmpty()) {
			MessageConfigService messageConfigService = five9Sync.getMessageConfigService();

			if (messageConfigService == null) {
				log.warn("Unable to sync DNIS changes - service instance is not available");
				// Without the service, every campaign change is marked successful, so its tracking
				// row is marked processed below without anything being sent.
				this.campaignDnisChanges.forEach(CampaignDnisChange::markAsSuccess);
			} else {
				for (CampaignDnisChange change : this.campaignDnisChanges) {
					try {
						// A deleted tracking row, or a DNIS whose sms is off, removes the mapping;
						// otherwise the campaign's SMS social account is upserted.
						boolean isDelete = change.isDeleted() || !change.isSms();
						Response<?> response;

						if (isDelete) {

							Call<?> deleteCall = messageConfigService.deleteSocial(this.getDomain_id(),
									change.getCampaignId(), Channel.SMS, change.getNumber());
							response = deleteCall.execute();

						} else {
							Socials socials = new Socials();
							socials.setTenantId(this.getDomain_id());
							socials.setCampaignId(change.getCampaignId());
							socials.addSocialAccount(new SocialAccount(Channel.SMS, change.getNumber()));
							socials.setTenantName(this.getName());
							socials.setIsInbound(change.isInbound() ? 1L: 0L);
							Call<?> updateCall = messageConfigService.updateSocials(this.getDomain_id(),
									change.getCampaignId(), socials);
							response = updateCall.execute();
						}

						log.debug(
								"threadId[%s] MessageConfigService update mapping campaign id [%d] with response code [%d] for tenant %s",
								this.threadName, change.getCampaignId(), response.code(), this.getName());
						// For a delete, a 404 also counts as success because there is nothing left
						// to remove. Any other non-2xx response leaves the change unmarked, and
						// the retry counter handles it later.
						boolean success = response.isSuccessful() || (isDelete && response.code() == 404);
						if (success) {
							change.markAsSuccess();
						} else {
							log.warn("Request failed, response code is %d and body is [%s]", response.code(),
									response.errorBody() != null ? response.errorBody().toString() : "N/A");
						}

					} catch (Exception e) {
						log.exception(e, e.getMessage());
					}

				}
			}

			// Only inbound changes, grouped by campaign so that executeSmsUpdate runs once per
			// campaign. For campaigns 5, 5 and 8 it runs twice, and if campaign 5 returns false,
			// both of its changes are marked as failures.
			Map<Long, List<CampaignDnisChange>> changesByCampaign = this.campaignDnisChanges.stream() //
					.filter(campaignDnisChange -> campaignDnisChange.isInbound()) //
					.collect(Collectors.groupingBy(CampaignDnisChange::getCampaignId));
			changesByCampaign.entrySet().forEach(entry -> {
				Long campaignId = entry.getKey();
				List<CampaignDnisChange> changes = entry.getValue();
				Profile profile = new Profile();
				profile.setId(campaignId);
				profile.setTenant(this);
				if (!profile.executeSmsUpdate()) {
					changes.forEach(CampaignDnisChange::markAsFailure);
				}
			});

			this.campaignDnisChanges.forEach(change -> {
				// Changes without a modification time are never marked, because deleteDnisChange
				// matches the tracking row by its ts.
				if(change.hasModificationTime()) {
					// The counter is decremented only for unsuccessful changes, thanks to
					// short-circuit evaluation. A change holding one retry that fails drops to 0,
					// and its row is marked processed even though it failed.
					if (change.isSuccess() || decrementAndSaveRetriesCounter(retryCounters, change) == 0) {
						try {
							this.deleteDnisChange(change);
						} catch (Exception e) {
							log.exception(e, e.getMessage());
						}
					}
				}
				
			});

			OrderService orderService = five9Sync.getOrderService();
			// Without the order service, no SMS-setting change is marked either way, and each one
			// then counts as a failure in the final pass.
			if (orderService == null) {
				log.warn(
						"Unable to create SMS Service orders - OrderService instance is not available. Skip SMS service processing.");
			} else {

				// Each Optional only tests whether a change of that kind exists; the matching
				// lists are built again inside the branches.
				Optional<SmsSettingDnisChange> requireSMSServiceEnabled = this.smsSettingsDnisChanges.values().stream()
						.filter((change) -> change.getSmsEnabled()).findAny();
				Optional<SmsSettingDnisChange> requireSMSServiceDisabled = this.smsSettingsDnisChanges.values().stream()
						.filter((change) -> !change.getSmsEnabled()).findAny();

				try {
					if (requireSMSServiceEnabled.isPresent()) {

						OrderRequest order = new OrderRequest();
						order.setOrgId(Long.toString(this.getDomain_id()));
						order.setType(OrderType.ENABLE_SMS);
						List<SmsSettingDnisChange> changes = this.smsSettingsDnisChanges.values().stream()
								.filter((change) -> change.getSmsEnabled()).collect(Collectors.toList());
						order.setPhoneNumbers(
								changes.stream().map((c) -> c.getNumber()).collect(Collectors.toList()));

						// All enabling numbers go in one order, so the single result marks every
						// one of those changes as a success or a failure.
						boolean result = this.submitOrderRequest(orderService, order);

						if (result) {
							changes.stream().forEach(SmsSettingDnisChange::markAsSuccess);
						} else {
							changes.stream().forEach(SmsSettingDnisChange::markAsFailure);
						}

					} else {
						log.debug("There are no phone numbers require SMS service enabled.");
					}

					if (requireSMSServiceDisabled.isPresent()) {
						OrderRequest order = new OrderRequest();
						order.setOrgId(Long.toString(this.getDomain_id()));
						order.setType(OrderType.DISABLE_SMS);
						List<SmsSettingDnisChange> changes = this.smsSettingsDnisChanges.values().stream()
								.filter((change) -> !change.getSmsEnabled()).collect(Collectors.toList());
						order.setPhoneNumbers(
								changes.stream().map((c) -> c.getNumber()).collect(Collectors.toList()));

						boolean result = this.submitOrderRequest(orderService, order);

						if (result) {
							changes.stream().forEach(SmsSettingDnisChange::markAsSuccess);
						} else {
							changes.stream().forEach(SmsSettingDnisChange::markAsFailure);
						}

					} else {
						log.debug("There are no phone numbers require SMS service disabled.");
					}
				} catch (Exception ex) {
					// An exception in the enable order also skips the disable order, and the
					// affected changes stay unmarked.
					log.error("Can't create order to manage SMS service");
					log.exception(ex, ex.getMessage());
				}
			}

			// Looks up campaign changes by DNIS. computeIfAbsent yields an empty list for a DNIS
			// with no campaign rows, and allMatch on an empty list is true, so only the SMS
			// change's own success decides. A DNIS with two campaign changes, one failed, is not
			// reset unless its retries run out.
			Map<Long, List<CampaignDnisChange>> changesByDnis = this.campaignDnisChanges.stream()
					.collect(Collectors.groupingBy(CampaignDnisChange::getDnisId));
			this.smsSettingsDnisChanges.values().forEach(change -> {
				boolean result = changesByDnis.computeIfAbsent(change.getDnisId(), (unused) -> Collections.emptyList()).stream()
						.allMatch(CampaignDnisChange::isSuccess);
				result = result && change.isSuccess();
				if (result || decrementAndSaveRetriesCounter(retryCounters, change) == 0) {
					// Clearing the bit takes the DNIS out of the smsSettingChange selection in
					// later cycles.
					resetSmsSettingChange(change.getDnisId());	
				} 
			});

		}
	}

	/**
	 * This method creates an order for enablement or disablement of the SMS service for the list of phone numbers prepared in changes parameter
	 * @param orderService OrderService instance to communicate with
	 * @param order OrderRequest instance to submit
	 * 
	 * @return true - if request has been successfully submitted; false - otherwise
	 * @throws Exception - if the order call fails
	 */
	private boolean submitOrderRequest(OrderService orderService, OrderRequest order) throws Exception {
		// Runs the Retrofit call synchronously and returns true only for a 2xx status; network
		// errors are thrown to the caller. The success log reads the order id from the body.
		Call<OrderResponse> call = orderService.createOrder(order);
		Response<OrderResponse> response = call.execute();
		log.debug("threadId[%s] OrderService call finished with response code [%d] for tenant %s", this.threadName, response.code(), this.getName());
		if (response.isSuccessful()) {
			log.debug(
					"threadId[%s] Domain [%d]. OrderService call to %s SMS service was created with id [%s] for tenant %s. Processed numbers [%s]",
					this.threadName, this.getDomain_id(), order.getType().name(), response.body().getId(), this.getName(), order.getPhoneNumbers());
			return true;

		} else {
			log.warn(
					"threadId[%s]  Domain [%d]. OrderService call to %s SMS service failed with HTTP code [%d] and response payload [%s] for tenant %s. Processed numbers [%s]",
					this.threadName, this.getDomain_id(), order.getType().name(), response.code(), (response.errorBody() != null ? response.errorBody().toString() : "N/A"), this.getName(), order.getPhoneNumbers());
			return false;
		}
	}

	/**
	 * This method processes Campaign delta changes
	 */
	private void loadProfileChanges() {
		// Applies each pending pd_campaign row through Profile.executeAction with the row's
		// status. A row is queued for marking only when no exception was thrown, so a failed row
		// keeps its ts and is loaded again next cycle.
		log.debug("threadId[%s] - loadProfileChanges for tenant %s", this.threadName, this.getName());
		List<Tracking> lvProfileChanges = this.trackingTable.get("pd_campaign");
		if (lvProfileChanges == null || lvProfileChanges.isEmpty()) {
			return;
		}

		for (Tracking lvTrackingProfile : lvProfileChanges) {
			try {
				Profile lvProfile = new Profile();
				log.debug("threadId[%s] - profileInfo %s status %s", this.threadName, lvTrackingProfile.getItemId(),
						lvTrackingProfile.getStatus());

				lvProfile.setId(lvTrackingProfile.getItemId());
				lvProfile.setTenant(this);
				lvProfile.executeAction(lvTrackingProfile.getStatus());
				this.addProcessedItem(lvTrackingProfile);
			} catch (Exception e) {
				log.exception(e, "threadId[%s] - Exception on profiles loop for tenant %s", this.threadName,
						this.getName());
			}
		}
	}

	/**
	 * This method processes Users delta changes
	 */
	private void loadUsersChanges() {
		log.debug("threadId[%s] - loadUsersChanges for tenant %s", this.threadName, this.getName());
		// Same pattern for user_cust rows: the tracked id is the user id and the status chooses
		// the action.
		List<Tracking> lvUsersChanges = this.trackingTable.get("user_cust");

		if (lvUsersChanges == null) {
			return;
		}

		for (Tracking lvTrackingUser : lvUsersChanges) {

			try {
				User lvUser = new User();
				log.debug("threadId[%s] - UserInfo %s status %s", this.threadName, lvTrackingUser.getItemId(),
						lvTrackingUser.getStatus());
				lvUser.setTenant(this);
				lvUser.setId(lvTrackingUser.getItemId());
				lvUser.executeAction(lvTrackingUser.getStatus());
				this.addProcessedItem(lvTrackingUser);
			} catch (Exception e) {
				log.exception(e, "threadId[%s] Exception on users loop for %s", this.threadName, this.getName());
			}
		}
	}

	/**
	 * This method processes user avatar changes
	 */
	private void loadUsersAvatars() {
		log.debug("threadId[%s] - loadUsersAvatars for tenant %s", this.threadName, this.getName());
		try {

			// The try wraps the whole loop, so one exception stops the remaining avatars while
			// those already handled stay queued for marking.
			List<Tracking> lvUsersAvatars = this.trackingTable.get("custom_resource");

			if (lvUsersAvatars == null) {
				return;
			}

			for (Tracking lvTrackingUser : lvUsersAvatars) {
				User lvUser = new User();
				log.debug("threadId[%s] - UserInfo resourceID %s  LOADING AVATAR...", this.threadName,
						lvTrackingUser.getItemId());

				lvUser.setId(lvTrackingUser.getItemId());
				lvUser.setTenant(this);
				lvUser.executeAvatarAction();

				this.addProcessedItem(lvTrackingUser);
			}
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Exception loading DB name for %s", this.threadName, this.getName());
		}
	}

	/**
	 * This method processes UserSettings delta changes
	 */
	private void loadUserSettingsChanges() {
		log.debug("threadId[%s] - loadUserSettingsChanges for tenant %s", this.threadName, this.getName());
		// Here the tracked id is a settings id, passed through setSccSettingsId rather than setId.
		List<Tracking> lvUserSettings = this.trackingTable.get("scc_user_settings");

		if (lvUserSettings == null) {
			return;
		}

		for (Tracking lvTrackingUserSettings : lvUserSettings) {

			try {
				User lvUser = new User();
				log.debug("threadId[%s] - UserSccSettingsFk %s %s", this.threadName, lvTrackingUserSettings.getItemId(),
						lvTrackingUserSettings.getStatus());
				lvUser.setTenant(this);
				lvUser.setSccSettingsId(lvTrackingUserSettings.getItemId());
				lvUser.executeAction(lvTrackingUserSettings.getStatus());
				this.addProcessedItem(lvTrackingUserSettings);
			} catch (Exception e) {
				log.exception(e, "threadId[%s] Exception on userssettings loop for %s", this.threadName,
						this.getName());
			}
		}
	}

	/**
	 * This method processes Groups delta changes
	 */
	private void loadGroupsChanges() {
		log.debug("threadId[%s] - loadGroupsChanges for tenant %s", this.threadName, this.getName());
		// Unlike the handlers above, there is no try around each item. An exception goes up to
		// updateChanges, which then skips every later step, including marking, for this cycle.
		List<Tracking> lvGroupChanges = this.trackingTable.get("user_group");

		if (lvGroupChanges == null || lvGroupChanges.isEmpty()) {
			return;
		}

		for (Tracking lvTrackingGroup : lvGroupChanges) {
			Group lvGroup = new Group();
			log.debug("threadId[%s] - GroupInfo %s %s", this.threadName, lvTrackingGroup.getItemId(),
					lvTrackingGroup.getStatus());
			lvGroup.setId(lvTrackingGroup.getItemId());
			lvGroup.setTenant(this);
			lvGroup.executeAction(lvTrackingGroup.getStatus());
			this.addProcessedItem(lvTrackingGroup);
		}
	}

	/**
	 * This Method processes the loaded User Group changes and marks them as processed
	 */
	private void loadUserGroupsChangesMap() {
		// Each loaded group change is applied and then its tracking rows are marked immediately.
		// The marking happens after executeAction returns, whatever that action did.
		log.debug("threadId[%s] - loadUserGroupsChangesMAP for tenant %s", this.threadName, this.getName());

		UserGroups lvUg;

		for (GroupChange lvGroup : this.groupsChanged) {
			lvUg = new UserGroups();
			lvUg.setTenant(this);
			lvUg.setGroupId(lvGroup.getId());
			lvUg.setTime(lvGroup.getTs());
			lvUg.executeAction();
			this.deleteUserGroupChange(lvUg);
		}
	}

	/**
	 * This method processes User Profile delta changes
	 */
	private void loadUserProfilesChanges() {
		// Also runs a second time when callReloadUP is set. The second pass queues the same rows
		// again, but their UPDATE matches nothing because the first one already set ts to -99.
		log.debug("threadId[%s] - loadUserProfiles for tenant %s", this.threadName, this.getName());

		List<Tracking> lvUserProfileChanges = this.trackingTable.get("user_profile");

		if (lvUserProfileChanges == null || lvUserProfileChanges.isEmpty()) {
			return;
		}

		for (Tracking lvTrackingUserProfile : lvUserProfileChanges) {
			UserProfiles lvUserProfile = new UserProfiles();
			lvUserProfile.setId(lvTrackingUserProfile.getItemId());
			lvUserProfile.setTenant(this);
			lvUserProfile.executeAction();
			this.addProcessedItem(lvTrackingUserProfile);
		}
	}

	/**
	 * This method loads User Profile Groups delta changes into an object list
	 */
	private void loadUserProfilesUserGroupsTrackingMap() {
		// Reloads all pending user_profile_user_groups rows with profile, group, action and ts; a
		// row whose fields fail to read is logged and skipped.
		log.debug("threadId[%s] - load UPUG tracking for tenant %s", this.threadName, this.getName());
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}
		ResultSet r = null;
		
		UserProfilesGroup lvUserProfileGroups;

		// Both lists are emptied before the query, so a failed load leaves nothing to process this
		// cycle.
		this.userProfileGroups.clear();
		this.userGroups.clear();

		String lvQuery = "SELECT user_profile_fk " + "\tas userProfile, deleted "
				+ "\t\t\tas action, ts "
				+ "\t\t\t\tas modificationtime, user_group_fk "
				+ "\t\tas userGroup "
				+ " FROM user_profile_user_groups_scc_tracking WHERE ts != -99";

		try {
			odbcAccess.CreatePrepareStatement(lvQuery);

			r = odbcAccess.Select();

			while (r.next()) {
				try {
					lvUserProfileGroups = new UserProfilesGroup();
					lvUserProfileGroups.setUserProfile(r.getLong("userProfile"));
					lvUserProfileGroups.setUserGroup(r.getLong("userGroup"));
					lvUserProfileGroups.setAction(r.getInt("action"));
					lvUserProfileGroups.setTime(r.getLong("modificationtime"));
					this.userProfileGroups.add(lvUserProfileGroups);
				} catch (Exception e) {
					log.exception(e, "threadId[%s] Error retrieving the fields for tracking item for %s",
							this.threadName, this.getName());
				}
			}
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Error loading tracking item for %s", this.threadName, this.getName());
		} finally {
			odbcAccess.Disconnect();
		}

	}

	/**
	 * This Method processes the loaded User Profile Group changes and marks them as processed
	 */
	private void loadUserProfileGroupsChanges() {
		// Each pair is applied and marked immediately, one connection per row, instead of going
		// through processedItems.
		log.debug("threadId[%s] - load UPG Changes for tenant %s", this.threadName, this.getName());

		for (UserProfilesGroup lvUserProfilesGroup : this.userProfileGroups) {
			log.debug("threadId[%s]   User Group    group->%s + %s<-profile    - action %s", this.threadName,
					lvUserProfilesGroup.getUserGroup(), lvUserProfilesGroup.getUserProfile(),
					lvUserProfilesGroup.getAction());
			lvUserProfilesGroup.setTenant(this);
			lvUserProfilesGroup.executeAction();
			this.deleteUserProfilesGroupChange(lvUserProfilesGroup);
		}
	}

	/**
	 * This method delete a User Group delta change after it has been processed,
	 * matched by the pair Time and group_id
	 */
	private void deleteUserGroupChange(UserGroups lvUserGroup) {
		log.debug("");
		log.debug("***************************");
		log.debug(" - Deleting ONE UG info -");
		log.debug("***************************");
		log.debug("");
		// Marks only the rows of this group whose ts equals the value loaded, so a row changed
		// after loading stays pending.
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}

		try {

			String lvQuery = "UPDATE user_group_users_scc_tracking SET ts = -99 WHERE user_group_fk = ? AND ts = ?   ";

			log.info("    [lvQuery %s  g: %s  ts: %s]", lvQuery, lvUserGroup.getGroupId(), lvUserGroup.getTime());

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, lvUserGroup.getGroupId());
			odbcAccess.SetField(2, lvUserGroup.getTime());

			// The affected row count is only logged; zero matched rows is not treated as an error.
			int res = odbcAccess.InsertUpdate();
			log.debug(" RES " + res);

		} catch (Exception e) {
		} finally {
			odbcAccess.Disconnect();
		}
	}

	/**
	 * This method deletes user profile group change from tracking table
	 */
	private void deleteUserProfilesGroupChange(UserProfilesGroup lvUserProfilesGroup) {
		log.debug("");
		log.debug("***************************");
		log.debug(" - Deleting f9 UPG info -");
		log.debug("***************************");
		log.debug("");
		// The row is matched by group, profile and loaded ts together, so changes written after
		// the load are left for the next cycle.
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}
		try {

			String lvQuery = "UPDATE user_profile_user_groups_scc_tracking SET ts = -99 WHERE user_group_fk = ? AND user_profile_fk = ? AND ts = ? ";

			log.info("    [lvQuery %s - %s - %s - %s]", lvQuery, lvUserProfilesGroup.getUserGroup(),
					lvUserProfilesGroup.getUserProfile(), lvUserProfilesGroup.getTime());

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, lvUserProfilesGroup.getUserGroup());
			odbcAccess.SetField(2, lvUserProfilesGroup.getUserProfile());
			odbcAccess.SetField(3, lvUserProfilesGroup.getTime());

			int res = odbcAccess.InsertUpdate();
			log.debug(" RES " + res);
		} catch (Exception e) {
			log.exception(e, "Exception updating user profile groups tracking");
		} finally {
			odbcAccess.Disconnect();
		}
	}

	private int decrementAndSaveRetriesCounter(RetryCounters counters, Retryable retryable) {
		// Decrements, stores and returns the counter. With 2 stored it returns 1; the next failure
		// returns 0 and logs an error, and callers treat 0 as a reason to stop retrying.
		int remainingRetries = counters.getRetries(retryable) - 1;
		counters.setRetries(retryable, remainingRetries);
		if (remainingRetries == 0) {
			log.error("Retries exceeded for DNIS change: %s", retryable);
		}
		return remainingRetries;
	}

	private void resetSmsSettingChange(Long dnisId) {
		log.debug("");
		log.debug("***************************");
		log.debug(" - Resetting DNIS SMS change -");
		log.debug("***************************");
		log.debug("");
		
		// Always uses the main data source, because the dnis table is addressed through the main
		// schema named in StartupProperties.
		ODBCAccess odbcAccess = this.getVccOdbcAccess(true);
		if (null == odbcAccess) {
			return;
		}

		try {
			String mainDbName = StartupProperties.getInstance().getF9DbName();
			String lvQuery;
		
			// The schema placeholder is replaced before the statement is prepared; the update
			// clears only bit 21 and leaves the other flags as they are.
			lvQuery = "UPDATE __SCHEMA__NAME__.dnis SET flags = (flags & ~(1 << 21)) WHERE id = ?"
					.replace("__SCHEMA__NAME__", mainDbName);

			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, dnisId);
			int res = odbcAccess.InsertUpdate();
			log.debug(" RES " + res);
		} catch (Exception e) {
			log.exception(e, e.getMessage());
		} finally {
			odbcAccess.Disconnect();
		}
	}
	/**
	 * This method deletes DNIS change from tracking table
	 */
	private void deleteDnisChange(CampaignDnisChange change) {
		log.debug("");
		log.debug("***************************");
		log.debug(" - Deleting ONE DNIS change -");
		log.debug("***************************");
		log.debug("");
		// Matches campaign, DNIS and loaded ts, so a newer tracking row for the same pair keeps
		// its ts and is loaded next cycle.
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}

		try {

			String lvQuery = "UPDATE pd_campaign_dnis_scc_tracking SET ts = -99 WHERE pd_campaign_fk = ? AND dnis_fk = ? AND ts = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);
			// Parameter order must follow the placeholders: campaign, then DNIS, then ts.
			int paramIdx = 1;
			odbcAccess.SetField(paramIdx++, change.getCampaignId());
			odbcAccess.SetField(paramIdx++, change.getDnisId());
			odbcAccess.SetField(paramIdx++, change.getModificationTime());

			int res = odbcAccess.InsertUpdate();
			
			log.debug(" RES " + res);
		} catch (Exception e) {
			log.exception(e, e.getMessage());
		} finally {
			odbcAccess.Disconnect();
		}
	}

	/**
	 * This method deletes all tracking info on f9 to not be processed again
	 */
	private void deleteProcessedItems() {
		// Marks every queued item on one connection and logs and skips items whose update fails;
		// those rows keep their ts and come back next cycle. The queue is cleared in finally, but
		// with no connection the early return keeps it for the next call.
		log.debug("threadId[%s] - Deleting all tracking info on f9 for tenant %s", this.threadName, this.getName());
		
		int cont = 0;
		ODBCAccess odbcAccess = this.getVccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}
		try {
			for (Tracking lvTrackingItem : this.processedItems) {
				try {

					// Matching on the loaded ts leaves a row untouched if it was updated after
					// loadTrackings read it.
					String lvQuery = "UPDATE scc_tracking SET ts = -99 WHERE table_fk = ? AND object_fk = ? AND ts = ?";


					log.info("threadId[%s] - [table: %s  item: %s] [lvQuery:   %s  ]", this.threadName,
							lvTrackingItem.getTableid(), lvTrackingItem.getItemId(), lvQuery);

					odbcAccess.CreatePrepareStatement(lvQuery);

					odbcAccess.SetField(1, lvTrackingItem.getTableid());
					odbcAccess.SetField(2, lvTrackingItem.getItemId());
					odbcAccess.SetField(3, lvTrackingItem.getModificationTime());

					int res = odbcAccess.InsertUpdate();
					log.debug("threadId[%s] - RES: %s ", this.threadName, res);
					cont++;
				} catch (Exception e) {
					log.exception(e, "threadId[%s] Exception in updating the scc_tracking table for %s", this.threadName,
							this.getName());
				}

			}
			
			try {
				log.debug("threadId[%s]    Updating fields we are not syncing right now * 11 -> dispositions ", this.threadName);

				// Marks every row with table_fk 11 as processed, whatever its ts, without any
				// handler seeing it.
				String lvQuery = "UPDATE scc_tracking SET ts = -99 WHERE table_fk = 11";

				log.info("threadId[%s]    [lvQuery:   %s  ]", this.threadName, lvQuery);

				odbcAccess.CreatePrepareStatement(lvQuery);

				int res = odbcAccess.InsertUpdate();
				log.debug("threadId[%s] - update scc_tracking result for tenant %s: %s ", this.threadName, this.getName(),res);
			} catch (Exception e) {
				log.exception(e, "threadId[%s] Exception in updating the scc_tracking table table_fk = 11 for %s", this.threadName,
						this.getName());
			}
			
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Exception in deleting all tracking info on f9 for tenant %s", this.threadName,
					this.getName());
		} finally {
			odbcAccess.Disconnect();
			log.debug("threadId[%s]  Tenant %s TOTAL: %s", this.threadName, this.getName(), cont);
			processedItems.clear();
		}

	}

	/**
	 * This method is invoked to add the tenat on SoCo Care
	 */
	public void addToMinoNix() {
		// Posts the tenant's ids, location and feature flags as form parameters. sync is set
		// before the request, so it stays true even when the post throws; the exception is only
		// logged.
		log.debug("threadId[%s] AddToMinoNix Tenant name [%s] location [%s] webEnabled [%s] webOnly [%s]",
				Thread.currentThread().getName(), this.getName(), location, isFreedom, webOnly);

		String url = Keys.SCC_SERVER_PATH + "/tenants_five9";
		try {
			HTTPConnection httpConn = new HTTPConnection();
			List<NameValuePair> params = new ArrayList<NameValuePair>(7);
			params.add(new BasicNameValuePair("name", this.getName()));
			params.add(new BasicNameValuePair("five9partitionid", String.valueOf(this.getPartition_id())));
			params.add(new BasicNameValuePair("five9domainid", String.valueOf(this.getDomain_id())));
			params.add(new BasicNameValuePair("five9accountid", String.valueOf(this.getAccount_id())));
			params.add(new BasicNameValuePair("email", "sync-program@sync.example"));
			params.add(new BasicNameValuePair("location", String.valueOf(location)));
			params.add(new BasicNameValuePair("webEnabled", String.valueOf(isFreedom)));
			params.add(new BasicNameValuePair("webOnly", String.valueOf(webOnly)));
			params.add(new BasicNameValuePair("emailEnabled", String.valueOf(emailEnabled)));
			params.add(new BasicNameValuePair("chatEnabled", String.valueOf(chatEnabled)));
			params.add(new BasicNameValuePair("externalRoutingEnabled", String.valueOf(externalRoutingEnabled)));
			params.add(new BasicNameValuePair("chatBotEnabled", String.valueOf(chatBotEnabled)));

			this.sync = true;
			log.debug("threadId[%s] Invoking URL[%s] to add tenant %s", Thread.currentThread().getName(), url,
					this.getName());
			httpConn.httpPost(url, params, null);
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Exception in invoking URL[%s] to add tenant %s",
					Thread.currentThread().getName(), url, this.getName());
		}
	}

	public boolean checkDomain(Tenant pTenant) {
		// Returns true when any compared field differs and false when all match, with the name
		// compared case-insensitively. Two tenants that differ only in chatEnabled, 0 against 1,
		// return true.
		if (this.domain_id == pTenant.getDomain_id() && this.partition_id == pTenant.getPartition_id()
				&& this.account_id == pTenant.getAccount_id() && this.isFreedom == pTenant.isFreedom()
				&& this.webOnly == pTenant.getWebOnly() && this.name.equalsIgnoreCase(pTenant.getName()) && this.emailEnabled == pTenant.getEmailEnabled()
						&& this.chatEnabled == pTenant.getChatEnabled() && this.externalRoutingEnabled == pTenant.getExternalRoutingEnabled()
						&& this.chatBotEnabled == pTenant.getChatBotEnabled()) {
			return false;
		}
		return true;
	}

	public boolean checkDb(Tenant pTenant) {

		// Returns true when host, schema or port differ, each compared case-insensitively.
		if (this.db_host.equalsIgnoreCase(pTenant.getDb_host()) && this.db_name.equalsIgnoreCase(pTenant.getDb_name())
				&& this.db_port.equalsIgnoreCase(pTenant.getDb_port())) {
			return false;
		}
		return true;
	}

	/**
	 * This method updates the SCC with the last sync timestamp, at most once per
	 * configured throttle interval
	 */
	private void updateSCCTimeStamp() {
		// Writes at most once per throttle window: with a 60000 ms throttle, a call at 100000
		// after a write at 50000 is skipped, and a call at 120000 writes. Exceptions are logged
		// and do not reach updateChanges.
		log.debug("threadId[%s] - Update SCC with last timestamp for tenant %s", this.threadName, this.getName());
		try {
			long timestamp = System.currentTimeMillis();
			long throttle = StartupProperties.getInstance().getUpdateTimestampThrottle();
			if (timestamp - lastUpdateTimestamp > throttle) {
				log.info("threadId[%s] - Updating timestamp. Current time: %s, last timestamp: %s, allowed difference: %s, actual difference: %s", this.threadName, timestamp, lastUpdateTimestamp, throttle, timestamp - lastUpdateTimestamp);
				// Stored before the write, so a failed insert still starts a new throttle window.
				lastUpdateTimestamp = System.currentTimeMillis();
				updateOrInsertTimeStamp();
			} else {
				log.debug("threadId[%s] - Skipping update timestamp. Current time: %s, last timestamp: %s, allowed difference: %s, actual difference: %s", this.threadName, timestamp, lastUpdateTimestamp, throttle, timestamp - lastUpdateTimestamp);
			}
		} catch (Exception e) {
			log.exception(e, "threadId[%s] - Exception adding timeStamp for tenant %s partition %s domain %s", this.threadName, this.id, this.partition_id, this.domain_id);
		}
		
	}

	/**
	 * This Method updates last timeStamp in SCC DB
	 */
	private void updateOrInsertTimeStamp() {
		log.debug(" inserting or updateing contactsync with last timestamp");
		// Always writes two rows, SCL and ATL, for this partition, whatever the tenant's location.
		// Existing rows only get sccConfigSyncedTime set to lastUpdateTimestamp, while new rows
		// take fresh clock readings.
		ODBCAccess odbcAccess = Five9Sync.getInstance().getSccOdbcAccess();
		if (null == odbcAccess) {
			return;
		}
		try {

			String lvQuery = "Insert into contactsync (partitionId, location, sccConfigSyncedTime) VALUES (?,?,?),(?,?,?)"
					+ "ON DUPLICATE KEY UPDATE sccConfigSyncedTime = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, partition_id);
			odbcAccess.SetField(2, "SCL");
			odbcAccess.SetField(3, System.currentTimeMillis());
			odbcAccess.SetField(4, partition_id);
			odbcAccess.SetField(5, "ATL");
			odbcAccess.SetField(6, System.currentTimeMillis());
			odbcAccess.SetField(7, lastUpdateTimestamp);

			int res = odbcAccess.InsertUpdate();
			log.debug(" res SCL, ATL %s", res);

		} catch (Exception e) {
			log.exception(e, "Exception inserting timeStamp for tenant %s partition %s domain %s", id, partition_id,
					domain_id);
		} finally {
			odbcAccess.Disconnect();
		}
	}

	public void updateChanges() {
        try {
        	// Only the first call names the thread; later cycles keep that name in their logs.
        	if(threadName == null) {
        		threadName = Thread.currentThread().getName();
        	}
            // 1. Load all tracking changes INTO tracking Array ASC order
            log.debug("threadId[%s] - Loading changes for tenant %s", this.threadName, this.getName());
            
            log.debug("threadId[%s] - dbInfo: HOST=%s NAME=%s PORT=%s useMain=%s",
                    this.threadName, this.db_host,
                    this.db_name,
                    this.db_port,
                    this.use_main);
            // Must run first: every handler below reads trackingTable, and this call also clears
            // the user-profile reload flag.
            this.loadTrackings();

            // Sets the flag that loadDnisTracking reads inside loadDnisChanges, so the two must
            // stay in this order.
            this.checkIfDnisTrackingEnabled();
            // 2. Campaign profiles
            this.loadProfileChanges();

            // 3. Users METADATA
            this.loadUsersChanges();
            
            this.loadUsersAvatars();

            // 4. User Settings
            this.loadUserSettingsChanges();

            // 5. User Groups
            this.loadGroupsChanges();

            // 5.1 User Groups idsPhase1
            this.loadUserGroupsTrackingMap();

            // 5.2 User Groups idsPhase2
            this.loadUserGroupsChangesMap();

            // 5.2 Profiles
            log.debug("threadId[%s] - regular user profiles call for tenant %s", this.threadName, this.getName());
            this.loadUserProfilesChanges();

            // 5.3 User Profile Groups idsPhase1
            this.loadUserProfilesUserGroupsTrackingMap();

            // 5.4 User Profile Groups idsPhase2
            this.loadUserProfileGroupsChanges();

            // 5.5 Load DNIS for SMS mapping
            this.loadDnisChanges();

            // 6. IF WE NEED TO RELOAD AGAIN ONLY USER PROFILES
            if (this.callReloadUP) {
                log.debug("threadId[%s] - reload user profiles call for tenant %s", this.threadName, this.getName());
                this.loadUserProfilesChanges();
            }
            
            // NOW WE DELETE ALL UPDATED ITEMS
            this.deleteProcessedItems();
            this.updateSCCTimeStamp();
        } catch (Exception e) {
            log.exception(e, "threadId[%s] - Exception in processing this tenant %s", this.threadName, this.getName());
        }       
    }

	void reloadUserProfiles(boolean res) {
		// The flag is read once near the end of updateChanges and cleared by loadTrackings, so
		// only a call during the handler steps has an effect.
		this.callReloadUP = res;
	}

	public void setLocation(String host) {
		// Checks host substrings in order and the first match wins; an unmatched host keeps SCL. A
		// null host throws inside the try and also ends as SCL.
		String loc = "SCL";
		try {

			if (host.contains(".atl.")) {
				loc = "ATL";
			} else if (host.contains(".lnd.")) {
				loc = "LND";
			} else if (host.contains(".ams.")) {
				loc = "AMS";
			} else if (host.contains(".nn.lab.example")) {
				loc = "NN";
			}
		} catch (Exception e) {

		}

		this.location = loc;
	}

	int isFreedom() {
		// Package-level getter used by checkDomain to compare the web flag.
		return isFreedom;
	}

	public void setIsFreedom(int isFreedom) {
		// Any positive value is logged as enabled; the value is stored as given.
		if (isFreedom > 0)
			log.debug("This tenant is freedom");
		this.isFreedom = isFreedom;
	}

	public int getWebOnly() {
		return webOnly;
	}

	public void setWebOnly(int webOnly) {
		if (webOnly > 0)
			log.debug("This tenant is webOnly");
		this.webOnly = webOnly;
	}

	public boolean isTrackDnisChanges() {
		// Reports the result of the last table probe made by checkIfDnisTrackingEnabled.
		return this.trackDnisChanges;
	}

}
