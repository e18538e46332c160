/*
 * Runs ODBCAccess against a real database that createDatabase builds once for the class: a fresh
 * items table and one ODBCContext, from which each test opens its own connection through connect.
 * The tests cover a prepared insert read back on the same connection, a rollback with auto-commit
 * off, the -1 and null results of failing statements and of an unreachable data source, and
 * TenantAccessManager connecting from system properties.
 */
package com.re.common;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database library as the data classes use it, on MariaDB.
 */
public class ODBCAccessTest {

	private static final String DB = "t_common_odbc";
	/**
	 * Set once in createDatabase after the table exists; connect opens a new connection from it
	 * for every test that calls it.
	 */
	private static ODBCContext context;

	@BeforeClass
	public static void createDatabase() throws Exception {
		TestDB.create(DB);
		TestDB.exec(DB, "CREATE TABLE items (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(255), amount INT DEFAULT 0) ENGINE=InnoDB");
		context = TestDB.context(DB);
	}

	private static ODBCAccess connect() {
		ODBCAccess odbcAccess = new ODBCAccess();
		// A failed connection stops the test here, before any statement runs on it.
		assertTrue(odbcAccess.ConnectToContext(context));
		return odbcAccess;
	}

	@Test
	public void insertThenSelectOnOneConnection() throws Exception {
		ODBCAccess odbcAccess = connect();
		odbcAccess.CreatePrepareStatement("INSERT INTO items (name, amount) VALUES (?, ?)");
		odbcAccess.SetField(1, "first");
		// The cast picks the String overload; a null String binds SQL NULL, which replaces the
		// column's DEFAULT 0, and the wasNull check below depends on that.
		odbcAccess.SetField(2, (String) null);
		assertEquals(1, odbcAccess.InsertUpdate());
		// last_insert_id() is kept per connection, so it has to run on the same ODBCAccess that
		// did the insert; on another connection it would give 0.
		ResultSet lastId = odbcAccess.Select("select last_insert_id() as id");
		assertTrue(lastId.next());
		long id = lastId.getLong("id");
		assertTrue(id > 0);

		odbcAccess.CreatePrepareStatement("SELECT name, amount FROM items WHERE id = ?");
		odbcAccess.SetField(1, id);
		ResultSet r = odbcAccess.Select();
		assertTrue(r.next());
		// first() throws on a forward-only result set, so this checks that the result set can move
		// back to its first row.
		assertTrue(r.first());
		assertEquals("first", r.getString("name"));
		// getInt gives 0 for a NULL column; only wasNull tells that NULL apart from a stored 0.
		r.getInt("amount");
		assertTrue(r.wasNull());
		odbcAccess.Disconnect();
	}

	@Test
	public void rolledBackTransactionLeavesNoRow() throws Exception {
		ODBCAccess odbcAccess = connect();
		// With auto-commit off the insert stays uncommitted until rollback discards it;
		// auto-commit is turned back on before Disconnect.
		odbcAccess.setAutoCommit(false);
		odbcAccess.CreatePrepareStatement("INSERT INTO items (name) VALUES (?)");
		odbcAccess.SetField(1, "rolled back");
		assertEquals(1, odbcAccess.InsertUpdate());
		odbcAccess.rollback();
		odbcAccess.setAutoCommit(true);
		odbcAccess.Disconnect();
		// Counted on a connection of its own, which can see only committed rows.
		assertEquals("0", TestDB.value(DB, "SELECT count(*) FROM items WHERE name = 'rolled back'"));
	}

	@Test
	public void badStatementsGiveNullOrMinusOne() {
		ODBCAccess odbcAccess = connect();
		odbcAccess.CreatePrepareStatement("INSERT INTO no_such_table (name) VALUES (?)");
		odbcAccess.SetField(1, "x");
		// Failures come back as values, not exceptions: -1 rows for an insert or update.
		assertEquals(-1, odbcAccess.InsertUpdate());
		odbcAccess.CreatePrepareStatement("SELECT nothing FROM no_such_table");
		// A select that fails gives null, both as a prepared statement and as a plain query
		// string.
		assertNull(odbcAccess.Select());
		assertNull(odbcAccess.Select("SELECT nothing FROM no_such_table"));
		odbcAccess.Disconnect();

		ODBCDataSource unreachable = new ODBCDataSource();
		// The URL names a database that does not exist, so ConnectToDataSource returns false
		// instead of throwing.
		unreachable.createDataSource(new DatabaseAccess(1, TestDB.url("no_such_database"), TestDB.USER, TestDB.PASSWORD, 1, 1, 1, 1000, 1, 1), 1);
		assertFalse(new ODBCAccess().ConnectToDataSource(unreachable));
	}

	@Test
	public void tenantAccessManagerConnectsFromItsSettings() throws Exception {
		// TenantAccessManager takes url, user and password from these properties; a system
		// property stays set for the rest of the JVM.
		System.setProperty("DataSiftPrimarySecondary.url", TestDB.url(DB));
		System.setProperty("DataSiftPrimarySecondary.user", TestDB.USER);
		System.setProperty("DataSiftPrimarySecondary.password", TestDB.PASSWORD);
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(7L, 2);
		assertNotNull(odbcAccess);
		ResultSet r = odbcAccess.Select("SELECT database()");
		assertTrue(r.next());
		// database() shows the connection went to the URL given in the properties.
		assertEquals(DB, r.getString(1));
		odbcAccess.Disconnect();
	}
}
