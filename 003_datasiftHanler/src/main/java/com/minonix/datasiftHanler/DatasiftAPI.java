/*
 * Builds the Restlet application's inbound router. It reads serverId, location and logspath from
 * the context parameters, falling back to built-in defaults, and uses them to create the
 * StartupProperties singleton. It then hands the location to TenantAccessManager, records a start
 * time and routes two paths to the push and history resources. Code that calls StartupProperties'
 * no-argument getInstance gets null until this method has run.
 */
package com.minonix.datasiftHanler;

import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;

public class DatasiftAPI extends Application{
	
	@Override
	public synchronized Restlet createInboundRoot(){
		LoggerI log = Log5jImp.getInstance();
		try {
			log.debug("Starting Datasift  Listener.... Initialize DataBase Connections  java:comp/env/jdbc/DataSiftPrimary and java:comp/env/jdbc/DataSiftPrimarySecondary  ");
			Integer lvServerId = 0;
			String lvLocation = "SCL";
			String lvLogsPath = "/SCC/datasift"; 			
			try {
				// parseInt runs first, so a missing or non-numeric serverId throws before location
				// and logspath are read, and all three defaults are kept.
				lvServerId = Integer.parseInt(getContext().getParameters().getFirstValue("serverId"));
				lvLocation = getContext().getParameters().getFirstValue("location");
				lvLogsPath = getContext().getParameters().getFirstValue("logspath");
			}
			catch (Exception e) {
				log.exception(e,"EXCEPTION getting five9.maindb.user  five9.maindb.password");
			}
			// Only the first call creates the singleton; on any later call the arguments are
			// ignored.
			StartupProperties lvProperties = StartupProperties.getInstance(lvServerId, lvLocation, lvLogsPath);
			TenantAccessManager.getInstance().setLocation(lvProperties.getLocation());
			
			log.debug(" *****                        version 8.2.5.16                     ***** ");
			// This pause happens inside the synchronized method, so other callers of
			// createInboundRoot wait for it too.
			Thread.sleep(10000);
			Utilities.updateStartTime(lvProperties.getServerId());
			
			Router router = new Router(getContext());
	        router.attach("/datasift/push", DatasiftPushResource.class);
	        router.attach("/datasift/history", DatasiftHistoryResource.class);
	        
	        log.debug("Router terminated");
	        return router;
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION :: Router Setup");
			// On any setup failure the application gets null instead of a router.
			return null;
		}
    }
	
	
}
