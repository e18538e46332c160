/*
 * Collects the ids of one group's users whose user record is in the tenant's domain and joins them
 * into a comma-separated string. It then posts that string, with the tenant's partition, domain
 * and group ids, to a URL built from the tenant name. executeAction loads first and posts only
 * when the load returns true. The users field carries the result between the two steps, so tenant
 * and groupId must be set beforehand.
 */
package com.dalvetec.data;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.utils.HTTPConnection;
import com.dalvetec.utils.Keys;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UserGroups {
	// ---------------------------------------------------------------------------------//
	// Data Members
	// ---------------------------------------------------------------------------------//
	private LoggerI 											log = Log5jImp.getInstance();
	private long												groupId = -1;
	private long												userId = -1;
	private long												time = 0;
	private Tenant												tenant = null;
	private String												users = "";

	// ---------------------------------------------------------------------------------//
	// Getters and Setters
	// ---------------------------------------------------------------------------------//
	public final long getGroupId() {		return groupId;	}
	public final void setGroupId(long groupId) {		this.groupId = groupId;	}
	public final long getUserId() {		return userId;	}
	public final void setUserId(long userId) {		this.userId = userId;	}
	public final long getTime() {		return time;	}
	public final void setTime(long time) {		this.time = time;	}
	public final Tenant getTenant() {		return tenant;	}
	public final void setTenant(Tenant tenant) {		this.tenant = tenant;	}
	public final String getUsers() { return users; }
	public final void setUsers(String users) {	this.users = users; }

	/**
	 * Returns false only when the tenant has no database access or the query throws; a query with
	 * no matching rows still returns true and leaves an empty string. The domain filter on the
	 * LEFT JOIN drops any member without a user_cust row in this domain.
	 */
	private boolean loadUsersForGroup() {
		log.info("");
        log.info(" Loading users from group " + groupId);
		log.info("");
		ODBCAccess odbcAccess = tenant.getVccOdbcAccess();
		if (odbcAccess == null) {
			return false;
		}
		try {
			String lvQuery = "SELECT * FROM user_group_users ugu " +
						"LEFT JOIN user_cust uc ON uc.id = ugu.user_fk " +
						"WHERE ugu.user_group_fk = " + groupId + " AND  uc.domain_fk = " + tenant.getDomain_id();
			log.info("    [lvQuery %s]", lvQuery);
			log.info("");
			odbcAccess.CreatePrepareStatement(lvQuery);
			ResultSet r = odbcAccess.Select();
			StringBuilder res = new StringBuilder();
			while (r.next()) {
				// A comma goes only between ids: rows 12 then 15 give "12,15".
				if (res.length() != 0) {
					res.append(",");
				}
				res.append(r.getString("id"));
			}

			users = res.toString();
			log.debug("[users: %s]", users);
			return true;
		} catch (Exception e) {
			log.exception(e, "Exception loading f9 profile info");
		} finally {
			// Releases the connection after success or failure; the early null return never
			// reaches this block.
			odbcAccess.Disconnect();
		}
		return false;

	}
	/**
	 * Any exception from building or sending the request is logged and becomes false, so nothing
	 * propagates to executeAction.
	 */
	private boolean addToMinoNix() {
		try {
			HTTPConnection httpConn = new HTTPConnection();
			String url = Keys.SCC_SERVER_PATH + "/tenants/" + tenant.getName() + "/user_group_five9";
			List<NameValuePair> params = new ArrayList<NameValuePair>(4);
			params.add(new BasicNameValuePair("five9partitionId", String.valueOf(tenant.getPartition_id())));
			params.add(new BasicNameValuePair("five9domainId", String.valueOf(tenant.getDomain_id())));
			params.add(new BasicNameValuePair("five9GroupId", String.valueOf(groupId)));
			params.add(new BasicNameValuePair("users", users));
			httpConn.httpPost(url, params, null);
			log.debug("threadId[%s]   Inserted group %s/users %s", Thread.currentThread().getName(),groupId,users);
			return true;
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Exception in inserting users %s for tenant[%s]", Thread.currentThread().getName(), users, tenant.getName());
		}
		return false;
	}


	/**
	 * Users must be loaded before posting, because the post sends the string that the load fills.
	 */
	boolean executeAction() {
		if(loadUsersForGroup())
			return addToMinoNix();
		return false;
	}
	
}
