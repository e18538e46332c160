package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/**
 * Connections of 003 to its databases. Pool 1 is the one the servlet
 * container served as jdbc/DataSiftPrimary, pool 2 jdbc/DataSiftPrimarySecondary;
 * each is set by the system properties &lt;name&gt;.url, &lt;name&gt;.user and
 * &lt;name&gt;.password, which 003's start sets from its settings file.
 */
public class TenantAccessManager {

	private static final String[] POOL_NAMES = { "DataSiftPrimary", "DataSiftPrimarySecondary" };
	private static TenantAccessManager instance = null;

	private LoggerI log = Log5jImp.getInstance();
	private final ODBCDataSource[] dataSources = new ODBCDataSource[POOL_NAMES.length];
	private String location = null;

	public static synchronized TenantAccessManager getInstance() {
		if (instance == null)
			instance = new TenantAccessManager();
		return instance;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	private synchronized ODBCDataSource getDataSource(int n) {
		if (dataSources[n - 1] == null) {
			String name = POOL_NAMES[n - 1];
			String url = System.getProperty(name + ".url");
			if (url == null) {
				log.error("TenantAccessManager: %s.url is not set", name);
				return null;
			}
			ODBCDataSource dataSource = new ODBCDataSource();
			dataSource.createDataSource(new DatabaseAccess(n, url, System.getProperty(name + ".user"),
					System.getProperty(name + ".password"), 20, 2, 1, 30000, 1, 3600), 1);
			dataSources[n - 1] = dataSource;
		}
		return dataSources[n - 1];
	}

	/**
	 * A connected ODBCAccess on pool n (1 or 2), or null. Every tenant's data
	 * is in the same databases.
	 */
	public ODBCAccess getODBCAccess(long tenantId, int n) {
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToDataSource(getDataSource(n)))
			return null;
		return odbcAccess;
	}
}
