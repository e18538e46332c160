/*
 * Wraps one pooled JDBC connection taken from a data source's DatabaseAccess, together with the
 * current prepared statement on it. Callers connect, prepare, bind parameters through SetField or
 * SetNull, run Select or InsertUpdate, optionally drive the transaction, then call Disconnect.
 * Every statement created is kept in one list, so Disconnect can close them all before it releases
 * the connection back through the same DatabaseAccess. Connecting again disconnects first, so one
 * instance holds at most one connection at a time.
 */
package com.re.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/**
 * One connection of a pool, from ConnectToContext/ConnectToDataSource until
 * Disconnect(), and the statement prepared on it. No method throws: errors are
 * logged and give null, -1 or false.
 */
public class ODBCAccess {

	private LoggerI log = Log5jImp.getInstance();
	/**
	 * Kept so that Disconnect releases the connection to the DatabaseAccess it came from.
	 */
	private DatabaseAccess databaseAccess = null;
	private Connection connection = null;
	/**
	 * Only the latest prepared statement is kept here; earlier ones stay open in statements until
	 * Disconnect.
	 */
	private PreparedStatement statement = null;
	/**
	 * Holds prepared and plain statements alike, so a single loop in Disconnect closes all of
	 * them.
	 */
	private final List<Statement> statements = new ArrayList<>();

	public boolean ConnectToContext(ODBCContext context) {
		// Because of the short-circuit, a null context returns false without calling
		// ConnectToDataSource, so any current connection stays open.
		return context != null && ConnectToDataSource(context.getDataSource());
	}

	public boolean ConnectToDataSource(ODBCDataSource dataSource) {
		// Runs before the checks, so the old connection and its statements are released even when
		// the new data source turns out to be missing.
		Disconnect();
		if (dataSource == null || dataSource.getDatabaseAccess() == null) {
			log.error("ODBCAccess: no data source");
			return false;
		}
		databaseAccess = dataSource.getDatabaseAccess();
		connection = databaseAccess.getConnection();
		// If the pool hands back null, the result is false while databaseAccess stays set;
		// Disconnect then skips release because connection is null.
		return connection != null;
	}

	public void CreatePrepareStatement(String sql) {
		// Cleared first so that a failed prepare leaves no statement from the earlier call;
		// SetField, Select and InsertUpdate then do nothing, return null or return -1.
		statement = null;
		if (connection == null) {
			log.error("ODBCAccess: not connected, cannot prepare [%s]", sql);
			return;
		}
		try {
			// Scroll-insensitive and read-only, so callers can move backwards and forwards through
			// the rows.
			statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statements.add(statement);
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: cannot prepare [%s]", sql);
		}
	}

	/**
	 * A null value is bound with setNull and the given SQL type, because setObject cannot infer a
	 * type from null; with no statement the call is silently dropped.
	 */
	private void set(int index, Object value, int sqlType) {
		if (statement == null)
			return;
		try {
			if (value == null)
				statement.setNull(index, sqlType);
			else
				statement.setObject(index, value);
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: cannot set field %d", index);
		}
	}

	public void SetField(int index, String value) {
		set(index, value, Types.VARCHAR);
	}

	/**
	 * The int is boxed and is never null, so it always goes through setObject; the INTEGER type
	 * matters only for the boxed overload below.
	 */
	public void SetField(int index, int value) {
		set(index, value, Types.INTEGER);
	}

	public void SetField(int index, Integer value) {
		set(index, value, Types.INTEGER);
	}

	public void SetField(int index, long value) {
		set(index, value, Types.BIGINT);
	}

	public void SetField(int index, Long value) {
		set(index, value, Types.BIGINT);
	}

	public void SetField(int index, Double value) {
		set(index, value, Types.DOUBLE);
	}

	public void SetNull(int index, int sqlType) {
		set(index, null, sqlType);
	}

	/**
	 * Runs the prepared query; its result set is scrollable.
	 */
	public ResultSet Select() {
		if (statement == null)
			return null;
		try {
			// Runs the statement with whatever parameters are bound at this moment, so the same
			// statement can be rebound and run again.
			return statement.executeQuery();
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: select failed");
			return null;
		}
	}

	/**
	 * Runs a query given as text on the same connection.
	 */
	public ResultSet Select(String sql) {
		if (connection == null)
			return null;
		try {
			// A separate statement: the prepared statement field is left unchanged, so a statement
			// prepared earlier can still be run after this call.
			Statement plain = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Closing a statement also closes its result set, so callers must finish reading these
			// rows before they call Disconnect.
			statements.add(plain);
			return plain.executeQuery(sql);
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: select failed [%s]", sql);
			return null;
		}
	}

	/**
	 * Runs the prepared insert, update or delete.
	 * 
	 * @return the count of rows it changed, -1 on error
	 */
	public int InsertUpdate() {
		if (statement == null)
			return -1;
		try {
			return statement.executeUpdate();
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: insert/update failed");
			return -1;
		}
	}

	public void setAutoCommit(boolean autoCommit) {
		try {
			if (connection != null)
				connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: setAutoCommit failed");
		}
	}

	public boolean commit() {
		try {
			if (connection != null) {
				// Returns true only when connected and the commit succeeds; both "not connected"
				// and "commit failed" give false.
				connection.commit();
				return true;
			}
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: commit failed");
		}
		return false;
	}

	public void rollback() {
		try {
			if (connection != null)
				connection.rollback();
		} catch (SQLException e) {
			log.exception(e, "ODBCAccess: rollback failed");
		}
	}

	/**
	 * Closes the statements and gives the connection back to its pool.
	 */
	public void Disconnect() {
		// A failed close is ignored, so one bad statement neither stops the others from closing
		// nor keeps the connection from being released.
		for (Statement each : statements) {
			try {
				each.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
		statements.clear();
		statement = null;
		// The connection goes back to the pool rather than being closed here.
		if (connection != null)
			databaseAccess.release(connection);
		connection = null;
	}
}
