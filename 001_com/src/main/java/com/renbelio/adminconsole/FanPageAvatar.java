/*
 * Handles avatar uploads for a fan-page profile by filling in the hooks of AvatarResource.
 * parseRequestAttributes stores the decoded tenantId and id route values in fields that every
 * other hook reads, so it has to run before them. The remaining hooks give the storage folder, a
 * unique file name, SQL to read and conditionally replace profiles.customIcon, the message and
 * error codes, and the profile JSON sent back afterwards.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FanPageAvatar extends AvatarResource {

	/**
	 * Static and atomic, so it is shared by all requests; two uploads in the same millisecond for
	 * the same profile still get different names.
	 */
	private static AtomicInteger				counter			= new AtomicInteger();

	private String tenantId; 
	private String profileId;
	
	@Override
	protected boolean parseRequestAttributes(Map<String, Object> atributes) throws UnsupportedEncodingException
	{
		log.debug("Uploading FanPage Avatar");
		this.tenantId = URLDecoder.decode((String) getRequest().getAttributes().get("tenantId"), "UTF-8");
		this.profileId = URLDecoder.decode((String) getRequest().getAttributes().get("id"), "UTF-8");
		log.debug("  FanPage Avatar tenantId [%s] profileId [%s]",this.tenantId,this.profileId);
		return this.tenantId != null;
	}
	
    @Override
    protected String getResourceFolder()
    {
    	return "/tenants/" + this.tenantId + "/";
    }

    @Override
    protected String buildFileName(long timestamp, String extention)
    {
        // Example: timestamp 1000, profile 7, counter reaching 3 and extension png give
        // fanpageavatar_1000_7_3.png.
        return "fanpageavatar_" + timestamp + "_" + this.profileId + "_" + counter.incrementAndGet() + "." + extention;
    }
    
	@Override
	protected void prepareGetAvatarStatement(ODBCAccess odbcAccess)
	{
        odbcAccess.CreatePrepareStatement("SELECT customIcon from profiles WHERE  id = ?");
        odbcAccess.SetField(1, Long.parseLong(profileId));
    }

	@Override
	protected void prepareUpdateAvatarStatement(ODBCAccess odbcAccess,String urlImage, String localFileName, String currentUrl) 
	{
		// The update matches only while customIcon still holds the value read earlier. "is NULL"
		// is needed because "= NULL" never matches in SQL, and in that case no fourth parameter is
		// bound.
		String suffix = "customIcon ";
		if( currentUrl == null)
		{
			suffix += "is NULL";
		}
		else
		{
			suffix += "= ?";
		}
        odbcAccess.CreatePrepareStatement("UPDATE profiles set customIcon = ?, fanpageICONName=? WHERE id = ? AND " + suffix);
        odbcAccess.SetField(1, urlImage);
        odbcAccess.SetField(2, localFileName);
        odbcAccess.SetField(3, Long.parseLong(profileId));
        if( currentUrl != null)
        	odbcAccess.SetField(4, currentUrl);
	}

	@Override
	protected int getMsgType()
	{
		return JSONResponse.MSG_UPDATE_PROFILE_FAN_PAGE_ICON_URL;
	}

	@Override
	protected int getErrorCode()
	{
		return JSONResponse.ERROR_UPDATING_PROFILE;
	}

	@Override
	protected JSONObject getResult() {
		// Both ids must be numeric strings; if no profile is found, null is returned instead of
		// JSON.
		Profile profile = Profiles.getProfileFromId(Long.parseLong(tenantId), Long.parseLong(profileId));
		return profile == null ? null : profile.toJSON();
	}

	
}
