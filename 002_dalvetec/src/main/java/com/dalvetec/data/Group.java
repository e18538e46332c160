/*
 * Loads a user group's name from the tenant's database and posts it as a form to the tenant's
 * groups endpoint under Keys.SCC_SERVER_PATH. For a delete it posts only the ids and a delete
 * flag. setId and setTenant must be called before executeAction, because both the query and the
 * URL read those values. executeAction reads the row through loadGroup only when not deleting. Any
 * failure is logged and returned as false rather than thrown.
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

/**
 * A VCC user group, synced as a group of 001.
 */
class Group {
	private LoggerI log = Log5jImp.getInstance();
	private long id = 0;
	private Tenant tenant = null;
	/**
	 * Filled only by loadGroup, so it is still null on a delete; that is why the name pair is
	 * added only for a non-delete post.
	 */
	private String name = null;

	public final void setId(long id) {
		this.id = id;
	}

	public final void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	private boolean loadGroup() {
		ODBCAccess odbcAccess = tenant.getVccOdbcAccess();
		// With no connection the group cannot be read, so loadGroup returns false and
		// executeAction returns false without posting.
		if (odbcAccess == null) {
			return false;
		}
		try {
			odbcAccess.CreatePrepareStatement("SELECT name FROM user_group WHERE id = ?");
			odbcAccess.SetField(1, id);
			ResultSet r = odbcAccess.Select();
			if (r.next()) {
				name = r.getString("name");
				return true;
			}
			log.debug("threadId[%s] user group %s not found", Thread.currentThread().getName(), id);
		} catch (Exception e) {
			log.exception(e, "Exception loading f9 user group %s", id);
		} finally {
			// Runs after a found row, a missing row and an exception alike, so each call releases
			// the connection it took.
			odbcAccess.Disconnect();
		}
		return false;
	}

	/**
	 * status 1 deletes the group, any other creates or renames it.
	 */
	boolean executeAction(int status) {
		// Example: status 1 skips the load and sends the three id pairs plus delete=1; status 0 or
		// 2 loads the row first and sends name plus the three id pairs.
		boolean delete = status == 1;
		if (!delete && !loadGroup()) {
			return false;
		}
		String url = Keys.SCC_SERVER_PATH + "/tenants/" + tenant.getName() + "/groups_five9";
		try {
			List<NameValuePair> params = new ArrayList<>(5);
			if (!delete) {
				params.add(new BasicNameValuePair("name", name));
			}
			params.add(new BasicNameValuePair("five9id", String.valueOf(id)));
			params.add(new BasicNameValuePair("five9partitionId", String.valueOf(tenant.getPartition_id())));
			params.add(new BasicNameValuePair("five9domainId", String.valueOf(tenant.getDomain_id())));
			if (delete) {
				params.add(new BasicNameValuePair("delete", "1"));
			}
			// httpPost throws on any reply outside 200 to 299, so reaching the return below means
			// the server accepted the form.
			new HTTPConnection().httpPost(url, params, null);
			log.debug("threadId[%s]   Posted group %s delete %s", Thread.currentThread().getName(), id, delete);
			return true;
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Exception posting group %s for tenant[%s]", Thread.currentThread().getName(),
					id, tenant.getName());
		}
		return false;
	}
}
