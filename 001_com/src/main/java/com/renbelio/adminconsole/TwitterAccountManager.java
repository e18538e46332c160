/*
 * Reads and writes Twitter account rows for a tenant through ODBCAccess. Each method opens its own
 * connection on RESTAPI.mODBCContext, prepares a parameterised statement, binds values by 1-based
 * position and disconnects. Reads join twitteraccounts to tenants by tenant name and keep only
 * rows with deletionTime 0, so delete is a soft delete that stamps deletionTime. Times are whole
 * seconds from System.currentTimeMillis() / 1000, and each row read is copied into a
 * TwitterAccount whose toJSON() result goes into the returned JSONArray.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

/**
 * Only static methods and no fields, so no state is shared between calls except the connection
 * context they all read.
 */
public class TwitterAccountManager {

	//-----------------------------------------------------
	// get all twitter accounts of a tenant from the database
	//-----------------------------------------------------
	public static JSONArray getAll(String pTenantName )
	{
		LoggerI log =  Log5jImp.getInstance();
		log.debug("getAll twitteraccounts From Database [%s]",pTenantName);
		// Starts empty and is returned as is, so a failed connection, an unknown tenant or a
		// tenant with no live accounts all give an empty array rather than null.
		JSONArray	lvArrayOfUsers = new JSONArray();;
		// will pick whatever is available in the database
		ODBCAccess odbcAccess = new ODBCAccess();
		// When the connection cannot be made, the query is skipped and the empty array from above
		// is returned.
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			// The tenant is matched by name through the join on tenants.id, and deletionTime = 0
			// keeps only accounts that have not been soft-deleted.
			String SQLQuery = "SELECT twitteraccounts.id,twitteraccounts.tenantId,twitteraccounts.name, twitteraccounts.customerkey, twitteraccounts.customersecret, twitteraccounts.token, twitteraccounts.tokensecret,  twitteraccounts.creationTime,twitteraccounts.deletionTime,twitteraccounts.modificationTime FROM twitteraccounts,tenants  WHERE tenants.name = ? AND twitteraccounts.deletionTime = 0 AND tenants.id = twitteraccounts.tenantId"; 
			odbcAccess.CreatePrepareStatement(SQLQuery);
			// Binds the tenant name to the single placeholder in the query.
			odbcAccess.SetField(1,pTenantName);
			ResultSet r = odbcAccess.Select();
			try {
				// Each returned row becomes one JSON object, in the order the database yields
				// them.
				while (r.next()) // Found twitter accounts stored in the database
				{
					TwitterAccount faccount = new TwitterAccount();
					faccount.setId(r.getLong("id"));
					faccount.setTenantId(r.getLong("tenantId"));
					faccount.setName(r.getString("name"));
					faccount.setCustomerKey(r.getString("customerkey"));
					faccount.setCustomerSecret(r.getString("customersecret"));
					faccount.setToken(r.getString("token"));
					faccount.setTokenSecret(r.getString("tokensecret"));
					// Times are read as longs in seconds, matching the values written by create,
					// update and delete below.
					faccount.setCreationtime(r.getLong("creationTime"));
					faccount.setDeletionTime(r.getLong("deletionTime"));
					faccount.setModificationTime(r.getLong("modificationTime"));
									
					lvArrayOfUsers.put(faccount.toJSON());
				}
			} catch (SQLException e) {
				// The exception is only logged; objects already added stay in the array and are
				// still returned.
				log.exception(e,"EXCEPTION: getAll  twitteraccounts"); 
			}
			// Reached after the loop and after the catch alike, so the connection is closed on
			// both paths.
			odbcAccess.Disconnect();
		} // if Context
		return	lvArrayOfUsers;
	}
	
	//-----------------------------------------------------
	// get twitter account detail from the database
	//-----------------------------------------------------
		public static JSONArray get(String tenantName,String name  )
		{
			LoggerI log =  Log5jImp.getInstance();
			log.debug("get  twitteraccounts tenant [%s]  name [%s]",tenantName,name);
			
			ODBCAccess odbcAccess = new ODBCAccess();
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				// The placeholders are the account name first and the tenant name second, matching
				// SetField 1 and 2 below.
				String SQLQuery = "SELECT twitteraccounts.id,twitteraccounts.tenantId,twitteraccounts.name, twitteraccounts.customerkey, twitteraccounts.customersecret, twitteraccounts.token, twitteraccounts.tokensecret,  twitteraccounts.creationTime,twitteraccounts.deletionTime,twitteraccounts.modificationTime FROM twitteraccounts,tenants WHERE  twitteraccounts.name = ? AND tenants.name = ? AND twitteraccounts.deletionTime = 0 AND tenants.id = twitteraccounts.tenantId"; 
				
				odbcAccess.CreatePrepareStatement(SQLQuery);
				odbcAccess.SetField(1,name);
				odbcAccess.SetField(2,tenantName);
				
				ResultSet r = odbcAccess.Select();
				try {
					// Only the first row is read; if several live rows share this name and tenant,
					// the rest are ignored.
					if (r.next()) {
						// A one-element array keeps the same shape as getAll so callers can treat
						// both results alike.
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
						 
						// Disconnects here because the early return skips the Disconnect after the
						// try block.
						odbcAccess.Disconnect();
						return lvArrayOfProfiles;
					}
				} catch (SQLException e) {
					log.exception(e,"EXCEPTION: get twitteraccounts"); 
				}
				odbcAccess.Disconnect();
			} // if Context
			// Null covers a failed connection, no matching live row and an SQLException; the
			// resource classes turn null into RESULT_EMPTY.
			return null;
		}
	//-----------------------------------------------------
	// create new twitter account in twitteraccounts table
	//-----------------------------------------------------
	public static boolean create(String name ,Long tenantId,String customerkey,String customersecret,String token,String tokensecret) {
		LoggerI log =  Log5jImp.getInstance();
		log.debug("create twitteraccounts Database");
		// A tenantId of -1 is the value TwitterAccountsResource passes when the form carried no
		// tenantId, so such requests stop here.
		if ((name == null) || (tenantId == -1)) {
			log.debug("ERROR: create twitteraccounts Name and tenantId are mandatory");
			return false;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

			// One timestamp is used for both creationTime and modificationTime, so a new row has
			// them equal.
			Long	lvNow = (System.currentTimeMillis() / 1000);
			String SQLQuery =  "INSERT INTO twitteraccounts (tenantId,name,customerkey,customersecret,token,tokensecret,creationTime,modificationTime) VALUES (?,?,?,?,?,?,?,?)";
			odbcAccess.CreatePrepareStatement(SQLQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, name);
			odbcAccess.SetField(3, customerkey);
			odbcAccess.SetField(4, customersecret);
			odbcAccess.SetField(5,token);
			odbcAccess.SetField(6,tokensecret);
			odbcAccess.SetField(7, lvNow);
			odbcAccess.SetField(8,lvNow);
			
			// A result below 1, such as 0 rows affected, is reported as failure; any positive
			// count counts as success.
			int lvResult = odbcAccess.InsertUpdate();
			odbcAccess.Disconnect();
			if (lvResult < 1) {
				return false;
			} else {
				return true;
			}
		}
		// False here means the connection could not be made.
		return false;
	}
	//-----------------------------------------------------
	// update existing twitter account in twitteraccounts table
	//-----------------------------------------------------
		public static boolean update(String id,String name,String customerkey,String customersecret,String token,String tokensecret) {
			LoggerI log =  Log5jImp.getInstance();
			log.debug("update twitteraccounts Database");
			// Only id and name are checked; the key, secret and token fields are passed on
			// whatever they hold.
			if ((id == null) || (name == null)) {
				log.debug("ERROR: update twitteraccounts id and name are mandatory");
				return false;
			}
			ODBCAccess odbcAccess = new ODBCAccess();
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

				Long	lvNow = (System.currentTimeMillis() / 1000);
				// The row is matched by id alone, with no tenant or deletionTime condition, and
				// modificationTime is refreshed to now.
				String SQLQuery =  "UPDATE twitteraccounts set name = ? ,customerkey = ? , customersecret = ?, token = ?, tokensecret = ?, modificationTime = ? WHERE id = ?";
				odbcAccess.CreatePrepareStatement(SQLQuery);
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, customerkey);
				odbcAccess.SetField(3, customersecret);
				odbcAccess.SetField(4,token);
				odbcAccess.SetField(5,tokensecret);
				odbcAccess.SetField(6,lvNow);
				odbcAccess.SetField(7,id);
				
				int lvResult = odbcAccess.InsertUpdate();
				odbcAccess.Disconnect();
				if (lvResult < 1) {
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
	//-----------------------------------------------------
	// mark an existing twitter account as deleted
	//-----------------------------------------------------
		public static boolean delete(String tenantName,String name) {
			LoggerI log =  Log5jImp.getInstance();
			log.debug("delete twitteraccounts Database [%s] [%s]",tenantName,name);
			// The tenant name is turned into its id before connecting, because twitteraccounts
			// stores only tenantId.
			Long lvTenantId = Tenants.getTenantId(tenantName);
			ODBCAccess odbcAccess = new ODBCAccess();
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

				Long	lvNow = (System.currentTimeMillis() / 1000);
				// The deletionTime = 0 condition means deleting an account that is already deleted
				// affects 0 rows and returns false.
				String SQLQuery =  "UPDATE twitteraccounts set deletionTime = ? WHERE name = ? AND tenantId = ? AND deletionTime = 0"; 
				odbcAccess.CreatePrepareStatement(SQLQuery);

				// The current time in seconds becomes the deletionTime, and since it is non-zero
				// the reads above stop returning the row.
				odbcAccess.SetField(1,lvNow);
				odbcAccess.SetField(2,name);
				odbcAccess.SetField(3,lvTenantId);
				
				int lvResult = odbcAccess.InsertUpdate();
				odbcAccess.Disconnect();
				if (lvResult < 1) {
					return false;
				} else {
					return true;
				}
			}
			return false;
		}

}
