/*
 * Runs one tenant-scoped query on the shared ODBC context and groups the mapped rows into JSON
 * arrays keyed by a long column. Each call opens its own connection and closes it in finally.
 */
package com.renbelio.adminconsole.utils;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.renbelio.adminconsole.RESTAPI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class QueryHelper {

	/**
	 * Called once per row with the cursor already on that row. It must not advance the ResultSet,
	 * or the loop would skip rows.
	 */
	public interface RowMapper<T> {
		T map(ResultSet resultSet) throws SQLException;
	}

	/**
	 * Runs the query with the tenant id as its one parameter and groups the
	 * mapped rows by the long in keyColumn.
	 */
	public static Map<Long, JSONArray> getRelatedObjectsMap(String sql, String keyColumn, Long tenantId, RowMapper<?> mapper) {
		LoggerI log = Log5jImp.getInstance();
		Map<Long, JSONArray> lvMap = new HashMap<>();
		ODBCAccess odbcAccess = new ODBCAccess();
		// A failed connect returns an empty map, just like a query with no rows.
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			return lvMap;
		}
		try {
			odbcAccess.CreatePrepareStatement(sql);
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			while (r.next()) {
				// Rows sharing a key append to one array in result order. A NULL key reads as 0,
				// following JDBC getLong.
				lvMap.computeIfAbsent(r.getLong(keyColumn), unused -> new JSONArray()).put(mapper.map(r));
			}
		} catch (Exception e) {
			// Any failure is logged, and the rows mapped so far are still returned.
			log.exception(e, "EXCEPTION: QueryHelper::getRelatedObjectsMap [%s]", sql);
		} finally {
			odbcAccess.Disconnect();
		}
		return lvMap;
	}
}
