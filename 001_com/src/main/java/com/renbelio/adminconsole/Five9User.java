package com.renbelio.adminconsole;

/**
 * A user that Five9 authorized with a token, kept by Five9Users.
 */
public class Five9User {
	private final String tenant;
	private final String user;
	private final String token;
	private final long tokenTime = System.currentTimeMillis() / 1000;

	public Five9User(String tenant, String user, String token) {
		this.tenant = tenant;
		this.user = user;
		this.token = token;
	}

	/** Epoch seconds when the token was given. */
	public long getTokenTime() {
		return tokenTime;
	}

	public boolean authorize(String token) {
		return this.token.equals(token);
	}
}
