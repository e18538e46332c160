/*
 * Reads and writes groups and their user memberships in the groups and groupusers tables through
 * ODBCAccess, using the shared connection context RESTAPI.mODBCContext. Each public method opens
 * its own ODBCAccess connection, runs prepared statements and disconnects; helpers such as
 * getGroupId, getGroupUsers and getGroupIdFromFive9GroupId open a further connection of their own,
 * even while the caller's is still open. Group deletion is soft: deletionTime gets the current
 * epoch seconds, and the lookups by name or tenant only see rows whose deletionTime is 0.
 * Memberships are replaced rather than merged: the old groupusers rows of a group or user are
 * deleted, then the new list is inserted. The five9 methods translate between the groups.five9id
 * column and the group id before doing the same work.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class Groups {
	
	/**
	 * Builds a JSONArray holding at most one group, because the loop returns as soon as the first
	 * row is read. Returns null when no live group matches the name within the named tenant, when
	 * the connection fails, or when a SQLException is caught.
	 */
	public static JSONArray getGroup ( String tenantName, String name ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("getGroup() From Database tenant [%s]  name [%s]", tenantName, name);

		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			odbcAccess.CreatePrepareStatement("SELECT groups.id,groups.name,groups.creationTime,groups.deletionTime,groups.modificationTime,groups.tenantId,groups.useRenbeLioCallback,groups.callbackNumber, groups.callbackURL "+
											" FROM groups,tenants where groups.name = ? AND tenants.name = ? AND groups.deletionTime = 0 AND tenants.id = groups.tenantId" );
			 odbcAccess.SetField(1, name);
			 odbcAccess.SetField(2, tenantName);

			ResultSet r = odbcAccess.Select();
			
			try {
				while ( r.next() ) {

					Group	group = new Group();
					JSONArray lvArrayOfGroups = new JSONArray();
					
					group.setId( r.getLong("id") );
					group.setName( r.getString("name") );
					group.setCreationtime( r.getLong("creationTime") );
					group.setDeletionTime( r.getLong("deletionTime") );
					group.setModificationTime( r.getLong("modificationTime") );
					group.setTenantId( r.getLong("tenantId") );
					group.setUseRenbeLioCallback( r.getInt("useRenbeLioCallback") );
					group.setCallbackNumber( r.getString("callbackNumber") );
					group.setCallbackURL( r.getString("callbackURL") );
					// Each group's member ids come from getGroupUsers(Long), which opens a second
					// connection while this one is still open.
					group.setLvArrayOfUsers( getGroupUsers (group.getId() ) );
					
					lvArrayOfGroups.put(group.toJSON());
					
					// The early return below skips the Disconnect after the loop, so the
					// connection is closed here first.
					odbcAccess.Disconnect();
					
					return lvArrayOfGroups;

				}					
			} catch (SQLException e) {
				log.exception( e, "EXCEPTION: getUser" );
			}
		
			odbcAccess.Disconnect();
		}
		
		return null;
	}
	
	/**
	 * Soft-deletes the named group and removes all its memberships. Only the UPDATE count decides
	 * the result, so a group with no members can still return true.
	 */
	public static boolean deleteGroup (String tenantName, String name ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("deleteGroup() Database [%s] [%s]",tenantName, name);
		
		Long lvTenantId = Tenants.getTenantId(tenantName);
		
		// getGroupId yields -1 when no live group has this name in the tenant, and -1 is then used
		// as the id in both statements.
		Long lvGroupId = getGroupId (name,lvTenantId);

		ODBCAccess		odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			int lvResult = -1;
			
			try {
				// Epoch seconds, e.g. currentTimeMillis 5,500 becomes 5, since integer division
				// drops the milliseconds.
				Long lvNow = System.currentTimeMillis()/1000;
	
				odbcAccess.CreatePrepareStatement("UPDATE groups set deletionTime = ? WHERE id = ?");
		 
				odbcAccess.SetField(1, lvNow);
				odbcAccess.SetField(2, lvGroupId);
				// lvResult stays -1 if an exception is thrown before this assignment, so the
				// method then returns false.
				lvResult = odbcAccess.InsertUpdate();
				
				odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE  groupId = ?");
				 
				odbcAccess.SetField(1, lvGroupId);
				odbcAccess.InsertUpdate();

												
			} catch (Exception e) {
			}
			
			odbcAccess.Disconnect();
			
			if ( lvResult < 1 )
				return false;
			else
				return true;
		}
		
		return false;
	}
	
	/**
	 * Overwrites every editable column of group id, and sets deletionTime back to 0, so updating a
	 * soft-deleted group also restores it. Returns true when the UPDATE touched at least one row,
	 * whatever addGroupUsers later reports.
	 */
	public static boolean updateGroup(String id, String name, String pUsers, int useRenbeLioCallback, String callbackNumber, String callbackURL,
			long five9id ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("updateGroup() Database");

		if ( id == null || name == null ) {
			log.debug ("ERROR: updateGroup() id , tenantId , five9id are mandatory");
			return false;
		}

		ODBCAccess	odbcAccess = new ODBCAccess();

		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {

			// Parsed before the try, so a non-numeric id throws NumberFormatException to the
			// caller.
			long lvGroupId =  Long.parseLong(id);

			int lvResult = -1;
			
			try {
				
				Long lvNow = System.currentTimeMillis()/1000;
			
				odbcAccess.CreatePrepareStatement("UPDATE groups SET name = ? , modificationTime = ?, useRenbeLioCallback = ? , callbackNumber = ?, callbackURL = ?, five9id = ?, deletionTime = 0 WHERE id = ?");
	
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, lvNow);
				odbcAccess.SetField(3, useRenbeLioCallback);
				odbcAccess.SetField(4, callbackNumber);
				odbcAccess.SetField(5, callbackURL);
				odbcAccess.SetField(6, five9id);
				odbcAccess.SetField(7, id);
				
				lvResult = odbcAccess.InsertUpdate();

				//Delete users from group
				if ( pUsers != null ) {
					// Clearing only happens when a user list is given; a null pUsers keeps the
					// current members untouched.
					odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE groupId = ?");
	 
					odbcAccess.SetField(1, lvGroupId);
					
					int lvDeleteGroup = odbcAccess.InsertUpdate();
						
			    	log.debug ("updateGroup() Deleting all users of group [%d]", lvDeleteGroup );
				}
				
			} catch (Exception e) {
			} finally {
				// The connection is closed before addGroupUsers runs, which opens its own.
				odbcAccess.Disconnect();
			}
			
			// If the UPDATE matched no row, the member list is not inserted, although the old
			// members have already been deleted.
			if ( lvResult < 1 )
				return false;

			//Create the users from a group
			if ( pUsers != null )
				addGroupUsers(lvGroupId, pUsers);
			
			return true;
		} else
			return false;	

	}

	/**
	 * Returns every live group of the named tenant with its member ids; an unknown tenant or a
	 * failed connection gives an empty array rather than null.
	 */
	public static JSONArray getTenantsGroups (String pTenantName ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("getTenantsGroups() From Database [%s]", pTenantName);

		JSONArray	lvArrayOfUsers = new JSONArray();
		
		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			odbcAccess.CreatePrepareStatement("SELECT groups.id,groups.name,groups.creationTime,groups.deletionTime,groups.modificationTime,groups.tenantId, groups.useRenbeLioCallback,groups.callbackNumber, groups.callbackURL "+
											" FROM groups,tenants where tenants.name = ? AND groups.deletionTime = 0 AND tenants.id = groups.tenantId" );
			 odbcAccess.SetField(1, pTenantName);

			ResultSet r = odbcAccess.Select();
			
			try {
				Group	group = null;
				
				while ( r.next() ) {
					
					group = new Group();

					group.setId( r.getLong("id") );
					group.setName( r.getString("name") );
					group.setCreationtime( r.getLong("creationTime") );
					group.setDeletionTime( r.getLong("deletionTime") );
					group.setModificationTime( r.getLong("modificationTime") );
					group.setTenantId( r.getLong("tenantId") );
					group.setUseRenbeLioCallback( r.getInt("useRenbeLioCallback") );
					group.setCallbackNumber( r.getString("callbackNumber") );
					group.setCallbackURL( r.getString("callbackURL") );
					group.setLvArrayOfUsers( getGroupUsers ( group.getId() ) );
					
					lvArrayOfUsers.put(group.toJSON());
					
				}					
			} catch (SQLException e) {
				log.exception( e, "EXCEPTION: getTenantsGroups" );
			}
		
			odbcAccess.Disconnect();
		}
		
		return lvArrayOfUsers;
	}
	
	/**
	 * Resolves tenant name and group name to ids through Tenants.getTenantId and getGroupId, then
	 * lists the userId values of that group's groupusers rows; no match gives an empty array.
	 */
	public static JSONArray getGroupUsers (String pTenantName, String pGroupName ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("getGroupUsers() From Database [%s] [%s]",pTenantName, pGroupName);

		Long lvTenantId = Tenants.getTenantId(pTenantName);
		
		Long lvGroupId = getGroupId (pGroupName,lvTenantId);
		
		JSONArray	lvArrayOfUsers = new JSONArray();
		
		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			odbcAccess.CreatePrepareStatement("SELECT userId FROM groupusers WHERE groupId = ?" );
			 odbcAccess.SetField(1, lvGroupId);

			ResultSet r = odbcAccess.Select();
			
			try {
				while ( r.next() ) {
					
					Long userId = r.getLong("userId");
					
					lvArrayOfUsers.put(userId);
					
				}					
			} catch (SQLException e) {
				log.exception( e, "EXCEPTION: getGroupUsers" );
			}
		
			odbcAccess.Disconnect();
		}
		
		return lvArrayOfUsers;
	}
	
	/**
	 * Same membership query keyed directly by group id; used by getGroup and getTenantsGroups for
	 * each group they build.
	 */
	public static JSONArray getGroupUsers (Long groupId ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("getGroupUsers() From Database [%d]",groupId );

		JSONArray	lvArrayOfUsers = new JSONArray();
		
		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			odbcAccess.CreatePrepareStatement("SELECT userId FROM groupusers WHERE groupId = ?" );
			 odbcAccess.SetField(1, groupId);

			ResultSet r = odbcAccess.Select();
			
			try {
				while ( r.next() ) {
					
					Long userId = r.getLong("userId");
					
					lvArrayOfUsers.put(userId);
					
				}					
			} catch (SQLException e) {
				log.exception( e, "EXCEPTION: getGroupUsers" );
			}
		
			odbcAccess.Disconnect();
		}
		
		return lvArrayOfUsers;
	}
	

	//Functions to add or delete users from groups
	public static boolean deleteGroupUser (String pTenantName, String pGroupName, String pUserId ) {
		
		// Removes one user from a group identified by tenant name and group name; true only when a
		// groupusers row was actually deleted.
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("deleteGroupUser() From Database [%s] [%s] [%s]",pTenantName, pGroupName,pUserId);
		
		Long lvTenantId = Tenants.getTenantId(pTenantName);
		
		Long lvGroupId = getGroupId (pGroupName,lvTenantId);
		
		int lvResult = 0;

		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			try {
				odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE userId = ? AND groupId = ?");

				odbcAccess.SetField(1, pUserId);
				odbcAccess.SetField(2, lvGroupId);

				lvResult = odbcAccess.InsertUpdate();

			} catch (Exception e) {
				log.exception( e, "EXCEPTION: deleteGroupUser" );
			}
		
			odbcAccess.Disconnect();
		}
		
		if ( lvResult > 0 )
			return true;

		return false;

	}
	
	//Functions to add or delete users from groups
	public static boolean addGroupUser (String pTenantName, String pGroupName, String pUserId ) {
			
			// Adds one membership row after resolving tenant and group names to ids; pUserId is
			// bound as given, without checking that the user exists.
			LoggerI log = Log5jImp.getInstance();
			
			log.debug ("addGroupUser() From Database [%s] [%s] [%s]",pTenantName, pGroupName,pUserId);
			
			Long lvTenantId = Tenants.getTenantId(pTenantName);
			
			Long lvGroupId = getGroupId (pGroupName,lvTenantId);
			
			int lvResult = 0;
	
			ODBCAccess	odbcAccess = new ODBCAccess();
			
			if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
			
				try {
					odbcAccess.CreatePrepareStatement("INSERT INTO groupusers (groupId, userId) VALUES (?,?)");
					odbcAccess.SetField(1, lvGroupId);
					odbcAccess.SetField(2, pUserId);
					
					lvResult = odbcAccess.InsertUpdate();
	
				} catch (Exception e) {
					log.exception( e, "EXCEPTION: deleteGroupUser" );
				} finally {
					odbcAccess.Disconnect();
				}
			}
			
			if ( lvResult > 0 )
				return true;
	
			return false;
	
		}
	
	/**
	 * Inserts a membership from raw ids; forceUsersOnGroup calls it with the id from
	 * getGroupIdFromFive9GroupId, which may be null, and that value is bound as is.
	 */
	public static boolean addGroupUser (String pGroupId, String pUserId ) {
			
			LoggerI log = Log5jImp.getInstance();
			
			log.debug ("addGroupUser() From Database [%s] [%s] ",pGroupId ,pUserId);
			
			int lvResult = 0;
	
			ODBCAccess	odbcAccess = new ODBCAccess();
			
			if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
			
				try {
					odbcAccess.CreatePrepareStatement("INSERT INTO groupusers (groupId, userId) VALUES (?,?)");
					odbcAccess.SetField(1, pGroupId);
					odbcAccess.SetField(2, pUserId);
					
					lvResult = odbcAccess.InsertUpdate();
	
				} catch (Exception e) {
					log.exception( e, "EXCEPTION: deleteGroupUser" );
				} finally {
					odbcAccess.Disconnect();
				}
			}
			
			if ( lvResult > 0 )
				return true;
	
			return false;
	
		}
        
	/**
	 * Inserts one groupusers row per id in a comma-separated list and reports whether the last
	 * insert succeeded. Example: "3, 7,9" becomes "3,7,9", then ids 3, 7 and 9, giving three
	 * inserts.
	 */
	public static boolean addGroupUsers(Long lvGroupId, String pUsers ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("addGroupUser() From Database  [%d] [%s]",lvGroupId, pUsers);
		
		if ( pUsers == null )
			return false;
		
		int lvResult = 0;

		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			try {
				// Comma separated list of user ids
				 pUsers = pUsers.replace(" ", "");
				// An empty string splits into one empty entry, so parseInt throws on it and the
				// method returns false without inserting.
				String[] lvTMP = pUsers.split(",");
					
				int lvUserId = -1;
					
				for ( int i = 0; i< lvTMP.length; i++) {
					
					// A non-numeric entry throws here; the catch ends the loop, and the rows
					// inserted before it stay in the table.
					lvUserId = Integer.parseInt(lvTMP[i]);
						
					//insert groupuser
					odbcAccess.CreatePrepareStatement("INSERT INTO groupusers (groupId, userId) VALUES (?,?)");

					odbcAccess.SetField(1, lvGroupId);
					odbcAccess.SetField(2, lvUserId);

					lvResult = odbcAccess.InsertUpdate();		
				}

			} catch (Exception e) {
				log.exception( e, "EXCEPTION: addGroupUsers" );
			}
		
			odbcAccess.Disconnect();
		}
		
		if ( lvResult > 0 )
			return true;

		return false;
	}
	
	/**
	 * Inserts a new group with both timestamps set to the same epoch seconds, then looks the new
	 * row up by name and tenant to attach its members. The result reflects only the INSERT, not
	 * the membership inserts.
	 */
	public static boolean createGroup(String name, Long tenantId, String pUsers, int useRenbeLioCallback, String callbackNumber, String callbackURL, 
			long five9id ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug ("createGroup() Database");
		
		// tenantId is unboxed for the comparison with -1.
		if ( name == null || tenantId == -1 || five9id == -1) {
			log.debug ("ERROR: createGroup() name, tenantId, five9ID are mandatory");
			return false;
		}

		ODBCAccess	odbcAccess = new ODBCAccess();

		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
		
			Long lvNow = System.currentTimeMillis()/1000;
		
			odbcAccess.CreatePrepareStatement("INSERT INTO groups (name, creationTime, modificationTime, tenantId, useRenbeLioCallback, callbackNumber, callbackURL, five9id) "+
					"                         VALUES (?,?,?,?,?,?,?,?)");
	 
			odbcAccess.SetField(1, name);
			odbcAccess.SetField(2, lvNow);
			odbcAccess.SetField(3, lvNow);
			odbcAccess.SetField(4, tenantId);
			odbcAccess.SetField(5, useRenbeLioCallback);
			odbcAccess.SetField(6, callbackNumber);
			odbcAccess.SetField(7, callbackURL);
			odbcAccess.SetField(8, five9id);

			int lvResult = odbcAccess.InsertUpdate();
			
			odbcAccess.Disconnect();
			
			//Create the users from a group
			long	lvGroupId = getGroupId ( name, tenantId );
			// With a null pUsers, addGroupUsers returns false at once, so the group is created
			// without members.
			addGroupUsers(lvGroupId, pUsers);
			
			if ( lvResult < 1 )
				return false;
			else
				return true;
		}
		
		return false;
	}

	/**
	 * Returns the id of the first live group with this name in the tenant, or -1 when none
	 * matches, the connection fails, or a SQLException is caught.
	 */
	public static Long getGroupId ( String pGroupName, long pTenantId ) {
		
		LoggerI log = Log5jImp.getInstance();
		
		Long	id = -1L;
		
		ODBCAccess	odbcAccess = new ODBCAccess();
		
		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {

			odbcAccess.CreatePrepareStatement("SELECT id FROM groups WHERE name = ? AND deletionTime = 0 AND tenantId = ?");
		 
			odbcAccess.SetField(1, pGroupName);
			odbcAccess.SetField(2, pTenantId);

			ResultSet r = odbcAccess.Select();
			
			try {
				if ( r.next() ) 
						id = r.getLong("id");
								
			} catch (SQLException e) {
				log.exception( e, "EXCEPTION: getGroupId" );
			}
			
			odbcAccess.Disconnect();

		} 
		
		return id;
	}
	
	/**
	 *  Creates or updates the SCC group that matches a Five9 group
	 * @param name
	 * @param tenantId
	 * @param users
	 * @param five9partitionId
	 * @param five9id
	 * @return
	 */
	
