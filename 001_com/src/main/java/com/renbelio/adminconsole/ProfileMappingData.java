package com.renbelio.adminconsole;

/**
 * Name and group of the profile that a Five9 campaign maps to.
 */
public class ProfileMappingData {
	private final String name;
	private final long id;
	private final long groupId;

	public ProfileMappingData(String name, long id, long groupId) {
		this.name = name;
		this.id = id;
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public Long getGroupId() {
		return groupId;
	}
}
