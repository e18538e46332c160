/*
 * Starts the sync service: configures logging, reads sync.properties, loads the MySQL JDBC driver,
 * pauses, then creates and starts one WorkerThread per pool slot. It then loops forever with a
 * one-minute pause after each pass. Each pass asks the sync singleton for the current tenants and
 * gives each tenant to the worker whose index is the tenant id modulo the pool size. It also
 * removes from workers each tenant id in the singleton's not-to-handle map. A startup failure is
 * logged, followed by a short wait and logger shutdown.
 */
package com.dalvetec.pro;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.spinn3r.log5j.LogManager;
import com.dalvetec.data.Tenant;
import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.StartupProperties;
import com.dalvetec.utils.WorkerThread;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.PropertyConfigurator;

public class Main {

	private static String version = "  0.9.0 ";
	private static String date = "  01/21/2019 19:00";
	/**
	 * A 60,000 ms pause after each pass of the main loop.
	 */
	private static long MAIN_SLEEPTIME_MS = 1000 * 60;

	public static void main(String[] args) {
		LoggerI log = Log5jImp.getInstance();
		Map<Integer, WorkerThread> mapWorkerThreads = new ConcurrentHashMap<>();
		try {
			// Paths are relative to the working directory, so the process must start where
			// ../config resolves.
			PropertyConfigurator.configure("../config/log4j.properties");

			log.debug("");
			log.debug(" ** ** ** ** ** START ** ** ** ** ** ");
			log.debug("    version " + version);
			log.debug("    Code    " + date);
			log.debug("    Started   " + getCurrentDate());
			log.debug(" ** ** ** ** ** ** ** ** ** ** ** ** ");
			log.debug("");

			// Load the properties
			log.debug("Reading sync.properties...");
			log.debug("");
			StartupProperties.createInstance("../config/sync.properties");
			log.debug("");
			log.debug("Starting TenantAccessManager...");
			log.debug("");
			// A missing driver class throws here and ends main through the outer catch.
			Class.forName("com.mysql.jdbc.Driver");

			// Starting worker threads
			log.debug("");
			log.debug("Waiting for TenantAccessManager...");
			// A fixed 15-second pause; nothing here checks that the awaited component is ready.
			Thread.sleep(15000);
			log.debug("");
			log.debug("Loading more info...");
			// Keys 0 to poolSize-1 match the modulo results computed below.
			for(int i = 0; i < StartupProperties.getInstance().getPoolSize();i++)
			{
				WorkerThread lvWorkerThread = new WorkerThread(i);
				log.debug(" I: %s", i);
				mapWorkerThreads.put(i, lvWorkerThread);
			}
			log.debug("");
			log.debug("Total threads ready to handle the sync %s", mapWorkerThreads.size());
			log.debug("");
			// Starting threads
			for(WorkerThread workerThread: mapWorkerThreads.values()) {
				workerThread.start();
			}
			log.debug("");
			log.debug("Starting program...");
            log.debug("");
            log.debug("");
            log.debug("");
			Five9Sync sync = Five9Sync.getInstance();
			while (true) {
				try {
					sync.updateMessageConfigService();
					sync.loadTenants();
					sync.printTenants();
					for (Map.Entry<Long, Tenant> value : sync.getTenants().entrySet()) {
						Long tenantId = value.getKey();
						Tenant tenant = value.getValue();
						String name = "ND";
						try {
							name = tenant.getName();
						} catch (Exception ignored) {

						}
						// With a pool size of 4, tenant 10 goes to worker 2 on every pass. A
						// negative id gives a negative index, finds no worker, and is logged and
						// skipped. A pool size of 0 makes this throw ArithmeticException, which
						// the per-pass handler catches.
						int threadId = (int) (tenantId % StartupProperties.getInstance().getPoolSize());
						log.debug("");
						log.debug("Main:: assignTenantToWorker tenantId [%s] tenantName [%s] threadId[%s]", tenantId.toString(), name, threadId);
						WorkerThread workerThread = mapWorkerThreads.get(threadId);
						if (workerThread == null) {
							log.error("Main:: assignTenantToWorker  tenantId[%s] threadId[%s] THREAD NOT FOUND", tenantId.toString(), threadId);
							continue;
						} else {
							log.debug(" threadId[%s] found", threadId);
						}
						workerThread.addTenant(tenantId, tenant);
					}
					for (Map.Entry<Long, Long> value : sync.getTenantsIShouldNotHandle().entrySet()) {
						Long tenantId = value.getKey();
						int threadId = (int) (tenantId % StartupProperties.getInstance().getPoolSize());
						log.debug("");
						log.debug("Main:: removingTenantToWorker tenantId [%s] threadId[%s]", tenantId.toString(), threadId);
						WorkerThread workerThread = mapWorkerThreads.get(threadId);
						if (workerThread == null) {
							log.error("Main:: removingTenantToWorker  tenantId[%s] threadId[%s] THREAD NOT FOUND", tenantId.toString(), threadId);
							continue;
						}
						workerThread.removeTenant(tenantId);
						sync.removeTenantIshouldNotHandle(tenantId);
					}
					sync.clearTenantsIshouldNotHandle();

					printEndLine();
					try {
						Thread.sleep(MAIN_SLEEPTIME_MS);
					} catch (Exception ex) {

					}
				} catch (Exception e) {
					log.debug("");
					log.debug("EXCEPTION IN MAIN LOOP");
					log.exception(e, "Exception in main");
					log.debug("");
				}
			}
		} catch (Exception e) {
			log.exception(e, "Exception in main");
			try {Thread.sleep(1500); } catch (InterruptedException e1) { } ;
			LogManager.shutdown();
		}
	}

	private static String getCurrentDate() {
		return DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm").withZone(ZoneId.systemDefault()).format(Instant.now());
	}

	public static void printEndLine() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("\n************************");
		log.debug("*         DONE         *");
		log.debug("*      " + version + " \t*");;
		log.debug("***********60***********\n\n\n\n\n");;
	}
}
