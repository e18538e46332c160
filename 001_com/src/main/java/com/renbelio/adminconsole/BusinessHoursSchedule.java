package com.renbelio.adminconsole;

import java.sql.Date;
import java.sql.Time;

/**
 * A row of businesshoursschedules; Gson reads and writes it inside
 * BusinessHoursDetail, so the field names are the JSON keys. id -1 is a new
 * row; a schedule with only its id set deletes the row.
 */
public class BusinessHoursSchedule {
	private long id = -1L;
	private Integer scheduleType = null;
	private Integer dayOfWeek = null;
	private Date fromDate = null;
	private Date toDate = null;
	private Time fromTime = null;
	private Time toTime = null;
	private String timeZone = null;

	public boolean isOnlyId() {
		return scheduleType == null && dayOfWeek == null && fromDate == null && toDate == null
				&& fromTime == null && toTime == null && timeZone == null;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public Integer getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(Integer dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public Time getFromTime() {
		return fromTime;
	}

	public void setFromTime(Time fromTime) {
		this.fromTime = fromTime;
	}

	public Time getToTime() {
		return toTime;
	}

	public void setToTime(Time toTime) {
		this.toTime = toTime;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
