/*
 * Processes each user of one user profile in the tenant's domain. It loads the profile's user ids
 * and runs each user's own action, then loads the groups linked to the profile and applies every
 * group to every user. executeAction fixes that order, and each update step reads the list its
 * load step fills. Neither collection is cleared, so a second executeAction call on the same
 * object appends the same user ids again. Failures are logged, not thrown, and executeAction
 * returns nothing.
 */
package com.dalvetec.data;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserProfiles {
	// ---------------------------------------------------------------------------------//
	// Data Members
	// ---------------------------------------------------------------------------------//
	private LoggerI 											log = Log5jImp.getInstance();
	private Tenant												tenant = null;
	private long												id = 0;
	private List<Long> 											usersList = new ArrayList<Long>();
	/**
	 * Keyed by group id, so a group returned by several rows is stored once with its name.
	 */
	private Map<Long, String>									groupsList = new HashMap<Long, String>();
	
	
	// ---------------------------------------------------------------------------------//
	// Getters and Setters
	// ---------------------------------------------------------------------------------//
	public final Tenant getTenant() {	return tenant;	}
	public final void setTenant(Tenant tenant) {	this.tenant = tenant;	}
	public final long getId() {	return id;	}
	public final void setId(long id) {	this.id = id;	}
	public Map<Long, String> getGroupsList() {	return groupsList; }
	public void setGroupsList(Map<Long, String> groupsList) { this.groupsList = groupsList; }
	public final List<Long> getUsersList() {	return usersList; }
	public final void setUsersList(List<Long> usersList) { 	this.usersList = usersList; }

	// ---------------------------------------------------------------------------------//
	// Private Methods
	// ---------------------------------------------------------------------------------//
	private void loadProfileUsers() {
		// Without database access the method returns and leaves usersList unchanged.
		ODBCAccess odbcAccess = tenant.getVccOdbcAccess();
		if (odbcAccess == null) {
			return;
		}
		try {
			String lvQuery = "SELECT * FROM user_cust " +
					"WHERE domain_fk = " + tenant.getDomain_id() +
					" AND user_profile_fk = " + id ;
			
			log.info("    [lvQuery %s]", lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			ResultSet r = odbcAccess.Select();
			while (r.next()) {
				long userId = r.getLong("id");
				// getLong yields 0 for SQL NULL, so both null and zero ids are skipped.
				if (userId != 0) {
					usersList.add(userId);
				}
			}
		} catch (Exception e) {
			log.exception(e, "Exception loading f9 profile users info");
		} finally {
			odbcAccess.Disconnect();
		}

	}
	private void loadProfileGroups() {
		ODBCAccess odbcAccess = tenant.getVccOdbcAccess();
		if (odbcAccess == null) {
			return;
		}
		log.debug("Loading GROUPS for this USER PROFILE");
		try {
 			// Each user of the profile pairs with each group of the profile, so 3 users and 2
 			// groups return 6 rows that collapse into 2 map entries.
 			String lvQuery = "SELECT user_group.name AS groupName, user_group.id AS groupId FROM user_cust u " +
					" inner join user_profile_user_groups on u.user_profile_fk=user_profile_user_groups.user_profile_fk " +
					" inner join user_group on user_group.id=user_profile_user_groups.user_group_fk " +
					"WHERE u.domain_fk = " + tenant.getDomain_id() +
					" AND u.user_profile_fk = " + id ;

			log.info("    [lvQuery %s]", lvQuery);
			odbcAccess.CreatePrepareStatement(lvQuery);
			ResultSet r = odbcAccess.Select();
			while (r.next()) {
				String groupName = r.getString("groupName");
				Long groupId = r.getLong("groupId");
				if (groupName != null) {
					groupsList.put(groupId, groupName);
				}
			}
		} catch (Exception e) {
			log.exception(e, "Exception loading f9 profile groups info");
		} finally {
			odbcAccess.Disconnect();
		}

	}
	
	private void updateProfileGroups() {
		// Groups are applied to users, so an empty user list skips this step even when the profile
		// has groups.
		if (usersList.isEmpty()) {
			return;
		}
		log.debug("  Total users with UserProfile to update " + usersList.size());
		log.debug("  Total groups in this userProfile " + groupsList.size());
		
		try {
			for (Long userid : usersList) {
				log.debug("     userId " + userid);
				// One User per id gathers every profile group before a single push call for that
				// user.
				User lvUser = new User();
				lvUser.setId(userid);
				lvUser.setTenant(tenant);
				for (Map.Entry<Long, String> entry : groupsList.entrySet()) {
					Long lvUProfileGroupId = entry.getKey();
					log.debug(" group %s", lvUProfileGroupId);
					lvUser.addGroup(lvUProfileGroupId);
				}
				lvUser.addUserProfileGroupToMinoNix();
			}
		}
		catch (Exception e) {
			// An exception stops the loop, so users after the failing one get no groups.
			log.exception(e, "Exception updating profile groups");
		}
	}
	
	private void updateProfileUsers() {
		if (usersList.isEmpty()) {
			return;
		}
		log.debug("  Total users with UserProfile to update " + usersList.size());

		for (Long userid : usersList) {
			User lvUser = new User();
			log.debug("    UserId " + userid);
			lvUser.setId(userid);
			lvUser.setTenant(tenant);
			// The boolean result is ignored, so one user's failure does not stop the others.
			lvUser.executeAction(0);
		}

	}

	// ---------------------------------------------------------------------------------//
	// Public  Methods
	// ---------------------------------------------------------------------------------//
	public void executeAction() {
		
		// updateProfileGroups reuses the usersList filled here, so the user load must come first.
		loadProfileUsers();
		updateProfileUsers();
		loadProfileGroups();
		updateProfileGroups();
		
	}

}
