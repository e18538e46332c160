/*
 * Reads and writes tenant rows in the tenants table, plus the rows tied to each tenant in
 * tenant_resources, contactsync_resources, contactsync, socialitems and vccdatacenterinfo. Every
 * method opens its own ODBCAccess on RESTAPI.mODBCContext and disconnects it before returning. The
 * RN password is never bound as a plain column: create and update paths load the tenant's
 * VaultValues, apply the request value, and write each value and its vault id through
 * CustomerVault. Reads send a fixed asterisk mask in its place. The static
 * tenantsWithEncryptionKeys set is shared by all threads and records tenants whose key was
 * committed, so ensureKeyExists should run before any vault write.
 */
package com.renbelio.adminconsole;

import com.syratec.db.vault.AttributeHelper;
import com.syratec.db.vault.CustomerVault;
import com.syratec.db.vault.TenantAttribute;
import com.syratec.db.vault.VaultValue;
import com.syratec.db.vault.VaultValues;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Holds only static methods and constants. The one piece of mutable state is the key cache below,
 * so callers need no instance and can call any method from any thread.
 */
public class Tenants {

	/**
	 * Process-wide set of tenant ids whose encryption key was created or confirmed and committed
	 * by ensureKeyExists. It is backed by a ConcurrentHashMap so request threads can read and add
	 * without locking. It is never cleared here, so it only grows for the life of the process.
	 */
	private static final Set<Long> tenantsWithEncryptionKeys = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
	/**
	 * Column list for every TenantAttribute, built once when the class loads. It is spliced into
	 * SELECT statements so that VaultValues.create can read the same attributes from the row.
	 */
	private static final String TENANT_ATTRIBUTES_STRING = AttributeHelper.allAttributesString(TenantAttribute.class);
	/**
	 * SET fragment for every TenantAttribute, spliced into UPDATE statements. The bind loops in
	 * this class fill two parameters per VaultValue (value, then vault id), so this fragment has
	 * to expose two placeholders per attribute in the same order in which VaultValues iterates.
	 */
	private static final String TENANT_ATTRIBUTES_UPDATE_STRING = AttributeHelper.allAttributesUpdateString(TenantAttribute.class);

	/**
	 * Updates encrypted values
	 *
	 * @param encryptedValues
	 * 		  - the values to update/
	 * @param rnPassword
	 * 		  - RN Password is the only encrypted value that might update on this request.
	 */
	private static void updateEncryptedValuesFromRequest(VaultValues encryptedValues, String rnPassword) {
		// The ten-asterisk string is the mask that getTenants and getTenant send instead of the
		// stored password. A client that sends it back therefore leaves the stored value alone.
		// Any other string, including an empty one or null, is passed to setUpdatedValue.
		if (!"**********".equals(rnPassword)) {
			encryptedValues.get(TenantAttribute.TENANT_RN_PASSWORD).setUpdatedValue(rnPassword);
		}
	}

	/**
	 * Writes the tenant's vault-backed attributes, which today means the RN password, inside one
	 * transaction on the given connection. It reads the current values, applies the request
	 * password, encrypts or stores each value as plain text, and then runs one UPDATE. Failures
	 * are logged, not thrown. The caller learns nothing of the outcome, and the connection is
	 * always disconnected on exit.
	 */
	private static void encryptTenantCredentials (ODBCAccess odbcAccess, String rnPassword, Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("encryptTenantCredentials()");
		// Runs before the connection is opened, so the tenant's key is in place, or the master key
		// is known to be missing, before any value is encrypted with customerVault.
		ensureKeyExists(tenantId);
		int res = -1;
		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				log.debug("Failed to connect to context.");
				return;
			}

			// With autocommit off, the vault writes and the tenants UPDATE commit or roll back
			// together in the finally block.
			odbcAccess.setAutoCommit(false);
			CustomerVault customerVault = new CustomerVault(tenantId, odbcAccess);
			odbcAccess.CreatePrepareStatement("SELECT " + TENANT_ATTRIBUTES_STRING + " FROM tenants WHERE id = ?");
			odbcAccess.SetField(1, tenantId);
			VaultValues vaultValues;
			try (ResultSet resultSet = odbcAccess.Select()) {
				// If no tenant row matches, an empty VaultValues is built instead, so the password
				// can still be applied and the UPDATE still runs. That UPDATE then matches no row.
				if (resultSet.first()) {
					vaultValues = VaultValues.create(TenantAttribute.class, resultSet);
				} else {
					vaultValues = VaultValues.create(TenantAttribute.class);
				}
			} catch (Exception e) {
				log.exception(e, "Exception: encryptTenantCredentials  ");
				return;
			}
			updateEncryptedValuesFromRequest(vaultValues, rnPassword);
			try {
				// Utilities decides per value whether to encrypt. An exception anywhere in this
				// loop is logged but does not stop the method, so the UPDATE below still runs with
				// whatever each value holds.
				for(VaultValue vaultValue: vaultValues) {
					if(Utilities.getInstance().isEncryptionEnabled(vaultValue)) {
						vaultValue.updateEncrypted(customerVault, false);
					} else {
						vaultValue.updatePlainText(customerVault);
					}
				}
			} catch (Exception e) {
				log.exception(e, "Exception: encryptTenantCredentials  ");
			}

