/*
 * STAND-IN for com.independentsoft.exchange.StandardFolder of the commercial
 * JWebServices for Exchange library, which no registry serves: only the folder that
 * 001's IDSExchangeValidator asks for, with the ews-java-api folder it hands on to.
 */
package com.independentsoft.exchange;

import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;

public enum StandardFolder {
	INBOX(WellKnownFolderName.Inbox);

	final WellKnownFolderName ewsName;

	StandardFolder(WellKnownFolderName ewsName) {
		this.ewsName = ewsName;
	}
}
