/*
 * Holds the business-hours settings of one tenant and, optionally, one profile. These are the
 * after-hours messages and email flags for weekdays and special days, flags for falling back to
 * global settings, an all-day flag, a time zone and a list of schedules. BusinessHoursResource
 * fills it from request JSON with Gson, sets the two ids from the URL and turns it back into JSON
 * for responses. The ids are transient, so Gson neither reads nor writes them.
 */
package com.renbelio.adminconsole;

import java.util.List;

public class BusinessHoursDetail {

	// internal
	private transient long tenantId = -1;
	private transient long profileId = -1;
	
	// properties
	private String weekdayAfterHoursMessage = "";
	private boolean weekdayEnableAfterHoursEmail = false;
	private String specialAfterHoursMessage = "";
	private boolean specialEnableAfterHoursEmail = false;
	/**
	 * Starts null rather than empty, so it stays null when the JSON gives no schedules, and
	 * callers of getBusinessHoursSchedules must handle that.
	 */
	private List<BusinessHoursSchedule> businessHoursSchedules = null;
	private boolean useGlobalWeekdaySettings = false;
	private boolean useGlobalWeekdayMessage = false;
	private boolean useGlobalSpecialSettings = false;
	private boolean useGlobalSpecialMessage = false;
	private boolean allDay = false;
	/**
	 * Empty string by default; the setter stores any value unchecked, including null.
	 */
	private String timeZone = "";
	
	// methods
	public long getTenantId() {
		return tenantId;
	}
	
	public void setTenantId(long tId) {
		tenantId = tId;
	}
	
	public long getProfileId() {
		return profileId;
	}
	
	public void setProfileId(long pId) {
		profileId = pId;
	}

	public String getWeekdayAfterHoursMessage() {
		return weekdayAfterHoursMessage;
	}

	public void setWeekdayAfterHoursMessage(String weekdayAfterHoursMessage) {
		this.weekdayAfterHoursMessage = weekdayAfterHoursMessage;
	}

	public boolean getWeekdayEnableAfterHoursEmail() {
		return weekdayEnableAfterHoursEmail;
	}

	public void setWeekdayEnableAfterHoursEmail(boolean weekdayEnableAfterHoursEmail) {
		this.weekdayEnableAfterHoursEmail = weekdayEnableAfterHoursEmail;
	}

	public String getSpecialAfterHoursMessage() {
		return specialAfterHoursMessage;
	}

	public void setSpecialAfterHoursMessage(String specialAfterHoursMessage) {
		this.specialAfterHoursMessage = specialAfterHoursMessage;
	}

	public boolean getSpecialEnableAfterHoursEmail() {
		return specialEnableAfterHoursEmail;
	}

	public void setSpecialEnableAfterHoursEmail(boolean specialEnableAfterHoursEmail) {
		this.specialEnableAfterHoursEmail = specialEnableAfterHoursEmail;
	}

	public boolean getUseGlobalWeekdaySettings() {
		return useGlobalWeekdaySettings;
	}

	public void setUseGlobalWeekdaySettings(boolean useGlobalWeekdaySettings) {
		this.useGlobalWeekdaySettings = useGlobalWeekdaySettings;
	}

	public boolean getUseGlobalWeekdayMessage() {
		return useGlobalWeekdayMessage;
	}

	public void setUseGlobalWeekdayMessage(boolean useGlobalWeekdayMessage) {
		this.useGlobalWeekdayMessage = useGlobalWeekdayMessage;
	}

	public boolean getUseGlobalSpecialSettings() {
		return useGlobalSpecialSettings;
	}

	public void setUseGlobalSpecialSettings(boolean useGlobalSpecialSettings) {
		this.useGlobalSpecialSettings = useGlobalSpecialSettings;
	}

	public boolean getUseGlobalSpecialMessage() {
		return useGlobalSpecialMessage;
	}

	public void setUseGlobalSpecialMessage(boolean useGlobalSpecialMessage) {
		this.useGlobalSpecialMessage = useGlobalSpecialMessage;
	}

	public boolean getAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public List<BusinessHoursSchedule> getBusinessHoursSchedules() {
		return businessHoursSchedules;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through this
	 * object.
	 */
	public void setBusinessHoursSchedules(List<BusinessHoursSchedule> businessHoursSchedules) {
		this.businessHoursSchedules = businessHoursSchedules;
	}
}
