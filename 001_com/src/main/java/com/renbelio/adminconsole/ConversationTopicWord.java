/*
 * Holds a topic word and its weight, written as a text/weight JSON object. The weight stays 0
 * until it is set.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class ConversationTopicWord {
	private String text;
	private float weight = 0;

	public JSONObject toJSON() {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("text", text);
			jsonobj.put("weight", weight);
			return jsonobj;
		} catch (Exception e) {
			return null;
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
