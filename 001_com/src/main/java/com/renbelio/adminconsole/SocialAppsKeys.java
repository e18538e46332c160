/*
 * Keeps the four application keys in static fields shared by all instances. Each instance copies
 * them into its own fields, and the getters read those copies.
 */
package com.renbelio.adminconsole;

/**
 * The platform's Twitter and Facebook application keys, from the settings
 * (TWITTER_API_KEY, TWITTER_API_SECRET, FACEBOOK_API_KEY, FACEBOOK_API_SECRET)
 * that RESTAPI hands to setKeys once; empty when not set.
 */
public class SocialAppsKeys {
	private static String twitterKey = "";
	private static String twitterSecret = "";
	private static String facebookKey = "";
	private static String facebookSecret = "";

	private String TWITTER_API_KEY = "";
	private String TWITTER_API_SECRET = "";
	private String FACEBOOK_API_KEY = "";
	private String FACEBOOK_API_SECRET = "";

	/**
	 * Null arguments become empty strings, so neither the statics nor the getters ever yield null.
	 */
	public static void setKeys(String twitterApiKey, String twitterApiSecret, String facebookApiKey, String facebookApiSecret) {
		twitterKey = twitterApiKey == null ? "" : twitterApiKey;
		twitterSecret = twitterApiSecret == null ? "" : twitterApiSecret;
		facebookKey = facebookApiKey == null ? "" : facebookApiKey;
		facebookSecret = facebookApiSecret == null ? "" : facebookApiSecret;
	}

	/**
	 * Must run before the getters, which otherwise return their initial empty strings. The copy is
	 * a snapshot, so a later setKeys does not change an instance that already copied.
	 */
	public void getKeys() {
		TWITTER_API_KEY = twitterKey;
		TWITTER_API_SECRET = twitterSecret;
		FACEBOOK_API_KEY = facebookKey;
		FACEBOOK_API_SECRET = facebookSecret;
	}

	public String getTWITTER_API_KEY() {
		return TWITTER_API_KEY;
	}

	public String getTWITTER_API_SECRET() {
		return TWITTER_API_SECRET;
	}

	public String getFACEBOOK_API_KEY() {
		return FACEBOOK_API_KEY;
	}

	public String getFACEBOOK_API_SECRET() {
		return FACEBOOK_API_SECRET;
	}
}