public  static boolean  createFive9Group(String name, long tenantId, String  users,  long five9partitionId, long five9id) {
	
	// Matches an existing row of the tenant by five9id or by name, without a deletionTime filter,
	// so a soft-deleted group is found and updateGroup restores it. Both branches reset the
	// callback flag to 0 and the callback number and URL to empty strings. The finally block
	// closes the lookup connection only after the nested update or create has finished.
	LoggerI log = Log5jImp.getInstance();
	
	log.debug ("");
	log.debug ("---------------------------------------");
	log.debug ("createFive9Group() Database");

	if ( name == null || tenantId < 1  || five9id == -1) {
		log.debug ("ERROR: createFive9Group() Name and tenantId are mandatory");
		return false;
	}
	try{
		//verify if the group exist in the SCC database
		ODBCAccess	odbcAccess = new ODBCAccess();

		if ( !odbcAccess.ConnectToContext(RESTAPI.mODBCContext) )	return false;

		try {
			String lvCheckQuery = "SELECT * FROM groups WHERE tenantId = ? AND (five9id = ? OR name = ?) ";

			odbcAccess.CreatePrepareStatement(lvCheckQuery);

			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, five9id);
			odbcAccess.SetField(3, name);

			ResultSet r = odbcAccess.Select();

			if (r.next()){
				// The members in users replace the current ones, because updateGroup clears them
				// when the list is not null.
				return updateGroup(r.getString("id"), name,users, 0,"","",five9id);
			}
			else{
				return createGroup(name,  tenantId,users, 0, "", "",
						five9id );
			}
		} catch (Exception e) {
			log.exception( e, "EXCEPTION: createFive9Group Database" );
			return false;
		}finally {
			odbcAccess.Disconnect();
		}
		
	}catch (Exception e){}
	return false;
}

