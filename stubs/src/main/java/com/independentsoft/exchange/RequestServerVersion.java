/*
 * STAND-IN for com.independentsoft.exchange.RequestServerVersion of the commercial
 * JWebServices for Exchange library, which no registry serves: only the value that
 * 001's IDSExchangeValidator uses, with the ews-java-api version it hands on to.
 */
package com.independentsoft.exchange;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public enum RequestServerVersion {
	EXCHANGE_2010_SP2(ExchangeVersion.Exchange2010_SP2);

	final ExchangeVersion ewsVersion;

	RequestServerVersion(ExchangeVersion ewsVersion) {
		this.ewsVersion = ewsVersion;
	}
}
