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
	private static long MAIN_SLEEPTIME_MS = 1000 * 60;

	public static void main(String[] args) {
		LoggerI log = Log5jImp.getInstance();
		Map<Integer, WorkerThread> mapWorkerThreads = new ConcurrentHashMap<>();
		try {
			PropertyConfigurator.configure("../config/log4j.properties");

			log.debug("", new Object[]{});
			log.debug(" ** ** ** ** ** START ** ** ** ** ** ", new Object[]{});
			log.debug("    version " + version, new Object[]{});
			log.debug("    Code    " + date, new Object[]{});
			log.debug("    Started   " + getCurrentDate(), new Object[]{});
			log.debug(" ** ** ** ** ** ** ** ** ** ** ** ** ", new Object[]{});
			log.debug("", new Object[]{});

			// Load the properties
			log.debug("Reading sync.properties...", new Object[]{});
			log.debug("", new Object[]{});
			StartupProperties.createInstance("../config/sync.properties");
			log.debug("", new Object[]{});
			log.debug("Starting TenantAccessManager...", new Object[]{});
			log.debug("", new Object[]{});
			Class.forName("com.mysql.jdbc.Driver");

			// Starting worker threads
			log.debug("", new Object[]{});
			log.debug("Waiting for TenantAccessManager...", new Object[]{});
			Thread.sleep(15000);
			log.debug("", new Object[]{});
			log.debug("Loading more info...", new Object[]{});
			for(int i = 0; i < StartupProperties.getInstance().getPoolSize();i++)
			{
				WorkerThread lvWorkerThread = new WorkerThread(i);
				log.debug(" I: %s", new Object[]{i});
				mapWorkerThreads.put(i, lvWorkerThread);
			}
			log.debug("", new Object[]{});
			log.debug("Total threads ready to handle the sync %s", new Object[]{mapWorkerThreads.size()});
			log.debug("", new Object[]{});
			// Starting threads
			for(WorkerThread workerThread: mapWorkerThreads.values()) {
				workerThread.start();
			}
			log.debug("", new Object[]{});
			log.debug("Starting program...", new Object[]{});
            log.debug("", new Object[]{});
            log.debug("", new Object[]{});
            log.debug("", new Object[]{});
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
						int threadId = (int) (tenantId % StartupProperties.getInstance().getPoolSize());
						log.debug("", new Object[]{});
						log.debug("Main:: assignTenantToWorker tenantId [%s] tenantName [%s] threadId[%s]", new Object[]{tenantId.toString(), name, threadId});
						WorkerThread workerThread = mapWorkerThreads.get(threadId);
						if (workerThread == null) {
							log.error("Main:: assignTenantToWorker  tenantId[%s] threadId[%s] THREAD NOT FOUND", new Object[]{tenantId.toString(), threadId});
							continue;
						} else {
							log.debug(" threadId[%s] found", new Object[]{threadId});
						}
						workerThread.addTenant(tenantId, tenant);
					}
					for (Map.Entry<Long, Long> value : sync.getTenantsIShouldNotHandle().entrySet()) {
						Long tenantId = value.getKey();
						int threadId = (int) (tenantId % StartupProperties.getInstance().getPoolSize());
						log.debug("", new Object[]{});
						log.debug("Main:: removingTenantToWorker tenantId [%s] threadId[%s]", new Object[]{tenantId.toString(), threadId});
						WorkerThread workerThread = mapWorkerThreads.get(threadId);
						if (workerThread == null) {
							log.error("Main:: removingTenantToWorker  tenantId[%s] threadId[%s] THREAD NOT FOUND", new Object[]{tenantId.toString(), threadId});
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
					log.debug("", new Object[]{});
					log.debug("EXCEPTION IN MAIN LOOP", new Object[]{});
					log.exception(e, "Exception in main", new Object[0]);
					log.debug("", new Object[]{});
				}
			}
		} catch (Exception e) {
			log.exception(e, "Exception in main", new Object[0]);
			try {Thread.sleep(1500); } catch (InterruptedException e1) { } ;
			LogManager.shutdown();
		}
	}

	private static String getCurrentDate() {
		return DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm").withZone(ZoneId.systemDefault()).format(Instant.now());
	}

	public static void printEndLine() {
		LoggerI log = Log5jImp.getInstance();
		log.debug("\n************************",  new Object[0]);
		log.debug("*         DONE         *", new Object[0]);
		log.debug("*      " + version + " \t*",new Object[0]);;
		log.debug("***********60***********\n\n\n\n\n",new Object[0]);;
	}
}
