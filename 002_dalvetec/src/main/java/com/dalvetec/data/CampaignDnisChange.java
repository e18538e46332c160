/*
 * Carries one changed campaign number with its SMS, inbound and deleted flags, plus a success flag
 * that can be set and reset. Identity is campaign, DNIS and modification time. So the same DNIS
 * changed at two times gives two distinct objects, while repeats of one change collapse in sets
 * and maps.
 */
package com.dalvetec.data;

import java.util.Objects;

/**
 * A DNIS (number) of a campaign that changed: sent to the message-config service.
 */
class CampaignDnisChange implements Retryable {

	private long dnisId = 0;
	private long campaignId = 0;
	/**
	 * Starts as an empty string rather than null, so toString and callers never see null unless it
	 * is set.
	 */
	private String number = "";
	private boolean sms = false;
	private boolean deleted = false;
	private boolean inbound = false;
	private long modificationTime = 0;
	/**
	 * Left out of equals and hashCode, so flipping it never moves the object within a hash set.
	 */
	private boolean success = false;

	long getDnisId() {
		return dnisId;
	}

	void setDnisId(long dnisId) {
		this.dnisId = dnisId;
	}

	long getCampaignId() {
		return campaignId;
	}

	void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	String getNumber() {
		return number;
	}

	void setNumber(String number) {
		this.number = number;
	}

	boolean isSms() {
		return sms;
	}

	void setSms(boolean sms) {
		this.sms = sms;
	}

	boolean isDeleted() {
		return deleted;
	}

	void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	boolean isInbound() {
		return inbound;
	}

	void setInbound(boolean inbound) {
		this.inbound = inbound;
	}

	long getModificationTime() {
		return modificationTime;
	}

	void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}

	/**
	 * Zero marks an unset time, so a stored time of exactly 0 reads as missing.
	 */
	boolean hasModificationTime() {
		return modificationTime != 0;
	}

	boolean isSuccess() {
		return success;
	}

	void markAsSuccess() {
		success = true;
	}

	void markAsFailure() {
		success = false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CampaignDnisChange))
			return false;
		CampaignDnisChange other = (CampaignDnisChange) o;
		// Number and flags are ignored. Two objects with the same ids and time are equal even if
		// their numbers or flags differ.
		return campaignId == other.campaignId && dnisId == other.dnisId && modificationTime == other.modificationTime;
	}

	@Override
	public int hashCode() {
		return Objects.hash(campaignId, dnisId, modificationTime);
	}

	@Override
	public String toString() {
		// Prints every field except success.
		return "CampaignDnisChange[campaignId=" + campaignId + ", dnisId=" + dnisId + ", number=" + number + ", sms="
				+ sms + ", deleted=" + deleted + ", inbound=" + inbound + ", modificationTime=" + modificationTime + "]";
	}
}
