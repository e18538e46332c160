/*
 * Stores per-profile mail account settings in the mailaccounts table, sending the credential
 * columns through a per-tenant CustomerVault. saveEmailAccount reads any existing row for the
 * profile and merges the request's credentials into VaultValues, skipping masked passwords. It
 * stores each value encrypted or as plain text, then runs an UPDATE or an INSERT in one
 * transaction. The read methods build ProfileEmailAccount objects and hide passwords behind a
 * fixed mask unless asked to expose them. Deletes are soft: they stamp deletionTime with epoch
 * seconds, and reads return only rows whose deletionTime is 0. Each method opens its own
 * ODBCAccess on RESTAPI.mODBCContext and disconnects it itself.
 */
package com.renbelio.adminconsole;

import com.syratec.db.vault.AttributeHelper;
import com.syratec.db.vault.CustomerVault;
import com.syratec.db.vault.MailAccountAttribute;
import com.syratec.db.vault.VaultValue;
import com.syratec.db.vault.VaultValues;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;

public class ProfileEmailAccountManager {
    /**
     * These column, placeholder and SET fragments come from MailAccountAttribute. Both write
     * branches bind two parameters per VaultValue, value then vault id, in iteration order, so
     * each fragment must list its entries in that order and count.
     */
    private static final String MAIL_ACCOUNT_ATTRIBUTES_STRING = AttributeHelper.allAttributesString(MailAccountAttribute.class);
    private static final String MAIL_ACCOUNT_ATTRIBUTE_PARAMS_STRING = AttributeHelper.allAttributeParamsString(MailAccountAttribute.class);
    private static final String MAIL_ACCOUNT_ATTRIBUTES_UPDATE_STRING = AttributeHelper.allAttributesUpdateString(MailAccountAttribute.class);

    /**
     * Usernames are always copied from the request. A password is copied only when it differs from
     * the mask that the read methods return when passwords are hidden. If a form sends back
     * "**********" unchanged, the stored password (or the freshly initialised one for a new row)
     * is kept.
     */
    private static void updateEncryptedValuesFromRequest(final VaultValues encryptedValues,
                                                         final ProfileEmailAccount emailAccount) {
        encryptedValues.get(MailAccountAttribute.USERNAME).setUpdatedValue(emailAccount.username);
        if (!"**********".equals(emailAccount.password))     //override password only if changed on UI
            encryptedValues.get(MailAccountAttribute.PASSWORD).setUpdatedValue(emailAccount.password);
        encryptedValues.get(MailAccountAttribute.SMTP_USERNAME).setUpdatedValue(emailAccount.smtpusername);
        if (!"**********".equals(emailAccount.smtppassword)) //override smtp password only if changed on UI
            encryptedValues.get(MailAccountAttribute.SMTP_PASSWORD).setUpdatedValue(emailAccount.smtppassword);
    }

    /**
     * Inserts or updates the mail account for emailAccount.profileId. Returns true only if the
     * statement did not report a negative result and the commit succeeded; any other path rolls
     * back and returns false.
     */
    public static boolean saveEmailAccount(final ProfileEmailAccount emailAccount){
        String lvQuery = null;
        Long tenantId = emailAccount.tenantId;
        LoggerI log = Log5jImp.getInstance();
        log.debug("");
        log.debug("ProfileEmailAccount::updateEmailAccount tenantId[%s] profileId[%s]",
                tenantId.toString(), emailAccount.profileId.toString());
        // Runs before the CustomerVault for this tenant is built further down.
        Tenants.ensureKeyExists(tenantId);
        ODBCAccess odbcAccess = new ODBCAccess();
        boolean status = false;
        try {
            // This early return sits inside the try, so the finally still runs and calls rollback,
            // setAutoCommit and Disconnect on the failed connection.
            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                log.error("ProfileEmailAccount::updateEmailAccount  ERROR CONNECTING TO DATABASE tenantId[%s] profileId[%s]",
                        tenantId.toString(), emailAccount.profileId.toString());
                return false;
            }
            //get existing profile email account information
            boolean accountExists = false;
            // With auto-commit off, the lookup and the write share one transaction that the
            // finally block commits or rolls back.
            odbcAccess.setAutoCommit(false);
            final CustomerVault customerVault = new CustomerVault(tenantId, odbcAccess);
            // Matches on profileId alone, whatever the tenant or deletionTime. A soft-deleted row
            // is therefore found here, and the UPDATE branch revives it by resetting deletionTime
            // to 0.
            lvQuery = "SELECT " + MAIL_ACCOUNT_ATTRIBUTES_STRING + " FROM mailaccounts WHERE profileId = ?";

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, emailAccount.profileId);
            VaultValues vaultValues;
            try (ResultSet resultSet = odbcAccess.Select()) {
                // Only the first matching row seeds the existing vault values and decides between
                // UPDATE and INSERT.
                if (resultSet.first()) {
                    accountExists = true;
                    // read the existing values from the result set
                    vaultValues = VaultValues.create(MailAccountAttribute.class, resultSet);
                } else {
                    // intialize vaultValues based on the vault attributes
                    vaultValues = VaultValues.create(MailAccountAttribute.class);
                }

            }

