/*
 * Built field by field through setters and serialized by Gson as a request body, so the field
 * names are the JSON keys.
 */
package com.syratec.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The social accounts of a campaign: the body of MessageConfigService.updateSocials.
 */
public class Socials {

	private long tenantId;
	private long campaignId;
	private String tenantName;
	/**
	 * Sent as a number, not a boolean.
	 */
	private long isInbound;
	/**
	 * Starts empty and only grows; accounts are sent in the order they were added.
	 */
	private final List<SocialAccount> socialAccounts = new ArrayList<>();

	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public void setIsInbound(long isInbound) {
		this.isInbound = isInbound;
	}

	public void addSocialAccount(SocialAccount socialAccount) {
		socialAccounts.add(socialAccount);
	}
}
