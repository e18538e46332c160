package com.minonix.datasiftHanler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An interaction of DataSift read by dotted paths (interaction.author.username,
 * twitter.media.0.url), as DataSift's Java client class org.datasift.JSONdn:
 * a missing path throws; a leaf that is not a string comes back as its JSON text.
 */
public class JSONdn {
	private JSONObject json;
	
	public JSONdn(String json) {
		this.json = new JSONObject(json);
	}
	
	public String getStringVal(String key) {
		Object lvValue = json;
		for (String lvPart : key.split("\\.")) {
			if (lvValue instanceof JSONArray)
				lvValue = ((JSONArray) lvValue).get(Integer.parseInt(lvPart));
			else
				lvValue = ((JSONObject) lvValue).get(lvPart);
		}
		return lvValue.toString();
	}
	
	@Override
	public String toString() {
		return json.toString();
	}
}
