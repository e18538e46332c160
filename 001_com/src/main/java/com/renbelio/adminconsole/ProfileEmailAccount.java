/*
 * Holds the settings of one profile's mail account, all fixed by the constructor: an inbound host,
 * port and credentials, an SMTP host, port and credentials, a reply address and a set of int
 * switches. Getters cover only the connection settings and the owning ids. The two timeout getters
 * return one shared constant, not per-account values.
 */
package com.renbelio.adminconsole;

/**
 * The email account of a profile (a row of mailaccounts), as ProfileEmailAccountManager reads and saves it.
 */
public class ProfileEmailAccount {
	/**
	 * Both getConnectionTimeout and getTimeout return this value (10000), so every account gets
	 * the same figure for both, and nothing can change it.
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * The id is a String, while profileId and tenantId are boxed Longs and so may be null when a
	 * caller passes null.
	 */
	protected String id;
	protected Long profileId;
	protected Long tenantId;
	protected int accountType;
	protected String host;
	protected int port;
	protected String username;
	protected String password;
	protected String smtpHost;
	protected int smtpPort;
	protected String smtpusername;
	protected String smtppassword;
	protected String replyEmailAddress;
	/**
	 * These switches are plain ints taken straight from the constructor arguments; nothing here
	 * limits them to 0 or 1.
	 */
	protected int enableEmail;
	protected int enableSaveProcessedEmail;
	protected int enableAutoPushback;
	protected int autoPushback4LoggedinUsers;
	protected int autoPushbackInterval;
	protected int smtpOutbound;
	protected int enableReplyToHeader;
	protected String emailAddressOutbound;

	/**
	 * Stores each argument as given, with no checks or defaults; with 21 parameters, many of them
	 * int or String, callers must keep this exact order or values land in the wrong fields without
	 * any compile error.
	 */
	public ProfileEmailAccount(String id, Long profileId, Long tenantId, int accountType, String host, int port,
			String username, String password, String smtpHost, int smtpPort, String smtpusername, String smtppassword,
			String replyEmailAddress, int enableEmail, int enableSaveProcessedEmail, int enableAutoPushback,
			int autoPushback4LoggedinUsers, int autoPushbackInterval, int smtpOutbound, int enableReplyToHeader,
			String emailAddressOutbound) {
		this.id = id;
		this.profileId = profileId;
		this.tenantId = tenantId;
		this.accountType = accountType;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.smtpusername = smtpusername;
		this.smtppassword = smtppassword;
		this.replyEmailAddress = replyEmailAddress;
		this.enableEmail = enableEmail;
		this.enableSaveProcessedEmail = enableSaveProcessedEmail;
		this.enableAutoPushback = enableAutoPushback;
		this.autoPushback4LoggedinUsers = autoPushback4LoggedinUsers;
		this.autoPushbackInterval = autoPushbackInterval;
		this.smtpOutbound = smtpOutbound;
		this.enableReplyToHeader = enableReplyToHeader;
		this.emailAddressOutbound = emailAddressOutbound;
	}

	public int getAccountType() {
		return accountType;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public String getSmtpusername() {
		return smtpusername;
	}

	public String getSmtppassword() {
		return smtppassword;
	}

	public int getSmtpOutbound() {
		return smtpOutbound;
	}

	public Long getProfileId() {
		return profileId;
	}

	public Long getTenantId() {
		return tenantId;
	}

	/**
	 * Same constant as getTimeout; callers that need two different limits cannot get them from
	 * this class.
	 */
	public int getConnectionTimeout() {
		return TIMEOUT_MS;
	}

	public int getTimeout() {
		return TIMEOUT_MS;
	}
}
