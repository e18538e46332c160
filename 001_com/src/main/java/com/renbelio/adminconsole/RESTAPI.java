package com.renbelio.adminconsole;

import java.util.Arrays;
import java.util.HashSet;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.data.Parameter;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.restlet.service.CorsService;
import org.restlet.util.Series;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCContext;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/**
 * The admin console's Restlet application: reads its settings from the
 * context parameters, opens the scc and Five9App databases and routes every
 * URL of the console to its resource.
 */
public class RESTAPI extends Application {

	public static ODBCContext mODBCContext = null;
	public static ODBCContext mODBCContextVCC = null;

	public RESTAPI() {
		CorsService corsService = new CorsService();
		corsService.setAllowedOrigins(new HashSet<String>(Arrays.asList("*")));
		corsService.setAllowedHeaders(new HashSet<String>(Arrays.asList("Content-Type", "Authorization")));
		corsService.setAllowedCredentials(true);
		corsService.setMaxAge(60);
		getServices().add(corsService);
	}

	private static ODBCContext createContext(String url, String user, String password) {
		ODBCDataSource dataSource = new ODBCDataSource();
		dataSource.createDataSource(new DatabaseAccess(1, url, user, password, 10, 5, 5, 30000, 5, 180000), 1);
		return new ODBCContext(dataSource);
	}

	@Override
	public synchronized Restlet createInboundRoot() {
		LoggerI log = Log5jImp.getInstance();
		Series<Parameter> parameters = getContext().getParameters();
		Utilities utilities = Utilities.getInstance();

		log.debug("RESTAPI:: reading the settings");
		utilities.setFTP_PATH(parameters.getFirstValue("FTP_PATH", ""));
		utilities.setSYSTEM_URL(parameters.getFirstValue("SYSTEM_URL", utilities.getSYSTEM_URL()));
		utilities.setTOKEN_ACCESS_URL(parameters.getFirstValue("TOKEN_ACCESS_URL", utilities.getTOKEN_ACCESS_URL()));
		utilities.setMESSAGING_PATH(parameters.getFirstValue("MESSAGING_PATH", ""));
		utilities.setVCC_DB_POOLSIZE(Integer.parseInt(parameters.getFirstValue("VCC_DB_POOLSIZE", "10")));
		utilities.setMasterKey(parameters.getFirstValue("masterKey", ""));
		utilities.setSyncUser(parameters.getFirstValue("syncUser", ""));
		utilities.setSyncPassword(parameters.getFirstValue("syncPassword", ""));
		utilities.setUseEWSForExchangeInbound(Boolean.parseBoolean(parameters.getFirstValue("useEWSForExchangeInbound")));
		utilities.setUseEWSForExchangeOutbound(Boolean.parseBoolean(parameters.getFirstValue("useEWSForExchangeOutbound")));
		utilities.setRightNowCredentialsEncryptionDisabled(
				Boolean.parseBoolean(parameters.getFirstValue("rightNowCredentialsEncryptionDisabled")));

		log.debug("RESTAPI:: connecting to the databases");
		mODBCContext = createContext(parameters.getFirstValue("scc.db.url"), parameters.getFirstValue("scc.db.user"),
				parameters.getFirstValue("scc.db.password"));
		mODBCContextVCC = createContext(parameters.getFirstValue("five9.maindb.url"),
				parameters.getFirstValue("five9.maindb.user"), parameters.getFirstValue("five9.maindb.password"));
		TwitterFactoryInstance.getInstance().start();

		Router router = new Router(getContext());
		router.setDefaultMatchingMode(Template.MODE_EQUALS);
		router.attach("/tenants/{tenantId}/avatar", TenantsAvatar.class);
		router.attach("/tenants/{tenantId}/users/{id}/avatar", UsersAvatar.class);
		router.attach("/twitter/success", TwitterSuccess.class);
		router.attach("/facebook/realtime", FacebookRealtime.class);
		router.attach("/listeners", ListenersResource.class);
		router.attach("/mediatypes", MediaTypesResource.class);
		router.attach("/listenermedia", ListenerMediaResource.class);
		return router;
	}
}
