/*
 * Loads the admin report rows from the adminreports table through an ODBCAccess connection and
 * returns them as a JSONArray of AdminReport JSON objects. The tenant name is only logged; the
 * query takes no parameters, so it reads every row of the table.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

public class AdminReportsManager {

	public static JSONArray getAll(String pTenantName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getAll AdminReportsManager From Database [%s]", pTenantName );
		JSONArray lvArrayOfUsers = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		// A failed connection returns the empty array rather than null, so callers see no rows
		// instead of an error.
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return lvArrayOfUsers;
        }
		try {
			odbcAccess.CreatePrepareStatement("SELECT * FROM adminreports");
			ResultSet		r;
			r = odbcAccess.Select();
			AdminReport lvReport = null;
			while(r.next()) {
				lvReport = new AdminReport();
				lvReport.setId(r.getLong("id"));
				lvReport.setTemplateId(r.getInt("templateId"));
				lvReport.setName(r.getString("name"));
				lvReport.setFilterDateStart(r.getInt("filterDateStart"));
				lvReport.setFilterDateEnd(r.getInt("filterDateEnd"));
				lvReport.setFilterDataIntervals(r.getInt("filterDataIntervals"));
				lvReport.setFilterGroupId(r.getInt("filterGroupId"));
				lvReport.setFilterProfileId(r.getInt("filterProfileId"));
				lvReport.setFilterClusterId(r.getInt("filterClusterId"));
				lvReport.setFilterAttributes(r.getInt("filterAttributes"));
				lvReport.setFilterANI(r.getInt("filterANI"));
				// filterKeywords and dashboardEnabled are each read in their own catch block. A
				// missing column or read error there leaves the constructor default of 0, and the
				// row is still added.
				try {
					lvReport.setFilterKeyWord(r.getInt("filterKeywords"));
				} catch(Exception ex)  {}
				lvReport.setJsFileName(r.getString("jsFileName"));
				lvReport.setSectionName(r.getString("sectionName"));
				lvReport.setFilterMedia(r.getInt("filterMedia"));				
				lvReport.setFilterProfiles(r.getInt("filterProfiles"));
				lvReport.setFilterGroups(r.getInt("filterGroups"));
				lvReport.setFilterClusters(r.getInt("filterClusters"));
				try {
					lvReport.setDashboardsEnabled(r.getInt("dashboardEnabled"));
				} catch(Exception ex)  {}
				lvArrayOfUsers.put(lvReport.toJSON());
			} 
		} catch (SQLException se) {
			log.exception(se, "EXCEPTION: getAll  AdminReportsManager");
		} finally {
			odbcAccess.Disconnect();
		}
		return lvArrayOfUsers;
	}
}
