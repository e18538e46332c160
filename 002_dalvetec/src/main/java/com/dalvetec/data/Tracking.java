/*
 * Holds one change record in plain fields that are set one by one after the record is read. A
 * status of 1 marks a deletion, matching the status-1 branch of the Group and Profile
 * executeAction methods.
 */
package com.dalvetec.data;

/**
 * A row of scc_tracking: an object of a VCC table that changed.
 */
public class Tracking {

	private long itemId = 0;
	private String table = "";
	private long tableid = 0;
	private boolean hasid = false;
	/**
	 * Defaults to 0, so a record whose status is never set is treated as a create or update, not a
	 * delete.
	 */
	private int status = 0;
	private long modificationTime = 0;

	public final long getItemId() {
		return itemId;
	}

	public final void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public final void setTable(String table) {
		this.table = table;
	}

	public final long getTableid() {
		return tableid;
	}

	public final void setTableid(long tableid) {
		this.tableid = tableid;
	}

	public final void setHasid(boolean hasid) {
		this.hasid = hasid;
	}

	/** 1 = deleted */
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final long getModificationTime() {
		return modificationTime;
	}

	public final void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}
}
