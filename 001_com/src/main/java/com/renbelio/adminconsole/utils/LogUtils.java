/*
 * Builds log-ready copies of JSON objects, with the values of a fixed list of secret keys
 * replaced.
 */
package com.renbelio.adminconsole.utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LogUtils {

	/**
	 * Keys are matched exactly, including case, and only at the top level of the object.
	 */
	private static final List<String> SENSITIVE_KEYS = Arrays.asList("incomingPassword", "outgoingPassword", "rn_chat_password",
			"rnPassword", "password", "apiKey", "secret", "customersecret", "tokensecret", "token");

	/**
	 * A copy of the object for logging, its secrets replaced by asterisks.
	 */
	public static JSONObject maskSensitiveParameters(JSONObject data) {
		// Reparsing the text gives an independent copy, so the caller's object keeps its real
		// values.
		JSONObject lvMasked = new JSONObject(data.toString());
		for (String key : SENSITIVE_KEYS) {
			if (lvMasked.has(key)) {
				lvMasked.put(key, "**********");
			}
		}
		return lvMasked;
	}
}