            // update the encrypted values with the values from the request
            updateEncryptedValuesFromRequest(vaultValues, emailAccount);

            // update the values depending on whether encryption is enabled
            for (VaultValue vaultValue : vaultValues) {
                // Each attribute is checked on its own. Encrypted ones go through updateEncrypted,
                // the others through updatePlainText, and both are given the tenant's vault before
                // their values are bound below.
                if (Utilities.getInstance().isEncryptionEnabled(vaultValue))
                    vaultValue.updateEncrypted(customerVault, false);
                else
                    vaultValue.updatePlainText(customerVault);
            }

            //if account exists, update information otherwise add information in db
            int fieldIdx = 0;
            // UPDATE binds 15 fixed fields, then two per vault value, then profileId last. With
            // four vault values, for example, the vault pairs take indices 16 to 23 and profileId
            // takes 24.
            if (accountExists) {
                // UPDATE
                lvQuery =   "UPDATE mailaccounts " +
                        "set accountType = ?, " +
                        "host = ?," +
                        "port =?," +
                        "smtpHost =?," +
                        "smtpPort =?," +
                        "replyEmailAddress =?," +
                        "modificationTime= ?," +
                        "deletionTime = 0," +
                        "enableEmail = ?, " +
                        "enableSaveProcessedEmail = ?, " +
                        "enableAutoPushback= ?," +
                        "autoPushback4LoggedinUsers = ?," +
                        "autoPushbackInterval = ?," +
                        "smtpOutbound = ?," +
                        "enableReplyToHeader = ?," +
                        "emailAddressOutbound = ?, " +
                        MAIL_ACCOUNT_ATTRIBUTES_UPDATE_STRING + " " +
                        "WHERE profileId = ?";
                odbcAccess.CreatePrepareStatement(lvQuery);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.accountType);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.host);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.port);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.smtpHost);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.smtpPort);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.replyEmailAddress);
                fieldIdx++;
                // modificationTime is stored in whole seconds since the epoch, the same unit the
                // delete methods use for deletionTime.
                odbcAccess.SetField(fieldIdx, System.currentTimeMillis() / 1000);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableEmail);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableSaveProcessedEmail);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableAutoPushback);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.autoPushback4LoggedinUsers);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.autoPushbackInterval);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.smtpOutbound);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableReplyToHeader);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.emailAddressOutbound);
                // Each VaultValue fills two consecutive placeholders in
                // MAIL_ACCOUNT_ATTRIBUTES_UPDATE_STRING: its stored value, then its vault id.
                for (VaultValue encryptedValue: vaultValues) {
                    fieldIdx++;
                    encryptedValue.addValue(fieldIdx, odbcAccess);
                    fieldIdx++;
                    encryptedValue.addVaultId(fieldIdx, odbcAccess);
                }
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.profileId);
            } else {
                // INSERT
                lvQuery =   "INSERT INTO mailaccounts (id,tenantId,profileId,accountType,host,port," +
                        "smtpHost,smtpPort,replyEmailAddress,deletionTime,modificationTime,lastCheck," +
                        "enableEmail,enableSaveProcessedEmail,enableAutoPushback,autoPushback4LoggedinUsers," +
                        "autoPushbackInterval,smtpOutbound,enableReplyToHeader,emailAddressOutbound," +
                        MAIL_ACCOUNT_ATTRIBUTES_STRING + ")" +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                        MAIL_ACCOUNT_ATTRIBUTE_PARAMS_STRING + ")";

                odbcAccess.CreatePrepareStatement(lvQuery);
                fieldIdx++;
                // The row id comes from the request; it is not generated here.
                odbcAccess.SetField(fieldIdx, emailAccount.id);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, tenantId);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.profileId);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.accountType);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.host);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.port);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.smtpHost);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.smtpPort);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.replyEmailAddress);
                fieldIdx++;
                // deletionTime 0 marks the row as live, which is the condition every read query
                // filters on.
                odbcAccess.SetField(fieldIdx, 0);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, System.currentTimeMillis() / 1000);
                fieldIdx++;
                // lastCheck starts at 0 for a new account.
                odbcAccess.SetField(fieldIdx, 0);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableEmail);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableSaveProcessedEmail);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableAutoPushback);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.autoPushback4LoggedinUsers);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.autoPushbackInterval);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.smtpOutbound);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.enableReplyToHeader);
                fieldIdx++;
                odbcAccess.SetField(fieldIdx, emailAccount.emailAddressOutbound);
                // Same two-per-value binding as the UPDATE branch, with no trailing WHERE
                // parameter.
                for (VaultValue encryptedValue: vaultValues) {
                    fieldIdx++;
                    encryptedValue.addValue(fieldIdx, odbcAccess);
                    fieldIdx++;
                    encryptedValue.addVaultId(fieldIdx, odbcAccess);
                }
            }
            // Only a negative result counts as failure. An update that touches zero rows still
            // leaves status true and gets committed.
            int lvResult = odbcAccess.InsertUpdate();
            status = true;
            if(lvResult<0) {
                status = false;
            }
        } catch (Exception e) {
            // status is still false here, so the finally block rolls back the transaction.
            log.exception(e, "EXCEPTION: ProfileEmailAccount::updateEmailAccount");
        } finally {
            // The commit result replaces status, so a failed commit falls through to the rollback
            // below and the method returns false.
            if(status)
                status = odbcAccess.commit();
            if(!status)
                odbcAccess.rollback();
            // Auto-commit is turned back on before the connection is released.
            odbcAccess.setAutoCommit(true);
            odbcAccess.Disconnect();
        }
        return status;
    }

        /**
         * Soft-deletes one account by its row id by stamping deletionTime with the current epoch
         * seconds. Unlike deleteEmailAccountByProfileId it neither filters by tenant nor clears
         * enableEmail. It returns true only when exactly one row was updated. It is an instance
         * method, while the other members are static.
         */
        public boolean deleteEmailAccount(final ProfileEmailAccount emailAccount) {
            LoggerI log = Log5jImp.getInstance();
            log.debug( "ProfileEmailAccount::deleteEmailAccount tenantId[%s] profileId[%s]",
                    emailAccount.tenantId.toString(), emailAccount.profileId.toString());
            ODBCAccess odbcAccess = new ODBCAccess();
            // The connection check is outside the try, so a failed connect returns without calling
            // Disconnect.
            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                log.error("ProfileEmailAccount::deleteEmailAccount  ERROR CONNECTING TO DATABASE tenantId[%s] profileId[%s]",
                        emailAccount.tenantId.toString(), emailAccount.profileId.toString());
                return false;
            }
            try {
                String lvQuery =    "UPDATE mailaccounts " +
                        "set deletionTime = ? " +
                        "WHERE id = ?";
                odbcAccess.CreatePrepareStatement(lvQuery);

                odbcAccess.SetField(1, System.currentTimeMillis() / 1000);
                odbcAccess.SetField(2, emailAccount.id);

                int lvResult = odbcAccess.InsertUpdate();
                if(lvResult == 1) return true;
                else return false;
            } catch (Exception e) {
                log.exception(e, "EXCEPTION: ProfileEmailAccount::deleteEmailAccount");
            } finally {
                odbcAccess.Disconnect();
            }
            return false;
        }

        /**
         * Loads the live account for a tenant and profile, or returns null on connection failure,
         * no match or exception. Usernames are always resolved through the vault. Passwords are
         * decrypted only when exposePasswords is true; otherwise they become the mask if a value
         * is stored, or "" if not. Only the first matching row is used.
         */
        public static ProfileEmailAccount getEmailAccountFromDB(final Long tenantId, final Long profileId, boolean exposePasswords) {
            LoggerI log = Log5jImp.getInstance();
            log.debug( "ProfileEmailAccountManager::getEmailAccountFromDB tenantId[%s] profileId[%s]",
                    tenantId.toString(), profileId.toString());
            ODBCAccess odbcAccess = new ODBCAccess();
            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                log.error("ProfileEmailAccountManager::getEmailAccountFromDB  ERROR CONNECTING TO DATABASE tenantId[%s] profileId[%s]",
                        tenantId.toString(), profileId.toString());
                return null;
            }
            try {
                // The vault is created on the same connection so getValue can resolve vault-backed
                // columns while the result set is open.
                final CustomerVault customerVault = new CustomerVault(tenantId, odbcAccess);
                String lvQuery =    "SELECT id,tenantId,profileId,accountType,host,port," +
                        "username,usernameVaultId,password,passwordVaultId,smtpHost,smtpPort," +
                        "smtpusername,smtpusernameVaultId,smtppassword,smtppasswordVaultId," +
                        "replyEmailAddress,enableEmail,enableSaveProcessedEmail,enableAutoPushback,autoPushbackInterval,autoPushback4LoggedinUsers," +
                        "smtpOutbound,enableReplyToHeader,emailAddressOutbound " +
                        "FROM mailaccounts WHERE tenantId = ? AND profileId = ? AND deletionTime = 0";
                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, profileId);
                ResultSet r = odbcAccess.Select();
                if (r.next()) {
                    // The row's credential and vault-id columns are read into VaultValues; the raw
                    // columns are not handed out directly.
                    final VaultValues vaultValues = VaultValues.create(MailAccountAttribute.class, r);

                    String password;
                    String smtpPassword;

                    if (exposePasswords) {
                        password = vaultValues.get(MailAccountAttribute.PASSWORD).getValue(customerVault);
                        smtpPassword = vaultValues.get(MailAccountAttribute.SMTP_PASSWORD).getValue(customerVault);
                    } else {
                        // saveEmailAccount treats only this exact mask as unchanged. An empty
                        // string sent back for a password with no stored value is not the mask, so
                        // a later save writes it.
                        password = vaultValues.get(MailAccountAttribute.PASSWORD).hasValue() ? "**********" : "";
                        smtpPassword = vaultValues.get(MailAccountAttribute.SMTP_PASSWORD).hasValue() ? "**********" : "";
                    }

                    // Columns are read by name, so the order of autoPushbackInterval and
                    // autoPushback4LoggedinUsers in the SELECT does not matter; it differs between
                    // this query and the tenant-wide one.
                    return new ProfileEmailAccount(r.getString("id"), profileId, tenantId, r.getInt("accountType"),
                            r.getString("host"), r.getInt("port"),
                            vaultValues.get(MailAccountAttribute.USERNAME).getValue(customerVault), password,
                            r.getString("smtpHost"), r.getInt("smtpPort"),
                            vaultValues.get(MailAccountAttribute.SMTP_USERNAME).getValue(customerVault), smtpPassword,
                            r.getString("replyEmailAddress"),
                            r.getInt("enableEmail"), r.getInt("enableSaveProcessedEmail"),
                            r.getInt("enableAutoPushback"), r.getInt("autoPushback4LoggedinUsers"),
                            r.getInt("autoPushbackInterval"), r.getInt("smtpOutbound"),
                            r.getInt("enableReplyToHeader"), r.getString("emailAddressOutbound"));
                }
            }catch (Exception e) {
                log.exception(e, "EXCEPTION: ProfileEmailAccountManager::getEmailAccountFromDB");
            } finally {
                odbcAccess.Disconnect();
            }
            return null;
        }

        /**
         * Returns every live account of a tenant, keyed by profileId, with both passwords always
         * masked. A connection failure yields an empty map. An exception stops the loop, and the
         * rows read so far are still returned.
         */
        public static HashMap<Long, ProfileEmailAccount> getEmailAccountsForTenant(final Long tenantId) {
            LoggerI log = Log5jImp.getInstance();
            log.debug( "ProfileEmailAccountManager::getEmailAccountsForTenant tenantId[%s] ",
                    tenantId.toString());
            ODBCAccess odbcAccess = new ODBCAccess();
            HashMap<Long, ProfileEmailAccount> lvMails = new HashMap<>();
            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                log.error("ProfileEmailAccountManager::getEmailAccountFromDB  ERROR CONNECTING TO DATABASE tenantId[%s]",
                        tenantId.toString());
                return lvMails;
            }
            try {
                // One vault instance serves every row of this tenant for resolving usernames.
                final CustomerVault customerVault = new CustomerVault(tenantId, odbcAccess);
                String lvQuery =
                        "SELECT id,tenantId,profileId,accountType,host,port," +
                                "username,usernameVaultId,password,passwordVaultId,smtpHost,smtpPort," +
                                "smtpusername,smtpusernameVaultId,smtppassword,smtppasswordVaultId," +
                                "replyEmailAddress,enableEmail,enableSaveProcessedEmail,enableAutoPushback,autoPushback4LoggedinUsers,autoPushbackInterval," +
                                "smtpOutbound,enableReplyToHeader,emailAddressOutbound " +
                                "FROM mailaccounts WHERE tenantId = ? AND deletionTime = 0";
                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, tenantId);
                ResultSet r = odbcAccess.Select();
                // A new object is built for every row; the variable is only reused as a holder
                // between iterations.
                ProfileEmailAccount lvEmailAccount = null;
                while (r.next()) {
                    final VaultValues vaultValues = VaultValues.create(MailAccountAttribute.class, r);
                    lvEmailAccount = new ProfileEmailAccount(r.getString("id"),
                            r.getLong("profileId"), tenantId, r.getInt("accountType"),
                            r.getString("host"), r.getInt("port"),
                            vaultValues.get(MailAccountAttribute.USERNAME).getValue(customerVault), vaultValues.get(MailAccountAttribute.PASSWORD).hasValue() ? "**********" : "",
                            r.getString("smtpHost"), r.getInt("smtpPort"),
                            vaultValues.get(MailAccountAttribute.SMTP_USERNAME).getValue(customerVault), vaultValues.get(MailAccountAttribute.SMTP_PASSWORD).hasValue() ? "**********" : "",
                            r.getString("replyEmailAddress"),
                            r.getInt("enableEmail"), r.getInt("enableSaveProcessedEmail"), r.getInt("enableAutoPushback"),
                            r.getInt("autoPushback4LoggedinUsers"), r.getInt("autoPushbackInterval"), r.getInt("smtpOutbound"),
                            r.getInt("enableReplyToHeader"), r.getString("emailAddressOutbound"));
                    // If two live rows share a profileId, the later row read replaces the earlier
                    // one in the map.
                    lvMails.put(r.getLong("profileId"), lvEmailAccount);
                }
            }catch (Exception e) {
                log.exception(e, "EXCEPTION: ProfileEmailAccountManager::getEmailAccountFromDB");
            } finally {
                odbcAccess.Disconnect();
            }
            return lvMails;
        }

        /**
         * Soft-deletes every row for the tenant and profile, setting deletionTime to the current
         * epoch seconds and enableEmail to 0. A profileId of zero or less is rejected before
         * connecting.
         */
        public static boolean deleteEmailAccountByProfileId(final long tenantid, final long profileId) {
            LoggerI log = Log5jImp.getInstance();
            log.debug( "ProfileEmailAccount::deleteEmailAccountByProfileId tenantId[%d] profileId[%d]", tenantid, profileId);
            if (profileId <= 0) return false;
            ODBCAccess odbcAccess = new ODBCAccess();
            if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                log.error("ProfileEmailAccount::deleteEmailAccountByProfileId  ERROR CONNECTING TO DATABASE");
                return false;
            }
            try {
                String lvQuery =    "UPDATE mailaccounts " +
                        "SET deletionTime = ?, enableEmail = 0 " +
                        "WHERE tenantId = ? AND profileId = ?";
                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, System.currentTimeMillis() / 1000);
                odbcAccess.SetField(2, tenantid);
                odbcAccess.SetField(3, profileId);
                int lvResult = odbcAccess.InsertUpdate();
                // true requires exactly one changed row. If two rows match, both are updated but
                // false is returned, and if none match the result is also false.
                if(lvResult == 1) return true;
                else return false;
            } catch (Exception e) {
                log.exception(e, "EXCEPTION: ProfileEmailAccount::deleteEmailAccountByProfileId");
            } finally {
                // Runs on every path after a successful connect, including the early returns in
                // the try.
                odbcAccess.Disconnect();
            }
            return false;
        }

}
