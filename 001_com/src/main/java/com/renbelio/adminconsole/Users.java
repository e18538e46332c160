/*
 * Reads and writes user records through ODBCAccess, where most public methods open their own
 * connection on RESTAPI.mODBCContext and disconnect it before returning. A user is a users row,
 * plus a usersfilter row holding per-channel ACD types and an optional telligentusers row; lookups
 * copy these columns into a User and return its toJSON() form inside a JSONArray. Creates insert
 * the users row first, then find the new id by five9userid and insert the filter row. Updates
 * rewrite the users row, then try an INSERT IGNORE of the filter and fall back to an UPDATE.
 * Deletes are soft: they stamp deletionTime with epoch seconds, and active rows are those whose
 * deletionTime is 0.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

/**
 * Holds only static methods and one static logger, so it is used without an instance and each call
 * works on a connection of its own; getUserFromFive9Id differs and runs on a connection its caller
 * passes in and keeps ownership of.
 */
public class Users {
    /**
     * One logger shared by every method; most messages pass their arguments through %s or %d
     * placeholders, and a few build the text by string concatenation instead.
     */
    private static LoggerI log = Log5jImp.getInstance();

	// Get user from database using tenant name + user email
    public static JSONArray getUser(String tenantName, String email) {
        // Returns a one-element JSONArray for the first active matching row, or null when the
        // connection fails, no row matches, the query throws SQLException, or a network-admin
        // lookup finds a role other than 0. The email argument is compared with both users.email
        // and users.externalid, so an external id can be passed in its place.
        log.debug("getUser() From Database tenant [%s]  email [%s]", tenantName, email);

        ODBCAccess     odbcAccess     = new ODBCAccess();
        // The tenant id is resolved before connecting, even for the "-1" tenant, whose query below
        // never binds it.
        long                    lvTenantId     = Tenants.getTenantId(tenantName);
        
        // Both SELECT forms LEFT JOIN usersfilter and telligentusers, so a user without a filter
        // or telligent row is still found, with those joined columns read as SQL NULL.
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
        	String telligentParams = " LEFT JOIN telligentusers ON users.id = telligentusers.userid ";
            try {
                boolean             isNetworkAdmin = false;
                // A tenant name of "-1", compared case-insensitively, marks a network-admin
                // lookup: the query drops the tenantid condition and searches across all tenants,
                // and the role check after reading the row narrows the result.
                if (tenantName.compareToIgnoreCase("-1") == 0) {
                    isNetworkAdmin = true; 
                	odbcAccess.CreatePrepareStatement("SELECT users.id,users.localFileName,users.URLimage,users.email,users.fname,users.lname,users.role,users.chatName,users.creationTime,users.deletionTime,users.modificationTime,users.externalId, users.tenantId,users.useRenbeLioCallback,users.callbackNumber, users.callbackURL, users.chatWelcomeMessage, users.chatTerminateMessage, users.maxChat,users.maxEmail,users.maxSocial,users.maxOnlineWorkitem,users.maxOfflineWorkitem,users.maxCase,users.maxSMS, telligentusers.username, telligentusers.apikeyname, telligentusers.apikeyvalue, users.externalId,  chatACDtype, emailACDtype, socialACDtype,time_zone, onlineWorkitemACDtype, offlineWorkitemACDtype, caseACDtype, smsACDtype  FROM users  LEFT JOIN usersfilter on users.id = usersfilter.id "+telligentParams+"WHERE (users.email = ? OR users.externalid = ?) AND users.deletionTime = 0");
                    // The same value fills both placeholders so that one argument can match either
                    // the email column or the externalid column.
                    odbcAccess.SetField(1, email);
                    odbcAccess.SetField(2, email);
                }
                else {
                	odbcAccess.CreatePrepareStatement("SELECT users.id,users.localFileName,users.URLimage,users.email,users.fname,users.lname,users.role,users.creationTime,users.deletionTime,users.chatName, users.externalId, users.modificationTime,users.tenantId, users.useRenbeLioCallback,users.callbackNumber,  users.callbackURL, telligentusers.username,  users.chatWelcomeMessage, users.chatTerminateMessage, users.maxChat,users.maxEmail,users.maxSocial,users.maxOnlineWorkitem,users.maxOfflineWorkitem,users.maxCase,users.maxSMS, telligentusers.apikeyname, telligentusers.apikeyvalue,users.externalId,  chatACDtype, emailACDtype, socialACDtype,time_zone, onlineWorkitemACDtype, offlineWorkitemACDtype, caseACDtype, smsACDtype   FROM users  LEFT JOIN usersfilter on users.id = usersfilter.id "+telligentParams+"WHERE (users.email = ? OR users.externalid = ?) AND users.tenantid = ? AND users.deletionTime = 0 ");
                	odbcAccess.SetField(1, email);
                	odbcAccess.SetField(2, email);
                	// The third placeholder limits matches to the tenant resolved from tenantName;
                	// an unknown tenant name gives whatever id Tenants.getTenantId returns for it.
                	odbcAccess.SetField(3, lvTenantId);
                }
                // Only the first row is read; if several active rows share the email or external
                // id, which one comes first is up to the database because the query has no ORDER
                // BY.
                ResultSet           r = odbcAccess.Select();
                User                user       = null;
                
                // Without a row the method falls through to the final return null, after finally
                // has disconnected.
                if (r.next()) {
                    JSONArray lvArrayOfTenants = new JSONArray();

                    user = new User();
                    user.setId(r.getLong("users.id"));
                    user.setEmail(r.getString("users.email"));
                    user.setFname(r.getString("users.fname"));
                    user.setLname(r.getString("users.lname"));
                    user.setChatName(r.getString("users.chatName"));
                    user.setRole(r.getInt("users.role"));
                    user.setCreationtime(r.getLong("users.creationTime"));
                    user.setDeletionTime(r.getLong("users.deletionTime"));
                    user.setModificationTime(r.getLong("users.modificationTime"));
                    user.setTenantId(r.getLong("users.tenantId"));
                    user.setURLimage(r.getString("users.URLimage"));
                    user.setLocalFileName(r.getString("users.localFileName"));
                    user.setUseRenbeLioCallback(r.getInt("users.useRenbeLioCallback"));
                    user.setCallbackNumber(r.getString("users.callbackNumber"));
                    user.setCallbackURL(r.getString("users.callbackURL"));
                    user.setExternalId(r.getString("users.externalId"));
                    user.setChatGoodbyeMessage(r.getString("users.chatTerminateMessage"));
                    user.setChatWelcomeMessage(r.getString("users.chatWelcomeMessage"));
                    user.setMaxChat(r.getInt("users.maxChat"));
                    user.setMaxEmail(r.getInt("users.maxEmail"));
                    user.setMaxSocial(r.getInt("users.maxSocial"));
                    user.setMaxOnlineWorkitem(r.getInt("users.maxOnlineWorkitem"));
                    user.setMaxOfflineWorkitem(r.getInt("users.maxOfflineWorkitem"));
                    user.setMaxCase(r.getInt("users.maxCase"));
                    user.setMaxSMS(r.getInt("users.maxSMS"));
                    // The ACD type columns come from the LEFT JOINed usersfilter row and are read
                    // without a table prefix; when that row is missing they are NULL and JDBC
                    // getInt turns them into 0.
                    user.setChatACDtype(r.getInt("chatACDtype"));
                    user.setEmailACDtype(r.getInt("emailACDtype"));
                    user.setSocialACDtype(r.getInt("socialACDtype"));
                    user.setOnlineWorkitemACDtype(r.getInt("onlineWorkitemACDtype"));
                    user.setOfflineWorkitemACDtype(r.getInt("offlineWorkitemACDtype"));
                    user.setCaseACDtype(r.getInt("caseACDtype"));
                    user.setSMSACDtype(r.getInt("smsACDtype"));
                    user.setTimezone(r.getString("time_zone"));
                    
                    // network admin lookups only return users with role 0
                    if (isNetworkAdmin && user.getRole() != 0) {
                        // Returning here still runs the finally block, so the connection is
                        // closed; the caller gets null, the same value as for no match, and cannot
                        // tell the two apart.
                        return null;
                    }
                    
                    
                    // The telligent columns are read inside their own try, so a failure there is
                    // logged and the user is still returned without those three fields.
                    try {
                        user.setTelligentUserName(r.getString("telligentusers.username"));
                        user.setTelligentAPIKeyName(r.getString("telligentusers.apikeyname"));
                        user.setTelligentAPIKeyValue(r.getString("telligentusers.apikeyvalue"));
                    }
                    catch(Exception e) {
                        log.exception(e,  "Exception: telligent user info");
                    }
                    
                    // externalId was already set above; this second read discards any exception,
                    // and in that case the value set earlier stays in place.
                    try{
                        user.setExternalId(r.getString("users.externalId"));
                    }catch(Exception ex){}
                    
                    // The result has the same shape as getTenantsUsers' result, a JSONArray of
                    // user objects, here with exactly one element.
                    lvArrayOfTenants.put(user.toJSON());
                    
                    return lvArrayOfTenants;
                }
            } catch (SQLException e) {
                log.exception(e,  "EXCEPTION: getUser");
            } finally {
                // Disconnect runs on every path after a successful connect, including the early
                // null return for a non-zero role and the normal return with the array.
                odbcAccess.Disconnect();
            }
        }
        // Reached when the connection fails, when no row matched, or after an SQLException was
        // logged.
        return null;
    }
    
    /**
     * Same lookup and result shape as getUser, but keyed on users.five9userid with the given
     * string; the "-1" tenant again searches all tenants and keeps only users whose role is 0.
     */
    public static JSONArray getUserFromId(String tenantName, String five9id) {
        log.debug("getUser() From Database tenant [%s]  id [%s]", tenantName, five9id);

        ODBCAccess     odbcAccess     = new ODBCAccess();
        long                    lvTenantId     = Tenants.getTenantId(tenantName);
        
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
        	String telligentParams = " LEFT JOIN telligentusers ON users.id = telligentusers.userid ";
            try {
                boolean             isNetworkAdmin = false;
                if (tenantName.compareToIgnoreCase("-1") == 0) {
                    isNetworkAdmin = true;
                	odbcAccess.CreatePrepareStatement("SELECT users.id,users.localFileName,users.URLimage,users.email,users.fname,users.lname,users.role,users.chatName,users.creationTime,users.deletionTime,users.modificationTime,users.externalId, users.tenantId,users.useRenbeLioCallback,users.callbackNumber, users.callbackURL, users.chatWelcomeMessage, users.chatTerminateMessage, users.maxChat,users.maxEmail,users.maxSocial,users.maxOnlineWorkitem,users.maxOfflineWorkitem,users.maxCase,users.maxSMS, telligentusers.username, telligentusers.apikeyname, telligentusers.apikeyvalue, users.externalId,  chatACDtype, emailACDtype, socialACDtype,time_zone, onlineWorkitemACDtype, offlineWorkitemACDtype, caseACDtype, smsACDtype  FROM users  LEFT JOIN usersfilter on users.id = usersfilter.id "+telligentParams+"WHERE users.five9userid = ? AND users.deletionTime = 0");
                    // Only one placeholder is bound because the network-admin query carries no
                    // tenant condition.
                    odbcAccess.SetField(1, five9id);
                }
                else {
                	odbcAccess.CreatePrepareStatement("SELECT users.id,users.localFileName,users.URLimage,users.email,users.fname,users.lname,users.role,users.creationTime,users.deletionTime,users.chatName, users.externalId, users.modificationTime,users.tenantId, users.useRenbeLioCallback,users.callbackNumber,  users.callbackURL, telligentusers.username,  users.chatWelcomeMessage, users.chatTerminateMessage, users.maxChat,users.maxEmail,users.maxSocial,users.maxOnlineWorkitem,users.maxOfflineWorkitem,users.maxCase,users.maxSMS, telligentusers.apikeyname, telligentusers.apikeyvalue,users.externalId,  chatACDtype, emailACDtype, socialACDtype,time_zone, onlineWorkitemACDtype, offlineWorkitemACDtype, caseACDtype, smsACDtype   FROM users  LEFT JOIN usersfilter on users.id = usersfilter.id "+telligentParams+"WHERE users.five9userid = ? AND users.tenantid = ? AND users.deletionTime = 0 ");
                	odbcAccess.SetField(1, five9id);
                	// The tenant id goes in the second placeholder, after the five9userid value.
                	odbcAccess.SetField(2, lvTenantId);
                }
                ResultSet           r = odbcAccess.Select();
                User                user       = null;
                
                // The mapping from the row into User from here on mirrors getUser line for line,
                // and getTenantsUsers repeats it; a new column needs adding to each select list
                // and each mapping.
                if (r.next()) {
                    JSONArray lvArrayOfTenants = new JSONArray();

                    user = new User();
                    user.setId(r.getLong("users.id"));
                    user.setEmail(r.getString("users.email"));
                    user.setFname(r.getString("users.fname"));
                    user.setLname(r.getString("users.lname"));
                    user.setChatName(r.getString("users.chatName"));
                    user.setRole(r.getInt("users.role"));
                    user.setCreationtime(r.getLong("users.creationTime"));
                    user.setDeletionTime(r.getLong("users.deletionTime"));
                    user.setModificationTime(r.getLong("users.modificationTime"));
                    user.setTenantId(r.getLong("users.tenantId"));
                    user.setURLimage(r.getString("users.URLimage"));
                    user.setLocalFileName(r.getString("users.localFileName"));
                    user.setUseRenbeLioCallback(r.getInt("users.useRenbeLioCallback"));
                    user.setCallbackNumber(r.getString("users.callbackNumber"));
                    user.setCallbackURL(r.getString("users.callbackURL"));
                    user.setExternalId(r.getString("users.externalId"));
                    user.setChatGoodbyeMessage(r.getString("users.chatTerminateMessage"));
                    user.setChatWelcomeMessage(r.getString("users.chatWelcomeMessage"));
                    user.setMaxChat(r.getInt("users.maxChat"));
                    user.setMaxEmail(r.getInt("users.maxEmail"));
                    user.setMaxSocial(r.getInt("users.maxSocial"));
                    user.setMaxOnlineWorkitem(r.getInt("users.maxOnlineWorkitem"));
                    user.setMaxOfflineWorkitem(r.getInt("users.maxOfflineWorkitem"));
                    user.setMaxCase(r.getInt("users.maxCase"));
                    user.setMaxSMS(r.getInt("users.maxSMS"));
                    user.setChatACDtype(r.getInt("chatACDtype"));
                    user.setEmailACDtype(r.getInt("emailACDtype"));
                    user.setSocialACDtype(r.getInt("socialACDtype"));
                    user.setOnlineWorkitemACDtype(r.getInt("onlineWorkitemACDtype"));
                    user.setOfflineWorkitemACDtype(r.getInt("offlineWorkitemACDtype"));
                    user.setCaseACDtype(r.getInt("caseACDtype"));
                    user.setSMSACDtype(r.getInt("smsACDtype"));
                    user.setTimezone(r.getString("time_zone"));
                    
                    // network admin lookups only return users with role 0
                    if (isNetworkAdmin && user.getRole() != 0) {
                        // Same rule as in getUser: a network-admin lookup that hits a user with a
                        // non-zero role returns null, and finally still disconnects.
                        return null;
                    }
                    
                    
                    try {
                        user.setTelligentUserName(r.getString("telligentusers.username"));
                        user.setTelligentAPIKeyName(r.getString("telligentusers.apikeyname"));
                        user.setTelligentAPIKeyValue(r.getString("telligentusers.apikeyvalue"));
                    }
                    catch(Exception e) {
                        log.exception(e, "Exception: telligent user info");
                    }
                    
                    try{
                        user.setExternalId(r.getString("users.externalId"));
                    }catch(Exception ex){}
                    
                    lvArrayOfTenants.put(user.toJSON());
                    
                    return lvArrayOfTenants;
                }
            } catch (SQLException e) {
                // Logged under the getUser label although this is the five9userid lookup.
                log.exception(e,  "EXCEPTION: getUser");
            } finally {
                odbcAccess.Disconnect();
            }
        }
        return null;
    }
    
    /**
     * Inserts the usersfilter row for userId on the caller's connection, which must already be
     * open and is left open. INSERT IGNORE turns a clash on a unique key into a skipped row rather
     * than an error, which is what lets updateUser and updateFive9User call this first and fall
     * back to an UPDATE when it reports no row.
     */
    private static int createUserFilter(ODBCAccess dbAccess, long userId, int social_acd_type, int email_acd_type, int chat_acd_type, int online_workitem_acd_type, int offline_workitem_acd_type, int case_acd_type, int sms_acd_type){
    	// Placeholder order follows the column list, not the method's parameter list: index 12 is
    	// social, 13 is chat and 14 is email, so moving a column in the SQL means moving its
    	// SetField call too.
    	dbAccess.CreatePrepareStatement("INSERT IGNORE INTO usersfilter (id, isFIFO, creationTime, daterangeStart, daterangeEnd, dispositionId, clusterId, isSpam, isSentiment, priority, profileId, socialACDtype, chatACDtype, emailACDtype, onlineWorkitemACDtype, offlineWorkitemACDtype, caseACDtype, smsACDtype ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    	dbAccess.SetField(1, userId);
    	dbAccess.SetField(2, 0);
    	// Creation time is stored in epoch seconds; for example 1,700,000,000,123 ms divides down
    	// to 1,700,000,000.
    	dbAccess.SetField(3, System.currentTimeMillis( ) / 1000);
    	// Every new row gets the same fixed values: isFIFO 0, -1 for both date range bounds, and 1
    	// for dispositionId, clusterId, isSpam, isSentiment, priority and profileId.
    	dbAccess.SetField(4, -1);
    	dbAccess.SetField(5, -1);
    	dbAccess.SetField(6, 1);
    	dbAccess.SetField(7, 1);
    	dbAccess.SetField(8, 1);
    	dbAccess.SetField(9, 1);
    	dbAccess.SetField(10, 1);
    	dbAccess.SetField(11, 1);
    	dbAccess.SetField(12, social_acd_type);
    	dbAccess.SetField(13, chat_acd_type);
    	dbAccess.SetField(14, email_acd_type);
    	dbAccess.SetField(15, online_workitem_acd_type);
    	dbAccess.SetField(16, offline_workitem_acd_type);
    	dbAccess.SetField(17, case_acd_type);
    	dbAccess.SetField(18, sms_acd_type);
    	// Returns InsertUpdate's result; the update methods treat a negative value as an error,
    	// zero as a skipped duplicate and a positive value as an inserted row.
    	return dbAccess.InsertUpdate();
    }
    
    /**
     * Updates the existing usersfilter row on the caller's connection. A -2 in either member of a
     * pair means leave that pair unchanged, so a pair is written only when both of its values
     * differ from -2. The number of placeholders varies, so indices come from a running counter
     * bound in the same order the SQL fragments are appended.
     */
    private static int updateUserFilter(ODBCAccess odbcAccess, String userId, int social_acd_type, int email_acd_type, int chat_acd_type, int online_workitem_acd_type, int offline_workitem_acd_type, int case_acd_type, int sms_acd_type){
    	String lvQuery = "UPDATE usersfilter SET chatACDtype = ?, emailACDtype = ?, socialACDtype = ? ";
        // Example: online 3 with offline -2 skips both workitem columns, even though the online
        // value on its own is usable.
        if(online_workitem_acd_type != -2 && offline_workitem_acd_type != -2)
        	lvQuery += ", onlineWorkitemACDtype = ?, offlineWorkitemACDtype = ? ";
        if(case_acd_type != -2 && sms_acd_type != -2)
        	lvQuery += ", caseACDtype = ?, smsACDtype = ? ";
        lvQuery += " WHERE id = ?";
        
        // Trace: with both optional pairs skipped, chat, email and social take 1 to 3 and id takes
        // 4; with only case and SMS present, those take 4 and 5 and id takes 6.
        int nbFields = 1;
        odbcAccess.CreatePrepareStatement(lvQuery);
        odbcAccess.SetField(nbFields++, chat_acd_type);
        odbcAccess.SetField(nbFields++, email_acd_type);
        odbcAccess.SetField(nbFields++, social_acd_type);
        if(online_workitem_acd_type != -2 && offline_workitem_acd_type != -2){
        	odbcAccess.SetField(nbFields++, online_workitem_acd_type);
            odbcAccess.SetField(nbFields++, offline_workitem_acd_type);
        }
        if(case_acd_type != -2 && sms_acd_type != -2){
        	odbcAccess.SetField(nbFields++, case_acd_type);
            odbcAccess.SetField(nbFields++, sms_acd_type);
        }
        // The id is bound as the string received from the caller, after every optional pair.
        odbcAccess.SetField(nbFields, userId);
        return odbcAccess.InsertUpdate();
    }
    
    /**
     * Inserts the filter with the online workitem, offline workitem and SMS ACD types fixed at 1;
     * only social, email, chat and case come from the caller.
     */
    private static int createFive9UserFilter(ODBCAccess dbAccess, long userId, int social_acd_type, int email_acd_type, int chat_acd_type, int case_acd_type){
    	return createUserFilter(dbAccess, userId, social_acd_type, email_acd_type, chat_acd_type, 1, 1, case_acd_type, 1);
    }
    
    /**
     * Unlike updateUserFilter it always writes exactly four ACD types plus the id and never
     * touches the workitem or SMS columns, so an existing row keeps whatever values those had.
     */
    private static int updateFive9UserFilter(ODBCAccess odbcAccess, String userId, int social_acd_type, int email_acd_type, int chat_acd_type, int case_acd_type){
        String lvQuery = "UPDATE usersfilter SET chatACDtype = ?, emailACDtype = ?, socialACDtype = ?, caseACDtype = ? WHERE id = ?";
        
        int nbFields = 1;
        odbcAccess.CreatePrepareStatement(lvQuery);
        odbcAccess.SetField(nbFields++, chat_acd_type);
        odbcAccess.SetField(nbFields++, email_acd_type);
        odbcAccess.SetField(nbFields++, social_acd_type);
        odbcAccess.SetField(nbFields++, case_acd_type);
        odbcAccess.SetField(nbFields, userId);
        return odbcAccess.InsertUpdate();
    }
    
	// creates a new user
    public static boolean createUser(String email, String fname, String lname, int role, Long tenantId, int useRenbeLioCallback, String callbackNumber, String callbackURL, String telligentUserName, String telligentUserApiName, String telligentUserApiKey, String externalId, String five9Userid, int social, int emails, int chats, int social_acd_type, int email_acd_type, int chat_acd_type, int social_enabled, int chat_enabled, int email_enabled, String avatarURL, String chatWelcomeMessage, String chatTerminateMessage, String timezone, String chatName, int online_workitem_acd_type, int offline_workitem_acd_type, int case_acd_type, int sms_acd_type, int maxOnlineWorkitem, int maxOfflineWorkitem, int maxCase, int maxSMS) {
        // Returns true only when the users insert ran and the usersfilter insert that follows
        // reports at least one row, since lvResult is overwritten by the filter result. A users
        // row for the same tenant and five9userid has to be findable right after the insert,
        // because that is how the new id is obtained.
        log.debug("");
        log.debug(" -> createUser() Database ");
        log.debug("");
        
        log.debug("   email \t%s",email);
        log.debug("   tenantid \t%s",tenantId);
        
        // Only email, role and tenantId are checked; a null email, a role of -1 or a tenantId of 0
        // or below rejects the call before any connection is opened.
        if (email == null || role == -1 || tenantId <= 0) {
            log.debug("ERROR: createUser() Email, Role and tenantId are mandatory");
            return false;
        }
        
        String lvFNAME = null;
        String lvLNAME = null;
        
        // Missing names get placeholders: " No Name" with a leading space for the first name and a
        // single space for the last name; updateUser uses " No Name " with a trailing space as
        // well, so the two paths store slightly different text.
        if (fname == null) {
        	lvFNAME = " No Name";
        }
        else {
        	lvFNAME = fname;
        }
        
        if (lname == null) {
        	lvLNAME = " ";
        }
        else {
        	lvLNAME = lname;
        }
        
        // One connection is kept across the insert, the id lookup and the filter insert, so all
        // three run on it; the avatar update opens a separate connection.
        ODBCAccess     odbcAccess     = new ODBCAccess();
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
        	
            return false; 
        }
        int                     lvResult         = -1;
        
        try {
        	// creationTime and modificationTime both receive this same epoch-seconds value.
        	Long lvNow = System.currentTimeMillis( ) / 1000;
        	// A chat_enabled of -1 selects the 19-column insert, which leaves maxOnlineWorkitem,
        	// maxOfflineWorkitem, maxCase, maxSMS and the three enabled flags at their column
        	// defaults; any other value selects the 26-column form.
        	if(chat_enabled == -1)
    		{
        		odbcAccess.CreatePrepareStatement("INSERT INTO users (email,fname,lname,role,creationTime,modificationTime,tenantId,useRenbeLioCallback,callbackNumber, callbackURL, externalId, five9userid, maxChat, maxEmail, maxSocial,chatWelcomeMessage,chatTerminateMessage,time_zone,chatName) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    		}
        	else {
                odbcAccess.CreatePrepareStatement("INSERT INTO users (email,fname,lname,role,creationTime,modificationTime,tenantId,useRenbeLioCallback,callbackNumber, callbackURL, externalId, five9userid, maxChat, maxEmail, maxSocial,chatWelcomeMessage,chatTerminateMessage,time_zone,chatName,maxOnlineWorkitem,maxOfflineWorkitem, maxCase, maxSMS,chatEnabled,socialEnabled,emailEnabled) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                
        	}
        	// fieldIdx runs from 1 to 19 over the columns both forms share, and in the longer form
        	// continues from 20 to 26 in the order of the extra column names, so the column list
        	// and these calls must stay aligned.
        	int fieldIdx = 1;
            odbcAccess.SetField(fieldIdx++, email);
            odbcAccess.SetField(fieldIdx++, lvFNAME);
            odbcAccess.SetField(fieldIdx++, lvLNAME);
            odbcAccess.SetField(fieldIdx++, role);
            odbcAccess.SetField(fieldIdx++, lvNow);
            odbcAccess.SetField(fieldIdx++, lvNow);
            odbcAccess.SetField(fieldIdx++, tenantId);
            odbcAccess.SetField(fieldIdx++, useRenbeLioCallback);
            odbcAccess.SetField(fieldIdx++, callbackNumber);
            odbcAccess.SetField(fieldIdx++, callbackURL);
            odbcAccess.SetField(fieldIdx++, externalId);
            odbcAccess.SetField(fieldIdx++, five9Userid);
            // Bound in the order maxChat, maxEmail, maxSocial, which is the reverse of the
            // method's social, emails, chats parameter order.
            odbcAccess.SetField(fieldIdx++, chats);
            odbcAccess.SetField(fieldIdx++, emails);
            odbcAccess.SetField(fieldIdx++, social);
            odbcAccess.SetField(fieldIdx++, chatWelcomeMessage);
            odbcAccess.SetField(fieldIdx++, chatTerminateMessage);
            odbcAccess.SetField(fieldIdx++, timezone);
            odbcAccess.SetField(fieldIdx++, chatName);
            if(chat_enabled != -1)
        	{	
            	odbcAccess.SetField(fieldIdx++, maxOnlineWorkitem);
            	odbcAccess.SetField(fieldIdx++, maxOfflineWorkitem);
            	odbcAccess.SetField(fieldIdx++, maxCase);
            	odbcAccess.SetField(fieldIdx++, maxSMS);
            	odbcAccess.SetField(fieldIdx++, chat_enabled);
            	odbcAccess.SetField(fieldIdx++, social_enabled);
            	odbcAccess.SetField(fieldIdx++, email_enabled);
        	}
            
            // The insert's count is kept only until the filter step below replaces it.
            lvResult = odbcAccess.InsertUpdate();

            // The new id is found by tenant and five9userid among active rows with the highest id
            // first, so a just-inserted duplicate wins over an older one. Long.parseLong throws
            // NumberFormatException for a null or non-numeric five9Userid; the catch below logs
            // it, and the return value then comes from the users insert count already held in
            // lvResult.
            long lvUserId = getUserFromFive9Id(odbcAccess, tenantId, Long.parseLong(five9Userid));
            // 0 is getUserFromFive9Id's value for both not found and query error; this early
            // return still closes the connection in finally.
            if(lvUserId == 0) {
                log.debug(" EXCEPTION::UserId is null. This user will not work");
                return false;
            }
            // From here the filter insert alone decides the return value; with INSERT IGNORE, a
            // filter row already present for this id gives 0 and therefore false.
            lvResult = createUserFilter(odbcAccess, lvUserId, social_acd_type, email_acd_type, chat_acd_type, online_workitem_acd_type, offline_workitem_acd_type, case_acd_type, sms_acd_type);
            
            try {
                // The avatar goes through updateUserAvatarInDB on its own connection, with the
                // same URL stored as both URLimage and localFileName; its failure is logged and
                // does not change the result.
                if (avatarURL != null && !avatarURL.isEmpty()){
                    updateUserAvatarInDB(lvUserId, avatarURL, avatarURL);
                }
            } catch (Exception e) {
                log.exception(e, "Exception uploading f9 avatar");
            }
            
        }
        catch (Exception e) {
            // the outcome is decided by the last result below
            log.exception(e, "EXCEPTION: createUser");
        }
        finally {
            odbcAccess.Disconnect();
        }
        
        // lvResult starts at -1, so an exception thrown before the first InsertUpdate also ends in
        // false.
        if (lvResult < 1) {
            return false;
        }
        
        return true;
    }
    // updates a user
    public static boolean updateUser(String id, String email, String fname, String lname, int role, int useRenbeLioCallback, String callbackNumber, String callbackURL, String telligentUserName, String telligentUserApiName, String telligentUserApiKey, String externalId, String five9userid, int social, int emails, int chats, int social_acd_type, int email_acd_type, int chat_acd_type, int social_enabled, int chat_enabled, int email_enabled, String avatarURL, String chatWelcomeMessage, String chatTerminateMessage, long tenantId, String timezone, String chatName, int online_workitem_acd_type, int offline_workitem_acd_type, int case_acd_type, int sms_acd_type, int maxOnlineWorkitem, int maxOfflineWorkitem, int maxCase, int maxSMS) {
        // Rewrites the users row for id, then may upsert telligentusers, and always upserts
        // usersfilter, all on one connection except checkTelligentUser and the avatar update,
        // which open their own. Returns true once the users UPDATE changes at least one row; the
        // telligent and filter results that follow are not checked.
        log.debug("");
        log.debug("  updateUser() Database");
        
        // Only email and role are checked here; id and tenantId are used as given.
        if (email == null || role == -1) {
            log.debug("ERROR: updateUser() Email, Role and tenantId are mandatory");
            return false;
        }
        
        String lvFNAME = null;
        String lvLNAME = null;
        
        if (fname == null) {
        	lvFNAME = " No Name ";
        }
        else {
        	lvFNAME = fname;
        }
        
        if (lname == null) {
        	lvLNAME = " ";
        }
        else {
        	lvLNAME = lname;
        }
        
        ODBCAccess          odbcAccess     = new ODBCAccess();
        try {
            // The connect call sits inside the try, so finally calls Disconnect even when
            // connecting fails.
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
                return false;
            }
            Long lvNow = System.currentTimeMillis( ) / 1000;

            // Setting deletiontime to 0 on every update means that updating a soft-deleted user
            // makes it active again.
            String lvQuery = "UPDATE users SET email = ? , fname = ?, lname = ?,role = ?, modificationTime = ?, useRenbeLioCallback = ?, callbackNumber = ?, callbackURL = ?, externalId = ?, five9userid = ?, maxChat = ?, maxEmail = ?, maxSocial = ?, chatWelcomeMessage = ?, chatTerminateMessage = ?, chatName = ?, time_zone = ?, deletiontime = 0 ";
            // The optional groups use the same markers as createUser and updateUserFilter:
            // chat_enabled -1 skips the three enabled flags, and -2 in either ACD type of a pair
            // skips that pair's max columns, although the values written are the max counts.
            if(chat_enabled != -1)
        		lvQuery += ", chatEnabled = ?, socialEnabled = ?, emailEnabled = ? ";
            if(online_workitem_acd_type != -2 && offline_workitem_acd_type != -2)
            	lvQuery += ", maxOnlineWorkitem = ?, maxOfflineWorkitem = ? ";
            if(case_acd_type != -2 && sms_acd_type != -2)
            	lvQuery += ", maxCase = ?, maxSMS = ? ";
                
                
            lvQuery += " WHERE id = ?";
            
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, email);
            odbcAccess.SetField(2, lvFNAME);
            odbcAccess.SetField(3, lvLNAME);
            odbcAccess.SetField(4, role);
            odbcAccess.SetField(5, lvNow);
            odbcAccess.SetField(6, useRenbeLioCallback);
            odbcAccess.SetField(7, callbackNumber);
            odbcAccess.SetField(8, callbackURL);
            odbcAccess.SetField(9, externalId);
            odbcAccess.SetField(10, five9userid);
            odbcAccess.SetField(11, chats);
            odbcAccess.SetField(12, emails);
            odbcAccess.SetField(13, social);
            odbcAccess.SetField(14, chatWelcomeMessage);
            odbcAccess.SetField(15, chatTerminateMessage);
            odbcAccess.SetField(16, chatName);
            // Counting continues from 16; trace with every group present: time_zone 17, enabled
            // flags 18 to 20, workitem maxima 21 and 22, case and SMS maxima 23 and 24, id 25;
            // with no optional group the id lands at 18.
            int nbFields = 16;
            odbcAccess.SetField(++nbFields, timezone);
            if(chat_enabled != -1)
        	{
	            odbcAccess.SetField(++nbFields, chat_enabled);
	            odbcAccess.SetField(++nbFields, social_enabled);
	            odbcAccess.SetField(++nbFields, email_enabled);
        	}
            if(online_workitem_acd_type != -2 && offline_workitem_acd_type != -2){
	            odbcAccess.SetField(++nbFields, maxOnlineWorkitem);
	            odbcAccess.SetField(++nbFields, maxOfflineWorkitem);
            }
            if(case_acd_type != -2 && sms_acd_type != -2){
            	odbcAccess.SetField(++nbFields, maxCase);
	            odbcAccess.SetField(++nbFields, maxSMS);
            }
            odbcAccess.SetField(++nbFields, id);
            log.debug("  - lvQuery: %s", lvQuery);
            int                 lvResult = odbcAccess.InsertUpdate();
            // Zero rows, for example no user with this id, stops here before any telligent, filter
            // or avatar work; finally still disconnects.
            if (lvResult < 1) return false;
            
            // A name longer than one character is needed, so a one-character api name is handled
            // like none and telligentusers is left untouched.
            if (telligentUserApiName != null && telligentUserApiName.length() > 1) {
                log.debug("creating telligent key...");
                // An empty api name or key yields an empty userkey; a null key makes
                // generateApiKey's isEmpty call throw, which reaches the outer catch below and
                // returns false after the users row was already updated.
                String telligentUserKey = generateApiKey(telligentUserApiName, telligentUserApiKey);
                log.debug("");
                log.debug(" TelligentUserKey generated");
                log.debug("");
                
                // checkTelligentUser uses a second connection; when that connection fails or its
                // query throws it reports false, and the insert branch is taken.
                if (checkTelligentUser(tenantId, id) == true) {
                    // update
                    log.debug("Updating user");
                    odbcAccess.CreatePrepareStatement("UPDATE telligentusers SET username = ?, userkey = ?, apikeyname = ?, apikeyvalue = ? WHERE userid = ?");
                    odbcAccess.SetField(1, telligentUserName);
                    odbcAccess.SetField(2, telligentUserKey);
                    odbcAccess.SetField(3, telligentUserApiName);
                    odbcAccess.SetField(4, telligentUserApiKey);
                    odbcAccess.SetField(5, id);
                }
                else {
                    // create
                    log.debug("Creating user");
                    // A new telligentusers row gets an empty uniqueid and the userkey derived from
                    // the api name and key.
                    odbcAccess.CreatePrepareStatement("INSERT INTO telligentusers (tenantid, userid, username, userkey, uniqueid, apikeyname, apikeyvalue) VALUES (?,?,?,?,?,?,?)");
                    odbcAccess.SetField(1, tenantId);
                    odbcAccess.SetField(2, id);
                    odbcAccess.SetField(3, telligentUserName);
                    odbcAccess.SetField(4, telligentUserKey);
                    odbcAccess.SetField(5, "");
                    odbcAccess.SetField(6, telligentUserApiName);
                    odbcAccess.SetField(7, telligentUserApiKey);
                }
                // This count is replaced by the filter step below and has no effect on the return
                // value.
                lvResult = odbcAccess.InsertUpdate();
            }
            
            // upsert usersfilter row
            log.debug("upserting usersfilter");
            // Long.valueOf throws NumberFormatException for a non-numeric id; the outer catch then
            // returns false, after the users update has already run.
            lvResult = createUserFilter(odbcAccess, Long.valueOf(id), social_acd_type, email_acd_type, chat_acd_type, online_workitem_acd_type, offline_workitem_acd_type, case_acd_type, sms_acd_type);
            // 0 means the insert was skipped because the row already exists, so the existing row
            // is updated instead; a negative value is logged as an error and also falls back to
            // the update.
            if (lvResult <= 0){
                if(lvResult < 0) {
                   log.error("Error trying to insert usersfilter row: %d", lvResult);
                }
                lvResult = updateUserFilter(odbcAccess, id, social_acd_type, email_acd_type, chat_acd_type, online_workitem_acd_type, offline_workitem_acd_type, case_acd_type, sms_acd_type);
            }
            
            try {
                log.debug("FIVE9 AVATAR URL %s", avatarURL);
                if (avatarURL != null && !avatarURL.isEmpty()){
                    // Parsing the id for the avatar sits inside the inner try, so a failure here
                    // is only logged and true is still returned.
                    updateUserAvatarInDB(Long.parseLong(id), avatarURL, avatarURL);
                    
                }
            } catch (Exception e) {
                log.exception(e, "Exception uploading f9 avatar");
            }
            
            // Returned whatever the telligent and filter steps reported, as long as no exception
            // escaped them.
            return true;
            
        }
        catch (Exception e) {
            log.exception(e, "");
            return false;
        }
        finally {
            odbcAccess.Disconnect();
        }
    }
    
    /**
     * Reports whether a telligentusers row exists for the tenant and user id, using its own
     * connection; connection failure and any exception both give false, which the caller cannot
     * tell apart from no row.
     */
    private static boolean checkTelligentUser(long tenantId, String id) {
        ODBCAccess     odbcAccess     = new ODBCAccess();
        try {
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
                return false;
            }
            String lvQuery = "SELECT * FROM telligentusers WHERE tenantid = ? AND userid = ? ";
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, id);
            ResultSet           r         = odbcAccess.Select();
            
            if (r.next()) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }
        finally {
            odbcAccess.Disconnect();
        }
    }
    
	// delete a user in the database (by email)
    public static boolean deleteUser(String tenantName, String email) {
        // Soft-deletes every active user with this email in the tenant by stamping deletionTime
        // with the current epoch seconds. Returns true when at least one row changed; calling it
        // again finds no active row and returns false.
        log.debug("deleteUser() Database [%s] [%s]", tenantName, email);
        
        Long                    lvTenantId       = Tenants.getTenantId(tenantName);
        ODBCAccess     odbcAccess       = new ODBCAccess();
        
        // Connection failure returns false before anything is written; the tenant id was already
        // resolved above.
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
            return false;                
        }
        
        Long lvNow = System.currentTimeMillis( ) / 1000;
        
        odbcAccess.CreatePrepareStatement("UPDATE users SET deletionTime = ? WHERE email = ? AND tenantId = ? AND deletionTime = 0");
        odbcAccess.SetField(1, lvNow);
        odbcAccess.SetField(2, email);
        odbcAccess.SetField(3, lvTenantId);
        
        int                     lvResult = odbcAccess.InsertUpdate();
        
        // The connection is released before the affected-row count is examined.
        odbcAccess.Disconnect();
        
        if (lvResult < 1) {
            return false;
        }
        
        return true;
    }
    
    // get all users from a tenant
    public static JSONArray getTenantsUsers(String pTenantName) {
        // Unlike getUser this returns an empty array, not null, when the connection fails or no
        // user matches, and it returns every active user of the tenant, one JSON object per row.
        log.debug("getUsers() From Database [%s]", pTenantName);

        JSONArray          lvArrayOfUsers = new JSONArray();
        ODBCAccess         odbcAccess     = new ODBCAccess();
        long                         lvTenantId     = Tenants.getTenantId(pTenantName);

 
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
        	String telligentParams = " LEFT JOIN telligentusers ON users.id = telligentusers.userid ";
        	// Here time_zone is selected with the users prefix, so it is read below as
        	// users.time_zone rather than the bare label the single-user lookups use.
        	odbcAccess.CreatePrepareStatement("SELECT users.id,users.localFileName,users.URLimage,users.email,users.fname, users.lname,users.role,users.creationTime, users.chatName, users.chatWelcomeMessage, users.chatTerminateMessage, users.maxChat,users.maxEmail,users.maxSocial,users.maxOnlineWorkitem,users.maxOfflineWorkitem, users.maxCase, users.maxSMS, users.deletionTime,users.modificationTime,users.tenantId,users.useRenbeLioCallback,users.callbackNumber, users.callbackURL,  telligentusers.username, telligentusers.apikeyname, telligentusers.apikeyvalue,  users.externalId, users.time_zone,  chatACDtype, emailACDtype, socialACDtype, onlineWorkitemACDtype, offlineWorkitemACDtype, caseACDtype, smsACDtype  FROM users  LEFT JOIN usersfilter on users.id = usersfilter.id "+telligentParams+" WHERE users.deletionTime = 0 AND users.tenantId = ? ");
          odbcAccess.SetField(1, lvTenantId);
          ResultSet               r = odbcAccess.Select();
          try {
        	  	User                    user = null;
                
                // A fresh User is built for each row, so no value from one row carries into the
                // next.
                while (r.next()) {
                    user = new User();
                    user.setId(r.getLong("users.id"));
                    user.setEmail(r.getString("users.email"));
                    user.setFname(r.getString("users.fname"));
                    user.setLname(r.getString("users.lname"));
                    user.setChatName(r.getString("users.chatName"));
                    user.setRole(r.getInt("users.role"));
                    user.setCreationtime(r.getLong("users.creationTime"));
                    user.setDeletionTime(r.getLong("users.deletionTime"));
                    user.setModificationTime(r.getLong("users.modificationTime"));
                    user.setTenantId(r.getLong("users.tenantId"));
                    user.setURLimage(r.getString("users.URLimage"));
                    user.setLocalFileName(r.getString("users.localFileName"));
                    user.setUseRenbeLioCallback(r.getInt("users.useRenbeLioCallback"));
                    user.setCallbackNumber(r.getString("users.callbackNumber"));
                    user.setCallbackURL(r.getString("users.callbackURL"));
                    user.setExternalId(r.getString("users.externalId"));
                    user.setChatGoodbyeMessage(r.getString("users.chatTerminateMessage"));
                    user.setChatWelcomeMessage(r.getString("users.chatWelcomeMessage"));
                    user.setMaxChat(r.getInt("users.maxChat"));
                    user.setMaxEmail(r.getInt("users.maxEmail"));
                    user.setMaxSocial(r.getInt("users.maxSocial"));
                    user.setMaxOnlineWorkitem(r.getInt("users.maxOnlineWorkitem"));
                    user.setMaxOfflineWorkitem(r.getInt("users.maxOfflineWorkitem"));
                    user.setMaxCase(r.getInt("users.maxCase"));
                    user.setMaxSMS(r.getInt("users.maxSMS"));
                    user.setChatACDtype(r.getInt("chatACDtype"));
                    user.setEmailACDtype(r.getInt("emailACDtype"));
                    user.setSocialACDtype(r.getInt("socialACDtype"));
                    user.setOnlineWorkitemACDtype(r.getInt("onlineWorkitemACDtype"));
                    user.setOfflineWorkitemACDtype(r.getInt("offlineWorkitemACDtype"));
                    user.setCaseACDtype(r.getInt("caseACDtype"));
                    user.setSMSACDtype(r.getInt("smsACDtype"));
                    user.setTimezone(r.getString("users.time_zone"));
                    
                    
                    // Telligent fields are read per row inside their own try, so a failure drops
                    // only those fields for that user and the loop continues.
                    try {
                        user.setTelligentUserName(r.getString("telligentusers.username"));
                        user.setTelligentAPIKeyName(r.getString("telligentusers.apikeyname"));
                        user.setTelligentAPIKeyValue(r.getString("telligentusers.apikeyvalue"));
                    }
                    catch(Exception e) {
                        log.exception(e, "exception: telligent user info");
                    }

                    // The user's JSON is appended as soon as its row is mapped.
                    lvArrayOfUsers.put(user.toJSON());
                }
            }
            catch (SQLException e) {
                // An SQLException during iteration keeps the users already appended, so the
                // returned array can be partial.
                log.exception(e,  "EXCEPTION: getTenants Users");
            }
            odbcAccess.Disconnect();
        }
        return lvArrayOfUsers;
    }
    
    // generate API key
    private static String generateApiKey(String apikeyname, String apikey) {
        // Builds a Basic-style credential: the Base64 of "apikey:apikeyname", key first. Example:
        // apikey "k1" and apikeyname "n1" give "k1:n1", which encodes to "azE6bjE=". An empty part
        // returns "", and getBytes uses the platform default charset.
        if (apikeyname.isEmpty() || apikey.isEmpty()) {
            return "";
        }
        
        try {
            String auth = String.format("%1$s:%2$s", apikey, apikeyname);
            log.debug("creating auth.key");
            String authHeaderValue = org.apache.commons.codec.binary.Base64.encodeBase64String(auth
                                                                                               .getBytes());
            return authHeaderValue;
        }
        catch (Exception e) {
            // Any encoding failure also gives "", the same as an empty input.
            return "";
        }
    }
    

    // creates a new user or updates the existing one with the same five9 user id
    public static boolean createFive9User(String email, String fname, String lname, int role, long tenantId, String externalid, String five9Userid, int social, int emails, int chats, int cases, int social_acd_type, int email_acd_type, int chat_acd_type, int case_acd_type, int social_enabled, int chat_enabled, int email_enabled, int case_enabled, String avatarURL, String timeZone) {
        // Upserts by tenant and five9Userid: when getUserIdFromFive9UserId finds any row,
        // soft-deleted ones included, the work goes to updateFive9User, which also sets
        // deletiontime back to 0; otherwise a full createUser call is built with fixed defaults.
        log.debug("");
        log.debug(" -> create/update vcc/scc user");
        log.debug("");
        // Rejects a null or empty email, role -1, tenantId -1, and a null, empty or "-1"
        // five9Userid; a tenantId of 0 passes here, but on the create path createUser rejects it.
        if (email == null || email.isEmpty() || role == -1 || tenantId == -1 || five9Userid == null || five9Userid.isEmpty() || "-1".equals(five9Userid)) {
            log.debug("ERROR: createFive9User() Email, Role, five9userid and TenantId are mandatory");
            return false;
        }
        
        String lvFNAME = "ND";
        String lvLNAME = "ND";
        
        if (fname != null) {
            lvFNAME = fname;
        }
        else{
            lvFNAME = email;
        }
        
        if (lname != null) {
            lvLNAME = lname;
        }
        // A channel switched off with enabled 0 forces its maximum to 0: chat_enabled 0 with chats
        // 5 stores maxChat 0. Any other enabled value, including -1, keeps the given maximum.
        if(chat_enabled == 0){
            chats = 0;
        }
        
        if(email_enabled == 0){
            emails = 0;
        }
        
        if(social_enabled == 0){
            social = 0;
        }
        
        if(case_enabled == 0){
            cases = 0;
        }
        
        
        
        try
        {
            log.debug("");
            log.debug("\t\t- params tenant %s five9userid %s externalid %s email %s", tenantId, five9Userid, externalid, email);
            log.debug("");
            
            // This lookup opens its own connection, and the update or create that follows opens
            // another.
            String userId = getUserIdFromFive9UserId(five9Userid, tenantId);
            if (userId != null) {
                log.debug("");
                log.debug(" SX:Update User! " + email + " scc_id " + userId);
                // The cleaned names, the zeroed maxima and the caller's ACD types and enabled
                // flags are passed on to updateFive9User with the id just found.
                return updateFive9User(userId, email, lvFNAME, lvLNAME, role, externalid, five9Userid, social, emails, chats, cases, social_acd_type, email_acd_type, chat_acd_type, case_acd_type, social_enabled, chat_enabled, email_enabled, case_enabled, avatarURL, "");
            }
            else {
                log.debug("");
                log.debug(" SX:Create User! " + email);

                // Fixed arguments to createUser: useRenbeLioCallback 0, empty strings for
                // callback, telligent, welcome, goodbye and timezone, chatName set to the first
                // name, online and offline workitem ACD types 1, SMS ACD type 1, maxOnlineWorkitem
                // 3, maxOfflineWorkitem 3, maxCase from cases and maxSMS 3.
                return createUser(email, lvFNAME, lvLNAME, role, tenantId, 0, "", "", "", "", "", externalid, five9Userid, social, emails, chats, social_acd_type, email_acd_type, chat_acd_type, social_enabled, chat_enabled, email_enabled, avatarURL, "", "", "", lvFNAME, 1,1,case_acd_type,1,3,3,cases,3);
                
            }
        }
        catch (Exception e)
        {
	        log.exception(e, "EXCEPTION handling user");
        }
        
        // Reached only when an exception escapes both branches; each delegate otherwise returns
        // its own result directly.
        return false;
    }

    // updates an vcc /scc user
    public static boolean updateFive9User(String id, String email, String fname, String lname, int role, String externalId, String five9userid, int social, int emails, int chats, int cases, int social_acd_type, int email_acd_type, int chat_acd_type, int case_acd_type, int social_enabled, int chat_enabled, int email_enabled, int case_enabled, String avatarURL, String timezone) {
        // Writes a fixed set of fifteen users columns plus the id, including maxCase and
        // caseEnabled, then upserts the filter through createFive9UserFilter and
        // updateFive9UserFilter. Returns true once the users update changes a row; the filter
        // result is not checked.
        log.debug("");
        log.debug("  updateFive9User()");
        
        // Null names get the same placeholders as in updateUser; createFive9User never passes null
        // here because it substitutes the email and "ND" first.
        if (email == null || role == -1) {
            log.debug("ERROR: updateUser() Email and Role are mandatory");
            return false;
        }

        String lvFNAME = null;
        String lvLNAME = null;
        
        if (fname == null) {
        	lvFNAME = " No Name ";
        }
        else {
        	lvFNAME = fname;
        }
        
        if (lname == null) {
        	lvLNAME = " ";
        }
        else {
        	lvLNAME = lname;
        }
        
        
        ODBCAccess          odbcAccess     = new ODBCAccess();
        try {
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
                return false;
            }
            Long lvNow = System.currentTimeMillis( ) / 1000;

            // deletiontime = 0 brings a soft-deleted user back, and the workitem, SMS, time zone
            // and callback columns are absent from SET, so they keep their previous values.
            String lvQuery = "UPDATE users SET email = ?, fname = ?, lname = ?, role = ?, modificationTime = ?,  externalId = ?,five9userid = ?, maxChat = ?, maxEmail = ?, maxSocial = ?, deletiontime = 0 , chatEnabled = ?, socialEnabled = ?, emailEnabled = ?, maxCase = ?, caseEnabled = ? WHERE id = ?";
            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, email);
            odbcAccess.SetField(2, lvFNAME);
            odbcAccess.SetField(3, lvLNAME);
            odbcAccess.SetField(4, role);
            odbcAccess.SetField(5, lvNow);
            odbcAccess.SetField(6, externalId);
            odbcAccess.SetField(7, five9userid);
            odbcAccess.SetField(8, chats);
            odbcAccess.SetField(9, emails);
            odbcAccess.SetField(10, social);
            odbcAccess.SetField(11, chat_enabled);
            odbcAccess.SetField(12, social_enabled);
            odbcAccess.SetField(13, email_enabled);
            odbcAccess.SetField(14, cases);
            odbcAccess.SetField(15, case_enabled);
            odbcAccess.SetField(16, id);
            log.debug("  - lvQuery: %s", lvQuery);
            // Zero rows, for example when no user has this id, returns false below before the
            // filter is touched.
            int                 lvResult = odbcAccess.InsertUpdate();

            if (lvResult < 1) {
                return false;
            }

            // Long.valueOf throws NumberFormatException for a non-numeric id, and the outer catch
            // then returns false.
            lvResult = createFive9UserFilter(odbcAccess, Long.valueOf(id), social_acd_type, email_acd_type, chat_acd_type, case_acd_type);
            // Same fallback as in updateUser: 0 means the filter row already exists and is updated
            // in place, and a negative value is logged before the same update.
            if (lvResult <= 0){
                if(lvResult < 0) {
                   log.error("Error trying to insert usersfilter row: %d", lvResult);
                }
                lvResult = updateFive9UserFilter(odbcAccess, id, social_acd_type, email_acd_type, chat_acd_type, case_acd_type);
            }

            try {
                if (avatarURL != null && !avatarURL.isEmpty()){
                    updateUserAvatarInDB(Long.parseLong(id), avatarURL, avatarURL);

                }
            } catch (Exception e) {
                log.exception(e, "Exception uploading f9 avatar");
            }
            
            return true;
        }
        catch (Exception e) {
            log.exception(e, "");
            return false;
        }
        finally {
            odbcAccess.Disconnect();
        }

    }

    /**
     * Returns the id, as a string, of the first users row with this tenant and five9userid
     * regardless of deletionTime, or null when no row matches, the connection fails or the query
     * throws. With several rows, which one is returned is not fixed because there is no ORDER BY.
     */
    public static String getUserIdFromFive9UserId(String five9UserId, long tenantId) {
    	ODBCAccess     odbcAccess     = new ODBCAccess(); 
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
            return null;
        }
        log.debug("getUserIdFromFive9UserId five9userid %s tenantid %s", five9UserId, tenantId);
        
        try {
            String lvCheckQuery = "SELECT * FROM users WHERE tenantId = ? AND five9userid = ? ";
            odbcAccess.CreatePrepareStatement(lvCheckQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, five9UserId);
            ResultSet r = odbcAccess.Select();
            if (r.next()) {
                return r.getString("id");
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            log.exception(e, "EXCEPTION: getUserIdFromFive9UserId Database");
            return null;
        }
        finally {
            odbcAccess.Disconnect();
        }
    }
    /**
     * Runs on the caller's open connection and neither connects nor disconnects, which lets
     * createUser call it straight after its insert on the same connection. Only active rows count
     * and the highest id wins. Returns 0 when nothing matches or the query throws.
     */
    public static long getUserFromFive9Id(ODBCAccess dbAccess, long tenantId, long five9UserId) {
        long lvRes = 0;

        log.debug("getUserFromFive9Id five9userid %s tenantid %s", five9UserId, tenantId);
        
        try {
            // ORDER BY id DESC makes the most recently inserted active row the one read first.
            String lvCheckQuery = "SELECT id FROM users WHERE tenantId = ? AND five9userid = ? AND deletionTime = 0 ORDER BY id DESC";
            dbAccess.CreatePrepareStatement(lvCheckQuery);
            dbAccess.SetField(1, tenantId);
            dbAccess.SetField(2, five9UserId);
            ResultSet r = dbAccess.Select();
            if (r.next()) {
                lvRes = r.getLong("id");
                log.debug("USER FOUND, id %s", lvRes);
                return lvRes;
            }
            else {
                log.warn("USER NOT FOUND, five9userid %s tenantid %s", five9UserId, tenantId);
            }
        }
        catch (Exception e) {
            log.exception(e, "EXCEPTION: getUserIdFromFive9UserId Database");
        }
        return lvRes;
    }
    
    /**
     * Returns the email of the first row for the tenant and five9userid, soft-deleted rows
     * included; null when there is none, when the connection fails or when the query throws.
     */
    public static String getEmailFromFive9Id(String five9UserId, long tenantId) {
    	ODBCAccess     odbcAccess     = new ODBCAccess(); 
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
            return null;
        }
        
        try {
            String lvCheckQuery = "SELECT email FROM users WHERE tenantId = ? AND five9userid = ? ";
            odbcAccess.CreatePrepareStatement(lvCheckQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, five9UserId);
            ResultSet r = odbcAccess.Select();
            if (r.next()) {
                return r.getString("email");
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            log.exception(e, "EXCEPTION: getUserIdFromFive9UserId Database");
            return null;
        }
        finally {
            odbcAccess.Disconnect();
        }
    }

    /**
     * Soft-deletes the active rows with this five9userid in the tenant; false when the connection
     * fails or no active row changed.
     */
    public static boolean deleteFive9User(long tenantId, String five9userId) {
        log.debug("deleteFive9User() Database tenant [%s] f9id [%s]", tenantId, five9userId);
        ODBCAccess     odbcAccess       = new ODBCAccess();
        
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
            Long lvNow = System.currentTimeMillis( ) / 1000;
            odbcAccess.CreatePrepareStatement("UPDATE users SET deletionTime = ? WHERE five9userid = ? AND tenantId = ? AND deletionTime = 0");
            odbcAccess.SetField(1, lvNow);
            odbcAccess.SetField(2, five9userId);
            odbcAccess.SetField(3, tenantId);
            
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
     * Finds the users id by five9userid and tenant, soft-deleted rows included, then deletes that
     * user's activelogins rows in the same tenant. Gives true only when at least one activelogins
     * row was deleted; no user, a failed connection or zero deleted rows all give false.
     */
    public static boolean deleteUserFromActiveLogin(long tenantId, String five9userId) {
        log.debug("deleteUserFromActiveLogin() Database tenantId[%s] f9userid[%s]", tenantId, five9userId);
        ODBCAccess     odbcAccess       = new ODBCAccess();
        int userId = -1;
        
        try {
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
                odbcAccess.CreatePrepareStatement("SELECT id FROM users WHERE five9userid = ? AND tenantId = ?");
                odbcAccess.SetField(1, five9userId);
                odbcAccess.SetField(2, tenantId);
                ResultSet r = odbcAccess.Select();
                // The null check on the result set keeps the method from failing when Select
                // returns no ResultSet.
                if (r != null && r.next()) {
                    userId = r.getInt("id");
                }
            }
            
            // userId stays -1 when the connection failed or no user matched, which skips the
            // delete; finally still calls Disconnect.
            if(userId > -1){
                odbcAccess.CreatePrepareStatement("DELETE FROM activelogins WHERE userId = ? AND tenantId = ?");
                odbcAccess.SetField(1, userId);
                odbcAccess.SetField(2, tenantId);
                int nResult = odbcAccess.InsertUpdate();
                if(nResult > 0) return true;
                else return false;
            }
        } catch(Exception ex) {
            log.exception(ex, "Exception in removing user from activelogins for tenantId[%s] f9userid[%s]", tenantId, five9userId);
            return false;
        }finally {
            odbcAccess.Disconnect();
        }
        return false;
    }

    /**
     * Performs the same user lookup as deleteUserFromActiveLogin, then sets workedbyid and
     * assignedTime to 0 on that user's socialitems of mediatype 1000 with dispositionId below 2 in
     * the tenant. Gives true when at least one item changed.
     */
    public static boolean moveAssignedInteractionsToQueue(long tenantId, String five9userId) {
        log.debug("deleteUserFromActiveLogin() Database tenantId[%s] f9userid[%s]", tenantId, five9userId);
        ODBCAccess     odbcAccess       = new ODBCAccess();
        int userId = -1;
        
        try {
            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
                odbcAccess.CreatePrepareStatement("SELECT id FROM users WHERE five9userid = ? AND tenantId = ?");
                odbcAccess.SetField(1, five9userId);
                odbcAccess.SetField(2, tenantId);
                ResultSet r = odbcAccess.Select();
                if (r != null && r.next()) {
                    userId = r.getInt("id");
                }
            }
            
            if(userId > -1){
                // Items with dispositionId 2 or above, and items of any other mediatype, keep
                // their current workedbyid.
                odbcAccess.CreatePrepareStatement("UPDATE socialitems SET workedbyid = 0, assignedTime = 0 WHERE workedbyid = ? AND tenantid = ? AND dispositionId < 2 AND mediatype = 1000");
                odbcAccess.SetField(1, userId);
                odbcAccess.SetField(2, tenantId);
                int nResult = odbcAccess.InsertUpdate();
                if(nResult > 0) return true;
                else return false;
            }
        } catch(Exception ex) {
            log.exception(ex, "Exception in removing user from activelogins for tenantId[%s] f9userid[%s]", tenantId, five9userId);
            return false;
        }finally {
            odbcAccess.Disconnect();
        }
        return false;
    }
    
    /**
     * Stores urlImage and localFileName for userId on its own connection and returns
     * InsertUpdate's count. It returns 0 when the connection fails or the statement throws, since
     * the inner catch discards the exception, and -1 only when something outside that inner block
     * throws. Callers in this class ignore the result.
     */
    public static int updateUserAvatarInDB(Long userId, String urlImage, String localFileName){
        try {
            ODBCAccess         odbcAccess     = new ODBCAccess();
        
            int                         result   = 0;

            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == true) {
                try {
                        //----------- Update DB ---------------------
                        odbcAccess.CreatePrepareStatement("UPDATE users SET URLimage = ?, localFileName = ?  WHERE id = ?");
                        odbcAccess.SetField(1, urlImage);
                        odbcAccess.SetField(2, localFileName);
                        odbcAccess.SetField(3, userId);
                        result = odbcAccess.InsertUpdate();
                        //----------- Update DB Finished ---------------------
                }
                catch (Exception e) {

                }
                finally {
                    odbcAccess.Disconnect();
                }
            }
            
            return result;
        } catch (Exception e) {
                return -1;
        }
    }
    
    /**
     * Returns the five9userid of the user with this id in the tenant, soft-deleted rows included,
     * or "" when there is no row, the connection fails or the query throws; a SQL NULL column
     * comes back from getString as null instead.
     */
    public static String getFive9UseridFromId(long tenantId, String id) {
    	String userId = "";
    	ODBCAccess     odbcAccess     = new ODBCAccess(); 
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
            return "";
        }
        
        try {
            String lvCheckQuery = "SELECT * FROM users WHERE tenantId = ? AND id = ? ";
            odbcAccess.CreatePrepareStatement(lvCheckQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, id);
            ResultSet r = odbcAccess.Select();
            if (r.next()) {
            	userId = r.getString("five9userid");
                return userId;
            }
            else {
                return "";
            }
        }
        catch (Exception e) {
            log.exception(e, "EXCEPTION: getUserIdFromFive9UserId Database");
            return "";
        }
        finally {
            odbcAccess.Disconnect();
        }
    }
    
    /**
     * True when any users row has this tenant and five9userid, soft-deleted rows included; false
     * for no row, a failed connection or an exception.
     */
    public static boolean checkFive9User(long tenantId, String five9UserId) {
    	ODBCAccess     odbcAccess     = new ODBCAccess(); 
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
            return false;
        }
        
        try {
            String lvCheckQuery = "SELECT * FROM users WHERE tenantId = ? AND five9userid = ? ";
            odbcAccess.CreatePrepareStatement(lvCheckQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, five9UserId);
            ResultSet r = odbcAccess.Select();
            if (r.next()) {
                return true;
            }
            else {
            	return false;
            }
        }
        catch (Exception e) {
            log.exception(e, "EXCEPTION: getUserIdFromFive9UserId Database");
            return false;
        }
        finally {
            odbcAccess.Disconnect();
        }
    }
    
    /**
     * Returns workedbyid from one socialitems row of mediatype 1000 in the tenant whose workedbyid
     * is above 2; with LIMIT 1 and no ORDER BY, which row that is stays unspecified. The fixed
     * value 999 is returned when no row matches, the connection fails or the query throws.
     */
    public static long getChatUserId(Long tenantId) {
    	ODBCAccess     odbcAccess     = new ODBCAccess(); 
        if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext) == false) {
            return 999;
        }
        
        try {
            String lvCheckQuery = "SELECT workedbyid FROM socialitems WHERE tenantId = ? AND mediatype = 1000 AND workedbyid > 2 limit 1";
            odbcAccess.CreatePrepareStatement(lvCheckQuery);
            odbcAccess.SetField(1, tenantId);
            ResultSet r = odbcAccess.Select();
            if (r.next()) {
                return r.getLong("workedbyid");
            }
            else {
            	return 999;
            }
        }
        catch (Exception e) {
            log.exception(e, "EXCEPTION: getUserIdFromFive9UserId Database");
            return 999;
        }
        finally {
            odbcAccess.Disconnect();
        }
    }
}
