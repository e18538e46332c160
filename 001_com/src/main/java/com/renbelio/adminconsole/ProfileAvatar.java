/*
 * Fills in the profile-specific hooks of AvatarResource's upload flow. It parses the tenant and
 * profile ids from the request, names the storage folder and file, builds the SQL that reads and
 * then conditionally updates profiles.avatarUrl, and returns the refreshed profile as JSON. The
 * other hooks read tenantId and profileId, which only parseRequestAttributes sets, so it must run
 * before them.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Update the avatar image for a profile.
 *
 */
public class ProfileAvatar extends AvatarResource {
	/**
	 * This counter is static and shared by all requests, so two uploads with the same timestamp
	 * and profile still get different file names.
	 */
	private static AtomicInteger counter = new AtomicInteger();
	
	private String tenantId;
	private String profileId;

	@Override
	protected boolean parseRequestAttributes(Map<String, Object> atributes) throws UnsupportedEncodingException {
		log.debug("Uploading Profile Avatar");
		tenantId = URLDecoder.decode((String)getRequest().getAttributes().get("tenantId"), "UTF-8");
		profileId = URLDecoder.decode((String)getRequest().getAttributes().get("id"), "UTF-8");
		log.debug("  Profile Avatar tenantId [%s] profileId [%s]", tenantId, profileId);
		// The method returns false unless both ids parse as longs, and the later Long.parseLong
		// calls depend on that.
		return (tenantId != null) && isNumericId(tenantId) && isNumericId(profileId);
	}

	private static boolean isNumericId(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override 
	protected String getResourceFolder(){ 
		return "/tenants/" + tenantId +"/";
	}
	
	@Override
	protected String buildFileName(long timestamp, String extention) {
		// For example, timestamp 1000, profile 42, counter value 3 and extension png give
		// "pavatar_1000_42_3.png".
		return "pavatar_" + timestamp + "_" + profileId + "_" + counter.incrementAndGet() +"."+extention;
	}
	
	@Override
	protected void prepareGetAvatarStatement(ODBCAccess odbcAccess) {
		odbcAccess.CreatePrepareStatement("SELECT avatarUrl from profiles WHERE  id = ?");
		odbcAccess.SetField(1, Long.parseLong(profileId));
	}
	
	@Override
	protected void prepareUpdateAvatarStatement(ODBCAccess odbcAccess, String urlImage, String localFileName, String currentUrl) {
		// The update only applies if avatarUrl still equals the value read earlier. A null current
		// value needs "IS NULL", because "= NULL" never matches in SQL, and in that case parameter
		// 4 is not bound.
		String suffix = "avatarUrl ";
		if (currentUrl == null) {
			suffix += "is NULL";
		} else {
			suffix += "= ?";
		}
		
		odbcAccess.CreatePrepareStatement("UPDATE profiles set avatarUrl = ?, avatarName=? WHERE id = ? AND "+suffix);
		odbcAccess.SetField(1, urlImage);
		odbcAccess.SetField(2, localFileName);
		odbcAccess.SetField(3, Long.parseLong(profileId));
		if (currentUrl != null) {
			odbcAccess.SetField(4, currentUrl);
		}
	}
	
	@Override
	protected int getMsgType() {
		return JSONResponse.MSG_UPDATE_PROFILE_AVATAR;
	}
	
	@Override
	protected int getErrorCode() {
		return JSONResponse.ERROR_UPDATING_PROFILE;
	}

	@Override
	protected JSONObject getResult() {
		Profile update = Profiles.getProfileFromId(Long.parseLong(tenantId), Long.parseLong(profileId));
		// The method returns null when no profile with that id is found for the tenant.
		return update == null ? null : update.toJSON();
	}	
}