/**
 *  get the SCC group(id) from five9groupId
 * @param tenantId
 * @param five9GroupId
 * @return
 */
public  static String  getGroupIdFromFive9GroupId(long tenantId, long five9GroupId) {

	// Returns the id of the first group of the tenant with this five9id, as a string, ignoring
	// deletionTime. Returns null when no row matches, the connection fails, or any exception is
	// caught.
	LoggerI log = Log5jImp.getInstance();
	
	String groupId = "";
	
	//verify if the group exist in the SCC database
	ODBCAccess	odbcAccess = new ODBCAccess();

	if ( !odbcAccess.ConnectToContext(RESTAPI.mODBCContext) )
		return null;
	
	try {
		String lvCheckQuery = "SELECT * FROM groups WHERE five9id = ? AND tenantId = ? ";

		odbcAccess.CreatePrepareStatement(lvCheckQuery);
		
		odbcAccess.SetField(1, five9GroupId);
		odbcAccess.SetField(2, tenantId);

		ResultSet r = odbcAccess.Select();
		if (r.next()){

			groupId = r.getString("id");
		}
		else{
			return null;
		}
	} catch (Exception e) {
		log.exception( e, "EXCEPTION: getUserIdFromFive9UserId Database" );
		return null;
	}finally {
		odbcAccess.Disconnect();
	}
	return groupId;
}


