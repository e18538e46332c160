/*
 * Loops until interrupted, calling updateChanges on each tenant it holds and then sleeping
 * PAUSE_MS, which is 5 seconds. The concurrent map lets other threads add or remove tenants while
 * a pass runs. Such a change may show in the current pass or the next.
 */
package com.dalvetec.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.data.Tenant;

/**
 * Syncs the changes of its tenants, one pass over all of them after another.
 */
public class WorkerThread extends Thread {

	private static final long PAUSE_MS = 5000;

	private LoggerI log = Log5jImp.getInstance();
	private final Map<Long, Tenant> tenants = new ConcurrentHashMap<>();

	public WorkerThread(int id) {
		super("WorkerThread-" + id);
	}

	public void addTenant(Long id, Tenant tenant) {
		tenants.put(id, tenant);
	}

	public void removeTenant(Long id) {
		if (tenants.remove(id) != null) {
			log.debug("%s: tenant %s removed", getName(), id);
		}
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			for (Tenant tenant : tenants.values()) {
				tenant.updateChanges();
			}
			try {
				Thread.sleep(PAUSE_MS);
			} catch (InterruptedException e) {
				// An interrupt during the sleep clears the interrupted flag, so returning here is
				// what ends the loop.
				return;
			}
		}
	}
}
