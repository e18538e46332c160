package com.syratec.adminconsole.email;

/**
 * Constants for status codes that mail validation methods return. These same
 * err codes are also used internally when processing the result of a
 * validation of one email account.
 */
public final class ErrorCode {
	public static final int GENERAL_SUCCESS = 1;
	public static final int GENERAL_ERROR = 0;
	public static final int CONN_FAILED = -2;
	public static final int AUTHENTICATION_FAILED = 5;
	public static final int COULD_NOT_CONNECT_TIMEOUT = 6;
	public static final int UNSUPPORTED_ACCT_TYPE = 7;
	public static final int UNSUPPORTED_TYPE = 8;
}
