package com.re.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/**
 * A small pool of JDBC connections to one database: at most maxConnections
 * open at once, idle ones kept for reuse and checked before they are handed out.
 */
public class DatabaseAccess {

	private final int id;
	private final String url;
	private final String user;
	private final String password;
	private final int waitMillis;
	private final Semaphore permits;
	private final LinkedBlockingDeque<Connection> idle = new LinkedBlockingDeque<>();
	private LoggerI log = Log5jImp.getInstance();

	/**
	 * @param minConnections,initialConnections,idleConnections,idleTimeout kept for the callers' signature
	 * @param waitMillis how long a caller waits for a free connection
	 */
	public DatabaseAccess(int id, String url, String user, String password, int maxConnections,
			int minConnections, int initialConnections, int waitMillis, int idleConnections, int idleTimeout) {
		this.id = id;
		this.url = url;
		this.user = user;
		this.password = password;
		this.waitMillis = waitMillis;
		this.permits = new Semaphore(Math.max(1, maxConnections), true);
	}

	/**
	 * A connection of the pool, or null when none could be had in time.
	 */
	public Connection getConnection() {
		try {
			if (!permits.tryAcquire(waitMillis, TimeUnit.MILLISECONDS)) {
				log.error("DatabaseAccess[%d]: no free connection to %s", id, url);
				return null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		Connection connection;
		while ((connection = idle.pollFirst()) != null) {
			try {
				if (connection.isValid(2))
					return connection;
			} catch (SQLException e) {
				// dropped below
			}
			close(connection);
		}
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			permits.release();
			log.exception(e, "DatabaseAccess[%d]: cannot connect to %s", id, url);
			return null;
		}
	}

	/**
	 * Gives a connection back to the pool.
	 */
	public void release(Connection connection) {
		try {
			if (!connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
			idle.offerFirst(connection);
		} catch (SQLException e) {
			close(connection);
		}
		permits.release();
	}

	private static void close(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			// already gone
		}
	}
}
