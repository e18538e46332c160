/*
 * STAND-IN for com.independentsoft.exchange.Service of the commercial JWebServices for
 * Exchange library, which no registry serves: only the members that 001's
 * IDSExchangeValidator calls. getFolder hands on to ews-java-api, so it makes a real
 * EWS GetFolder request to the URL given, with the user and password given.
 */
package com.independentsoft.exchange;

import java.net.URI;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.credential.WebCredentials;

public class Service {

	private String url;
	private String username;
	private String password;
	private RequestServerVersion version = RequestServerVersion.EXCHANGE_2010_SP2;
	private int connectTimeout;
	private int readTimeout;

	public Service() {
	}

	public Service(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public void setRequestServerVersion(RequestServerVersion version) {
		this.version = version;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/** Binds the folder (IdOnly); throws ServiceException when the server can't be reached or refuses. */
	public void getFolder(StandardFolder folder) throws ServiceException {
		try (ExchangeService service = new ExchangeService(version.ewsVersion)) {
			service.setUrl(new URI(url));
			service.setCredentials(new WebCredentials(username, password));
			// ews-java-api has one timeout for connecting and reading
			int timeout = Math.max(connectTimeout, readTimeout);
			if (timeout > 0) {
				service.setTimeout(timeout);
			}
			Folder.bind(service, folder.ewsName, PropertySet.IdOnly);
		}
		catch (Exception ex) {
			throw new ServiceException(ex);
		}
	}
}
