/*
 * Loads the ids of users assigned to one user profile in the tenant's domain, runs each user's own
 * action, and reports whether all of them succeeded. executeAction calls loadUsersForGroup first,
 * which clears and refills usersList, so repeated calls do not accumulate ids. Only userProfile
 * and the tenant's domain decide which users are selected.
 */
package com.dalvetec.data;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

class UserProfilesGroup {
	// ---------------------------------------------------------------------------------//
	// Data Members
	// ---------------------------------------------------------------------------------//
	private LoggerI 											log = Log5jImp.getInstance();
	private long												userProfile = -1;
	private long												userGroup = -1;
	private int													action = 99;
	private long												time = 0;
	private Tenant												tenant = null;
	private List<Long> 											usersList = new ArrayList<Long>();
	
	
	// ---------------------------------------------------------------------------------//
	// Getters and Setters
	// ---------------------------------------------------------------------------------//
	public final long getUserProfile() {	return userProfile;	}
	public final void setUserProfile(long userProfile) { this.userProfile = userProfile; }
	public final long getUserGroup() {	return userGroup;	}
	public final void setUserGroup(long userGroup) { this.userGroup = userGroup; }
	public final int getAction() {	return action;	}
	public final void setAction(int action) {	this.action = action;	}
	public final long getTime() {	return time;	}
	public final void setTime(long time) {	this.time = time;	}
	public final Tenant getTenant() {	return tenant;	}
	public final void setTenant(Tenant tenant) {	this.tenant = tenant;	}

	// ---------------------------------------------------------------------------------//
	// Public  Methods
	// ---------------------------------------------------------------------------------//
	public boolean executeAction () {
		log.debug("   [loading UserProfilesGroupInfo]");
		log.debug("   [User_Profile %s - Group %s]", userProfile,userGroup);
		
		// status starts true and is ANDed with each result, so one failure makes it false. The
		// call sits left of && so later users still run after a failure; if status came first,
		// short-circuiting would skip them.
		boolean status = true;
		try {
			loadUsersForGroup();
			for (Long userid : usersList) {
				User lvUser = new User();
				log.debug("   UserId " + userid);
				lvUser.setId(userid);
				lvUser.setTenant(tenant);
				status = lvUser.executeAction(0) && status;
			}
		}
		catch (Exception ex) {
			// An exception thrown in the loop skips the remaining users and marks the run failed.
			// With no users loaded, the loop does not run and the method returns true.
			log.exception(ex, "Error processing UserProfilesGroup");
			status = false;
		}
		return status;
	}
	
	private void loadUsersForGroup() {
		log.info("");
		log.info("     Loading users from group " + userGroup);
		log.info("");
		log.info("     Loading users from UP " + userProfile);
        log.info("");
		// Cleared before the null check, so without database access the list stays empty and
		// executeAction returns true.
		usersList.clear();
		ODBCAccess odbcAccess = tenant.getVccOdbcAccess();
		if (odbcAccess == null) {
			return;
		}
		try {
			String lvQuery = "SELECT * FROM user_group_users ugu " +
						"LEFT JOIN user_cust uc ON uc.id = ugu.user_fk " +
						"WHERE ugu.user_group_fk = " + userGroup + " AND  uc.domain_fk = " + this.getTenant().getDomain_id();
			// Selects users by profile within the domain, aliasing uc.id as id for the getLong
			// below.
			lvQuery = "SELECT uc.id AS id FROM user_cust uc " +
					"WHERE uc.user_profile_fk = " + userProfile + " AND  uc.domain_fk = " + this.getTenant().getDomain_id();

			log.info("     [lvQuery %s]", lvQuery);
			log.info("");
			odbcAccess.CreatePrepareStatement(lvQuery);
			ResultSet r = odbcAccess.Select();
			while (r.next()) {
				// No zero filter here, so a NULL id, read as 0, is passed on as user 0.
				usersList.add(r.getLong("id"));
			}
		} catch (Exception e) {
			log.exception(e, "Exception loading f9 profile info");
		} finally {
			odbcAccess.Disconnect();
		}
	}
	

}
