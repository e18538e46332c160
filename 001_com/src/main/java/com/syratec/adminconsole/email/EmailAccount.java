/*
 * Extends the profile account with a send/receive mode, decoded from an int in the constructor,
 * and an SSL flag, and builds a one-line log summary whose form depends on account type and mode.
 * The validators and MailValidatorFactory read the mode and the inbound or SMTP fields from this
 * class.
 */
package com.syratec.adminconsole.email;

import com.renbelio.adminconsole.ProfileEmailAccount;

/**
 * Class to hold the profile email accounts.
 */
public class EmailAccount extends ProfileEmailAccount {

	// copied from MailAcctConst
	public static final int ACCOUNT_TYPE_IMAP = 1;
	public static final int ACCOUNT_TYPE_POP3 = 2;
	public static final int ACCOUNT_TYPE_IMAP_SECURE = 3;
	public static final int ACCOUNT_TYPE_POP3_SECURE = 4;
	public static final int ACCOUNT_TYPE_EXCHANGE_WEBMAIL = 5;
	/**
	 * MailAcctConst names 5 ACCOUNT_TYPE_MAIL_EXCHANGE and has no 8, so the Exchange checks in
	 * this package use this class's value 8.
	 */
	public static final int ACCOUNT_TYPE_EXCHANGE = 8;

	/**
	 * The constructor does not set this value, so it stays 0 until setUseSSL is called. It appears
	 * only in the non-Exchange outbound log line.
	 */
	private int useSSL = 0;
	/**
	 * The constructor always overwrites this default with the decoded mode.
	 */
	private EmailMode emailMode = EmailMode.INBOUND;

	public enum EmailMode {
		INBOUND(0, "Inbound"),
		OUTBOUND(1, "Outbound"),
		UNKNOWN(-1, "Unknown");
		private final int value;
		private final String label;
		EmailMode(int value, String label) {
			this.value = value;
			this.label = label;
		}
		public int value() { return value; }
		@Override
		public String toString() { return label; }
		/**
		 * Scans all constants for a matching value. Any id other than 0 or 1 maps to UNKNOWN, for
		 * example getById(2) returns UNKNOWN.
		 */
		public static EmailMode getById(int id) {
			for(EmailMode e: values())
				if (e.value == id) return e;
			return UNKNOWN;
		}
	}

	public EmailAccount(String id, Long profileId, Long tenantId, int accountType, String host, int port,
			String username, String password, String smtpHost, int smtpPort, String smtpusername, String smtppassword,
			String replyEmailAddress, int enableEmail, int enableSaveProcessedEmail, int enableAutoPushback,
			int autoPushback4LoggedinUsers, int autoPushbackInterval, int emailMode, int smtpOutbound,
			int enableReplyToHeader, String emailAddressOutbound) {
		// The int emailMode is the one argument not passed to the parent. It is decoded below
		// instead.
		super(id, profileId, tenantId, accountType, host, port, username, password, smtpHost, smtpPort, smtpusername, smtppassword,
		    replyEmailAddress, enableEmail, enableSaveProcessedEmail, enableAutoPushback, autoPushback4LoggedinUsers, autoPushbackInterval,
		    smtpOutbound, enableReplyToHeader, emailAddressOutbound);
		this.emailMode = EmailMode.getById(emailMode);
	}

	public void initAccount() {
	}

	public EmailMode getEmailMode() { return emailMode; }
	public int getUseSSL() { return useSSL; }
	public void setUseSSL(int useSSL) { this.useSSL = useSSL; }

	/**
	 * Returns one-line summary of this object, appropriate for log messages.
	 * @return string with one-line summary of this object.
	 */
	public String getLogString() {
		String logStr = null;

		// Uses the Exchange format for type 8 when inbound, or when outbound with smtpOutbound not
		// equal to 1. This is the same test the factory uses to choose an Exchange validator. Any
		// mode other than INBOUND, including UNKNOWN, falls into an outbound format. For example,
		// type 8 outbound with smtpOutbound 1 gives the generic Outbound line with port and
		// useSSL.
		if (accountType == ACCOUNT_TYPE_EXCHANGE &&
			(emailMode == EmailMode.INBOUND || smtpOutbound != 1)) {

			if (emailMode == EmailMode.INBOUND) {
				logStr = String.format("Exchange Inbound tenantId[%s] host[%s] user[%s] ",
					tenantId, host, username);
			}
			else {
				logStr = String.format("Exchange Outbound tenantId[%s] host[%s] user[%s] ",
					tenantId, smtpHost, smtpusername);
			}
		}
		else if (emailMode == EmailMode.INBOUND) {
			logStr = String.format("Inbound tenantId[%s] host[%s] port[%s] user[%s] type[%d] ",
				tenantId, host, port, username, accountType);
		}
		else {
			logStr = String.format("Outbound tenantId[%s] host[%s] port[%s] user[%s] type[%d] useSSL[%s]",
				tenantId, smtpHost, smtpPort, smtpusername, accountType, useSSL);
		}

		return logStr;
	}

}
