/*
 * Supplies the tenant-specific parts of avatar handling for AvatarResource. It checks the tenantId
 * path attribute, names the storage folder and file, and builds the SQL that reads and
 * conditionally replaces a tenant's iconURL. The other overrides read the tenantId that
 * parseRequestAttributes sets, and they call Long.parseLong on it.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TenantsAvatar extends AvatarResource
{
	/**
	 * This counter is static, so it is shared by all requests. Two uploads for one tenant in the
	 * same timestamp still get different names.
	 */
	private static AtomicInteger counter = new AtomicInteger();
	private String tenantId;
	

	@Override
	protected boolean parseRequestAttributes(Map<String, Object> atributes) throws UnsupportedEncodingException {
		log.debug("Uploading Tenant Avatar");
		tenantId = URLDecoder.decode((String) atributes.get("tenantId"), "UTF-8");
		log.debug("  TenantsAvatar tenantId [%s]", tenantId);
		if (tenantId == null)
			return false;
		try {
			// This rejects any tenantId that is not a whole number, such as "12a", before it
			// reaches the folder path or the SQL.
			Long.parseLong(tenantId);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	@Override
	protected String getResourceFolder() {
		return "/tenants/" + tenantId + "/";
	}

	@Override
	protected String buildFileName(long timestamp, String extention) {
		// For example, timestamp 1000, tenant 42, counter 7 and extension png give
		// "tavatar_1000_42_7.png".
		return "tavatar_" + timestamp + "_" + tenantId + "_" + counter.incrementAndGet() + "." + extention;
	}

	@Override
	protected void prepareGetAvatarStatement(ODBCAccess odbcAccess) {
		odbcAccess.CreatePrepareStatement("SELECT iconURL FROM tenants WHERE  id = ?");
        odbcAccess.SetField(1, Long.parseLong(tenantId));
	}

	@Override
	protected void prepareUpdateAvatarStatement(ODBCAccess odbcAccess, String urlImage, String localFileName, String currentUrl) {
		String suffix = "iconURL ";
		// SQL's "= NULL" never matches, so a missing current URL must be tested with IS NULL. The
		// row is updated only if iconURL still holds the value the caller read, and parameter 4 is
		// bound only in the "= ?" case.
		if(currentUrl == null)
			suffix += "is NULL";
		else
			suffix += "= ?";
		odbcAccess.CreatePrepareStatement("UPDATE tenants set iconURL = ?, localFileName = ? WHERE id = ? AND " + suffix);
        odbcAccess.SetField(1, urlImage);
		odbcAccess.SetField(2, localFileName);
        odbcAccess.SetField(3, Long.parseLong(tenantId));
        if(currentUrl != null)
        	odbcAccess.SetField(4, currentUrl);
	}

	@Override
	protected int getMsgType() {
		return JSONResponse.MSG_UPDATE_TENANT_AVATAR;
	}

	@Override
	protected int getErrorCode() {
		return JSONResponse.ERROR_UPDATING_TENANT;
	}
}
