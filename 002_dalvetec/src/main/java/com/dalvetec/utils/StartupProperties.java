/*
 * Loads a properties file into one process-wide instance and serves each setting by key, trimmed,
 * with a missing key read as an empty string. createInstance must run before getInstance, which
 * otherwise returns null; calling it again replaces the instance. The numeric getters parse on
 * every call, so a missing or non-numeric value throws NumberFormatException at the caller.
 * loadFreedomTenants alone rereads the file on each call.
 */
package com.dalvetec.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.syratec.api.CloudServicesConfiguration;

/**
 * The settings of the sync, read from sync.properties.
 */
public class StartupProperties {

	private static StartupProperties instance = null;

	/**
	 * Kept so that loadFreedomTenants can reread the same file later.
	 */
	private final String path;
	private final Properties properties;

	private StartupProperties(String path) throws IOException {
		this.path = path;
		this.properties = read(path);
	}

	private static Properties read(String path) throws IOException {
		Properties lvProperties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			lvProperties.load(in);
		}
		return lvProperties;
	}

	public static StartupProperties createInstance(String path) throws IOException {
		instance = new StartupProperties(path);
		return instance;
	}

	public static StartupProperties getInstance() {
		return instance;
	}

	private String get(String key) {
		// The empty default keeps trim from failing on a missing key. For example, an absent
		// pool_size gives "", which parseInt then rejects.
		return properties.getProperty(key, "").trim();
	}

	public int getPoolSize() {
		return Integer.parseInt(get("pool_size"));
	}

	public String getPrimary_connection() {
		return get("primary_connection");
	}

	public String getPrimary_user() {
		return get("primary_user");
	}

	public String getPrimary_password() {
		return get("primary_password");
	}

	public String getF9DbUrl() {
		return get("f9_db_url");
	}

	public String getF9DbUser() {
		return get("f9_db_user");
	}

	public String getF9DbPassword() {
		return get("f9_db_password");
	}

	public String getF9DbName() {
		return get("f9_db_name");
	}

	public String getF9FileSystem() {
		return get("f9_file_system");
	}

	public String getLocation() {
		return get("location");
	}

	public long getUpdateTimestampThrottle() {
		return Long.parseLong(get("update_timestamp_throttle_ms"));
	}

	public String getSccServerPath() {
		return get("scc_server_path");
	}

	public CloudServicesConfiguration getCloudServicesConfiguration() {
		// Builds a new configuration object on each call from cloud.timeout_ms.
		return new CloudServicesConfiguration(Long.parseLong(get("cloud.timeout_ms")));
	}

	/**
	 * Which tenants this sync handles, read again from the file on each call:
	 * 0 all, 1 those without Freedom, 2 those with Freedom.
	 */
	public int loadFreedomTenants() {
		try {
			return Integer.parseInt(read(path).getProperty("freedom_tenants", "0").trim());
		} catch (Exception e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "Cannot read freedom_tenants from %s", path);
			// If rereading or parsing the file fails, the value loaded at startup answers; a bad
			// value there still throws from this catch.
			return Integer.parseInt(properties.getProperty("freedom_tenants", "0").trim());
		}
	}
}
