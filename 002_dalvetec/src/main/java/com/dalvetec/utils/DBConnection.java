/*
 * Builds one pooled data source for one of two endpoints and hands it out through a getter, with
 * the database user, password and URL taken from StartupProperties by a case-insensitive key.
 * createODBCAccessOne must run before getDataSource, which returns null until then, and each call
 * replaces the earlier data source.
 */
package com.dalvetec.utils;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

class DBConnection {
	private ODBCDataSource	lvDataSource	= null;
	private LoggerI			log				= Log5jImp.getInstance();

	/**
	 * One above the configured pool size, capped at 20, set once when the class loads: 5 gives 6,
	 * 25 gives 20.
	 */
	private static final int	CONN_MAX	= Math.min(20, StartupProperties.getInstance().getPoolSize() + 1);

	/**
	 * 
	 * Creates a connection pool for the common database access
	 * 
	 * @param searchCriteria
	 *            endpoint whose database settings are used, "five9" or "scc"
	 */
	void createODBCAccessOne(final String searchCriteria) {
		log.debug("createODBCAccessOne() -> " + searchCriteria);
		try {
			Class.forName("com.mysql.jdbc.Driver");
			lvDataSource = new ODBCDataSource();
			String primaryUser = "";
			String primaryPass = "";
			String primaryConnection = "";

			// A null key throws NullPointerException here; a key matching neither branch leaves
			// all three settings empty, and the pool is still built with them.
			if (searchCriteria.equalsIgnoreCase("five9")) {
				log.debug("  Five9 DbInfo ");
				primaryUser = StartupProperties.getInstance().getF9DbUser();
				primaryPass = StartupProperties.getInstance().getF9DbPassword();
				primaryConnection = StartupProperties.getInstance().getF9DbUrl();
			}
			if (searchCriteria.equalsIgnoreCase("scc")) {
				log.debug("  SCC DbInfo ");
				primaryUser = StartupProperties.getInstance().getPrimary_user();
				primaryPass = StartupProperties.getInstance().getPrimary_password();
				primaryConnection = StartupProperties.getInstance().getPrimary_connection();

			}

			log.debug("  creating DatabaseAccess1");
			DatabaseAccess lvDatabaseAccess1 = new DatabaseAccess(1, primaryConnection, primaryUser, primaryPass,
					CONN_MAX, 2, 1, 30000, 1, 3600);
			lvDataSource.createDataSource(lvDatabaseAccess1, 1);
			log.debug("");
		} catch (ClassNotFoundException e) {
			// A missing driver is only printed, so lvDataSource stays null and getDataSource
			// returns null.
			e.printStackTrace();
		}
	}

	/**
	 * @return the lvDataSource
	 */
	public ODBCDataSource getDataSource() {
		return lvDataSource;
	}

}
