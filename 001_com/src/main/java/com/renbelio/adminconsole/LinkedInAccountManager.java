/*
 * Stores and reads per-tenant LinkedIn account credentials in the linkedinaccounts table through
 * ODBCAccess, using the shared context RESTAPI.mODBCContext. Reads join linkedinaccounts to
 * tenants by tenant name and skip rows whose deletionTime is non-zero, so delete is a soft delete
 * that stamps deletionTime and keeps the row. Each method opens its own connection, binds
 * parameters to a prepared statement, runs it and disconnects, so calls share no state and need no
 * set order. Times are stored as Unix seconds, and results come back as JSON arrays of account
 * objects or as boolean success flags.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class LinkedInAccountManager {
    /**
     * Returns one JSON object per live account of the named tenant; the array exists before
     * connecting, so a failed connection gives an empty array and a SQL error mid-read gives the
     * rows read so far, never null.
     */
    public static JSONArray getAll(String pTenantName) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("getAll LinkedInAccountManager From Database [%s]", pTenantName);

        JSONArray lvArrayOfUsers = new JSONArray();
        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            // The tenants join lets callers filter by tenant name; deletionTime = 0 marks a row as
            // live, matching the stamp that delete writes.
            odbcAccess.CreatePrepareStatement("SELECT linkedinaccounts.id,linkedinaccounts.tenantId,linkedinaccounts.name, linkedinaccounts.customerkey, linkedinaccounts.customersecret, linkedinaccounts.token, linkedinaccounts.tokensecret,  linkedinaccounts.creationTime,linkedinaccounts.deletionTime,linkedinaccounts.modificationTime FROM linkedinaccounts,tenants  WHERE tenants.name = ? AND linkedinaccounts.deletionTime = 0 AND tenants.id = linkedinaccounts.tenantId");
            odbcAccess.SetField(1, pTenantName);

            ResultSet r = odbcAccess.Select();
            try {
                while (r.next()) {
                    // Each row is copied field by field into an account object and serialized with
                    // toJSON, so a column added to the SELECT must also be set here to reach the
                    // output.
                    TwitterAccount faccount = new TwitterAccount();
                    faccount.setId(r.getLong("id"));
                    faccount.setTenantId(r.getLong("tenantId"));
                    faccount.setName(r.getString("name"));
                    faccount.setCustomerKey(r.getString("customerkey"));
                    faccount.setCustomerSecret(r.getString("customersecret"));
                    faccount.setToken(r.getString("token"));
                    faccount.setTokenSecret(r.getString("tokensecret"));
                    faccount.setCreationtime(r.getLong("creationTime"));
                    faccount.setDeletionTime(r.getLong("deletionTime"));
                    faccount.setModificationTime(r.getLong("modificationTime"));
                    lvArrayOfUsers.put(faccount.toJSON());
                }

            } catch (SQLException e) {
                log.exception(e, "EXCEPTION: getAll  linkedinaccounts");
            }

            // Disconnect runs after the catch, so the connection is released even when reading
            // rows throws.
            odbcAccess.Disconnect();
        }

        return lvArrayOfUsers;
    }

    /**
     * Looks up one live account by account name within a tenant and wraps it in a one-element
     * array; it returns null when no row matches, the connection fails or a SQL error occurs, so
     * callers must handle null.
     */
    public static JSONArray get(final String tenantName, final String name) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("get  linkedinaccounts tenant [%s]  name [%s]", tenantName, name);

        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            odbcAccess.CreatePrepareStatement("SELECT linkedinaccounts.id,linkedinaccounts.tenantId,linkedinaccounts.name, linkedinaccounts.customerkey, linkedinaccounts.customersecret, linkedinaccounts.token, linkedinaccounts.tokensecret,  linkedinaccounts.creationTime,linkedinaccounts.deletionTime,linkedinaccounts.modificationTime FROM linkedinaccounts,tenants WHERE  linkedinaccounts.name = ? AND tenants.name = ? AND linkedinaccounts.deletionTime = 0 AND tenants.id = linkedinaccounts.tenantId");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, tenantName);

            ResultSet r = odbcAccess.Select();
            try {
                // Only the first matching row is used; further live rows with the same name in the
                // same tenant are ignored.
                if (r.next()) {
                    JSONArray lvArrayOfProfiles = new JSONArray();
                    TwitterAccount faccount = new TwitterAccount();
                    faccount.setId(r.getLong("id"));
                    faccount.setTenantId(r.getLong("tenantId"));
                    faccount.setName(r.getString("name"));
                    faccount.setCustomerKey(r.getString("customerkey"));
                    faccount.setCustomerSecret(r.getString("customersecret"));
                    faccount.setToken(r.getString("token"));
                    faccount.setTokenSecret(r.getString("tokensecret"));
                    faccount.setCreationtime(r.getLong("creationTime"));
                    faccount.setDeletionTime(r.getLong("deletionTime"));
                    faccount.setModificationTime(r.getLong("modificationTime"));
                    lvArrayOfProfiles.put(faccount.toJSON());
                    // This return skips the Disconnect further down, so the connection is closed
                    // here first.
                    odbcAccess.Disconnect();
                    return lvArrayOfProfiles;
                }

            } catch (SQLException e) {
                log.exception(e, "EXCEPTION: get linkedinaccounts");
            }

            odbcAccess.Disconnect();
        }

        return null;
    }

    /**
     * Inserts a new account and returns true when at least one row was affected; deletionTime is
     * left out of the column list, so its value comes from the table definition, and get and
     * getAll only see the row when that value is 0.
     */
    public static boolean create(final String name,
                                 final Long tenantId,
                                 final String customerkey,
                                 final String customersecret,
                                 final String token,
                                 final String tokensecret
    ) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("create linkedinaccounts Database");


        // -1 is the value LinkedInAccountsResource.accept passes when the form carries no
        // tenantId.
        if (name == null || tenantId == -1) {
            log.debug("ERROR: create linkedinaccounts Name and tenantId are mandatory");
            return false;
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            // Milliseconds are divided down to whole seconds, e.g. 1234567 ms becomes 1234;
            // creationTime and modificationTime get the same value.
            Long lvNow = System.currentTimeMillis() / 1000L;
            odbcAccess.CreatePrepareStatement("INSERT INTO linkedinaccounts (tenantId,name,customerkey,customersecret,token,tokensecret,creationTime,modificationTime) VALUES (?,?,?,?,?,?,?,?)");
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, name);
            odbcAccess.SetField(3, customerkey);
            odbcAccess.SetField(4, customersecret);
            odbcAccess.SetField(5, token);
            odbcAccess.SetField(6, tokensecret);
            odbcAccess.SetField(7, lvNow);
            odbcAccess.SetField(8, lvNow);
            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();

            // An affected-row count below 1 counts as failure; the connection is already closed by
            // this point.
            if (lvResult < 1) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Overwrites all five editable columns of the row and refreshes modificationTime, so a caller
     * changing one field must still pass the current values of the others.
     */
    public static boolean update(final String id, final String name,
                                 final String customerkey,
                                 final String customersecret,
                                 final String token,
                                 final String tokensecret
    ) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("update linkedinaccounts Database");


        if (id == null || name == null) {
            log.debug("ERROR: update linkedinaccounts id and name are mandatory");
            return false;
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            Long lvNow = System.currentTimeMillis() / 1000L;
            // The row is matched by id alone, with no tenant or deletionTime condition.
            odbcAccess.CreatePrepareStatement("UPDATE linkedinaccounts set name = ? ,customerkey = ? , customersecret = ?, token = ?, tokensecret = ?, modificationTime = ? WHERE id = ?");
            odbcAccess.SetField(1, name);
            odbcAccess.SetField(2, customerkey);
            odbcAccess.SetField(3, customersecret);
            odbcAccess.SetField(4, token);
            odbcAccess.SetField(5, tokensecret);
            odbcAccess.SetField(6, lvNow);
            odbcAccess.SetField(7, id);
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
     * Soft-deletes the live account with this name in the tenant by stamping deletionTime with the
     * current Unix seconds; get and getAll then stop returning it because they require
     * deletionTime = 0.
     */
    public static boolean delete(
            final String tenantName, final String name) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("delete linkedinaccounts Database [%s] [%s]", tenantName, name);

        // The tenant name is resolved to an id first because linkedinaccounts stores only
        // tenantId.
        Long lvTenantId = Tenants.getTenantId(tenantName);
        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
            Long lvNow = System.currentTimeMillis() / 1000L;
            // The deletionTime = 0 condition makes a second delete of the same account match no
            // row and return false.
            odbcAccess.CreatePrepareStatement("UPDATE linkedinaccounts set deletionTime = ? WHERE name = ? AND tenantId = ? AND deletionTime = 0");
            odbcAccess.SetField(1, lvNow);
            odbcAccess.SetField(2, name);
            odbcAccess.SetField(3, lvTenantId);
            int lvResult = odbcAccess.InsertUpdate();
            odbcAccess.Disconnect();

            if (lvResult < 1) {
                return false;
            }

            return true;
        }
        return false;
    }
}
