/*
 * Reads and writes facebookaccounts rows through the shared RESTAPI.mODBCContext. Each method
 * takes its own connection and disconnects before it returns. Reads join tenants so callers name
 * the tenant rather than its id, and they see only rows whose deletionTime is 0. delete keeps the
 * row but stamps deletionTime, which hides it from later reads. Writes stamp times in epoch
 * seconds and report success when at least one row changed.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAccountManager {

	/**
	 * Ends inside a WHERE clause, so get can append "AND ..." and its extra parameter continues at
	 * index 2.
	 */
	private static final String SELECT_QUERY = "SELECT facebookaccounts.id, facebookaccounts.tenantId, facebookaccounts.name, facebookaccounts.appId, facebookaccounts.secret, facebookaccounts.userId, "
			+ "facebookaccounts.creationTime, facebookaccounts.deletionTime, facebookaccounts.modificationTime FROM facebookaccounts, tenants "
			+ "WHERE tenants.name = ? AND facebookaccounts.deletionTime = 0 AND tenants.id = facebookaccounts.tenantId";

	/**
	 * Reads the row the cursor is on, so the caller must have moved it with next first. Columns
	 * are read by label.
	 */
	private static JSONObject toJSON(ResultSet r) throws SQLException {
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("id", r.getLong("id"));
		jsonobj.put("tenantId", r.getLong("tenantId"));
		jsonobj.put("name", r.getString("name"));
		jsonobj.put("appId", r.getString("appId"));
		jsonobj.put("secret", r.getString("secret"));
		jsonobj.put("userId", r.getString("userId"));
		jsonobj.put("creationtime", r.getLong("creationTime"));
		jsonobj.put("deletionTime", r.getLong("deletionTime"));
		jsonobj.put("modificationTime", r.getLong("modificationTime"));
		return jsonobj;
	}

	//-----------------------------------------------------
	// get all facebook accounts of a tenant from the database
	//-----------------------------------------------------
	public static JSONArray getAll(String pTenantName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getAll facebookaccounts From Database [%s]", pTenantName);
		// Stays empty, never null, when the connection fails or no row matches.
		JSONArray lvArrayOfAccounts = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			odbcAccess.CreatePrepareStatement(SELECT_QUERY);
			odbcAccess.SetField(1, pTenantName);
			try {
				ResultSet r = odbcAccess.Select();
				// Every matching account becomes one element, in the order the database returns
				// them.
				while (r.next()) {
					lvArrayOfAccounts.put(toJSON(r));
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: getAll facebookaccounts");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return lvArrayOfAccounts;
	}

	//-----------------------------------------------------
	// get a facebook account of a tenant by name, null when absent
	//-----------------------------------------------------
	public static JSONArray get(String tenantName, String name) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get facebookaccounts tenant [%s] name [%s]", tenantName, name);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			// The tenant name binds to index 1 inside SELECT_QUERY, and the account name binds to
			// index 2 in the appended condition.
			odbcAccess.CreatePrepareStatement(SELECT_QUERY + " AND facebookaccounts.name = ?");
			odbcAccess.SetField(1, tenantName);
			odbcAccess.SetField(2, name);
			ResultSet r = odbcAccess.Select();
			try {
				// Only the first matching row is used, even if several share the name.
				if (r.next()) {
					JSONArray lvArrayOfAccounts = new JSONArray();
					lvArrayOfAccounts.put(toJSON(r));
					return lvArrayOfAccounts;
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: get facebookaccounts");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		// Reached when not connected, when no row matched, or after an SQLException.
		return null;
	}

	//-----------------------------------------------------
	// create new facebook account in facebookaccounts table
	//-----------------------------------------------------
	public static boolean create(String name, long tenantId, String appId, String secret, String userId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("create facebookaccounts Database");
		// -1 stands for a missing tenant. Any other value is passed on unchecked.
		if ((name == null) || (tenantId == -1)) {
			log.debug("ERROR: create facebookaccounts Name and tenantId are mandatory");
			return false;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			// Boxed to Long so the Long overload binds it. The same value goes into both time
			// columns, so a new row shows equal creation and modification times.
			Long lvNow = (System.currentTimeMillis() / 1000);
			odbcAccess.CreatePrepareStatement("INSERT INTO facebookaccounts (tenantId,name,appId,secret,userId,creationTime,modificationTime) VALUES (?,?,?,?,?,?,?)");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, name);
			odbcAccess.SetField(3, appId);
			odbcAccess.SetField(4, secret);
			odbcAccess.SetField(5, userId);
			odbcAccess.SetField(6, lvNow);
			odbcAccess.SetField(7, lvNow);
			// -1 on error and 0 when nothing was inserted both make the result false.
			int lvResult = odbcAccess.InsertUpdate();
			odbcAccess.Disconnect();
			return lvResult >= 1;
		}
		return false;
	}

	//-----------------------------------------------------
	// update existing facebook account in facebookaccounts table
	//-----------------------------------------------------
	public static boolean update(String id, String name, String appId, String secret, String userId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("update facebookaccounts Database");
		if ((id == null) || (name == null)) {
			log.debug("ERROR: update facebookaccounts id and name are mandatory");
			return false;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			Long lvNow = (System.currentTimeMillis() / 1000);
			// The row is chosen by id alone. The id string is bound as a VARCHAR parameter.
			odbcAccess.CreatePrepareStatement("UPDATE facebookaccounts set name = ?, appId = ?, secret = ?, userId = ?, modificationTime = ? WHERE id = ?");
			odbcAccess.SetField(1, name);
			odbcAccess.SetField(2, appId);
			odbcAccess.SetField(3, secret);
			odbcAccess.SetField(4, userId);
			odbcAccess.SetField(5, lvNow);
			odbcAccess.SetField(6, id);
			int lvResult = odbcAccess.InsertUpdate();
			odbcAccess.Disconnect();
			return lvResult >= 1;
		}
		return false;
	}

	//-----------------------------------------------------
	// mark an existing facebook account as deleted
	//-----------------------------------------------------
	public static boolean delete(String tenantName, String name) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("delete facebookaccounts Database [%s] [%s]", tenantName, name);
		// The tenant is looked up before connecting. If this gives null, the Long overload binds a
		// SQL NULL, which "tenantId = ?" never matches, so nothing changes and false is returned.
		Long lvTenantId = Tenants.getTenantId(tenantName);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			Long lvNow = (System.currentTimeMillis() / 1000);
			// The deletionTime = 0 condition makes a second delete of the same account change no
			// row and return false, keeping the first deletion time.
			odbcAccess.CreatePrepareStatement("UPDATE facebookaccounts set deletionTime = ? WHERE name = ? AND tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, lvNow);
			odbcAccess.SetField(2, name);
			odbcAccess.SetField(3, lvTenantId);
			int lvResult = odbcAccess.InsertUpdate();
			odbcAccess.Disconnect();
			return lvResult >= 1;
		}
		return false;
	}
}