/**
 *  Creates the relation user-group into the SCC database
 * @param tenantId
 * @param five9GroupId
 * @param users
 * @return
 */

public  static boolean  createFive9GroupUser(long tenantId,long five9GroupId,  String  users ) {
	
	// Translates a comma-separated list of five9 user ids into group user ids and replaces the
	// group's members with them. Ids that Users.getUserIdFromFive9UserId cannot map (null) are
	// skipped. When none map, the current members stay and false is returned; the exception is an
	// empty users string, whose members are cleared first.
	LoggerI log = Log5jImp.getInstance();
	
	log.debug ("");
	log.debug ("---------------------------------------");

	log.debug ("  createFive9GroupUser() Database");

	log.debug ("  five9GroupId %s ",five9GroupId);
	log.debug ("  users %s   ",users);
	
	String SCCgroupId ="";
	String SCC_user_list   =  "";    // user_SCC_id,user_SCC_id2,user_SCC_id2,

	try{
		if ( users == null || SCCgroupId ==null)
			return false;

		//Create the users from Five9 group
		if (users.isEmpty()   ){
			log.debug ("");
			log.debug (" UserList is empty. Delete all the users for this five9group");
			log.debug ("");
			// After clearing, the empty string still goes through the split below as one empty
			// entry.
			deleteAllFive9GroupUsers(tenantId, five9GroupId);
		}
		
		SCCgroupId = Groups.getGroupIdFromFive9GroupId(tenantId, five9GroupId);

		String[] lvTMP = users.split(",");
		String SCCuserId;
		for ( String lUserId: lvTMP ){
			SCCuserId = Users.getUserIdFromFive9UserId(lUserId, tenantId);
			if (SCCuserId !=null){
				if(SCC_user_list.isEmpty()) {
					SCC_user_list = SCCuserId;
				}else {
					// Builds a list like "12, 15"; addGroupUsers strips the spaces again before
					// parsing.
					SCC_user_list =SCC_user_list + ", " + SCCuserId;
				}
			}
		}
		
		if ( ! SCC_user_list.isEmpty()) {
			// delete all users of the group and add the whole list
			deleteAllFive9GroupUsers(tenantId, five9GroupId);
			return addGroupUsers(Long.parseLong(SCCgroupId), SCC_user_list);
		}
	} catch (Exception e) {
		log.exception( e, "EXCEPTION: createFive9GroupUser Database" );
	}
	return false;
}

