package com.syratec.api;

/**
 * A channel of the cloud message-config service; its name is a path segment.
 */
public enum Channel {
	SMS
}
