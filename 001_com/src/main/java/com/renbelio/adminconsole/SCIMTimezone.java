/*
 * Holds an immutable id, zone name and zone data, which toJSON renders under the keys id,
 * time_zone and zone_data.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class SCIMTimezone {
	private final int id;
	private final String timeZone;
	private final String zoneData;

	public SCIMTimezone(int id, String timeZone, String zoneData) {
		this.id = id;
		this.timeZone = timeZone;
		this.zoneData = zoneData;
	}

	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", id);
			jsonobj.put("time_zone", timeZone);
			jsonobj.put("zone_data", zoneData);
			return jsonobj;
		} catch (Exception e) {
			return null;
		}
	}
}
