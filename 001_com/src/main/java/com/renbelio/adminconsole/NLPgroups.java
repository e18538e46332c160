/*
 * Gives CRUD access to a tenant's NLP groups. GET lists every group row for the tenant straight
 * from the database, POST inserts a group under a fresh UUID, PUT rewrites name, description and
 * campaign ids of an existing group, and DELETE removes one. SQL text and execution live in
 * NLPcommon. This class builds the ordered value lists, which must match each statement's
 * placeholder order, and it reads the row back after a write so the response shows what was
 * stored.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;
import org.restlet.resource.ServerResource;

public class NLPgroups  extends ServerResource {

	public NLPgroups() {
	}

    @Get
    public JSONArray getNLPgroups() {

        NLPcommon nlpCommon = new NLPcommon();
    	LoggerI log = Log5jImp.getInstance();
    	Long tenantId = getTenantId();
    	JSONArray records = new JSONArray();

		log.debug("getNLPgroups: tenantId: " + tenantId);

    	ODBCAccess odbcAccess = new ODBCAccess();
    	// If no connection can be made, the empty array is returned with no error status.
    	if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

	    	try {
	        	odbcAccess.CreatePrepareStatement(nlpCommon.getSelectNLPgroups());
	        	odbcAccess.SetField(1, tenantId);
	        	ResultSet r = odbcAccess.Select();
	        	while (r.next()) {
	        		// Each group also carries what NLPcommon.getUsedBy reports for its id,
	        		// alongside the stored columns.
	        		NLPGroupInfo nlpGroup = new NLPGroupInfo(r.getString("id"), tenantId, 
	        				r.getString("name"), r.getString("description"),
	        				r.getString("campaign_ids"),
	        				NLPcommon.getUsedBy(tenantId, r.getString("id")), r.getLong("last_modified"));
	        		records.put(nlpGroup.toJSON());
	        	}
	    	}
	    	catch (SQLException e) {
	    		log.exception(e, "EXCEPTION: getNLP");
	    	}
	    	finally {
	    		// Disconnect runs even when reading a row fails, so whatever rows were read before
	    		// the failure are still returned.
	    		odbcAccess.Disconnect();
	    	}
	    }
	    return records;

    }

    @Post
    public JSONObject addNLPgroup(Representation entity) {
        Long tenantId = getTenantId();
        ArrayList values = new ArrayList();
    	NLPcommon nlpCommon = new NLPcommon();
    	String nlpGroupId = UUID.randomUUID().toString();
    	NLPGroupInfo groupInfo = NLPcommon.getNlpGroupInfo(entity, tenantId);

        // Order matters: id, tenant, name, description, campaign ids, then the modification time,
        // which is in milliseconds, unlike the seconds used for NLP upload dates.
        values.add(nlpGroupId);
        values.add(tenantId);
        values.add(groupInfo.getName());
        values.add(groupInfo.getDescription());
        values.add(groupInfo.getCampaignIds());
        values.add(System.currentTimeMillis());

		nlpCommon.executeQuery(nlpCommon.getInsertNLPgroup(), values);
        return nlpCommon.getNLPgroup(tenantId, nlpGroupId).toJSON();

    }
    
    
    @Put
    public JSONObject updateNLPgroup(Representation entity) {
        Long tenantId = getTenantId();
    	LoggerI log = Log5jImp.getInstance();
    	NLPcommon nlpCommon = new NLPcommon();
    	NLPGroupInfo groupInfo = NLPcommon.getNlpGroupInfo(entity, tenantId);
    	// The group to update is named by the id in the request body, not by a URL attribute, and
    	// is only found within the caller's tenant.
    	NLPGroupInfo record = nlpCommon.getNLPgroup(tenantId, groupInfo.getId());
    	if (record != null) {
    		ArrayList values = new ArrayList();
	        values.add(groupInfo.getName());
	        values.add(groupInfo.getDescription());
	        values.add(groupInfo.getCampaignIds());
	        values.add(System.currentTimeMillis());
	        // Tenant and id follow the new values, matching the parameter order the update
	        // statement expects.
	        values.add(tenantId);
	        values.add(groupInfo.getId());
	        
			nlpCommon.executeQuery(nlpCommon.getUpdateNLPgroup(), values);
	    	return nlpCommon.getNLPgroup(tenantId, groupInfo.getId()).toJSON();
    	}
        log.debug("updateNLPgroup: NLP group record not found");
        getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        return null;
    }


	@Delete
	public void deleteNLPgroup() {
    	LoggerI log = Log5jImp.getInstance();
    	Long tenantId = getTenantId();
    	// Unlike PUT, DELETE takes the group id from the NlpGroupId URL attribute.
    	String nlpGroupId = getNlpGroupId();
    	NLPcommon nlpCommon = new NLPcommon();
    	NLPGroupInfo record = nlpCommon.getNLPgroup(tenantId, nlpGroupId);
    	if (record != null) {
    		ArrayList values = new ArrayList();
	        values.add(tenantId);
	        values.add(nlpGroupId);
	        
			nlpCommon.executeQuery(nlpCommon.getDeleteNLPgroup(), values);
    	}
    	else {
            log.debug("deleteNLPgroup: NLP group record not found");
            // An unknown id, or one owned by another tenant, is answered with 400.
            getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
    	}
	}



    /**
     * Decodes the tenantName attribute as UTF-8 and resolves it through Tenants; a decode failure
     * passes a null name on.
     */
    private Long getTenantId() {
    	
    	String tenantName = null;
		LoggerI log = Log5jImp.getInstance();
    	
        try {
            tenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
        } catch (Exception e) {
    		log.exception(e, "EXCEPTION: getTenantId");
        }
        
        return Tenants.getTenantId(tenantName);
    }

    /**
     * Reads the NlpGroupId attribute; returns null when it is absent or cannot be decoded.
     */
    private String getNlpGroupId() {
    	
    	String nlpId = null;
		LoggerI log = Log5jImp.getInstance();
    	
        try {
        	nlpId = URLDecoder.decode((String) getRequest().getAttributes().get("NlpGroupId"), "UTF-8");
        } catch (Exception e) {
    		log.exception(e, "EXCEPTION: getNlpGroupId");
        }
        return nlpId;
    }

}
