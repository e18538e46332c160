package com.minonix.authorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * An account of an author on one network (type ACCOUNT_*), stored by
 * AuthorManager in authoraccounts.
 */
public class AuthorAccount {
	public final static String ACCOUNT_TWITTER = "twitter";
	public final static String ACCOUNT_FACEBOOK = "facebook";
	public final static String ACCOUNT_GOOGLEPLUS = "googleplus";
	public final static String ACCOUNT_YOUTUBE = "youtube";
	public final static String ACCOUNT_REDDIT = "reddit";
	public final static String ACCOUNT_BLOGGER = "blogger";
	
	protected Map<String, String> fields = new HashMap<String, String>();
	
	public String getField(String name) {
		return fields.get(name);
	}
}
