package com.minonix.datasiftHanler;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.restlet.Component;
import org.restlet.Context;
import org.restlet.data.Protocol;

/**
 * The host of DatasiftAPI, in place of the servlet container: run from the
 * config folder, it reads ../config/datasift.properties and serves DataSift's
 * posts over HTTP on its port.
 */
public class Main {

	public static void main(String[] args) {
		LoggerI log = Log5jImp.getInstance();
		try {
			PropertyConfigurator.configure("../config/log4j.properties");
			Properties lvProperties = new Properties();
			try (FileInputStream lvFile = new FileInputStream("../config/datasift.properties")) {
				lvProperties.load(lvFile);
			}
			start(lvProperties);
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION:: Main:: cannot start");
			System.exit(1);
		}
	}

	/**
	 * Sets the pools of TenantAccessManager (DataSiftPrimary.* and
	 * DataSiftPrimarySecondary.*), starts an HTTP server on port and attaches
	 * DatasiftAPI with the context parameters serverId, location and logspath.
	 */
	public static Component start(Properties properties) throws Exception {
		for (String lvName : properties.stringPropertyNames())
			if (lvName.startsWith("DataSiftPrimary"))
				System.setProperty(lvName, properties.getProperty(lvName));

		Component lvComponent = new Component();
		lvComponent.getServers().add(Protocol.HTTP, Integer.parseInt(properties.getProperty("port")));
		Context lvContext = lvComponent.getContext().createChildContext();
		for (String lvName : new String[] { "serverId", "location", "logspath" })
			lvContext.getParameters().add(lvName, properties.getProperty(lvName));
		DatasiftAPI lvApplication = new DatasiftAPI();
		lvApplication.setContext(lvContext);
		lvComponent.getDefaultHost().attach(lvApplication);
		lvComponent.start();
		return lvComponent;
	}
}
