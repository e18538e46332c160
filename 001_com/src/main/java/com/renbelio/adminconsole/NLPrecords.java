/*
 * Manages a tenant's NLP file records, the metadata rows that the file resource later attaches
 * uploads to. GET lists every record and checks each stored path on disk. POST creates a record
 * with no file yet. PUT changes its filename and groups, and removes the stored file when the
 * filename changes. DELETE removes the row. Statements and their execution come from NLPcommon,
 * and the value lists here must follow each statement's placeholder order.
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

public class NLPrecords  extends ServerResource {

	public NLPrecords() {
	}

    @Get
    public JSONArray getNLP() {

        NLPcommon nlpCommon = new NLPcommon();
    	LoggerI log = Log5jImp.getInstance();
    	Long tenantId = getTenantId();
    	JSONArray records = new JSONArray();

		log.debug("getNLP: tenantId: " + tenantId);

    	ODBCAccess odbcAccess = new ODBCAccess();
    	if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

	    	try {
	        	odbcAccess.CreatePrepareStatement(nlpCommon.getSelectNLPrecords());
	        	odbcAccess.SetField(1, tenantId);
	        	ResultSet r = odbcAccess.Select();
	        	while (r.next()) {
	        		// upload_complete counts as true only when it is 1; processing_status goes
	        		// through getIntOrNull so a SQL NULL stays apart from 0; the argument after
	        		// processed_date is the constant 0 for every row.
	        		NLPFileInfo nlp = new NLPFileInfo(r.getString("id"), tenantId, 
	        				r.getString("user_id"), r.getString("filename"),
	        				r.getString("disk_filename"), r.getString("file_size"), 
	        				r.getString("group_ids"), r.getInt("upload_complete") == 1, 
	        				r.getLong("uploaded_date"), r.getLong("processed_date"),
	        				0, nlpCommon.fileExists(r.getString("disk_filename")),
	        				nlpCommon.getIntOrNull(r, "processing_status"), r.getString("parsing_errors"));
	        		records.put(nlp.toJSON());
	        	}
	    	}
	    	catch (SQLException e) {
	    		log.exception(e, "EXCEPTION: getNLP");
	    	}
	    	finally {
	    		odbcAccess.Disconnect();
	    	}
	    }
	    return records;

    }

    @Post
    public JSONObject addNLP(Representation entity) {
        Long tenantId = getTenantId();
        ArrayList values = new ArrayList();
    	NLPcommon nlpCommon = new NLPcommon();
    	String nlpId = UUID.randomUUID().toString();
    	NLPFileInfo fileInfo = NLPcommon.getNlpFileInfo(entity, tenantId);

        values.add(nlpId);
        values.add(fileInfo.getUserId());
        values.add(tenantId);
        values.add(fileInfo.getFilename());
        // The record starts with a blank disk filename and zero size; the file resource's PUT
        // fills these in later through updateNLPfileInfo.
        values.add("");
        values.add(0L);
        values.add(fileInfo.getGroupIds());
        values.add(0);

		nlpCommon.executeQuery(nlpCommon.getInsertNLPrecord(), values);
        return nlpCommon.getNLPrecord(tenantId, nlpId).toJSON();

    }
    
    
    @Put
    public JSONObject updateNLP(Representation entity) {
        Long tenantId = getTenantId();
    	LoggerI log = Log5jImp.getInstance();
    	NLPcommon nlpCommon = new NLPcommon();
    	NLPFileInfo fileInfo = NLPcommon.getNlpFileInfo(entity, tenantId);
    	// The record is found by the id in the body, within the caller's tenant only.
    	NLPFileInfo record = nlpCommon.getNLPrecord(tenantId, fileInfo.getId());
    	if (record != null) {
    		ArrayList values = new ArrayList();
    		// When the display filename changes, the stored file is deleted, e.g. renaming a.txt
    		// to b.txt removes the disk file, and GET then reports it as not existing until a new
    		// upload.
    		if (record.getFilename().compareTo(fileInfo.getFilename()) != 0) {
    			nlpCommon.deleteFile(record.getDiskFilename());
    		}
    		values.add(fileInfo.getFilename());
    		values.add(fileInfo.getGroupIds());
	        // Tenant and id come after the new filename and group ids, matching the update
	        // statement's parameter order.
	        values.add(tenantId);
	        values.add(fileInfo.getId());
	        
			nlpCommon.executeQuery(nlpCommon.getUpdateNLPrecord(), values);
	    	return nlpCommon.getNLPrecord(tenantId, fileInfo.getId()).toJSON();
    	}
        log.debug("updateNLP: NLP record not found");
        getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        return null;
    }


	@Delete
	public void deleteNLP() {
    	// DELETE takes the record id from the NlpId URL attribute, unlike PUT, which reads it from
    	// the body.
    	String nlpId = getNlpId();
    	Long tenantId = getTenantId();
    	LoggerI log = Log5jImp.getInstance();
    	NLPcommon nlpCommon = new NLPcommon();
    	NLPFileInfo record = nlpCommon.getNLPrecord(tenantId, nlpId);
    	if (record != null) {
    		ArrayList values = new ArrayList();
	        values.add(tenantId);
	        values.add(nlpId);
	        
			nlpCommon.executeQuery(nlpCommon.getDeleteNLPrecord(), values);
    	}
    	else {
            log.debug("deleteNLP: NLP record not found");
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
     * Reads the NlpId attribute; returns null when it is absent or cannot be decoded.
     */
    private String getNlpId() {
    	
    	String nlpId = null;
		LoggerI log = Log5jImp.getInstance();
    	
        try {
        	nlpId = URLDecoder.decode((String) getRequest().getAttributes().get("NlpId"), "UTF-8");
        } catch (Exception e) {
    		log.exception(e, "EXCEPTION: getNlpId");
        }
        return nlpId;
    }

}
