/*
 * Supplies the user-specific hooks for AvatarResource: where a user's avatar file is stored, how
 * it is named, and the SQL that reads and conditionally replaces the URLimage column of the users
 * row. The tenant and user ids come from the request path and are kept in fields that the other
 * hooks read, so parseRequestAttributes must run before them.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UsersAvatar extends AvatarResource {

	private static AtomicInteger counter = new AtomicInteger();
	
	private String tenantId;
	private String userId;
	
	@Override
	protected boolean parseRequestAttributes(Map<String, Object> atributes) throws UnsupportedEncodingException {
		log.debug("Uploading User Avatar");
		
		this.tenantId =  URLDecoder.decode((String)this.getRequest().getAttributes().get("tenantId"),"UTF-8");
		this.userId =  URLDecoder.decode((String)this.getRequest().getAttributes().get("id"),"UTF-8");
		
		log.debug("  User Avatar tenantId [%s] userId [%s]", tenantId, userId);
		
		return this.tenantId != null;
	}

	@Override
	protected String getResourceFolder() {
		return  "/tenants/" + this.tenantId + "/";
	}

	@Override
	protected String buildFileName(long timestamp, String extention) {
		// The shared counter keeps names distinct when the same user uploads twice with one
		// timestamp. For example, timestamp 1700, user 42, counter 7 and extension png give
		// avatar_1700_42_7.png.
		return "avatar_" + timestamp + "_" + this.userId + "_" + counter.incrementAndGet() + "."	+ extention; 
	}

	@Override
	protected void prepareGetAvatarStatement(ODBCAccess odbcAccess) {
		odbcAccess.CreatePrepareStatement("SELECT URLimage from users WHERE  id = ?");
		// userId must be numeric, or Long.parseLong throws NumberFormatException.
		odbcAccess.SetField(1, Long.parseLong(this.userId));
	}

	@Override
	protected void prepareUpdateAvatarStatement(ODBCAccess odbcAccess, String urlImage, String localFileName, String currentUrl) {
		
		String suffix = "URLimage ";
		// SQL needs IS NULL because = NULL never matches, so the update applies only while the
		// stored URL still equals currentUrl.
		if(currentUrl == null)
			suffix = suffix + "is NULL";
		else
			suffix = suffix + "= ?";
		
		odbcAccess.CreatePrepareStatement("UPDATE users set URLimage = ?, localFileName=? WHERE id = ? AND " + suffix);
		odbcAccess.SetField(1, urlImage);
		odbcAccess.SetField(2, localFileName);
		odbcAccess.SetField(3, Long.parseLong(this.userId));
		// The fourth placeholder exists only when currentUrl is non-null, so it is bound only in
		// that case.
		if(currentUrl != null)
			odbcAccess.SetField(4, currentUrl);
	}

	@Override
	protected int getMsgType() {
		return JSONResponse.MSG_UPDATE_USER_AVATAR;
	}

	@Override
	protected int getErrorCode() {
		return JSONResponse.ERROR_UPDATING_USER;
	}

}
