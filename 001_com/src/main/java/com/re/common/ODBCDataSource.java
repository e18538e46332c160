package com.re.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection pools of one data source, by index (the callers use 1).
 */
public class ODBCDataSource {

	private final Map<Integer, DatabaseAccess> accesses = new ConcurrentHashMap<>();

	public void createDataSource(DatabaseAccess databaseAccess, int index) {
		accesses.put(index, databaseAccess);
	}

	DatabaseAccess getDatabaseAccess() {
		return accesses.get(1);
	}
}
