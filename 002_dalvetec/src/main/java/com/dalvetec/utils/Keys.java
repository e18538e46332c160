package com.dalvetec.utils;

/**
 * The value is read once, when the class loads, so StartupProperties must be created before first
 * use.
 */
public class Keys {

	/** base URL of 001, from sync.properties (scc_server_path) */
	public static final String SCC_SERVER_PATH = StartupProperties.getInstance().getSccServerPath();
}