/**
 *  Delete all the user-group relations of the group mapped to a Five9 group
 * @param tenantId
 * @param five9GroupId
 * @return
 */
public static boolean deleteAllFive9GroupUsers (long tenantId,long five9GroupId ) {

	// Clears all memberships of the group mapped from five9GroupId; false when no group maps, or
	// when the group had no members to delete.
	LoggerI log = Log5jImp.getInstance();

	log.debug ("deleteFive9GroupUser() From Database G [%s]   ",five9GroupId);
	int lvResult = 0;
	try{
		ODBCAccess	odbcAccess = new ODBCAccess();
		String groupId = "";

		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
			// The lookup opens a separate connection while this one is open, and a null result
			// means no group has this five9id in the tenant.
			groupId = Groups.getGroupIdFromFive9GroupId(tenantId, five9GroupId);
			log.debug ("SCC Group %s ",groupId);

			if ( groupId == null) {
				odbcAccess.Disconnect();
				return false;
			}

			try {
				odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE groupId = ?");

				odbcAccess.SetField(1, groupId);

				lvResult = odbcAccess.InsertUpdate();

			} catch (Exception e) {
				log.exception( e, "EXCEPTION: deleteGroupUser" );
			}

			odbcAccess.Disconnect();
		}

		if ( lvResult > 0 )
			return true;

		return false;
	}catch (Exception e){
		return false;
	}
}

