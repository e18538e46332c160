/*
 * Reads a campaign's name and SMS state from the tenant's database and posts them as one JSON
 * object to the tenant's profiles endpoint. A delete skips the read and sends only the ids with
 * delete set to 1. setId and setTenant must be called first. executeAction lets a failed post
 * throw. executeSmsUpdate runs the same create-or-update path and turns an exception into false.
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
import org.json.JSONObject;

/**
 * A VCC campaign, synced as a profile of 001.
 */
class Profile {
	private LoggerI log = Log5jImp.getInstance();
	private long id = 0;
	private Tenant tenant = null;
	private String name = null;
	private boolean smsEnabled = false;

	public final void setId(long id) {
		this.id = id;
	}

	public final void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	/**
	 * Reads the campaign's name and whether one of its DNIS has SMS on.
	 */
	private boolean loadProfile() {
		ODBCAccess odbcAccess = tenant.getVccOdbcAccess();
		if (odbcAccess == null) {
			return false;
		}
		try {
			// smsEnabled is true when the campaign's own sms_dnis_fk DNIS, or any DNIS linked to
			// it through pd_campaign_dnis, has sms set. Otherwise EXISTS yields false.
			String lvQuery = "SELECT c.name, EXISTS(SELECT 1 FROM dnis d WHERE d.sms AND (d.id = c.sms_dnis_fk "
					+ " OR d.id IN (SELECT cd.dnis_fk FROM pd_campaign_dnis cd WHERE cd.pd_campaign_fk = c.id))) AS smsEnabled "
					+ " FROM pd_campaign c WHERE c.id = ?";
			log.info("    [lvQuery %s  id: %s]", lvQuery, id);
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, id);
			ResultSet r = odbcAccess.Select();
			if (r.next()) {
				name = r.getString("name");
				smsEnabled = r.getBoolean("smsEnabled");
				return true;
			}
			log.debug("threadId[%s] campaign %s not found", Thread.currentThread().getName(), id);
		} catch (Exception e) {
			log.exception(e, "Exception loading f9 campaign %s", id);
		} finally {
			// Releases the connection whether the row was found, was missing or the read threw.
			odbcAccess.Disconnect();
		}
		return false;
	}

	private void addToMinoNix(boolean delete) throws Exception {
		JSONObject lvProfile = new JSONObject();
		if (!delete) {
			lvProfile.put("name", name);
			// Sent as 1 or 0 to match the delete flag's encoding, while isFreedom goes in as the
			// tenant's boolean.
			lvProfile.put("smsEnabled", smsEnabled ? 1 : 0);
			lvProfile.put("isFreedom", tenant.isFreedom());
		}
		lvProfile.put("five9ProfileId", id);
		lvProfile.put("five9partitionId", tenant.getPartition_id());
		lvProfile.put("five9domainId", tenant.getDomain_id());
		// Always present as 0 or 1, unlike the group form, where delete appears only when set.
		lvProfile.put("delete", delete ? 1 : 0);

		String url = Keys.SCC_SERVER_PATH + "/tenants/" + tenant.getName() + "/profiles_five9";
		List<NameValuePair> params = new ArrayList<>(1);
		// The whole JSON text becomes the name of a single pair with a null value, so the form
		// body is the URL-encoded JSON itself with no key or equals sign.
		params.add(new BasicNameValuePair(lvProfile.toString(), null));
		log.debug("threadId[%s]   Posting profile %s to %s", Thread.currentThread().getName(), lvProfile, url);
		new HTTPConnection().httpPost(url, params, null);
	}

	/**
	 * status 1 deletes the profile, any other creates or updates it.
	 */
	boolean executeAction(int status) throws Exception {
		// A delete needs no database row, so it cannot fail on a campaign that has already gone.
		if (status == 1) {
			addToMinoNix(true);
			return true;
		}
		if (!loadProfile()) {
			return false;
		}
		addToMinoNix(false);
		return true;
	}

	/**
	 * Sends the campaign with its current SMS setting.
	 */
	boolean executeSmsUpdate() {
		try {
			// 0 counts as any non-delete status, so this reloads the row and reposts the current
			// SMS flag; a missing row gives false.
			return executeAction(0);
		} catch (Exception e) {
			log.exception(e, "threadId[%s] Exception updating SMS of profile %s for tenant %s",
					Thread.currentThread().getName(), id, tenant.getName());
		}
		return false;
	}
}