			// The placeholders are filled in order: two per vault value (value, then vault id),
			// then the tenant id. For example, with a single attribute the value goes to 1, its
			// vault id to 2 and tenantId to 3.
			int fieldIdx = 0;
			String lvQuery = "UPDATE tenants set " + TENANT_ATTRIBUTES_UPDATE_STRING + " where id = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			for(VaultValue v: vaultValues) {
				fieldIdx++;
				v.addValue(fieldIdx, odbcAccess);
				fieldIdx++;
				v.addVaultId(fieldIdx, odbcAccess);
			}
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, tenantId);
			res = odbcAccess.InsertUpdate();

			log.debug("encryptTenant result: {}", res);
		} catch (Exception e) {
			log.exception(e, "Exception: encryptTenantCredentials");
		} finally {
			boolean status = false;
	        // The commit happens only when InsertUpdate returned a count, so res is still -1 after
	        // an early return or an exception. Both of those paths still reach this block because
	        // they return from inside the try. A failed commit also leads to rollback. Autocommit
	        // is restored so the connection is not left in manual mode.
	        if(res >= 0) {
	            status = odbcAccess.commit();
	        }
			if(!status) {
		        odbcAccess.rollback();
			}
	        odbcAccess.setAutoCommit(true);
			odbcAccess.Disconnect();
		}
	}

	/**
	 * Builds a JSON array with one object per tenant whose deletionTime is 0. Each row is copied
	 * into a Tenant and serialised with toJSON. It returns an empty array when the connection
	 * fails, and a partial array if reading stops on an exception.
	 */
	public static JSONArray getTenants() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenants() From Database");
		JSONArray lvArrayOfTenants = new JSONArray();

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

			odbcAccess.CreatePrepareStatement(
				"SELECT id,mblastkey, name,email,url,creationTime,modificationTime,iconURL,localFileName, deletionTime, forceorganizationid, pupmprice, addonpermonthname, addonpermonthprice, "
								+ "volume1pack1, volume1pack2, volume1pack3, volume2pack1, volume2pack2, volume2pack3, volume3pack1, volume3pack2, volume3pack3, "
								+ " kloutActive,rnEndPoint,rnUsername,rnPassword,rnPasswordVaultId,time_zone, emailCustomField, consolesBaseURL, minonixConsoles, "
								+ "webEnabled, freedomEnabled, dashboardsEnabled, emailEnabled, chatEnabled, "
								+ " externalRoutingEnabled, chatBotEnabled, ignoreAgentInteractionLimit, vccDispositionOnly, allowEmailsOnCall, allowChatsOnCall, allowCallsOnChat " +
								"FROM tenants " +
								"WHERE deletionTime = 0 "
			);
			ResultSet r = odbcAccess.Select();

			try {
				Tenant tenant = null;
				while (r.next()) {
					// The vault values are read from the same row only to learn whether a password
					// is stored. The client gets the asterisk mask if one is, or an empty string
					// if not, and never the stored value itself.
					VaultValues vaultValues = VaultValues.create(TenantAttribute.class, r);
					String rnPassword = vaultValues.get(TenantAttribute.TENANT_RN_PASSWORD).hasValue()
							? "**********"
							: "";
					tenant = new Tenant();

					tenant.setId(r.getString("id"));
					tenant.setName(r.getString("name"));
					tenant.setEmail(r.getString("email"));
					tenant.setURL(r.getString("url"));
					tenant.setCreationTime(r.getLong("creationTime"));
					tenant.setModificationTime(r.getLong("modificationTime"));
					tenant.setIconURL(r.getString("iconURL"));
					tenant.setDeletionTime(r.getLong("deletionTime"));
					tenant.setLocalFileName(r.getString("localFileName"));
					tenant.setMblastkey(r.getString("mblastkey"));
					tenant.setForceOrganizationId(r.getString("forceorganizationid"));

					tenant.setPupmPrice(r.getFloat("pupmprice"));
					tenant.setAddOnPerMonthName(r.getString("addonpermonthname"));
					tenant.setAddOnPerMonthPrice(r.getFloat("addonpermonthprice"));

					tenant.setVolume1pack1(r.getFloat("volume1pack1"));
					tenant.setVolume1pack2(r.getFloat("volume1pack2"));
					tenant.setVolume1pack3(r.getFloat("volume1pack3"));

					tenant.setVolume2pack1(r.getFloat("volume2pack1"));
					tenant.setVolume2pack2(r.getFloat("volume2pack2"));
					tenant.setVolume2pack3(r.getFloat("volume2pack3"));

					tenant.setVolume3pack1(r.getFloat("volume3pack1"));
					tenant.setVolume3pack2(r.getFloat("volume3pack2"));
					tenant.setVolume3pack3(r.getFloat("volume3pack3"));

					tenant.setUseKlout(r.getInt("kloutActive"));
					tenant.setRnEndPoint(r.getString("rnEndPoint"));
					tenant.setRnUsername(r.getString("rnUsername"));
					tenant.setRnPassword(rnPassword);

					tenant.setTimezone(r.getString("time_zone"));
					tenant.setConsolesBaseURL(r.getString("consolesBaseURL"));
					tenant.setMinonixConsoles(r.getInt("minonixConsoles"));

					// Each optional column is read in its own try. A missing or unreadable column
					// leaves that Tenant field at its default and does not skip the rest of the
					// row. Only these two columns and emailCustomField log the failure.
					try {
						tenant.setWebEnabled(r.getInt("webEnabled"));
						tenant.setFreedomEnabled(r.getInt("freedomEnabled"));
					} catch (Exception e) {
						log.exception(e, "Exception getting freedom config (web enabled)");
					}

					try {
						tenant.setEmailCustomField(r.getString("emailCustomField"));
					} catch (Exception e) {
						log.exception(e, "Exception getting emailCustomField");
					}

					try {
						if (r.getInt("dashboardsEnabled") > 0) {
							log.debug(" THIS DOMAIN HAS THE DASHBOARDS ENABLED");
						}
						tenant.setDashboardsEnabled(r.getInt("dashboardsEnabled"));
					} catch (Exception e) {
					}
					try {
						tenant.setMinonixEmailEnabled(r.getInt("emailEnabled"));
					} catch (Exception e) {
					}
					try {
						tenant.setMinonixChatEnabled(r.getInt("chatEnabled"));
					} catch (Exception e) {
					}
					try {
						tenant.setExternalRoutingEnabled(r.getInt("externalRoutingEnabled"));
					} catch (Exception e) {
					}
					try {
						tenant.setChatBotEnabled(r.getInt("chatBotEnabled"));
					} catch (Exception e) {
					}
					try {
						tenant.setIgnoreAgentInteractionLimit(r.getInt("ignoreAgentInteractionLimit"));
					} catch (Exception e) {
					}
					try {
						tenant.setVCCDispositionOnly(r.getInt("vccDispositionOnly"));
					} catch (Exception e) {
					}
					try {
						tenant.setAllowEmailsOnCall(r.getInt("allowEmailsOnCall"));
					} catch (Exception e) {
					}
					try {
						tenant.setAllowChatsOnCall(r.getInt("allowChatsOnCall"));
					} catch (Exception e) {
					}

					try {
						tenant.setAllowCallsOnChat(r.getInt("allowCallsOnChat"));
					} catch (Exception e) {
					}

					lvArrayOfTenants.put(tenant.toJSON());
				}

			} catch (Exception e) {
				// An exception from next or from the required columns ends the loop here. Tenants
				// already added stay in the returned array, and the connection is still closed
				// below.
				log.exception(e, "EXCEPTION: getTenants");
			}

			odbcAccess.Disconnect();
		}
		return lvArrayOfTenants;
	}

	void createDefaultTenantData() {

	}

	/**
	 * Inserts a new tenant row and then sets up what the tenant needs: system resources, the vault
	 * password, a default disposition and an encryption key. It returns false when name is null,
	 * the connection fails or the insert changes no row. Once the row is in, it returns true even
	 * if the follow-up steps fail.
	 */
	public static boolean createTenant(String name, String email, String url
			, String mblastkey, String forceId
			, Float pupmPrice, String addOnPerMonthName, Float addOnPerMonthPrice
			, Float volume1pack1, Float volume1pack2, Float volume1pack3
			, Float volume2pack1, Float volume2pack2, Float volume2pack3
			, Float volume3pack1, Float volume3pack2, Float volume3pack3
			, int useKlout
			, long five9partitionid, long five9domainid
			, String rnEndPoint, String rnUsername, String rnPassword, String timezone
			, String consolesBaseURL, int minonixConsoles, int freedomEnabled
	) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("createTenant() Database");

		String lvEmail = null;
		String lvURL = null;

		if (name == null) {
			return false;
		}

		// A null email or url is stored as the literal text Not Available rather than as NULL.
		if (email == null) {
			lvEmail = "Not Available";
		} else {
			lvEmail = email;
		}

		if (url == null) {
			lvURL = "Not Available";
		} else {
			lvURL = url;
		}

		// Each null price or volume becomes 0.0f, so Float.toString below always gets a value; for
		// example, a null volume2pack3 is bound as "0.0".
		if (pupmPrice == null) {
			pupmPrice = 0.0f;
		}
		if (addOnPerMonthPrice == null) {
			addOnPerMonthPrice = 0.0f;
		}
		if (volume1pack1 == null) {
			volume1pack1 = 0.0f;
		}
		if (volume1pack2 == null) {
			volume1pack2 = 0.0f;
		}
		if (volume1pack3 == null) {
			volume1pack3 = 0.0f;
		}
		if (volume2pack1 == null) {
			volume2pack1 = 0.0f;
		}
		if (volume2pack2 == null) {
			volume2pack2 = 0.0f;
		}
		if (volume2pack3 == null) {
			volume2pack3 = 0.0f;
		}
		if (volume3pack1 == null) {
			volume3pack1 = 0.0f;
		}
		if (volume3pack2 == null) {
			volume3pack2 = 0.0f;
		}
		if (volume3pack3 == null) {
			volume3pack3 = 0.0f;
		}

		log.debug("createTenant() Name[%s]", name);

		int lvResult = -1;
		final ODBCAccess odbcAccess = new ODBCAccess();

		int fieldIdx = 0;
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

			try {
				// Times are stored in whole seconds: 12345 ms integer-divided by 1000 gives 12.
				// The same value fills both creationTime and modificationTime.
				Long lvNow = System.currentTimeMillis() / 1000L;

				// Two statements exist because rnEndPoint and rnUsername are bound only when an
				// endpoint is given. Without one the INSERT has 26 placeholders; with one it has
				// 28. The password is in neither statement, because it is written later through
				// the vault.
				if (rnEndPoint == null) {
					odbcAccess.CreatePrepareStatement(
							"INSERT INTO tenants (name,email,url,mblastkey,creationTime,modificationTime, forceorganizationid, pupmprice, addonpermonthname, addonpermonthprice, "
									+ "volume1pack1, volume1pack2, volume1pack3, volume2pack1, volume2pack2, volume2pack3, volume3pack1, volume3pack2, volume3pack3, "
									+ "kloutActive, five9partitionid, five9domainid,time_zone, consolesBaseURL, minonixConsoles, freedomEnabled)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				} else {
					odbcAccess.CreatePrepareStatement(
							"INSERT INTO tenants (name,email,url,mblastkey,creationTime,modificationTime, forceorganizationid, pupmprice, addonpermonthname, addonpermonthprice, "
									+ "volume1pack1, volume1pack2, volume1pack3, volume2pack1, volume2pack2, volume2pack3, volume3pack1, volume3pack2, volume3pack3, "
									+ "kloutActive, five9partitionid, five9domainid,time_zone,  rnEndPoint, rnUsername, consolesBaseURL, minonixConsoles, freedomEnabled) "
									+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				}
				// The index increments once per bound value. Trace: name 1, email 2, url 3,
				// mblastkey 4, both times 5 and 6, forceId 7, prices 8 to 10, the nine volumes 11
				// to 19, useKlout 20, partition 21, domain 22, timezone 23. After that the tail
				// depends on the endpoint branch below.
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, name);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, lvEmail);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, lvURL);
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, mblastkey);
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, lvNow);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, lvNow);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, forceId);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(pupmPrice));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, addOnPerMonthName);
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(addOnPerMonthPrice));

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume1pack1));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume1pack2));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume1pack3));

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume2pack1));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume2pack2));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume2pack3));

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume3pack1));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume3pack2));
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, Float.toString(volume3pack3));

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, useKlout);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, five9partitionid);
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, five9domainid);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, timezone);

				// With an endpoint, rnEndPoint takes 24 and rnUsername 25, which pushes
				// consolesBaseURL, minonixConsoles and freedomEnabled to 26 to 28. Without one
				// they take 24 to 26, matching the shorter statement.
				if (rnEndPoint != null) {
					fieldIdx++;
					odbcAccess.SetField(fieldIdx, rnEndPoint);

					fieldIdx++;
					odbcAccess.SetField(fieldIdx, rnUsername);
				}
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, consolesBaseURL);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, minonixConsoles);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, freedomEnabled);

				lvResult = odbcAccess.InsertUpdate();
				log.debug("RESULT %s", lvResult);

			} catch (Exception e) {
				log.exception(e, "createTenant() EXCEPTION");
			} finally {
				odbcAccess.Disconnect();
			}
			// Less than one affected row means the insert did not happen. The follow-up steps are
			// skipped because they look the tenant up by name.
			if (lvResult < 1) {
				return false;
			}

			//INSERT SYSTEM'S RESOURCES FOR GR
			addSystemResourcesToTenant(name, "SCL");

			// The new id is found again by name among tenants with deletionTime 0. getTenantId
			// returns -1 when none matches. Exceptions from this whole phase are swallowed, so the
			// method still reports success.
			try {
				long lvTenantId = getTenantId(name);

				// encryptTenantCredentials runs before the id check below and gets its own
				// connection, because the insert's connection is already closed.
				encryptTenantCredentials(new ODBCAccess(), rnPassword, lvTenantId);
				// The default Abandoned disposition and the key check run only for a positive id.
				// ensureKeyExists returns at once if encryptTenantCredentials already cached this
				// tenant.
				if (lvTenantId > 0) {
					//Add default disposition
					Dispositions.create("Abandoned", lvTenantId, DispositionCloseType.CLOSE_ITEM, DispositionSystemType.SYSTEM, 0);
					ensureKeyExists(lvTenantId);
				}
			} catch (Exception e) {

			}

			return true;
		}
		return false;
	}

	/**
	 * Makes sure the tenant has an encryption key under the master key by calling
	 * CustomerVault.ensureKeyExists in its own transaction. The tenant is cached only after a
	 * successful commit, so a failed attempt is retried on the next call. Errors are logged and
	 * never thrown.
	 */
	public static void ensureKeyExists(Long tenantId){
		LoggerI log = Log5jImp.getInstance();
		// With no master key available nothing is written and nothing is cached, so a later call
		// tries again once a key is configured.
		if (!Utilities.getInstance().isEncryptionKeyAvailable()) {
			log.debug("ensureKeyExists(): master key is not set, not enabling encryption for tenant [%s]", tenantId);
			return;
		}
		// The cache check saves a connection and a transaction for tenants already handled in this
		// process.
		if (tenantsWithEncryptionKeys.contains(tenantId)) {
			log.debug("ensureKeyExists(): encryption key already exists for tenant [%s]", tenantId);
			return;
		}
		final ODBCAccess odbcAccess = new ODBCAccess();
		boolean status = false;
		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return;
			}
			// Autocommit is turned off so the key write can be rolled back in the finally block
			// when anything fails.
			odbcAccess.setAutoCommit(false);
			String masterKey = Utilities.getInstance().getMasterKey();
			CustomerVault customerVault = new CustomerVault(tenantId, odbcAccess);
			customerVault.ensureKeyExists(masterKey);
			status = true;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: Tenants::ensureKeyExists");
			return;
		} finally {

			// status is true only if the vault call returned normally, and it is then replaced by
			// the commit result. A failed connect or an exception returns from inside the try, so
			// status stays false and this block rolls back.
			if (status) {
				status = odbcAccess.commit();
			}
			if(!status) {
				odbcAccess.rollback();
			} else {
				tenantsWithEncryptionKeys.add(tenantId);
			}
			odbcAccess.setAutoCommit(true);
			odbcAccess.Disconnect();

		}
	}

	/**
	 * Gives a tenant, found by name, one tenant_resources row per valid resource type. It then
	 * attaches the tenant's contact-sync rows. It stops early when the tenant is not found or the
	 * connection fails.
	 */
	private static void addSystemResourcesToTenant(String pName, String location) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("addSystemResourcesToTenant(): [%s] ", pName);
		log.debug("");
		log.debug("   Name %s Location %s", pName, location);
		log.debug("");

		// getTenantId returns -1 when no live tenant has the name, which this check catches.
		long tenantId = getTenantId(pName);
		if (tenantId < 0) {
			log.debug("invalid tenantId");
			return;
		}

		ArrayList<Resource> resourcesList = getResourceTypes();

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return;
		}

		boolean usePrimary = false;
		int intLocation = 2;
		// The location decides which of the two resource ids becomes current_server. SCL or LND,
		// in any case, picks resource_id_one; any other text picks resource_id_two. For example,
		// with ids 3 and 4, "lnd" stores 3 and "xyz" stores 4.
		if (location.equalsIgnoreCase("SCL") || location.equalsIgnoreCase("LND")) {
			intLocation = 1;
			usePrimary = true;
		}

		log.debug("");
		log.debug("UsePrimary %s", usePrimary);
		log.debug("");

		try {
			String lvQuery = "INSERT INTO tenant_resources (tenantid, resource_type, resource_id_one, resource_id_two, current_server) VALUES (?,?,?,?,?) ";
			for (Resource lvResource : resourcesList) {
				// The statement is prepared again on every pass, so each resource starts with a
				// fresh set of five parameters. An exception from any insert leaves this loop
				// through the outer catch and skips the contact-sync step.
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, lvResource.getId());
				odbcAccess.SetField(3, lvResource.getResource_id_one());
				odbcAccess.SetField(4, lvResource.getResource_id_two());

				if (usePrimary) {
					log.debug("using %s", lvResource.getResource_id_one());
					odbcAccess.SetField(5, lvResource.getResource_id_one());
				} else {
					log.debug("using %s", lvResource.getResource_id_two());
					odbcAccess.SetField(5, lvResource.getResource_id_two());
				}
				odbcAccess.InsertUpdate();
			}
			log.debug("");
			// The partition and domain are read back from the tenant row. Either lookup yields -1
			// when not found, and that -1 is passed on unchanged.
			long partitionId = getFive9partitionIdFromTenantId(tenantId);
			long domainId = getFive9domainIdFromTenantId(tenantId);
			updateContactSync(tenantId, partitionId, domainId);

		} catch (Exception e) {
			log.exception(e, "addSystemResourcesToTenant() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}

	}

	/**
	 * Claims the contactsync_resources rows of a partition that are not yet owned, meaning
	 * tenantid is -1. It sets their tenantid and domainid to the given values. Rows already owned
	 * by a tenant are left alone, and the result is only logged.
	 */
	public static void updateContactSync(long tenantId, long partitionid, long domainid) {

		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("updateContactSync(): tenant [%s] partition [%s] domain [%s]  ", tenantId, partitionid, domainid);
		log.debug("");

		final ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return;
		}

		try {
			log.debug("  UPDATE contactsync_resources SET tenantid = ?, domainid = ? WHERE partitionid = ? AND tenantid = -1 ",
				tenantId, domainid, partitionid);
			String lvQuery = "UPDATE contactsync_resources SET tenantid = ?, domainid = ? WHERE partitionid = ? AND tenantid = -1  ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, domainid);
			odbcAccess.SetField(3, partitionid);

			int res = odbcAccess.InsertUpdate();
			log.debug(" contactsync_resources - RES dbUpdate: %s", res);

		} catch (Exception e) {
			log.exception(e, "updateContactSync() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}
	}

	/**
	 * Registers a partition for contact sync. It loads the sync resource type, removes the
	 * partition's unowned placeholder row, and inserts a contactsync_resources row. If contactsync
	 * has no row for the partition yet, it writes one contactsync row per dbalive id. It returns
	 * without a value on any failure.
	 */
	public static void enableContactSync(long tenantId, long partitionid, long domainid, long resourceId) {

		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("enableContactSync(): tenant [%s] partition [%s] domain [%s] resourceid [%s] ", tenantId, partitionid, domainid, resourceId);
		log.debug("");

		// Without a valid sync resource type nothing is changed, because its two resource ids are
		// needed for the insert below.
		Resource lvResource = getSyncResourceInfo();
		if (lvResource == null) {
			return;
		}

		log.debug(" ");

		// Deletes only the row for this partition whose tenantid and domainid are both -1. The
		// outcome only affects logging.
		if (deleteFromContactSync_resource(-1, partitionid, -1)) {
			log.debug("previous vcc domain deleted");
		}
		log.debug("");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return;
		}

		// A resourceId of 1 or 2 picks the first or second id of the sync resource for
		// current_server. Any other value is stored as given.
		if (resourceId == 1) {
			resourceId = lvResource.getResource_id_one();
		}
		;

		if (resourceId == 2) {
			resourceId = lvResource.getResource_id_two();
		}
		;
		try {
			String lvQuery = "INSERT INTO contactsync_resources (tenantid, partitionid, domainid, resource_id_one, resource_id_two, current_server) VALUES (?,?,?,?,?,?) ";

			log.debug("  Inserting tenant [%s] partition [%s] domain [%s] resourceid [%s] query [%s]\n", tenantId, partitionid, domainid, resourceId,
				lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, partitionid);
			odbcAccess.SetField(3, domainid);
			odbcAccess.SetField(4, lvResource.getResource_id_one());
			odbcAccess.SetField(5, lvResource.getResource_id_two());
			odbcAccess.SetField(6, resourceId);

			int res = odbcAccess.InsertUpdate();
			log.debug(" contactsync_resources - RES dbInsertUpdate: %s", res);

			// When contactsync already holds the partition, the new contactsync_resources row is
			// the only change. hasTenantInContactSync uses a connection of its own.
			boolean hasTenant = hasTenantInContactSync(partitionid);
			if (hasTenant) {
				return;
			}

			// Each id in dbalive is treated as a location that needs its own contactsync row.
			lvQuery = "SELECT id FROM dbalive";
			odbcAccess.CreatePrepareStatement(lvQuery);
			ResultSet rs = odbcAccess.Select();
			List<String> locationList = new ArrayList<>();
			while (rs.next()) {
				locationList.add(rs.getString("id"));
			}

			// An empty dbalive table leaves contactsync untouched, although the
			// contactsync_resources insert above has already happened.
			if (locationList.size() <= 0) {
				log.debug("  Could not insert tenant/partitionId/domainId/resourceId - [%s]/[%s]/[%s]/[%s]: table dbalive is empty\n",
					tenantId, partitionid, domainid, resourceId);
				return;
			}

			// REPLACE overwrites any existing row with the same key instead of failing, so running
			// this again for a partition does not raise an error.
			lvQuery = "REPLACE INTO contactsync (partitionId, location) VALUES (?, ?) ";

			log.debug("  Inserting tenant[%s] partition[%s] domain[%s] resourceid[%s] query [%s]\n", tenantId, partitionid, domainid, resourceId,
				lvQuery);

			String PID = String.valueOf(partitionid);

			// One prepared statement is reused for every location, with both parameters set again
			// each time. res keeps only the count of the last REPLACE.
			odbcAccess.CreatePrepareStatement(lvQuery);
			for (String dc : locationList) {
				odbcAccess.SetField(1, PID);
				odbcAccess.SetField(2, dc);
				res = odbcAccess.InsertUpdate();
			}

			log.debug(" contactsync - RES dbInsertUpdate: %s", res);

		} catch (Exception e) {
			log.exception(e, "enableContactSync() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}

	}

	/**
	 * Reports whether contactsync holds any row for the partition. A failed connection or query
	 * counts as false.
	 */
	private static boolean hasTenantInContactSync(long partitionid) {
		LoggerI log = Log5jImp.getInstance();

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return false;
		}

		try {
			String lvQuery = "SELECT COUNT(*) FROM contactsync WHERE partitionId = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			// The partition id is bound as a string, matching how enableContactSync writes it into
			// contactsync.
			odbcAccess.SetField(1, String.valueOf(partitionid));
			ResultSet rs = odbcAccess.Select();

			// COUNT(*) always yields a row, so the count itself decides
			if (!rs.next() || rs.getInt(1) <= 0) {
				return false;
			}

		} catch (Exception e) {
			log.exception(e, "hasTenantInContactSync() EXCEPTION");
			return false;
		} finally {
			odbcAccess.Disconnect();
		}

		return true;
	}

	/**
	 * Loads every resources_type row as a Resource and keeps those that pass check(). A row that
	 * throws while being read is logged and skipped. A failed connection or query yields an empty
	 * or partial list, never null.
	 */
	private static ArrayList<Resource> getResourceTypes() {
		LoggerI log = Log5jImp.getInstance();
		ArrayList<Resource> res = new ArrayList<>();

		log.debug("getResourceTypes():: Database");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			log.debug("getResourceTypes():: can not connect to DB");
			return res;
		}

		try {
			odbcAccess.CreatePrepareStatement("SELECT * FROM resources_type");
			ResultSet r = odbcAccess.Select();

			while (r.next()) {
				try {
					Resource lvResource = new Resource();
					lvResource.setId(r.getInt("id"));
					lvResource.setType(r.getString("type"));
					lvResource.setResource_id_one(r.getInt("resource_id_one"));
					lvResource.setResource_id_two(r.getInt("resource_id_two"));

					log.debug("getResourceTypes()::Resource %d  %s  %d  %d",
						lvResource.getId(),
						lvResource.getType(),
						lvResource.getResource_id_one(),
						lvResource.getResource_id_two());
					// Rows failing check() are dropped without a log line of their own.
					if (lvResource.check()) {
						res.add(lvResource);
					}
				} catch (Exception e) {
					log.exception(e, "getResourceTypes()::Exception parsing item");
				}
			}

		} catch (Exception e) {
			log.exception(e, "getResourceTypes()::Exception getResources()");
		} finally {
			odbcAccess.Disconnect();
		}

		log.debug("getResourceTypes():: Database results [%d]", res.size());

		return res;
	}

	/**
	 * Loads the single resources_type row with id 20 as a Resource. It returns null when the
	 * connection fails, no such row exists, the row fails check(), or reading it throws.
	 */
	private static Resource getSyncResourceInfo() {
		LoggerI log = Log5jImp.getInstance();

		log.debug("getSyncResourceInfo():: Database");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			log.debug("getSyncResourceInfo():: can not connect to DB");
			return null;
		}

		try {
			odbcAccess.CreatePrepareStatement("SELECT * FROM resources_type WHERE id = 20");
			ResultSet r = odbcAccess.Select();

			if (r.next()) {
				try {
					Resource lvResource = new Resource();
					lvResource.setId(r.getInt("id"));
					lvResource.setType(r.getString("type"));
					lvResource.setResource_id_one(r.getInt("resource_id_one"));
					lvResource.setResource_id_two(r.getInt("resource_id_two"));

					log.debug("getSyncResourceInfo()::Resource %d  %s  %d  %d",
						lvResource.getId(),
						lvResource.getType(),
						lvResource.getResource_id_one(),
						lvResource.getResource_id_two());
					if (lvResource.check()) {
						return lvResource;
					}
				} catch (Exception e) {
					log.exception(e, "getSyncResourceInfo()::Exception parsing item");
				}
			}

		} catch (Exception e) {
			log.exception(e, "getSyncResourceInfo()::Exception getResources()");
		} finally {
			odbcAccess.Disconnect();
		}

		log.debug("ERROR!");
		return null;
	}

	/**
	 * Looks up one live tenant by exact name and returns it in a JSON array of zero or one
	 * elements. Unlike getTenants, it also fills in the social app keys. The password is masked
	 * the same way.
	 */
	public static JSONArray getTenant(String pName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenant(): [%s] From Database", pName);

		JSONArray lvArrayOfTenants = new JSONArray();
		final ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return lvArrayOfTenants;
		}
		// The keys are loaded before the query, even though a missing tenant means they are never
		// used.
		SocialAppsKeys lvSocialAppsKeys = new SocialAppsKeys();
		lvSocialAppsKeys.getKeys();

		odbcAccess.CreatePrepareStatement(
				"SELECT id,mblastkey, name,email,url,creationTime,modificationTime,iconURL, localFileName,deletionTime,  "
						+ "forceorganizationid, pupmprice, addonpermonthname, addonpermonthprice, volume1pack1, volume1pack2, volume1pack3, "
						+ "volume2pack1, volume2pack2,  volume2pack3, volume3pack1, volume3pack2, volume3pack3, "
						+ "kloutActive,rnEndPoint,rnUsername,rnPassword, rnPasswordVaultId, time_zone, emailCustomField, consolesBaseURL, minonixConsoles, "
						+ "freedomEnabled, webEnabled, dashboardsEnabled, emailEnabled, chatEnabled, "
						+ " externalRoutingEnabled, chatBotEnabled, ignoreAgentInteractionLimit, vccDispositionOnly, allowEmailsOnCall, allowChatsOnCall, allowCallsOnChat "+
						"FROM tenants " +
						"WHERE name = ? " +
						"AND deletionTime = 0 "
		);
		odbcAccess.SetField(1, pName);

		ResultSet r = odbcAccess.Select();

		try {
			Tenant tenant = null;

			// Only the first matching row is used; an empty result returns an empty array.
			if (r.next()) {
				VaultValues vaultValues = VaultValues.create(TenantAttribute.class, r);
				String rnPassword = vaultValues.get(TenantAttribute.TENANT_RN_PASSWORD).hasValue()
						? "**********"
						: "";

				tenant = new Tenant();
				tenant.setId(r.getString("id"));
				tenant.setName(r.getString("name"));
				tenant.setEmail(r.getString("email"));
				tenant.setURL(r.getString("url"));
				tenant.setCreationTime(r.getLong("creationTime"));
				tenant.setModificationTime(r.getLong("modificationTime"));
				tenant.setIconURL(r.getString("iconURL"));
				tenant.setDeletionTime(r.getLong("deletionTime"));
				tenant.setLocalFileName(r.getString("localFileName"));
				tenant.setMblastkey(r.getString("mblastkey"));

				tenant.setForceOrganizationId(r.getString("forceorganizationid"));

				tenant.setPupmPrice(r.getFloat("pupmprice"));

				tenant.setAddOnPerMonthName(r.getString("addonpermonthname"));
				tenant.setAddOnPerMonthPrice(r.getFloat("addonpermonthprice"));

				tenant.setVolume1pack1(r.getFloat("volume1pack1"));
				tenant.setVolume1pack2(r.getFloat("volume1pack2"));
				tenant.setVolume1pack3(r.getFloat("volume1pack3"));

				tenant.setVolume2pack1(r.getFloat("volume2pack1"));
				tenant.setVolume2pack2(r.getFloat("volume2pack2"));
				tenant.setVolume2pack3(r.getFloat("volume2pack3"));

				tenant.setVolume3pack1(r.getFloat("volume3pack1"));
				tenant.setVolume3pack2(r.getFloat("volume3pack2"));
				tenant.setVolume3pack3(r.getFloat("volume3pack3"));

				tenant.setUseKlout(r.getInt("kloutActive"));

				tenant.setFacebook_key(lvSocialAppsKeys.getFACEBOOK_API_KEY());
				tenant.setFacebook_secret(lvSocialAppsKeys.getFACEBOOK_API_SECRET());
				tenant.setTwitter_key(lvSocialAppsKeys.getTWITTER_API_KEY());
				tenant.setTwitter_secret(lvSocialAppsKeys.getTWITTER_API_SECRET());

				tenant.setRnEndPoint(r.getString("rnEndPoint"));
				tenant.setRnUsername(r.getString("rnUsername"));
				tenant.setRnPassword(rnPassword);

				tenant.setTimezone(r.getString("time_zone"));

				tenant.setConsolesBaseURL(r.getString("consolesBaseURL"));
				tenant.setMinonixConsoles(r.getInt("minonixConsoles"));

				try {
					tenant.setWebEnabled(r.getInt("webEnabled"));
					tenant.setFreedomEnabled(r.getInt("freedomEnabled"));
				} catch (Exception e) {
				}

				try {
					tenant.setEmailCustomField(r.getString("emailCustomField"));
				} catch (Exception e) {
					log.exception(e, "Exception getting emailCustomField");
				}

				try {
					if (r.getInt("dashboardsEnabled") > 0) {
						log.debug(" THIS DOMAIN HAS THE DASHBOARDS ENABLED");
					}
					tenant.setDashboardsEnabled(r.getInt("dashboardsEnabled"));
				} catch (Exception e) {
				}
				try {
					tenant.setMinonixEmailEnabled(r.getInt("emailEnabled"));
				} catch (Exception e) {
				}
				try {
					tenant.setMinonixChatEnabled(r.getInt("chatEnabled"));
				} catch (Exception e) {
				}
				try {
					tenant.setExternalRoutingEnabled(r.getInt("externalRoutingEnabled"));
				} catch (Exception e) {
				}
				try {
					tenant.setChatBotEnabled(r.getInt("chatBotEnabled"));
				} catch (Exception e) {
				}
				try {
					tenant.setIgnoreAgentInteractionLimit(r.getInt("ignoreAgentInteractionLimit"));
				} catch (Exception e) {
				}
				try {
					tenant.setVCCDispositionOnly(r.getInt("vccDispositionOnly"));
				} catch (Exception e) {
				}
				try {
					tenant.setAllowEmailsOnCall(r.getInt("allowEmailsOnCall"));
				} catch (Exception e) {
				}
				try {
					tenant.setAllowChatsOnCall(r.getInt("allowChatsOnCall"));
				} catch (Exception e) {
				}
				try {
					tenant.setAllowCallsOnChat(r.getInt("allowCallsOnChat"));
				} catch (Exception e) {
				}

				lvArrayOfTenants.put(tenant.toJSON());
			}

		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getTenant");
			return lvArrayOfTenants;
		} finally {
			odbcAccess.Disconnect();
		}
		return lvArrayOfTenants;
	}

	/**
	 * Rewrites every editable column of a live tenant by id, including the vault-backed
	 * attributes, on one connection. The vault values are prepared first, then all fields are
	 * bound into a single UPDATE. It returns true only when that UPDATE changes at least one row.
	 * A switch of freedomEnabled from 0 to 1 also runs the chat and email clean-up.
	 */
	public static boolean updateTenant(int id, String name
			, String email, String url, String mblastkey, String forceId
			, Float pupmPrice, String addOnPerMonthName, Float addOnPerMonthPrice
			, Float volume1pack1, Float volume1pack2, Float volume1pack3
			, Float volume2pack1, Float volume2pack2, Float volume2pack3
			, Float volume3pack1, Float volume3pack2, Float volume3pack3
			, int useKlout
			, String rnEndPoint, String rnUsername, String rnPassword, String timezone
			, String emailCustomField, String consolesBaseURL, int minonixConsoles
			, int freedomEnabled
	) {

		LoggerI log = Log5jImp.getInstance();
		log.debug("updateTenant() Database");

		String lvEmail = null;
		String lvURL = null;

		if (name == null) {
			return false;
		}

		if (email == null) {
			lvEmail = "Not Available";
		} else {
			lvEmail = email;
		}

		if (url == null) {
			lvURL = "Not Available";
		} else {
			lvURL = url;
		}

		if (pupmPrice == null) {
			pupmPrice = 0.0f;
		}
		if (addOnPerMonthPrice == null) {
			addOnPerMonthPrice = 0.0f;
		}
		if (volume1pack1 == null) {
			volume1pack1 = 0.0f;
		}
		if (volume1pack2 == null) {
			volume1pack2 = 0.0f;
		}
		if (volume1pack3 == null) {
			volume1pack3 = 0.0f;
		}
		if (volume2pack1 == null) {
			volume2pack1 = 0.0f;
		}
		if (volume2pack2 == null) {
			volume2pack2 = 0.0f;
		}
		if (volume2pack3 == null) {
			volume2pack3 = 0.0f;
		}
		if (volume3pack1 == null) {
			volume3pack1 = 0.0f;
		}
		if (volume3pack2 == null) {
			volume3pack2 = 0.0f;
		}
		if (volume3pack3 == null) {
			volume3pack3 = 0.0f;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			CustomerVault customerVault = new CustomerVault(id, odbcAccess);
			odbcAccess.CreatePrepareStatement("SELECT " + TENANT_ATTRIBUTES_STRING + " FROM tenants WHERE id = ?");
			odbcAccess.SetField(1, id);
			VaultValues vaultValues = null;
			// The current vault values are read and the request password is applied before the
			// UPDATE is built, so the attributes bound below already hold their new or encrypted
			// form. An exception in this block is only logged.
			try (ResultSet resultSet = odbcAccess.Select()) {
				if (resultSet.first()) {
					vaultValues = VaultValues.create(TenantAttribute.class, resultSet);
				} else {
					vaultValues = VaultValues.create(TenantAttribute.class);
				}
				updateEncryptedValuesFromRequest(vaultValues, rnPassword);
				for(VaultValue vaultValue: vaultValues) {
					if(Utilities.getInstance().isEncryptionEnabled(vaultValue)) {
						vaultValue.updateEncrypted(customerVault, false);
					} else {
						vaultValue.updatePlainText(customerVault);
					}
				}
			} catch (Exception e) {
				log.exception(e, "Exception: updateTenant  ");
			}
			// vaultValues is still null only when the read failed before it was assigned. In that
			// case the tenant is not updated and false is returned.
			if (vaultValues == null) {
				odbcAccess.Disconnect();
				return false;
			}

			int fieldIdx = 0;

			Long lvNow = System.currentTimeMillis() / 1000L;

			long tenantId = id;
			// The old flag is read through a separate connection before the update overwrites it.
			// getFreedomEnabled returns 1 when the lookup fails, which prevents the clean-up
			// below.
			int wasFreedom = Tenants.getFreedomEnabled(tenantId);

			// The fixed columns take 26 placeholders, the vault fragment takes two per attribute,
			// and the id comes last. The deletionTime condition means a deleted tenant is not
			// changed and the call returns false.
			odbcAccess.CreatePrepareStatement("UPDATE tenants SET name = ?, email = ?, url = ?, mblastkey = ? , modificationTime = ?, "
					+
					"forceorganizationid = ?, pupmprice = ?, addonpermonthname = ?, addonpermonthprice = ?, volume1pack1 = ?, volume1pack2 = ?, volume1pack3 = ?, "
					+
					"volume2pack1 = ?, volume2pack2 = ?, volume2pack3 = ?, volume3pack1 = ?, volume3pack2 = ?, volume3pack3 = ?, kloutActive = ?,  " +
					"rnEndPoint = ?, rnUsername = ?, time_zone = ?, emailCustomField = ?, consolesBaseURL = ?, minonixConsoles = ?, freedomEnabled = ?, "
					+ TENANT_ATTRIBUTES_UPDATE_STRING +
					" WHERE id = ? AND deletionTime = 0");
			// Trace: name 1, email 2, url 3, mblastkey 4, modificationTime 5, forceId 6, prices 7
			// to 9, the nine volumes 10 to 18, useKlout 19. rnEndPoint and rnUsername take 20 and
			// 21, then timezone 22, emailCustomField 23, consolesBaseURL 24, minonixConsoles 25
			// and freedomEnabled 26.
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, name);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, lvEmail);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, lvURL);
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, mblastkey);
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, lvNow);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, forceId);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(pupmPrice));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, addOnPerMonthName);
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(addOnPerMonthPrice));

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume1pack1));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume1pack2));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume1pack3));

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume2pack1));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume2pack2));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume2pack3));

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume3pack1));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume3pack2));
			fieldIdx++;
			odbcAccess.SetField(fieldIdx, Float.toString(volume3pack3));

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, useKlout);

			// Unlike createTenant, the endpoint columns are always in this statement, so a null
			// endpoint clears both columns to empty strings. The username is dropped along with
			// it.
			if (rnEndPoint != null) {
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, rnEndPoint);

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, rnUsername);
			} else {
				fieldIdx++;
				odbcAccess.SetField(fieldIdx, "");

				fieldIdx++;
				odbcAccess.SetField(fieldIdx, "");
			}

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, timezone);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, emailCustomField);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, consolesBaseURL);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, minonixConsoles);

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, freedomEnabled);

			// The vault values continue from 27, two slots each. With a single attribute, its
			// value takes 27, its vault id 28 and the tenant id 29.
			for (VaultValue encryptedValue: vaultValues) {
				fieldIdx++;
				encryptedValue.addValue(fieldIdx, odbcAccess);
				fieldIdx++;
				encryptedValue.addVaultId(fieldIdx, odbcAccess);
			}

			fieldIdx++;
			odbcAccess.SetField(fieldIdx, id);
			int lvResult = odbcAccess.InsertUpdate();

			odbcAccess.Disconnect();

			// The clean-up runs before the result check. It therefore follows the requested 0 to 1
			// change even when the UPDATE matched no row.
			if (wasFreedom == 0 && freedomEnabled == 1) {
				cleanOldChats(tenantId);
				cleanOldEmails(tenantId);
			}

			if (lvResult < 1) {
				return false;
			}
			return true;
		}
		return false;

	}

	/**
	 * Updates the interaction and cross-channel flags of a live tenant. vccDispositionOnly is
	 * written only when it is non-zero. It returns true if a row changed, and false on no match or
	 * no connection.
	 */
	public static boolean updateTenantGlobals(long tenantId
			, int ignoreAgentInteractionLimit, int vccDispositionOnly
			, int allowEmailsOnCall, int allowChatsOnCall, int allowCallsOnChat
	) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("updateTenant() Database");
		final ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

			int index = 1;
			// Passing 0 leaves the stored vccDispositionOnly unchanged rather than writing 0.
			// Trace for that case: ignoreAgentInteractionLimit 1, the three allow flags 2 to 4,
			// tenantId 5. Otherwise the flag takes 2 and everything after it moves up by one.
			if (vccDispositionOnly == 0) {
				odbcAccess.CreatePrepareStatement("UPDATE tenants SET ignoreAgentInteractionLimit = ? , allowEmailsOnCall = ?, allowChatsOnCall = ?, allowCallsOnChat = ? "
						+ " WHERE id = ? AND deletionTime = 0");
				odbcAccess.SetField(index++, ignoreAgentInteractionLimit);
			} else {
				odbcAccess.CreatePrepareStatement("UPDATE tenants SET ignoreAgentInteractionLimit = ?, vccDispositionOnly = ? , allowEmailsOnCall = ?, allowChatsOnCall = ?, allowCallsOnChat = ? "
						+ " WHERE id = ? AND deletionTime = 0");
				odbcAccess.SetField(index++, ignoreAgentInteractionLimit);
				odbcAccess.SetField(index++, vccDispositionOnly);
			}

			odbcAccess.SetField(index++, allowEmailsOnCall);
			odbcAccess.SetField(index++, allowChatsOnCall);
			odbcAccess.SetField(index++, allowCallsOnChat);
			odbcAccess.SetField(index++, tenantId);

			int lvResult = odbcAccess.InsertUpdate();

			odbcAccess.Disconnect();

			if (lvResult < 1) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Soft-deletes a tenant by name by stamping deletionTime. It returns true if at least one row
	 * was stamped.
	 */
	public static boolean deleteTenant(String name) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("deleteTenant() Database");
		//DELETE SYSTEM'S RESOURCES FOR GR
		Resources.deleteResourcesForTenant(name);

		final ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			Long lvNow = System.currentTimeMillis() / 1000L;

			// The WHERE clause has no deletionTime condition, so rows with this name that were
			// deleted earlier get the new time as well. The read methods only list rows whose
			// deletionTime is 0.
			odbcAccess.CreatePrepareStatement("UPDATE tenants SET deletionTime = ? WHERE name = ?");
			odbcAccess.SetField(1, lvNow);
			odbcAccess.SetField(2, name);
			int lvResult = odbcAccess.InsertUpdate();

			odbcAccess.Disconnect();
			if (lvResult < 1) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Returns the freedomEnabled column of the tenant with this id, whether or not it is deleted.
	 */
	public static int getFreedomEnabled(long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		final ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT freedomEnabled FROM tenants WHERE id = ?");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			try {
				if (r.next()) {
					return r.getInt("freedomEnabled");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getTenantId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		// 1 is returned when the connection fails, no row matches or the read throws. Callers that
		// test for a 0 to 1 change therefore treat an unknown tenant as already enabled.
		return 1;
	}

	/**
	 * Returns the id of the live tenant with this exact name, or -1 when none matches, the
	 * connection fails or the read throws. With duplicate names, the first row returned wins.
	 */
	public static Long getTenantId(String pName) {
		LoggerI log = Log5jImp.getInstance();

		Long id = -1L;

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT id FROM tenants WHERE name = ? AND deletionTime = 0");
			odbcAccess.SetField(1, pName);
			ResultSet r = odbcAccess.Select();

			try {
				if (r.next()) {
					id = r.getLong("id");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getTenantId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return id;
	}

	/**
	 * Looks up the live tenant by name and creates its folder and its emailAttachments subfolder
	 * under the FTP path. It returns false when the tenant is not found.
	 */
	public static boolean createFolder(String pName) {
		LoggerI log = Log5jImp.getInstance();

		Long id = -1L;
		boolean res = false;

		final ODBCAccess odbcAccess = new ODBCAccess();

		log.debug("");
		log.debug("Creating tenant folder");

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT id FROM tenants WHERE name = ? AND deletionTime = 0");
			odbcAccess.SetField(1, pName);
			ResultSet r = odbcAccess.Select();

			try {
				if (r.next()) {
					id = r.getLong("id");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getTenantId");
			} finally {
				odbcAccess.Disconnect();
			}
		}

		if (id < 0) {
			return false;
		}

		// For id 7 this gives <FTP path>/tenants/7/ and then <FTP
		// path>/tenants/7/emailAttachments.
		String lvPath = Utilities.getInstance().getFTP_PATH() + "/tenants/" + id + "/";
		try {
			res = new File(lvPath).mkdirs();
			log.debug(" RES: " + res);
			lvPath = Utilities.getInstance().getFTP_PATH() + "/tenants/" + id + "/emailAttachments";
			res = new File(lvPath).mkdirs();
			log.debug(" RES: " + res);
		} catch (Exception e) {
			log.exception(e, "EXCEPTION:: Tenats::createFolder");
		}
		// Only the second mkdirs result is returned, and File.mkdirs gives false when the folder
		// already exists. A repeat call for the same tenant therefore reports false although both
		// folders are present.
		return res;
	}

	/**
	 * Finds the live tenant matching both ids. It returns 0, not -1, when nothing matches, the
	 * connection fails or the read throws.
	 */
	public static long getTenantIdFromFive9Id(Long f9partitionid, Long f9domainid) {
		LoggerI log = Log5jImp.getInstance();

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT id FROM tenants WHERE five9partitionid = ? AND five9domainid = ? AND deletionTime = 0");
			odbcAccess.SetField(1, f9partitionid);
			odbcAccess.SetField(2, f9domainid);
			ResultSet r = odbcAccess.Select();
			try {
				if (r.next()) {
					return r.getLong("id");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getTenantMblastKey");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return 0;
	}

	/**
	 * Reads five9PartitionId of a live tenant. A null or non-positive id, no match or a failure
	 * gives -1.
	 */
	public static long getFive9partitionIdFromTenantId(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		if (tenantId == null || tenantId <= 0) {
			return -1;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT five9PartitionId FROM tenants WHERE id = ? AND deletionTime = 0");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			try {
				if (r.next()) {
					return r.getLong("five9PartitionId");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getFive9partitionIdFromTenantId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return -1;
	}

	/**
	 * Same contract as the partition lookup above, for five9DomainId.
	 */
	public static long getFive9domainIdFromTenantId(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		if (tenantId == null || tenantId <= 0) {
			return -1;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT five9DomainId FROM tenants WHERE id = ? AND deletionTime = 0");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			try {
				if (r.next()) {
					return r.getLong("five9DomainId");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getFive9domainIdFromTenantId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return -1;
	}

	/**
	 * Returns the live tenant's mblastkey. It returns an empty string when none is found, and null
	 * if the column itself holds NULL.
	 */
	public static String getTenantMblastKey(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();

		String mblastkey = "";

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT mblastkey FROM tenants WHERE id = ? AND deletionTime = 0");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();

			try {
				if (r.next()) {
					mblastkey = r.getString("mblastkey");
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getTenantMblastKey");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return mblastkey;
	}

	/**
	 * Inserts or updates a tenant keyed by five9domainid or name. An existing row, deleted or not,
	 * is updated and made live again. A new row is inserted and given resources, a folder, a
	 * disposition and a key. It returns true when the insert or update changed at least one row.
	 */
	public static boolean createFive9Tenant(String name, String email, String url
			, long five9partitionid, long five9domainid, long five9accountid, String location
			, int webEnabled, int webOnly, int emailEnabled
			, int chatEnabled, int externalRoutingEnabled, int chatBotEnabled
	) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("Insert / update F9-SCC tenant");

		Long lvNow = System.currentTimeMillis() / 1000L;
		String lvEmail = null;
		String lvURL = null;

		if (name == null) {
			return false;
		}

		if (email == null) {
			lvEmail = "Not Available";
		} else {
			lvEmail = email;
		}

		if (url == null) {
			lvURL = "Not Available";
		} else {
			lvURL = url;
		}
		log.debug("createFive9Tenant() Name [%s]", name);

		// Empty names are rejected after null has been handled above. A blank-but-not-empty name
		// still passes.
		if (name.isEmpty()) {
			return false;
		}

		int lvResult = -1;

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return false;
		}
		String zookeeperURL = "";
		// The location is resolved to its data-center row for the zookeeper column, which is
		// stored only on insert. Any exception while reading it leaves an empty string.
		DataCenterInfo lvDcInfo = Tenants.getVCCDataCenterConfigurationFromLocation(location);
		try {
			zookeeperURL = lvDcInfo.getZookeeperUrl();
		} catch (Exception e) {
		}

		log.debug("");
		log.debug("  webEnabled   \t{%s} ", webEnabled);
		log.debug("  webOnly\t\t{%s} ", webOnly);
		log.debug("  five9domainId \t{%s} ", five9domainid);
		log.debug("  emailEnabled \t{%s} ", emailEnabled);
		log.debug("  chatEnabled \t{%s} ", chatEnabled);
		log.debug("  externalRoutingEnabled \t{%s} ", externalRoutingEnabled);
		log.debug("  chatBotEnabled \t{%s} ", chatBotEnabled);

		try {
			log.debug("Checking by domainId or name");

			// The lookup has no deletionTime condition, so a deleted tenant with the same domain
			// id or name is found and brought back. If several rows match, only the first is used.
			odbcAccess.CreatePrepareStatement("SELECT * FROM tenants WHERE five9domainid = ? OR name = ?");
			odbcAccess.SetField(1, five9domainid);
			odbcAccess.SetField(2, name);
			ResultSet r = odbcAccess.Select();

			if (r.next()) {
				Long tenantId = r.getLong("id");
				int wasFreedom = Tenants.getFreedomEnabled(tenantId);
				log.debug("");
				log.debug("**************************************");
				log.debug("*  Alert: This tenant already exists *");
				log.debug("**************************************");
				log.debug("");
				log.debug("  tenantId SCC side --> %s ", tenantId);
				log.debug("");

				// This update leaves all other columns, including the freedomEnabled flag, as they
				// are; the flag is handled by the calls below. Setting deletionTime to 0 is what
				// brings a deleted tenant back.
				odbcAccess.CreatePrepareStatement("UPDATE tenants SET name = ?, email = ?, url = ?, modificationTime = ?, five9partitionid = ?, five9domainid = ?, "
						+ "five9accountid = ?, webEnabled = ?, deletionTime = 0, emailEnabled = ?, chatEnabled = ?, externalRoutingEnabled = ?,  chatBotEnabled = ? "
						+ "WHERE id = ? "
				);
				odbcAccess.SetField(1, name);

				odbcAccess.SetField(2, lvEmail);

				odbcAccess.SetField(3, lvURL);
				odbcAccess.SetField(4, lvNow);

				odbcAccess.SetField(5, five9partitionid);

				odbcAccess.SetField(6, five9domainid);
				odbcAccess.SetField(7, five9accountid);
				odbcAccess.SetField(8, webEnabled);
				odbcAccess.SetField(9, emailEnabled);
				odbcAccess.SetField(10, chatEnabled);
				odbcAccess.SetField(11, externalRoutingEnabled);
				odbcAccess.SetField(12, chatBotEnabled);

				odbcAccess.SetField(13, tenantId);

				lvResult = odbcAccess.InsertUpdate();
				log.debug(" Tenant update result " + lvResult);

				// Freedom is switched on, and old chats and emails are settled, only on a change
				// from 0 when the tenant is both web enabled and web only.
				if (wasFreedom == 0 && webEnabled == 1 && webOnly == 1) {
					Tenants.setSCCFreedomEnabled(1, tenantId);
					Tenants.cleanOldChats(tenantId);
					Tenants.cleanOldEmails(tenantId);
				}
				// Turning web off always clears freedomEnabled, whatever it was before.
				if (webEnabled == 0) {
					Tenants.setSCCFreedomEnabled(0, tenantId);
				}
			} else {
				log.debug(" Inserting new tenant");
				// Fifteen values are bound; the rest are fixed in the SQL. New tenants start with
				// ignoreAgentInteractionLimit 0, vccDispositionOnly 1 and the three allow flags at
				// 0.
				odbcAccess.CreatePrepareStatement("INSERT INTO tenants (name, email, url, creationTime, modificationTime, five9partitionid, five9domainid, "
						+ "five9accountid, contactsZooKeeperHosts, webEnabled, freedomEnabled, emailEnabled, ignoreAgentInteractionLimit, "
						+ "chatEnabled, externalRoutingEnabled, chatBotEnabled, vccDispositionOnly,allowEmailsOnCall, allowChatsOnCall, allowCallsOnChat) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,0,?,?,?,1,0,0,0)");
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, lvEmail);
				odbcAccess.SetField(3, lvURL);
				odbcAccess.SetField(4, lvNow);
				odbcAccess.SetField(5, lvNow);
				odbcAccess.SetField(6, five9partitionid);
				odbcAccess.SetField(7, five9domainid);
				odbcAccess.SetField(8, five9accountid);
				odbcAccess.SetField(9, zookeeperURL);
				odbcAccess.SetField(10, webEnabled);
				// freedomEnabled is given the same value as webEnabled on insert, so a web-enabled
				// new tenant starts in freedom mode.
				odbcAccess.SetField(11, webEnabled);

				odbcAccess.SetField(12, emailEnabled);
				odbcAccess.SetField(13, chatEnabled);
				odbcAccess.SetField(14, externalRoutingEnabled);
				odbcAccess.SetField(15, chatBotEnabled);

				lvResult = odbcAccess.InsertUpdate();
				log.debug(" Tenant insert result " + lvResult);

				// The set-up steps look the new row up by name, so they run only after a
				// successful insert. Their exceptions are swallowed and do not change the result.
				if (lvResult > 0) {
					addSystemResourcesToTenant(name, location);
					createFolder(name);
					try {
						long lvTenantId = getTenantId(name);
						if (lvTenantId > 0) {
							//Add default disposition
							Dispositions.create("Abandoned", lvTenantId, DispositionCloseType.CLOSE_ITEM, DispositionSystemType.SYSTEM, 0);
							ensureKeyExists(lvTenantId);
						}
					} catch (Exception e) {

					}
				}
			}
			log.debug("");
		} catch (MySQLIntegrityConstraintViolationException e) {
			log.error("Duplicate entry same Name/ID Tenant already exists");
		} catch (Exception e) {
			log.exception(e, "createTenant() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}
		if (lvResult < 1) {
			return false;
		}

		return true;
	}

	/**
	 * Settles a tenant's open items of mediatype 1000, those with workedById and dispositionId
	 * both below 2. It assigns them to the tenant's chat user and closed disposition, marks them
	 * responded, and stamps resDate, assignedTime and dispositionTime with the current second.
	 */
	private static void cleanOldChats(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("cleanOldChats tenant [%s]", tenantId);
		log.debug("");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return;
		}

		try {
			// Both ids come from other classes with their own lookups. They are fetched before the
			// UPDATE so that every matched row gets the same agent and disposition.
			long bestDisposition = Dispositions.getChatDispositionClosed(tenantId);
			long bestAgentId = Users.getChatUserId(tenantId);
			long lvNow = System.currentTimeMillis() / 1000L;

			odbcAccess.CreatePrepareStatement(
				"UPDATE socialitems SET workedById = ?, dispositionId = ?, "
					+ "wasResponded = 1, resDate = ?, assignedTime = ?, "
					+ "dispositionTime = ? "
					+ "WHERE tenantId = ? AND mediatype = 1000 AND workedById < 2 AND dispositionId < 2"
			);

			odbcAccess.SetField(1, bestAgentId);
			odbcAccess.SetField(2, bestDisposition);

			odbcAccess.SetField(3, lvNow);
			odbcAccess.SetField(4, lvNow);
			odbcAccess.SetField(5, lvNow);

			odbcAccess.SetField(6, tenantId);

			int r = odbcAccess.InsertUpdate();

			log.debug(" res %s", r);
		} catch (Exception e) {
			log.exception(e, "createTenant() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}
		log.debug("");
	}

	/**
	 * Gives a tenant's mediatype 2000 items that have a negative groupid the groupid of their
	 * profile.
	 */
	private static void cleanOldEmails(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("cleanOldEmails tenant [%s]", tenantId);
		log.debug("");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return;
		}

		try {

			// The correlated subquery reads the profile of each row. If no profile matches, the
			// subquery yields NULL and that is what gets stored.
			odbcAccess.CreatePrepareStatement("UPDATE socialitems s SET groupid = (SELECT groupid FROM profiles p WHERE s.profileid = p.id ) "
					+ "WHERE mediatype = 2000 and tenantid = ? and groupid < 0");
			odbcAccess.SetField(1, tenantId);

			int r = odbcAccess.InsertUpdate();

			log.debug(" res %s", r);
		} catch (Exception e) {
			log.exception(e, "createTenant() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}

		log.debug("");
	}

	/**
	 * Sets freedomEnabled for the tenant id, deleted or not. The affected count is only logged.
	 */
	public static void setSCCFreedomEnabled(int freedomEnabled, long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("setSCCFreedomEnabled [%s]", freedomEnabled);
		log.debug("");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return;
		}

		try {

			odbcAccess.CreatePrepareStatement("UPDATE tenants SET freedomEnabled = ? WHERE id = ?");
			odbcAccess.SetField(1, freedomEnabled);
			odbcAccess.SetField(2, tenantId);

			int r = odbcAccess.InsertUpdate();

			log.debug(" res %s", r);
		} catch (Exception e) {
			log.exception(e, "createTenant() EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}
		log.debug("");
	}

	/**
	 * Returns the zookeeper URL of the first entry whose location matches, ignoring case. It
	 * returns an empty string for a null or empty list or when nothing matches. No database call
	 * is made.
	 */
	public static String getZooKeeperURLFromDCinfoArray(String location, ArrayList<DataCenterInfo> dcInfoArray) {

		String zk="";
		if (dcInfoArray == null || dcInfoArray.isEmpty()){ return zk;
		}

		for (DataCenterInfo dc:dcInfoArray){

			if (dc.getLocation().equalsIgnoreCase(location)){
				return dc.getZookeeperUrl();
			}
		}


		return zk;

	}

	/**
	 * Lists live tenants flagged with forceSync = 1 as JSON. Only id, name and the four five9 ids
	 * are set on each Tenant, so the other fields keep their defaults in the output.
	 */
	public static JSONArray getForcedSyncTenants() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("getForcedSyncTenants() From Database");
		log.debug("");
		JSONArray lvArrayOfTenants = new JSONArray();

		final ODBCAccess odbcAccess = new ODBCAccess();

		try {
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

				String lvQuery = "SELECT id, name, five9partitionid, five9domainid, five9accountid, five9id FROM tenants WHERE deletionTime = 0 AND forceSync = 1";
				odbcAccess.CreatePrepareStatement(lvQuery);
				log.debug("  lvQuery %s ", lvQuery);
				log.debug("");
				ResultSet r = odbcAccess.Select();

				try {
					Tenant tenant = null;
					while (r.next()) {
						log.debug("one tenant found " + r.getString("name"));
						tenant = new Tenant();

						tenant.setId(r.getString("id"));
						tenant.setName(r.getString("name"));

						tenant.setFive9accountid(r.getLong("five9accountid"));
						tenant.setFive9domainid(r.getLong("five9domainid"));
						tenant.setFive9partitionid(r.getLong("five9partitionid"));
						tenant.setFive9id(r.getLong("five9id"));

						lvArrayOfTenants.put(tenant.toJSON());
					}

				} catch (SQLException e) {
					log.exception(e, "EXCEPTION: getTenants");
				} finally {
					odbcAccess.Disconnect();
				}
			}
		} catch (Exception e) {
			log.exception(e, "ERROR");
		}
		return lvArrayOfTenants;
	}

	/**
	 * Sets or clears forceSync on the live tenant matching all three ids. Any id equal to 0 is
	 * rejected before connecting. It returns true only when a row changed.
	 */
	public static boolean updateForcedSyncFlag(long five9partitionid, long five9domainid, long five9accountid, boolean enable) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("getForcedSyncTenants() From Database");
		log.debug("");
		if ( five9partitionid == 0 || five9domainid == 0 || five9accountid == 0 ){
			return false;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();

		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return false;
			}

			int lvResult = -1;
			// The flag is bound as the text "1" or "0" rather than as a number.
			String setEnable = "0";
			if (enable){
				setEnable = "1";
			}

			String lvQuery = "UPDATE tenants SET forceSync = ? WHERE deletionTime = 0 AND five9accountid = ? AND five9domainid = ? AND five9partitionid = ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,setEnable);
			odbcAccess.SetField(2,five9accountid);
			odbcAccess.SetField(3,five9domainid);
			odbcAccess.SetField(4,five9partitionid);

			lvResult = odbcAccess.InsertUpdate();
			if (lvResult > 0){return true;}

		} catch (Exception e) {
			log.exception(e, "ERROR");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	/**
	 * Returns the id of the first live tenant with this partition id. It returns 0 when none
	 * matches, the connection fails or the read throws.
	 */
	public static long getTenantIdFromFive9PartitionId(Long f9partitionid) {
		LoggerI log = Log5jImp.getInstance();

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return 0;
		}

		odbcAccess.CreatePrepareStatement("SELECT id FROM tenants WHERE five9partitionid = ? AND deletionTime = 0");
		odbcAccess.SetField(1, f9partitionid);
		ResultSet r = odbcAccess.Select();
		try {
			if (!r.next()) {
				return 0;
			}

			return r.getLong("id");
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getTenantIdFromFive9PartitionId");
		} finally {
			odbcAccess.Disconnect();
		}

		return 0;
	}

	/**
	 * Resolves the tenant from all three ids and delegates to
	 * Profiles.enableSocial90ForAllProfiles, returning its result. Any id equal to 0 is rejected.
	 * The lookup has no deletionTime condition, so a deleted tenant can match.
	 */
	public static boolean setTenantAsFreedom(Long five9partitionid, Long five9domainid, Long five9accountid) {
		LoggerI log = Log5jImp.getInstance();

		log.debug("");
		log.debug("setTenantAsFreedom()");
		log.debug("");

		if ( five9partitionid == 0 || five9domainid == 0 || five9accountid == 0 ){
			return false;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();

		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return false;
			}

			long tenantid = -1;

			String lvQuery = "SELECT id FROM tenants WHERE five9accountid = ? AND five9domainid = ? AND five9partitionid = ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,five9accountid);
			odbcAccess.SetField(2,five9domainid);
			odbcAccess.SetField(3,five9partitionid);

			ResultSet r = odbcAccess.Select();

			if (r.next()) {
				tenantid = r.getLong("id");
			}

			// tenantid stays -1 when no row matched, and that ends the call with false.
			if (tenantid < 0) {
				return false;
			}

			log.debug(" SCC tenantId %s", tenantid);
			return Profiles.enableSocial90ForAllProfiles(tenantid);

		} catch (Exception e) {
			log.exception(e, "ERROR");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	/**
	 * Overwrites emailCustomField by tenant id, whether or not the tenant is deleted. An id of 0
	 * is rejected. It returns true if a row changed.
	 */
	public static boolean updateEmailCustomFieldByTenantId(long tenantId, String emailCustomField) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("updateEmailCustomFieldByTenantId() From Database TENANTID [%s] emailCustomField [%s]", tenantId, emailCustomField);
		log.debug("");
		if ( tenantId == 0){
			return false;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();

		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return false;
			}

			int lvResult = -1;

			String lvQuery = "UPDATE tenants SET emailCustomField = ? WHERE id = ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, emailCustomField);
			odbcAccess.SetField(2, tenantId);

			lvResult = odbcAccess.InsertUpdate();
			return (lvResult > 0);

		} catch (Exception e) {
			log.exception(e, "ERROR");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	/**
	 * Same as the tenant-id variant, but keyed by five9domainid, so every tenant row sharing that
	 * domain id is changed.
	 */
	public static boolean updateEmailCustomFieldByDomainId(long domainId, String emailCustomField) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("updateEmailCustomFieldByDomainId() From Database DOMAINID[%s] emailCustomField [%s]", domainId, emailCustomField);
		log.debug("");
		if ( domainId == 0){
			return false;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();

		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return false;
			}

			int lvResult = -1;

			String lvQuery = "UPDATE tenants SET emailCustomField = ? WHERE five9domainid = ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, emailCustomField);
			odbcAccess.SetField(2, domainId);

			lvResult = odbcAccess.InsertUpdate();
			return (lvResult > 0);

		} catch (Exception e) {
			log.exception(e, "ERROR");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	/**
	 * Reports whether a live tenant's own id equals the given partition id. It returns false when
	 * there is no such tenant, the connection fails or the read throws.
	 */
	public static boolean checkTenantIdForPartitionCollition(long partitionId) {
		LoggerI log = Log5jImp.getInstance();
		final ODBCAccess odbcAccess = new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement("SELECT id FROM tenants WHERE id = ? AND deletionTime = 0");
			odbcAccess.SetField(1, partitionId);
			ResultSet r = odbcAccess.Select();

			try {
				if (!r.next()) {
					return false;
				}
				return true;
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getTenantIdFromFive9PartitionId");
			} finally {
				odbcAccess.Disconnect();
			}
		}

		return false;
	}

	/**
	 * Deletes contactsync_resources rows matching all three ids exactly. It returns true whenever
	 * the statement ran, even if no row was deleted, and false only on connection failure or an
	 * exception.
	 */
	public static boolean deleteFromContactSync_resource(long tenantId, long partitionid, long domainid) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("deleteFromContactSync_resource(): t [%s] p [%s] d [%s] ", tenantId, partitionid, domainid);

		final ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return false;
		}

		try {
			String lvQuery = "DELETE FROM contactsync_resources WHERE tenantid = ? AND partitionid = ? AND domainid = ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, partitionid);
			odbcAccess.SetField(3, domainid);

			int res = odbcAccess.InsertUpdate();
			log.debug(" RES SYNC - %s", res);
		} catch (Exception e) {
			log.exception(e, "deleteFromContactSync_resource() EXCEPTION");
			return false;
		} finally {
			odbcAccess.Disconnect();
		}

		return true;
	}

	/**
	 * Loads every vccdatacenterinfo row as a DataCenterInfo. A row that throws while being read is
	 * logged and skipped. It returns an empty or partial list, never null.
	 */
	public static ArrayList<DataCenterInfo> getVCCDataCenterConfiguration() {
		LoggerI log = Log5jImp.getInstance();
		ArrayList<DataCenterInfo> res = new ArrayList<>();

		log.debug("getVCCDataCenterConfiguration():: Database");

		final ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			log.debug("getVCCDataCenterConfiguration():: can not connect to DB");
			return res;
		}

		try {
			odbcAccess.CreatePrepareStatement("SELECT * FROM vccdatacenterinfo");
			ResultSet r = odbcAccess.Select();
			DataCenterInfo lvDataCenter = new DataCenterInfo();

			while (r.next()) {
				try {
					lvDataCenter = new DataCenterInfo();
					lvDataCenter.setVcc_dc_id(r.getString("vcc_dc_id"));
					lvDataCenter.setLocation(r.getString("location"));
					lvDataCenter.setZookeeperUrl(r.getString("zookeeper"));

					log.debug("     -> DataCenter Information %s - %s - %s", lvDataCenter.getVcc_dc_id(), lvDataCenter.getLocation(),
						lvDataCenter.getZookeeperUrl());

					res.add(lvDataCenter);

				} catch (Exception e) {
					log.exception(e, "getVCCDataCenterConfiguration()::Exception parsing item");
				}
			}
		} catch (Exception e) {
			log.exception(e, "getResourceTypes()::Exception getVCCDataCenterConfiguration()");
		} finally {
			odbcAccess.Disconnect();
		}

		log.debug("getVCCDataCenterConfiguration():: Database results [%d]", res.size());

		return res;
	}

	/**
	 * Returns the data-center row for the location. It never returns null: a null or empty
	 * location, a failed connection, no row or a read error all give an empty DataCenterInfo.
	 */
	public static DataCenterInfo getVCCDataCenterConfigurationFromLocation(String location) {
		LoggerI log = Log5jImp.getInstance();
		DataCenterInfo lvDataCenter = new DataCenterInfo();

		if (location == null || location.isEmpty()) {
			log.debug("INVALID LOCATION");
			return lvDataCenter;
		}

		log.debug("getVCCDataCenterConfigurationFromLocation():: Database");
		final ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			log.debug("getVCCDataCenterConfigurationFromLocation():: can not connect to DB");
			return lvDataCenter;
		}
		try {
			odbcAccess.CreatePrepareStatement("SELECT * FROM vccdatacenterinfo WHERE location = ?");
			odbcAccess.SetField(1, location);
			ResultSet r = odbcAccess.Select();
			// The return statements inside the try still pass through finally, so the connection
			// is closed on every path.
			if (!r.next()) {
				return lvDataCenter;
			}
			try {
				lvDataCenter.setVcc_dc_id(r.getString("vcc_dc_id"));
				lvDataCenter.setLocation(r.getString("location"));
				lvDataCenter.setZookeeperUrl(r.getString("zookeeper"));
				log.debug("     -> DataCenter Information %s - %s - %s", lvDataCenter.getVcc_dc_id(), lvDataCenter.getLocation(),
					lvDataCenter.getZookeeperUrl());
				;
				return lvDataCenter;
			} catch (Exception e) {
				log.exception(e, "getVCCDataCenterConfigurationFromLocation()::Exception parsing item");
			}
		} catch (Exception e) {
			log.exception(e, "getResourceTypes()::Exception getVCCDataCenterConfigurationFromLocation()");
		} finally {
			odbcAccess.Disconnect();
		}
		return lvDataCenter;
	}

	/**
	 * Names the resource column that a tenant's resource for the data center currently points at.
	 * For example, with resource ids 3 and 4 and current_server 4, it returns "resource_id_two".
	 * It returns an empty string when the map is empty, has no entry for the data center, or
	 * neither id matches.
	 */
	public static String getResourceFromDataCenter(long scc_tenantId, String dataCenter) {

		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("get Resource From DataCenter ");
		log.debug("  SCC tenantid %s  VCC datacenter id %s", scc_tenantId, dataCenter);
		log.debug("");

		String res = "resource_id_one";
		final ODBCAccess odbcAccess = new ODBCAccess();
		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				log.debug("getResourceFromDataCenter():: can not connect to DB");
				return "";
			}

			// The resource map comes from Resources, keyed by data-center id, and that is what the
			// dataCenter argument is looked up with.
			HashMap<String, TenantConnectionResource> lvResourceMap = Resources.getAgentConsoleResourceForTenant(scc_tenantId);
			if (lvResourceMap.isEmpty()) {
				log.debug("Invalid resources map");
				return "";
			}

			TenantConnectionResource lvTcres = lvResourceMap.get(dataCenter);
			if (lvTcres == null) {
				log.debug("Invalid resources map");
				return "";
			}

			int lvDestinationResource = lvTcres.getCurrent_server();

			if (lvDestinationResource == lvTcres.getResource_id_one()) {
				res = "resource_id_one";
				return res;
			} else {
				if (lvDestinationResource == lvTcres.getResource_id_two()) {
					res = "resource_id_two";
					return res;
				}
			}
			log.debug("");
			log.debug(" NO RESOURCE FOUND THAT MATCHES THE DATACENTER THE GR IS GOING TO");
			log.debug("");
			return "";

		} catch (Exception e) {
			log.exception(e, "getResourceFromDataCenter()::Exception getVCCDataCenterConfigurationFromLocation()");
			// On an exception res still holds its initial value, so the caller gets
			// "resource_id_one" rather than an empty string.
			return res;
		} finally {
			odbcAccess.Disconnect();
		}
	}

	/**
	 * Returns the zookeeper URL stored for the data-center id. An empty string stands for no row,
	 * a NULL column, no connection or an error.
	 */
	public static String getZooKeeperURLFromDataCenter(String dataCenterID) {

		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("getZooKeeperURLFromDataCenter ");
		log.debug("  datacenter id %s", dataCenterID);
		log.debug("");

		final ODBCAccess odbcAccess = new ODBCAccess();
		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				log.debug("getZooKeeperURLFromDataCenter():: can not connect to DB");
				return "";
			}

			odbcAccess.CreatePrepareStatement("SELECT zookeeper FROM vccdatacenterinfo WHERE vcc_dc_id = ?");
			odbcAccess.SetField(1, dataCenterID);
			ResultSet r = odbcAccess.Select();

			if (!r.next()) {
				return "";
			}

			if(r.getString("zookeeper") == null){
				return "";
			}

			return r.getString("zookeeper");

		} catch (Exception e) {
			log.exception(e, "getZooKeeperURLFromDataCenter()::Exception getVCCDataCenterConfigurationFromLocation()");
			return "";
		} finally {
			odbcAccess.Disconnect();
		}
	}

	/**
	 * Tells whether the tenant's freedomEnabled is positive. Unlike getFreedomEnabled, which
	 * returns 1 on an unknown tenant or a failed lookup, this returns false in those cases.
	 */
	public static boolean isFreedomTenant(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();

		log.debug("");
		log.debug("Check if tenant %s is freedom", tenantId);
		log.debug("");

		// A tenant id of 0 is rejected without touching the database.
		if (tenantId == 0) {
			return false;
		}

		final ODBCAccess odbcAccess = new ODBCAccess();
		try {
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				log.debug("isFreedomTenant():: can not connect to DB");
				return false;
			}

			String lvQuery = "SELECT freedomEnabled FROM tenants WHERE id = ?";
			log.debug("isFreedomTenant:  isFreedomTenant query [%s] ", lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);

			ResultSet r = odbcAccess.Select();

			if (!r.next()) {
				return false;
			}

			int lvRes = r.getInt("freedomEnabled");
			log.debug("");
			log.debug("   freedomEnabled %s", lvRes);
			log.debug("");

			return (lvRes > 0);

		} catch (Exception e) {
			log.exception(e, "DBConnection:  isFreedomTenant - EXCEPTION select");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}
}
