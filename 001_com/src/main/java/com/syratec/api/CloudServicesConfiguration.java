package com.syratec.api;

/**
 * Settings of the clients of the cloud services.
 */
public class CloudServicesConfiguration {

	private final long timeoutMs;

	public CloudServicesConfiguration(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public long getTimeoutMs() {
		return timeoutMs;
	}
}
