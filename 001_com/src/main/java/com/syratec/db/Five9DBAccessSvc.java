package com.syratec.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/**
 * Connections to the customers' VCC schemas: one pool per host, port and
 * schema, opened on first use with the URL options of the default server.
 */
public class Five9DBAccessSvc {

	private static final Five9DBAccessSvc instance = new Five9DBAccessSvc();

	private LoggerI log = Log5jImp.getInstance();
	private final Map<String, ODBCDataSource> pools = new ConcurrentHashMap<>();
	private DBHostInfo defaultServer = null;
	private int perSchemaConnections = 1;

	public static Five9DBAccessSvc getInstance() {
		return instance;
	}

	/**
	 * @param maxConnections kept for the callers' signature: each schema's pool has perSchemaConnections
	 */
	public void init(DBHostInfo defaultServer, int maxConnections, int perSchemaConnections) {
		this.defaultServer = defaultServer;
		this.perSchemaConnections = Math.max(1, perSchemaConnections);
		log.debug("Five9DBAccessSvc: %s connections per schema", this.perSchemaConnections);
	}

	/**
	 * A connected ODBCAccess whose default schema is the one of pServerInfo, or null.
	 */
	public ODBCAccess getVccODBCAccessBySchema(DBHostInfo pServerInfo) {
		final DBCredential credential = pServerInfo.getCredential();
		final String url = "jdbc:mysql://" + pServerInfo.getDbHostName() + ":" + pServerInfo.getDbPort() + "/"
				+ pServerInfo.getDbName() + defaultServer.getOptions();
		ODBCDataSource dataSource = pools.computeIfAbsent(url, key -> {
			log.debug("Five9DBAccessSvc: new pool for %s", key);
			ODBCDataSource lvDataSource = new ODBCDataSource();
			lvDataSource.createDataSource(new DatabaseAccess(1, key, credential.getUser(), credential.getPassword(),
					perSchemaConnections, 1, 1, 30000, 1, 3600), 1);
			return lvDataSource;
		});
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToDataSource(dataSource)) {
			log.error("Five9DBAccessSvc: cannot connect to %s", url);
			return null;
		}
		return odbcAccess;
	}
}
