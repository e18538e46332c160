/*
 * Static helpers that read and write tenant rows in the dispositions table, each opening its own
 * ODBCAccess connection to RESTAPI.mODBCContext and closing it in a finally block. Reads join
 * dispositions to tenants by tenant name, keep only rows whose deletionTime is 0, and turn each
 * row into JSON through Disposition.toJSON. Deletion is soft: it stamps deletionTime with the
 * current epoch seconds. createFive9Disposition is an upsert keyed on tenantId and five9id that
 * hands off to update or create, and each of those opens a second connection of its own.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class Dispositions {
	/**
	 * Returns an empty array, never null, when the connection fails or the query throws. Rows
	 * mapped before an SQLException stay in the result.
	 */
	public static JSONArray getAll(String pTenantName) {

		LoggerI log = Log5jImp.getInstance();
		log.debug("getAll Dispositions From Database [%s]", pTenantName);

		JSONArray lvArrayOfUsers = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return lvArrayOfUsers;

		try {
			// The join on tenants.id lets callers pass a tenant name instead of an id. The
			// deletionTime = 0 filter hides soft-deleted rows.
			odbcAccess
					.CreatePrepareStatement("SELECT dispositions.id,dispositions.tenantId,dispositions.disposition,dispositions.isClose,dispositions.isSystem,dispositions.creationTime,dispositions.deletionTime,dispositions.modificationTime FROM dispositions,tenants WHERE tenants.name = ? AND dispositions.deletionTime = 0 AND tenants.id = dispositions.tenantId");
			odbcAccess.SetField(1, pTenantName);

			ResultSet r = odbcAccess.Select();

			// One JSON object is added per live row, in whatever order the database returns them.
			while (r.next()) {
				Disposition disposition = new Disposition();

				disposition.setId(r.getLong("id"));
				disposition.setTenantId(r.getLong("tenantId"));
				disposition.setName(r.getString("disposition"));
				disposition.setIsClose(r.getInt("isClose"));
				disposition.setCreationtime(r.getLong("creationTime"));
				disposition.setDeletionTime(r.getLong("deletionTime"));
				disposition.setModificationTime(r.getLong("modificationTime"));
				disposition.setIsSystem(r.getInt("isSystem"));

				lvArrayOfUsers.put(disposition.toJSON());
			}
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: getAll  Dispositions");
		} finally {
			odbcAccess.Disconnect();
		}

		return lvArrayOfUsers;
	}

	/**
	 * Returns null when the connection fails, when nothing matches or on an SQLException.
	 * Otherwise it returns a one-element array. If several live rows share the name in the tenant,
	 * only the first row returned is used.
	 */
	public static JSONArray get(String tenantName, String name) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("get Disposition From Database tenant [%s]  prfile name [%s]", tenantName, name);

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		odbcAccess
				.CreatePrepareStatement("SELECT dispositions.id,dispositions.tenantId,dispositions.disposition,dispositions.isClose,dispositions.isSystem,dispositions.creationTime,dispositions.deletionTime,dispositions.modificationTime FROM dispositions,tenants WHERE  dispositions.disposition = ? AND tenants.name = ? AND dispositions.deletionTime = 0 AND tenants.id = dispositions.tenantId");
		// Parameter order follows the placeholders: the disposition name first, then the tenant
		// name.
		odbcAccess.SetField(1, name);
		odbcAccess.SetField(2, tenantName);

		try {
			ResultSet r = odbcAccess.Select();
			if (!r.next()) {
				return null;
			}

			JSONArray lvArrayOfProfiles = new JSONArray();
			Disposition disposition = new Disposition();

			disposition.setId(r.getLong("id"));
			disposition.setTenantId(r.getLong("tenantId"));
			disposition.setName(r.getString("disposition"));
			disposition.setIsClose(r.getInt("isClose"));
			disposition.setCreationtime(r.getLong("creationTime"));
			disposition.setDeletionTime(r.getLong("deletionTime"));
			disposition.setModificationTime(r.getLong("modificationTime"));
			disposition.setIsSystem(r.getInt("isSystem"));
			lvArrayOfProfiles.put(disposition.toJSON());

			odbcAccess.Disconnect();
			log.debug("Got Disposition  name [%s]", name);
			return lvArrayOfProfiles;
		} catch (SQLException e) {
			log.exception(e, "EXCEPTION: get Disposition");
		} finally {
			odbcAccess.Disconnect();
		}

		return null;
	}

	/**
	 * Inserts one row for the tenant and returns true when at least one row was written. A five9id
	 * of 0 or less leaves that column out of the insert.
	 */
	public static boolean create(String name, Long tenantId, DispositionCloseType closeType, DispositionSystemType systemType, long five9id) {
		LoggerI log = Log5jImp.getInstance();
		boolean lvResultCode = false;

		log.debug("");
		log.debug("* Create Disposition Database *");
		log.debug("");

		// Only a null name or a tenantId of exactly -1 is rejected here. Other non-positive ids go
		// on to the database.
		if (name == null || tenantId == -1) {
			log.debug("ERROR: create Disposition Name and tenantId are mandatory");
			return false;
		}

		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return false;
		}

		try {
			
			log.debug("Five9Id "+five9id);
			
			// The statement text and the SetField calls below must agree on the seven-column
			// choice, so both test five9id > 0 the same way.
			if (five9id > 0)
				odbcAccess
						.CreatePrepareStatement("INSERT INTO dispositions (tenantId, disposition, isClose, creationTime, modificationTime, isSystem, five9id) VALUES (?,?,?,?,?,?,?)");
			else
				odbcAccess
						.CreatePrepareStatement("INSERT INTO dispositions (tenantId, disposition, isClose, creationTime, modificationTime, isSystem) VALUES (?,?,?,?,?,?)");

			// A single epoch-seconds value is used for both creationTime and modificationTime, so
			// a new row shows them equal.
			Long lvNow = System.currentTimeMillis() / 1000L;

			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, name);
			// A null closeType or systemType throws here. The catch below turns that into a false
			// result.
			odbcAccess.SetField(3, closeType.code());
			odbcAccess.SetField(4, lvNow);
			odbcAccess.SetField(5, lvNow);
			odbcAccess.SetField(6, systemType.code());
			if (five9id > 0)
				odbcAccess.SetField(7, five9id);

			int lvResult = odbcAccess.InsertUpdate();

			if (lvResult >= 1)
				lvResultCode = true;
		}
		catch(Exception e) {
			log.exception(e, "Exception while creating a disposition");
			lvResultCode = false;
		}
		finally {
			odbcAccess.Disconnect();
		}
		return lvResultCode;
	}

	/**
	 * Matches by primary key only, with no tenant or deletionTime condition. Rows that were
	 * soft-deleted can be updated too, and they stay deleted.
	 */
	public static boolean update(String id, String name, DispositionCloseType closeType, DispositionSystemType systemType) {
		LoggerI log = Log5jImp.getInstance();
		boolean lvResultCode = false;

		log.debug("update Disposition Database");

		if (id == null || name == null) {
			log.debug("ERROR: update Disposition id and name are mandatory");
			return false;
		}

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;

		try {
			Long lvNow = System.currentTimeMillis() / 1000L;
			odbcAccess.CreatePrepareStatement(
					"UPDATE dispositions SET disposition = ? , isClose= ?, modificationTime = ?, isSystem = ? WHERE id = ?");

			odbcAccess.SetField(1, name);
			odbcAccess.SetField(2, closeType.code());
			odbcAccess.SetField(3, lvNow);
			odbcAccess.SetField(4, systemType.code());
			odbcAccess.SetField(5, id);

			int lvResult = odbcAccess.InsertUpdate();

			if (lvResult >= 1)
				lvResultCode = true;
		} catch (Exception e) {
			log.exception(e, "Exception while updating a disposition");
			lvResultCode = false;
		} finally {
			odbcAccess.Disconnect();
		}

		return lvResultCode;
	}

	public static boolean delete(String tenantName, String name) {
		LoggerI log = Log5jImp.getInstance();
		boolean lvResultCode = false;

		log.debug("delete Disposition Database [%s] [%s]", tenantName, name);

		// The tenant id is resolved by name before connecting. It is used in both statements
		// below.
		Long lvTenantId = Tenants.getTenantId(tenantName);

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;

		try {
			Long lvNow = System.currentTimeMillis() / 1000L;
			odbcAccess
					.CreatePrepareStatement("UPDATE dispositions SET deletionTime = ? WHERE disposition = ? AND tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, lvNow);
			odbcAccess.SetField(2, name);
			odbcAccess.SetField(3, lvTenantId);

			// The count covers only rows that were live. If nothing matched, the method returns
			// false and the link cleanup is skipped.
			int lvResult = odbcAccess.InsertUpdate();

			if (lvResult < 1) {
				return false;
			}

			// delete all previous profile disposition relationship
			odbcAccess
					.CreatePrepareStatement("DELETE FROM profiledispositions WHERE dispositionid IN (SELECT id FROM dispositions WHERE disposition = ? AND tenantId = ?)");
			odbcAccess.SetField(1, name);
			odbcAccess.SetField(2, lvTenantId);

			// The number of removed links is ignored. Removing zero links still counts as success.
			odbcAccess.InsertUpdate();

			lvResultCode = true;

		} catch (Exception e) {
			log.exception(e, "Exception while deleting a disposition");
			lvResultCode = false;
		} finally {
			odbcAccess.Disconnect();
		}

		return lvResultCode;
	}

	/**
	 * Upserts by tenantId and five9id. The check requires tenantId >= 1 and five9id >= 0. A
	 * five9id of 0 passes here, but create then stores the row without that column.
	 */
	public static boolean createFive9Disposition(String name,  long tenantId, DispositionCloseType closeType, DispositionSystemType systemType, long five9id)
	{
		LoggerI log = Log5jImp.getInstance();
		
		ResultSet r = null;
		
		log.debug(" create Five9Disposition Database ");		
		if (name == null || tenantId < 1 || five9id < 0) {
			log.debug("ERROR: create Disposition Name and tenantId are mandatory");
			return false;
		}

		ODBCAccess odbcAccess = new ODBCAccess();

		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return false;
		}
		
		// The lookup ignores deletionTime. A soft-deleted row with the same five9id is therefore
		// updated, not recreated, and stays hidden from getAll and get.
		String lvCheckQuery = "SELECT * FROM dispositions WHERE tenantId = ? AND five9id = ? ";
		
		try {
			odbcAccess.CreatePrepareStatement( lvCheckQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2,five9id);

			 r =  odbcAccess.Select();
			
			// update and create each open and close their own connection while this one is still
			// open. The finally block closes this connection after they return.
			if(r.next()) {
				//A disposition with the same five9 id exists, so update it
				return update(r.getString("id"),name, closeType , systemType);
			}else {
				return create(name,tenantId, closeType, systemType ,five9id );
				
			}
		} catch (SQLException e) {
			log.exception(e, "Exception checking disposition");
			return false;
		}
		finally{
			odbcAccess.Disconnect();
		}
	}
	
	/**
	 * Soft delete of the Disposition with the given Five9 id for a tenant
	 * 
	 * @param pTenantId
	 * @param pFive9Id
	 * @return
	 */
	public static boolean deleteF9Disposition(long pTenantId, long pFive9Id) {
	
		LoggerI log = Log5jImp.getInstance();
		log.debug("     deleteF9Disposition() tenant: %s,  name: %s", pTenantId, pFive9Id);
		
		// When pTenantId is 0 or pFive9Id is 99, returns false without touching the database.
		if (pTenantId == 0 || pFive9Id == 99)
			return false;
		
		ODBCAccess odbcAccess = new ODBCAccess();
		boolean lvResultCode = false;
		
		try {
			// The connection is made inside the try, so the finally disconnect runs even when
			// connecting fails.
			if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				return false;
			}
			
			Long lvNow = System.currentTimeMillis() / 1000L;
			odbcAccess
					.CreatePrepareStatement("UPDATE dispositions SET deletionTime = ? WHERE five9id = ? AND "
							+ "tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, lvNow);
			odbcAccess.SetField(2, pFive9Id);
			odbcAccess.SetField(3, pTenantId);

			// Only live rows match, so a second call for the same ids returns false.
			int lvResult = odbcAccess.InsertUpdate();

			if (lvResult >= 1) {
				lvResultCode = true;
			}
		} catch (Exception e) {
		} finally {
			odbcAccess.Disconnect();
		}

		return lvResultCode;
	}
	
	
	/**
	 * Every path returns 999, whether the tenant id is 0, the query finds a row, finds none or
	 * throws. A null tenantId throws a NullPointerException when it is unboxed for the comparison.
	 */
	public static long getChatDispositionClosed(Long tenantId){
		LoggerI log = Log5jImp.getInstance();
		log.debug("     getChatDispositionClosed() tenant: %s", tenantId);
		
		if (tenantId == 0)
			return 999;
		
		ResultSet r = null;
		ODBCAccess odbcAccess = new ODBCAccess();

		try {
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

				odbcAccess
						.CreatePrepareStatement("SELECT * FROM socialitems WHERE tenantid = ? AND mediatype = 1000 AND dispositionId > 0 limit 1");
				odbcAccess.SetField(1, tenantId);
				r = odbcAccess.Select();

				if (r.next())
				{
				}

			}
		} catch (Exception e) {
			return 999;
		} finally {
			odbcAccess.Disconnect();

		}
		
		return 999;
	}

}
