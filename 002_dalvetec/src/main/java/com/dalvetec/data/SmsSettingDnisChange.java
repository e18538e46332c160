/*
 * Holds one DNIS's id, number and new SMS flag, plus a success mark that markAsSuccess and
 * markAsFailure flip. Equality and hash use only dnisId and smsEnabled. So the same DNIS switched
 * to the same value counts as one change whatever its number or success, and such entries share a
 * single RetryCounters count.
 */
package com.dalvetec.data;

import java.util.Objects;

/**
 * A DNIS whose SMS setting changed: sent to the order service.
 */
class SmsSettingDnisChange implements Retryable {

	private long dnisId = 0;
	private boolean smsEnabled = false;
	private String number = "";
	private boolean success = false;

	long getDnisId() {
		return dnisId;
	}

	void setDnisId(long dnisId) {
		this.dnisId = dnisId;
	}

	boolean getSmsEnabled() {
		return smsEnabled;
	}

	void setSmsEnabled(boolean smsEnabled) {
		this.smsEnabled = smsEnabled;
	}

	String getNumber() {
		return number;
	}

	void setNumber(String number) {
		this.number = number;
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
		if (!(o instanceof SmsSettingDnisChange))
			return false;
		SmsSettingDnisChange other = (SmsSettingDnisChange) o;
		return dnisId == other.dnisId && smsEnabled == other.smsEnabled;
	}

	@Override
	public int hashCode() {
		return Objects.hash(dnisId, smsEnabled);
	}

	@Override
	public String toString() {
		return "SmsSettingDnisChange[dnisId=" + dnisId + ", number=" + number + ", smsEnabled=" + smsEnabled + "]";
	}
}
