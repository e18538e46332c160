/*
 * Checks admin console logins against one tenant's MySQL schema. The constructor builds a JDBC URL
 * from host and port, and data sources live in a static map keyed by that URL, so instances with
 * the same host and port share one pool whatever their schema. authorizeAdmin connects through
 * that pool, looks the user up by name, verifies the stored password hash and reports whether the
 * user holds the DomainAdmin role directly or through a user profile.
 */
package com.renbelio.adminconsole;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9TenantData {
	private final String dbName;
	private final String connectionUrl;
	/**
	 * Shared by all instances; ConcurrentHashMap.computeIfAbsent creates at most one data source
	 * per connection URL even under concurrent calls.
	 */
	private final static Map<String, ODBCDataSource> databaseConnections = new ConcurrentHashMap<>();
	public Five9TenantData(String dbHostName, int dbPort, String dbName) {
		connectionUrl = "jdbc:mysql://" + dbHostName + ":" + dbPort + "/";
		// Creates or reuses the pool at construction; pool creation does not read dbName, which is
		// assigned after.
		getDataSource();
		this.dbName = dbName;
	}

	private ODBCDataSource createDataSource(){
		ODBCDataSource dataSource = new ODBCDataSource();
		Five9Users five9Users = Five9Users.getInstance();
		DatabaseAccess lvDatabaseAccess = new DatabaseAccess(
				1, connectionUrl,
				five9Users.getCustDBUsername(), five9Users.getCustDBPassword(),
				10, 5, 5, 30000, 5, 180000);
		dataSource.createDataSource(lvDatabaseAccess, 1);
		return dataSource;
	}

	private ODBCDataSource getDataSource(){
		return databaseConnections.computeIfAbsent(connectionUrl, k -> createDataSource());
	}

	/**
	 * Function authorize the user for Admin Console
	 * @param userName name of admin user
	 * @param password password of admin user for auth
	 * @return -1 means authorization fail, 0 means valid login without admin role, 4 means valid login with admin role
	 */
	int authorizeAdmin(String userName, String password) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("");
		log.debug("Five9DataManager::authorizeAdmin dbname[%s] userName[%s]", dbName, userName);

		// Register the JDBC driver for MySQL.
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException ex) {
			log.exception(ex, "Five9DataManager::authorizeAdmin - EXCEPTION drive name");
			return -1;
		}
		// Create the connection

		ODBCDataSource dataSource = getDataSource();
		if (dataSource == null) {
			log.debug("Five9DataManager::authorizeAdmin dbname[%s] No Datasource found", dbName);
			return -1;
		}

		ODBCAccess lvODBCAccess = new ODBCAccess();
		if (lvODBCAccess.ConnectToDataSource(dataSource) == false) {
			log.error("Five9DataManager::authorizeReports Error connecting to DB ");
			return -1;
		}

		try {
			// The role joined is the one named DomainAdmin; admin is 1 when the user holds it
			// directly, which counts only for a user with no user profile, or when the user's
			// profile holds it, and 0 otherwise. __SCHEMA_NAME__ marks the tenant schema and is
			// replaced below, while user_main and role are read from Five9App.
			String lvQuery =
					"select user_cust.name, user_main.password, COALESCE(user_roles.role_fk, user_profile_roles.user_profile_fk) IS NOT NULL AS `admin` from __SCHEMA_NAME__.user_cust join Five9App.user_main on user_cust.id=user_main.id "
					+ "  join Five9App.role on role.name = 'DomainAdmin' "
					+ "  left join __SCHEMA_NAME__.user_roles on (user_roles.user_fk=user_cust.id and user_roles.role_fk = role.id and user_cust.user_profile_fk is null) "
					+ "  left join __SCHEMA_NAME__.user_profile on user_profile.id=user_cust.user_profile_fk "
					+ "  left join __SCHEMA_NAME__.user_profile_roles on (user_profile_roles.user_profile_fk=user_cust.user_profile_fk and user_profile_roles.role_fk=role.id) "
					+ "where user_cust.name = ?";
			lvQuery = lvQuery.replace("__SCHEMA_NAME__", dbName);

			log.debug("Five9DataManager::authorizeAdmin query[%s]", lvQuery);

			lvODBCAccess.CreatePrepareStatement(lvQuery);
			// The user name is bound as a parameter rather than placed in the query text.
			lvODBCAccess.SetField(1, userName);

			ResultSet r = lvODBCAccess.Select();
			String vccHashPass = "";
			// Only the first matching row is used; no row returns -1.
			if (r.next()) {
				log.debug("Five9DataManager::authorizeAdmin result name[%s] - admin[%s]",  r.getString("name") , r.getInt("admin"));
				vccHashPass = r.getString("password");
			} else {
				return -1;
			}
			if (vccHashPass == null || vccHashPass.isEmpty()) {
				log.debug("authorizeAdmin - failed to retrieve password" );
				return -1;
			}
			log.debug("authorizeAdmin - verifying vcc password");

			// A password that does not match the stored hash returns -1 whatever the role.
			if (!HashUtils.verifyPassword(vccHashPass, password)) {
				log.debug("authorizeAdmin - verifying vcc password failed");
				return -1;
			}
			// The role is checked only after the password passes: 4 for an admin, 0 for a valid
			// user without the role.
			if (r.getInt("admin") > 0) {
				log.debug("authorizeAdmin - user validated with admin role");
				return 4;
			} else {
				log.debug("authorizeAdmin - user do not have admin role");
				return 0;
			}
		} catch (Exception e) {
			log.exception(e, "five9DataManager::authorizeAdmin EXCEPTION select");
			return -1;
		}finally {
			// Runs on every exit from the try, including its early returns, so Disconnect is
			// called on each of them.
			lvODBCAccess.Disconnect();
		}
	}
}
