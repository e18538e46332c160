/*
 * Holds shared int codes for mail account types and result statuses.
 */
package com.syratec.adminconsole.email;

/**
 * Constants for mail account types and status codes.
 */
public final class MailAcctConst {

	public static final int ACCOUNT_TYPE_IMAP = 1;
	public static final int ACCOUNT_TYPE_POP3 = 2;
	public static final int ACCOUNT_TYPE_IMAP_SECURE = 3;
	public static final int ACCOUNT_TYPE_POP3_SECURE = 4;
	public static final int ACCOUNT_TYPE_MAIL_EXCHANGE = 5;
	public static final int ACCOUNT_TYPE_WEB_FORM = 6;
	public static final int ACCOUNT_TYPE_EXTERNAL_EMAIL = 7;
	public static final int ACCOUNT_TYPE_RIGHTNOW_EMAIL = 20;

	/**
	 * Success must be tested by comparing to GENERAL_SUCCESS, not by sign or nonzero.
	 * AUTHENTICATION_FAILED and COULD_NOT_CONNECT_TIMEOUT are positive too.
	 */
	public static final int GENERAL_SUCCESS = 1;
	public static final int GENERAL_ERROR = 0;	// catch-all
	public static final int CONN_FAILED = -2;
	public static final int AUTHENTICATION_FAILED = 5;
	public static final int COULD_NOT_CONNECT_TIMEOUT = 6;

}
