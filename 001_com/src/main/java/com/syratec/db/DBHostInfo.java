/*
 * Holds the host, port, schema, URL options and credential of one database. The values are either
 * parsed from a JDBC URL or given directly. Credential stays null after parsing until
 * setCredential is called.
 */
package com.syratec.db;

/**
 * A MySQL server, one schema on it and the credential to reach it.
 */
public class DBHostInfo {

	private String dbHostName = "";
	private String dbPort = "3306";
	private String dbName = "";
	private String options = "";
	private DBCredential credential = null;

	/**
	 * @param jdbcUrl jdbc:mysql://host[:port]/db[?options]; the options are kept
	 */
	public DBHostInfo(String jdbcUrl) {
		String rest = jdbcUrl.substring(jdbcUrl.indexOf("//") + 2);
		int question = rest.indexOf('?');
		if (question >= 0) {
			// The options keep their leading ?, so they can be appended to a rebuilt URL as they
			// stand.
			options = rest.substring(question);
			rest = rest.substring(0, question);
		}
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			dbName = rest.substring(slash + 1);
			rest = rest.substring(0, slash);
		}
		// Without a colon the port stays 3306, and without a slash the schema stays empty.
		int colon = rest.indexOf(':');
		if (colon >= 0) {
			dbPort = rest.substring(colon + 1);
			rest = rest.substring(0, colon);
		}
		dbHostName = rest;
	}

	/**
	 * Options stay empty here, and the port is taken as given rather than defaulted.
	 */
	public DBHostInfo(String host, String port, String dbName, DBCredential credential) {
		this.dbHostName = host;
		this.dbPort = port;
		this.dbName = dbName;
		this.credential = credential;
	}

	public void setCredential(DBCredential credential) {
		this.credential = credential;
	}

	public DBCredential getCredential() {
		return credential;
	}

	public String getDbHostName() {
		return dbHostName;
	}

	public String getDbPort() {
		return dbPort;
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * The URL options ("?a=b&..."), empty when none.
	 */
	public String getOptions() {
		return options;
	}
}
