package com.syratec.api;

/**
 * An address (an SMS number) on a channel.
 */
public class SocialAccount {

	private final Channel channel;
	private final String address;

	public SocialAccount(Channel channel, String address) {
		this.channel = channel;
		this.address = address;
	}
}
