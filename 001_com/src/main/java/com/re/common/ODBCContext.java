package com.re.common;

/**
 * Names the data source that ODBCAccess.ConnectToContext connects to.
 */
public class ODBCContext {

	private final ODBCDataSource dataSource;

	public ODBCContext(ODBCDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public ODBCDataSource getDataSource() {
		return dataSource;
	}
}
