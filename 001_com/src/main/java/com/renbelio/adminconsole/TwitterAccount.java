/*
 * Holds one account row, filled only through setters, and renders it as a JSONObject with toJSON.
 * No getters exist, so toJSON is the only way to read the values back.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

/**
 * A row of twitteraccounts or linkedinaccounts.
 */
public class TwitterAccount {
	private long id;
	private long tenantId;
	private String name;
	private String customerKey;
	private String customerSecret;
	private String token;
	private String tokenSecret;
	/**
	 * The three times are plain longs that stay 0 until set. Their unit is whatever the caller
	 * stores.
	 */
	private long creationtime;
	private long deletionTime;
	private long modificationTime;

	/**
	 * Keys mix cases (customerkey, tokensecret, deletionTime). LogUtils masks customersecret,
	 * tokensecret and token by exact name, so renaming those keys stops them being masked. The
	 * secret and token values are written as given.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", id);
			jsonobj.put("tenantId", tenantId);
			jsonobj.put("name", name);
			jsonobj.put("customerkey", customerKey);
			jsonobj.put("customersecret", customerSecret);
			jsonobj.put("token", token);
			jsonobj.put("tokensecret", tokenSecret);
			jsonobj.put("creationtime", creationtime);
			jsonobj.put("deletionTime", deletionTime);
			jsonobj.put("modificationTime", modificationTime);
			return jsonobj;
		} catch (Exception e) {
			return null;
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public void setCustomerSecret(String customerSecret) {
		this.customerSecret = customerSecret;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public void setCreationtime(long creationtime) {
		this.creationtime = creationtime;
	}

	public void setDeletionTime(long deletionTime) {
		this.deletionTime = deletionTime;
	}

	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}
}
