package com.re.common;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The test database on MariaDB: system properties db.host, db.port, db.user,
 * db.password (defaults localhost, 3306, scc, scc). Each test class makes a
 * database of its own and loads the schema files it needs into it.
 */
public class TestDB {

	public static final String HOST = System.getProperty("db.host", "localhost");
	public static final String PORT = System.getProperty("db.port", "3306");
	public static final String USER = System.getProperty("db.user", "scc");
	public static final String PASSWORD = System.getProperty("db.password", "scc");

	public static String url(String database) {
		// sql_mode is reduced to NO_ENGINE_SUBSTITUTION, which turns off strict mode. With
		// jdbcCompliantTruncation=false as well, a too-long or out-of-range value is stored
		// clipped instead of failing the statement.
		return "jdbc:mysql://" + HOST + ":" + PORT + "/" + database
				+ "?useSSL=false&jdbcCompliantTruncation=false&sessionVariables=sql_mode='NO_ENGINE_SUBSTITUTION'";
	}

	/**
	 * Drops and creates the database, then runs each schema file (a path from
	 * the project's root) in it.
	 */
	public static String create(String database, String... schemaFiles) throws Exception {
		// url("") names no database, since the target may not exist yet. allowMultiQueries lets
		// one execute run a whole schema file of ;-separated statements.
		try (Connection connection = DriverManager.getConnection(url("") + "&allowMultiQueries=true", USER, PASSWORD);
				Statement statement = connection.createStatement()) {
			// The database is dropped first, so every run starts empty.
			statement.execute("DROP DATABASE IF EXISTS `" + database + "`");
			statement.execute("CREATE DATABASE `" + database + "`");
			// USE lets schema files without database prefixes create their tables here.
			statement.execute("USE `" + database + "`");
			for (String file : schemaFiles)
				statement.execute(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		}
		return url(database);
	}

	public static ODBCContext context(String database) {
		ODBCDataSource dataSource = new ODBCDataSource();
		dataSource.createDataSource(new DatabaseAccess(1, url(database), USER, PASSWORD, 10, 5, 5, 30000, 5, 180000), 1);
		return new ODBCContext(dataSource);
	}

	/**
	 * Runs statements (separated by ;) in the database.
	 */
	public static void exec(String database, String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(url(database) + "&allowMultiQueries=true", USER, PASSWORD);
				Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	/**
	 * The first column of the first row of a query, as a String (null when no row).
	 */
	public static String value(String database, String sql) throws Exception {
		// No allowMultiQueries here, so sql must be a single query.
		try (Connection connection = DriverManager.getConnection(url(database), USER, PASSWORD);
				Statement statement = connection.createStatement();
				ResultSet r = statement.executeQuery(sql)) {
			return r.next() ? r.getString(1) : null;
		}
	}
}