/**
*  Delete a Five9 user from all groups of a tenant
* @param tenantId
* @param five9userId
*/
static void deleteFive9UserFromAllGroups(long tenantId, long five9userId) {

	// The subquery maps the five9userid to user ids within the tenant, so one statement removes
	// those users from every group; nothing is returned and exceptions are only logged.
	LoggerI log = Log5jImp.getInstance();

	log.debug("deleteFive9UserFromAllGroups() From Database tenantId=[%s] five9userId=[%s]", tenantId,five9userId);

	try {
		ODBCAccess odbcAccess = new ODBCAccess();

		if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
	
			//Delete user record from all groups in this tenant
			odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE userId IN (SELECT id FROM users WHERE five9userid = ? AND tenantId = ?)");
			odbcAccess.SetField(1, five9userId);
			odbcAccess.SetField(2, tenantId);
	
			int result = odbcAccess.InsertUpdate();
			log.debug("remove the user from all groups: " + result);
                        
			odbcAccess.Disconnect();
		}
	} catch (Exception e) {
		log.error("Exception occurred while deleting a user from all groups", e);
	}
}

/**
 * Soft-deletes the group mapped from five9GroupId and deletes its memberships, as deleteGroup does
 * for a name. When no group maps, groupId is null and is bound as is; the UPDATE count then
 * decides the result.
 */
