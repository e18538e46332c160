/*
 * Static database helpers for the statuses table, which is tied to tenants through tenantId. Each
 * method opens its own ODBCAccess connection on RESTAPI.mODBCContext, prepares one statement,
 * binds its parameters by 1-based position, runs it and disconnects. Deletion is soft: the reads
 * keep only rows whose deletionTime is 0, and delete stamps deletionTime with the current time
 * instead of removing the row. Every timestamp written is whole seconds since the epoch.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;

public class Statuses {


    public static JSONArray getAll(String pTenantName) {
        LoggerI log = Log5jImp.getInstance();

        log.debug("getAll statuses From Database [%s]", pTenantName);
        JSONArray lvArrayOfUsers = new JSONArray();
        ODBCAccess odbcAccess = new ODBCAccess();
        // When the connection fails, the caller gets an empty array, not null, unlike get.
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            odbcAccess.CreatePrepareStatement("SELECT statuses.id,statuses.tenantId,statuses.name,statuses.creationTime,statuses.deletionTime,statuses.modificationTime FROM statuses,tenants WHERE tenants.name = ? AND statuses.deletionTime = 0 AND tenants.id = statuses.tenantId");
            odbcAccess.SetField(1, pTenantName);
            java.sql.ResultSet r = odbcAccess.Select();
            try {
                while (r.next()) {
                    Status status = new Status();
                    status.setId(r.getLong("id"));
                    status.setTenantId(r.getLong("tenantId"));
                    status.setName(r.getString("name"));
                    status.setCreationtime(r.getLong("creationTime"));
                    status.setDeletionTime(r.getLong("deletionTime"));
                    status.setModificationTime(r.getLong("modificationTime"));
                    lvArrayOfUsers.put(status.toJSON());
                }
            } catch (java.sql.SQLException e) {
                // An SQL error part way through the loop keeps the rows already added, so a
                // partial array is returned.
                log.exception(e, "EXCEPTION: getAll  statuses");
            }
            odbcAccess.Disconnect();
        }
        return lvArrayOfUsers;

    }

    /**
     * Builds an array holding at most one element, taken from the first matching row. It returns
     * null when no row matches, when the connection fails or when an SQL error occurs.
     */
    public static JSONArray get(String tenantName, String name) {

        LoggerI log = Log5jImp.getInstance();

        log.debug("get status From Database tenant [%s]  status name [%s]", tenantName, name);

        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

            try {
                odbcAccess.CreatePrepareStatement("SELECT statuses.id,statuses.tenantId,statuses.name,statuses.creationTime,statuses.deletionTime,statuses.modificationTime FROM statuses,tenants WHERE  statuses.name = ? AND tenants.name = ? AND statuses.deletionTime = 0 AND tenants.id = statuses.tenantId");
                odbcAccess.SetField(1, name);
                odbcAccess.SetField(2, tenantName);
                java.sql.ResultSet r = odbcAccess.Select();
                // The early return still runs the finally block, so the connection is closed on
                // this path too.
                if (!r.next())
                    return null;

                JSONArray lvArrayOfProfiles = new JSONArray();

                Status status = new Status();
                status.setId(r.getLong("id"));
                status.setTenantId(r.getLong("tenantId"));
                status.setName(r.getString("name"));
                status.setCreationtime(r.getLong("creationTime"));
                status.setDeletionTime(r.getLong("deletionTime"));
                status.setModificationTime(r.getLong("modificationTime"));
                lvArrayOfProfiles.put(status.toJSON());

                return lvArrayOfProfiles;
            } catch (java.sql.SQLException e) {
                log.exception(e, "EXCEPTION: get status");
            } finally {
                odbcAccess.Disconnect();
            }
        }

        return null;
    }

    public static boolean create(String name, Long tenantId) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("create status Database");
        Long lvNow = 0L;

        // -1 acts as the "no tenant" value here, and both checks run before any connection is
        // opened.
        if ((name == null) || (tenantId == -1)) {
            log.debug("ERROR: create status Name and tenantId are mandatory");
            return false;
        }

        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            // Milliseconds are divided down to whole seconds; for example 12345 ms becomes 12.
            lvNow = System.currentTimeMillis() / 1000;
            odbcAccess.CreatePrepareStatement("INSERT INTO statuses (tenantId,name,creationTime,modificationTime) VALUES (?,?,?,?)");
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, name);
            odbcAccess.SetField(3, lvNow);
            odbcAccess.SetField(4, lvNow);

            // Any result below 1 is reported to the caller as failure.
            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();
            if (lvResult < 1)
                return false;
            else
                return true;
        }
        return false;

    }

    public static boolean update(String tenantName, String id, String name) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("update status Database");
        Long lvNow = 0L;

        if ((id == null) || (name == null)) {
            log.debug("ERROR: update status id and name are mandatory");
            return false;
        }
        // The tenant id is resolved from the name first, and the row must match both id and
        // tenant. An id that belongs to another tenant therefore changes nothing and yields false.
        Long lvTenantId = Tenants.getTenantId(tenantName);
        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            lvNow = System.currentTimeMillis() / 1000;
            odbcAccess.CreatePrepareStatement("UPDATE statuses set name = ? ,modificationTime = ? WHERE id = ? AND tenantId = ?");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, lvNow);
            // The id is bound as the string taken from the form.
            odbcAccess.SetField(3, id);
            odbcAccess.SetField(4, lvTenantId);

            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();
            if (lvResult < 1)
                return false;
            else
                return true;
        }
        return false;

    }

    public static boolean delete(String tenantName, String name) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("delete Status Database [%s] [%s]", tenantName, name);
        Long lvNow = 0L;
        Long lvTenantId = Tenants.getTenantId(tenantName);

        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            lvNow = System.currentTimeMillis() / 1000;
            // Because of the deletionTime = 0 condition, deleting the same name twice matches no
            // row the second time and returns false. If several live rows share the name, all of
            // them are stamped.
            odbcAccess.CreatePrepareStatement("UPDATE statuses set deletionTime = ? WHERE name = ? AND tenantId = ? AND deletionTime = 0");
            odbcAccess.SetField(1, lvNow);
            odbcAccess.SetField(2, name);
            odbcAccess.SetField(3,lvTenantId);

            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();
            if (lvResult < 1)
                return false;
            else
                return true;
        }
        return false;

    }

}
