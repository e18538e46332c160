package com.dalvetec.data;

/**
 * A user group whose members changed, with the ts of its tracking rows.
 */
class GroupChange {

	private final long id;
	private final long ts;

	GroupChange(long id, long ts) {
		this.id = id;
		this.ts = ts;
	}

	final long getId() {
		return id;
	}

	final long getTs() {
		return ts;
	}
}