public static boolean deleteFive9Group (long lvTenantId, long five9GroupId) {
	
	LoggerI log = Log5jImp.getInstance();
	
	log.debug ("deleteFive9Group() Database [%s] f9id [%s]" , lvTenantId, five9GroupId);
	
	
	String groupId = Groups.getGroupIdFromFive9GroupId ( lvTenantId, five9GroupId );
	
	ODBCAccess		odbcAccess = new ODBCAccess();
	
	if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
	
		int lvResult = -1;
		
		try {
			Long lvNow = System.currentTimeMillis()/1000;

			odbcAccess.CreatePrepareStatement("UPDATE groups SET deletionTime = ? WHERE id = ?");
	 
			odbcAccess.SetField(1, lvNow);
			odbcAccess.SetField(2, groupId);
			lvResult = odbcAccess.InsertUpdate();
			
			odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE  groupId = ?");
			
			odbcAccess.SetField(1, groupId);
			odbcAccess.InsertUpdate();

											
		} catch (Exception e) {
		}
		
		odbcAccess.Disconnect();
		
		if ( lvResult < 1 )
			return false;
		else
			return true;
	}
	
	return false;
}

/**
 * Reads the five9id column of the group with this id; -99 is returned when the connection fails,
 * no row matches, or an exception is caught.
 */
