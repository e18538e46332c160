/*
 * Holds a profile id, listener id, media type id and active flag, and turns them into a flat JSON
 * object; the fields are set only in the constructor.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class ProfileActiveMedia{
	private long   profileId = 0;
	private int    listenerId = 0;
	private int    mediaTypeId = 0;
	private int    isActive = 0;
	

	public ProfileActiveMedia(long profileId, int listenerId, int mediaTypeId, int isActive){
		this.profileId         = profileId;
		this.listenerId        = listenerId;
		this.mediaTypeId       = mediaTypeId;
		this.isActive          = isActive;
	}

	/**
	 * The JSON keys match the field names. If a put throws, the exception is swallowed and null is
	 * returned, so callers must handle null.
	 */
	public JSONObject toJSON(){
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("profileId", profileId);
			jsonobj.put("listenerId", listenerId);
			jsonobj.put("mediaTypeId", mediaTypeId);
			jsonobj.put("isActive", isActive);
			
			return jsonobj;	
			
		} catch (Exception e) {}

		return null;
	}
	public long getProfileId() {
		return profileId;
	}

	public int getListenerId() {
		return listenerId;
	}

	public int getMediaTypeId() {
		return mediaTypeId;
	}

	public int getIsActive() {
		return isActive;
	}
}
