/*
 * STAND-IN for com.independentsoft.exchange.ServiceException of the commercial
 * JWebServices for Exchange library, which no registry serves. It wraps the error of
 * the ews-java-api request; getResponseCode() is the HTTP status the server answered
 * with (e.g. "401" for wrong credentials), null when no answer came.
 */
package com.independentsoft.exchange;

import microsoft.exchange.webservices.data.core.exception.http.HttpErrorException;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String responseCode;

	ServiceException(Exception cause) {
		super(cause.getMessage(), cause);
		String code = null;
		for (Throwable t = cause; t != null && code == null; t = t.getCause()) {
			if (t instanceof HttpErrorException) {
				code = String.valueOf(((HttpErrorException) t).getHttpErrorCode());
			}
		}
		responseCode = code;
	}

	public String getResponseCode() {
		return responseCode;
	}
}