public  static long  getFive9GroupIdFromId(String id) {

	LoggerI log = Log5jImp.getInstance();
	
	long groupId = -99;
	
	//verify if the group exist in the SCC database
	ODBCAccess	odbcAccess = new ODBCAccess();

	if ( !odbcAccess.ConnectToContext(RESTAPI.mODBCContext) )
		return groupId;
	
	try {
		String lvCheckQuery = "SELECT * FROM groups WHERE id = ? ";

		odbcAccess.CreatePrepareStatement(lvCheckQuery);
		
		odbcAccess.SetField(1,id);

		ResultSet r = odbcAccess.Select();
		if (r.next()){
			groupId = r.getLong("five9id");
		}
		else{
			return groupId;
		}
	} catch (Exception e) {
		log.exception( e, "EXCEPTION: getUserIdFromFive9UserId Database" );
		return groupId;
	}finally {
		odbcAccess.Disconnect();
	}
	return groupId;
}

/**
 * Deletes groups for one user
 * @param pUserId
 * @return
 */
public static boolean deleteUserGroups (String  pUserId ) {
	
	// Removes the user from every group at once; true only when at least one membership row was
	// deleted.
	LoggerI log = Log5jImp.getInstance();
	
	log.debug ("delete all groups for user [%s]",pUserId);
	
	int lvResult = 0;

	ODBCAccess	odbcAccess = new ODBCAccess();
	
	if ( odbcAccess.ConnectToContext(RESTAPI.mODBCContext) ) {
	
		try {
			odbcAccess.CreatePrepareStatement("DELETE FROM groupusers WHERE userId = ?");

			odbcAccess.SetField(1, pUserId);
			
			lvResult = odbcAccess.InsertUpdate();

		} catch (Exception e) {
			log.exception( e, "EXCEPTION: deleteGroupUser" );
		}
	
		odbcAccess.Disconnect();
	}
	
	if ( lvResult > 0 )
		return true;

	return false;

}


/**
 * Makes the given groups the user's only memberships: all current memberships of the user are
 * deleted, then one row is added for each listed group. Returns false only when
 * Users.checkFive9User rejects the user; failures of individual inserts do not change the true
 * result.
 */
public static boolean forceUsersOnGroup (long tenantId,long five9UserId,String groups ) {

	LoggerI log = Log5jImp.getInstance();

	log.debug (" forceUsersOnGroup for tenant %s five9UserId %s groups %s", tenantId,five9UserId,groups);

	if ( !Users.checkFive9User(tenantId, String.valueOf(five9UserId)))
		return false;

	//delete user-group if already exist
	//get the ids
	String[] lvTMP = groups.replaceAll("[{} ]", "").split(",");
	// Braces and spaces are stripped before splitting, e.g. "{4, 8}" becomes "4,8" and then 4 and
	// 8; "{}" leaves one empty entry that the loop skips, so the user ends with no groups.
	String SCC_groupId;
	
	String SCC_userId = Users.getUserIdFromFive9UserId( String.valueOf(five9UserId), tenantId );

	deleteUserGroups(SCC_userId);
	
	for ( String five9GroupId : lvTMP) {
		if ( five9GroupId.isEmpty() )
			continue;
		// A non-numeric entry throws NumberFormatException out of this method after the old
		// memberships have already been deleted.
		SCC_groupId = getGroupIdFromFive9GroupId (tenantId, Long.parseLong(five9GroupId));
		
		addGroupUser(SCC_groupId, SCC_userId);
	}

	return true;
}

}
