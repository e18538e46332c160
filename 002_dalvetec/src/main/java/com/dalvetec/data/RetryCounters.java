/*
 * Keeps the remaining retries of each Retryable in a HashMap keyed by its equals and hashCode; one
 * never set reports DEFAULT_RETRIES, which is 10.
 */
package com.dalvetec.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Remaining retries of the DNIS changes.
 */
class RetryCounters {

	static final int DEFAULT_RETRIES = 10;

	private final Map<Retryable, Integer> counters = new HashMap<>();

	int getRetries(Retryable retryable) {
		return counters.getOrDefault(retryable, DEFAULT_RETRIES);
	}

	void setRetries(Retryable retryable, int retries) {
		counters.put(retryable, retries);
	}
}
