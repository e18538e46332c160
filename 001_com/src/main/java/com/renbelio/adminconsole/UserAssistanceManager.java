/*
 * Stores and reads tenant-scoped assist entries (an assist text plus a response) in the
 * usersassistance table, and the links between profiles and assists in profileuserassist. Each
 * method opens its own ODBCAccess connection to RESTAPI.mODBCContext, prepares one or more
 * statements, binds values by 1-based placeholder index and disconnects before returning. Deletion
 * of an assist is soft: deletionTime is set to the current epoch second, and the tenant and
 * profile lookups only return rows whose deletionTime is 0. Links are kept separately:
 * addUserAssists inserts links only for live assists, deleteUserAssists clears every link of a
 * profile, and delete drops the links of a removed assist within its tenant.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.utils.QueryHelper;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.json.JSONArray;

public class UserAssistanceManager {
	
	/**
	 * The join to profiles keeps only links whose profile belongs to the tenant; the single
	 * placeholder takes the tenant id.
	 */
	private static final String SELECT_TENANT_ASSISTS_QUERY = "SELECT " +
			"profileuserassist.profileId, " +
			"profileuserassist.assistId " +
			"FROM profileuserassist " +
			"INNER JOIN profiles ON profiles.id = profileuserassist.profileId " +
			"WHERE profiles.tenantId = ?";

	/**
	 * Resolves the tenant through tenants.name and returns one JSON object per live assist, or an
	 * empty array when nothing matches.
	 */
	public static JSONArray getAll(String pTenantName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getAll UserAssistanceManager From Database [%s]", pTenantName);
		
		JSONArray lvArrayOfUsers = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		
		// When the connection fails, no query runs and an empty array is returned rather than
		// null.
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT usersassistance.id,usersassistance.tenantId, usersassistance.assist, usersassistance.response, usersassistance.isRichText, usersassistance.creationTime,usersassistance.deletionTime,usersassistance.modificationTime FROM usersassistance,tenants  WHERE tenants.name = ? AND usersassistance.deletionTime = 0 AND tenants.id = usersassistance.tenantId");
				odbcAccess.SetField(1, pTenantName);
				ResultSet r = odbcAccess.Select();

				while (r.next()) {
					UserAssistance faccount = new UserAssistance();

					faccount.setId(r.getLong("id"));
					faccount.setTenantId(r.getLong("tenantId"));
					faccount.setName(r.getString("assist"));
					faccount.setResponse(r.getString("response"));
					faccount.setIsRichText(r.getInt("isRichText"));
					faccount.setCreationtime(r.getLong("creationTime"));
					faccount.setDeletionTime(r.getLong("deletionTime"));
					faccount.setModificationTime(r.getLong("modificationTime"));
					
					lvArrayOfUsers.put(faccount.toJSON());
					
				}
			} catch (SQLException e) {
				// A SQLException partway through the loop keeps the rows already added, and that
				// partial array is still returned; the disconnect after the catch runs in both
				// cases.
				log.exception(e, "EXCEPTION: getAll  UserAssistanceManager");
			} 
			odbcAccess.Disconnect();
		}

		return (lvArrayOfUsers);
	}

	/**
	 * Looks up an assist by its text and tenant name and returns a one-element array; if several
	 * rows match, only the first is used, and null is returned for no match, a failed connection
	 * or a SQL error.
	 */
	public static JSONArray get(String tenantName, String name) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get  UserAssistanceManager tenant [%s]  name [%s]", tenantName, name);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess
						.CreatePrepareStatement("SELECT usersassistance.id,usersassistance.tenantId, usersassistance.assist, usersassistance.response, usersassistance.isRichText, usersassistance.creationTime,usersassistance.deletionTime,usersassistance.modificationTime FROM usersassistance,tenants WHERE  usersassistance.assist = ? AND tenants.name = ? AND usersassistance.deletionTime = 0 AND tenants.id = usersassistance.tenantId");
				// Bind order must follow the placeholder order: the assist text first, then the
				// tenant name.
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, tenantName);
				ResultSet r = odbcAccess.Select();
				if (r.next()) {
					JSONArray lvArrayOfProfiles = new JSONArray();
					UserAssistance faccount = new UserAssistance();

					faccount.setId(r.getLong("id"));
					faccount.setTenantId(r.getLong("tenantId"));
					faccount.setName(r.getString("assist"));
					faccount.setResponse(r.getString("response"));
					faccount.setIsRichText(r.getInt("isRichText"));
					faccount.setCreationtime(r.getLong("creationTime"));
					faccount.setDeletionTime(r.getLong("deletionTime"));
					faccount.setModificationTime(r.getLong("modificationTime"));
					
					lvArrayOfProfiles.put(faccount.toJSON());

					// The early return skips the disconnect after the try, so the connection is
					// closed here first.
					odbcAccess.Disconnect();
					return (lvArrayOfProfiles);
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: get twitteraccounts");
			}
			odbcAccess.Disconnect();
		}
		return (null);
	}
	
	/**
	 * Filters on usersassistance.profileId rather than the link table and returns at most the
	 * first live row in an array, or null when there is none.
	 */
	public static JSONArray getForProfile(long profileId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get  UserAssistanceManager profileId [%d] ",profileId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess
						.CreatePrepareStatement("SELECT id,tenantId, assist, response, isRichText, creationTime,deletionTime,modificationTime FROM usersassistance WHERE  profileId = ? AND deletionTime = 0");
				odbcAccess.SetField(1, profileId);
				ResultSet r = odbcAccess.Select();
				if (r.next()) {
					JSONArray lvArrayOfProfiles = new JSONArray();
					UserAssistance faccount = new UserAssistance();

					faccount.setId(r.getLong("id"));
					faccount.setTenantId(r.getLong("tenantId"));
					faccount.setName(r.getString("assist"));
					faccount.setResponse(r.getString("response"));
					faccount.setIsRichText(r.getInt("isRichText"));
					faccount.setCreationtime(r.getLong("creationTime"));
					faccount.setDeletionTime(r.getLong("deletionTime"));
					faccount.setModificationTime(r.getLong("modificationTime"));
					
					lvArrayOfProfiles.put(faccount.toJSON());

					odbcAccess.Disconnect();
					return (lvArrayOfProfiles);
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: get twitteraccounts");
			}
			odbcAccess.Disconnect();
		}
		return (null);
	}
	
	
	/**
	 * Reads the profile's link rows; a profile with no links yields an empty array, while null
	 * means the connection or query failed.
	 */
	public static JSONArray getUserAssists(long profileId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get  UserAssistanceManager profileId [%d] ",profileId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement(
						"SELECT assistId FROM profileuserassist WHERE  profileId = ?");
				odbcAccess.SetField(1, profileId);
				ResultSet r = odbcAccess.Select();
				JSONArray lvArrayOfProfiles = new JSONArray();

				while (r.next()) {
					// Ids are stored as strings here, while addUserAssists reads its input ids as
					// ints.
					lvArrayOfProfiles.put(r.getString("assistId"));

				}
				odbcAccess.Disconnect();
				return (lvArrayOfProfiles);
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: get twitteraccounts");
				odbcAccess.Disconnect();
			}
		}
		return (null);
	}

	/**
	 * Hands the tenant query, the profileId key column and a row mapper that extracts assistId to
	 * QueryHelper, which returns the result typed as a map from Long to JSONArray.
	 */
	public static Map<Long, JSONArray> getTenantUserAssists(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get  UserAssistanceManager getTenantUserAssists [%s] ", tenantId);

		return QueryHelper.getRelatedObjectsMap(
				SELECT_TENANT_ASSISTS_QUERY,
				"profileId",
				tenantId,
				r -> r.getString("assistId"));
	}
	
	/**
	 * A null list counts as nothing to add and succeeds. Once connected the method returns true
	 * even if an element fails, and an exception stops the loop at that element, so later ids are
	 * not inserted.
	 */
	public static boolean addUserAssists(long profileId, JSONArray pListOfUserAssist) {
		LoggerI log = Log5jImp.getInstance();
		if(pListOfUserAssist == null)
		{
			return true;
		}
		log.debug("addUserAssists profileId [%d] [%s] ", profileId, pListOfUserAssist.toString());
		log.debug("addUserAssists profileId [%d] [%s] ", profileId, pListOfUserAssist.toString());

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				int lvAssistId = -1;
				for (int i = 0; i < pListOfUserAssist.length(); i++) {
					// getInt throws for an element that is not a number; the broad catch below
					// handles it.
					lvAssistId = pListOfUserAssist.getInt(i);
					log.debug("addUserAssists add [%d] [%d] ", profileId, lvAssistId);
					odbcAccess
							.CreatePrepareStatement("INSERT INTO profileuserassist(profileId,assistId) SELECT ?, ? FROM usersassistance WHERE id = ? AND deletionTime = 0");
					odbcAccess.SetField(1, profileId);
					odbcAccess.SetField(2, lvAssistId);
					// The same assist id fills both the inserted value and the existence check.
					odbcAccess.SetField(3, lvAssistId);
					odbcAccess.InsertUpdate();		
				}
			} catch (Exception e) {
				log.exception(e, "EXCEPTION: addUserAssists");
			}
			odbcAccess.Disconnect();
			return (true);
		}
		return (false);
	}
	
	/**
	 * Removes every link of the profile. The result is true whenever the connection opened,
	 * whatever the row count or error, and false only when connecting fails. Calling this before
	 * addUserAssists replaces a profile's set instead of merging into it.
	 */
	public static boolean deleteUserAssists(long profileId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("deleteUserAssists profileId [%d] ",profileId);

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess
						.CreatePrepareStatement("DELETE FROM profileuserassist WHERE profileId = ?");
				odbcAccess.SetField(1, profileId);
				odbcAccess.InsertUpdate();					
			} catch (Exception e) {
			}
			odbcAccess.Disconnect();
			return (true);
		}
		return (false);
	}

	/**
	 * Looks up by primary id with no tenant or deletionTime condition, so a soft-deleted row is
	 * returned as well. The finally block closes the connection on every path, including the early
	 * return.
	 */
	public static JSONArray get(String id) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get  UserAssistanceManager id [%s]", id);
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess
						.CreatePrepareStatement("SELECT id,tenantId, assist, response, isRichText,  creationTime,deletionTime,modificationTime FROM usersassistance  WHERE  id = ?");
				
				odbcAccess.SetField(1, id);
				ResultSet r = odbcAccess.Select();

				if (r.next()) {
					JSONArray lvArrayOfProfiles = new JSONArray();
					UserAssistance faccount = new UserAssistance();

					faccount.setId(r.getLong("id"));
					faccount.setTenantId(r.getLong("tenantId"));
					faccount.setName(r.getString("assist"));
					faccount.setResponse(r.getString("response"));
					faccount.setIsRichText(r.getInt("isRichText"));
					faccount.setCreationtime(r.getLong("creationTime"));
					faccount.setDeletionTime(r.getLong("deletionTime"));
					faccount.setModificationTime(r.getLong("modificationTime"));
					
					lvArrayOfProfiles.put(faccount.toJSON());

					return (lvArrayOfProfiles);
				}
			} catch (SQLException e) {
				log.exception(e, "EXCEPTION: get UserAssistanceManager");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return (null);
	}

	/**
	 * Rejects a null name or a tenantId of -1. Returns true only when InsertUpdate reports at
	 * least one affected row.
	 */
	public static boolean create(Long tenantId, String name, String response, int isRichText) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("create UserAssistanceManager Database");
		
		if (name == null || tenantId == -1) {
			log.debug("ERROR: create UserAssistanceManager Name and tenantId are mandatory");
			return(false);
		}
			
		ODBCAccess odbcAccess = new ODBCAccess();
		int lvResult = -1;

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			// Milliseconds are divided down to whole seconds, e.g. 1234567890123 becomes
			// 1234567890; the same value fills creationTime and modificationTime.
			Long lvNow = System.currentTimeMillis() / 1000L;
			odbcAccess
					.CreatePrepareStatement("INSERT INTO usersassistance (tenantId,assist,response,isRichText,creationTime,modificationTime) VALUES (?,?,?,?,?,?)");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, name);
			odbcAccess.SetField(3, response);
			odbcAccess.SetField(4, isRichText);
			odbcAccess.SetField(5, lvNow);
			odbcAccess.SetField(6, lvNow);
			
			lvResult = odbcAccess.InsertUpdate();

			odbcAccess.Disconnect();

			if (lvResult < 1) {
				

				return (false);
			}
			return (true);
		}
		return (false);
	}
	
	// UPDATE Assist id and name are mandatory
	public static boolean update(String tenantName, String id, String name, String response, int isRichText) {
		// The tenant id is resolved from its name and used in the WHERE clause, so an id owned by
		// another tenant matches no row and the method returns false. The statement has no
		// deletionTime condition, so soft-deleted rows can still be edited. An exception leaves
		// lvResult at -1, which also gives false.
		LoggerI log = Log5jImp.getInstance();
		log.debug("update UserAssistanceManager Database");
		
		if (id == null || name == null) {
			log.debug("ERROR: update UserAssistanceManager id and name are mandatory");
			return(false);
		}
		int lvResult = -1;
		Long lvTenantId = Tenants.getTenantId(tenantName);
			
		ODBCAccess odbcAccess = new ODBCAccess();
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				Long lvNow = System.currentTimeMillis() / 1000L;
				odbcAccess
						.CreatePrepareStatement("UPDATE usersassistance set assist = ? ,response = ? ,modificationTime = ?, isRichText = ? WHERE id = ? AND tenantId = ?");
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, response);
				odbcAccess.SetField(3, lvNow);
				odbcAccess.SetField(4, isRichText);
				
				// Placeholders 5 and 6 are the WHERE keys; their SetField order must match the
				// statement.
				odbcAccess.SetField(5, id);
				odbcAccess.SetField(6, lvTenantId);
				lvResult = odbcAccess.InsertUpdate();

			} catch (Exception e) {
				log.exception(e, "EXCEPTION User Assist update");
			}finally {
				odbcAccess.Disconnect();
			}
			
			log.debug("update UserAssistanceManager Database STATUS[%d]", lvResult);

			if (lvResult < 1) {
				

				return (false);
			}
			return (true);
		}
		return (false);
	}

	// DELETE
	public static boolean delete(String tenantName, String id) {
		// Soft-deletes the assist only while deletionTime is still 0, so deleting the same id
		// twice affects no row the second time and returns false. Afterwards it drops links to
		// that assist from profiles of the same tenant. The boolean reflects only the first
		// statement.
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("delete UserAssistanceManager Database [%s] ", id);

		int lvResult = -1;
		Long lvTenantId = Tenants.getTenantId(tenantName);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				Long lvNow = System.currentTimeMillis() / 1000L;
				odbcAccess
						.CreatePrepareStatement("UPDATE usersassistance set deletionTime = ? WHERE id = ? AND tenantId = ? AND deletionTime = 0");
				odbcAccess.SetField(1, lvNow);
				odbcAccess.SetField(2, id);
				odbcAccess.SetField(3, lvTenantId);
				lvResult = odbcAccess.InsertUpdate();
				// Link removal runs even when the soft delete matched no row.
				odbcAccess
						.CreatePrepareStatement("DELETE FROM profileuserassist WHERE assistId = ? AND profileId IN (SELECT id FROM profiles WHERE tenantId = ?)");
				odbcAccess.SetField(1, id);
				odbcAccess.SetField(2, lvTenantId);
				odbcAccess.InsertUpdate();
			} catch (Exception e) {
			}
			odbcAccess.Disconnect();

			if (lvResult < 1) {
				return (false);
			}
			return (true);
		}
		return (false);
	}

}
