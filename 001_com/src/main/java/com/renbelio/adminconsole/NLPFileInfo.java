/*
 * Holds the stored details of one uploaded file and turns them into a JSON object. The details are
 * owner and tenant, original and on-disk name, size, group ids, upload and processing state,
 * timestamps and parsing errors. It can be built empty and filled through setters, or filled in
 * one constructor call. Every field is a boxed type, so any of them may be null, and toJSON
 * handles nulls per field.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import javax.xml.bind.annotation.XmlRootElement;

import org.json.JSONObject;

/**
 * JAXB needs the public no-argument constructor below to create instances of this root element.
 */
@XmlRootElement
public class NLPFileInfo {
    private String id;
    private Long tenantId;
    private String userId;
    private String filename;
    private String diskFilename;
    /**
     * Size is kept as text, not as a number.
     */
    private String	fileSize;
    /**
     * Group ids are stored as a single string.
     */
    private String groupIds;
    private Boolean uploadComplete;
    /**
     * The two dates are Long values and are written to JSON unchanged.
     */
    private Long uploadedDate;
    private Long processedDate;
    private Integer processingStatus;
	private String parsingErrors;
    private Integer deleted;
    private Boolean exists;
    
    public NLPFileInfo(){
    	
    }
    
    /**
     * The parameter order differs from the field order: deleted and exists come before
     * processingStatus and parsingErrors, so callers must pass them in this sequence.
     */
    public NLPFileInfo(String id,Long tenantId,String userId,String filename,String diskFilename, String fileSize, String groupIds,
                        Boolean uploadComplete, Long uploadedDate, Long processedDate, Integer deleted, Boolean exists, Integer processingStatus, String parsingErrors){
        this.id = id;
        this.tenantId = tenantId;
        this.userId =  userId;
        this.filename	= filename;
        this.diskFilename	= diskFilename;
        this.fileSize = fileSize;
        this.groupIds = groupIds;
        this.uploadComplete = uploadComplete;
        this.uploadedDate = uploadedDate;
        this.processedDate = processedDate;
        this.deleted = deleted;
        this.exists = exists;
        this.processingStatus = processingStatus;
		this.parsingErrors = parsingErrors;
    }
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public Long getTenantId() {
        return tenantId;
    }
    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getFilename() {
        return filename;
    }
    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    public String getDiskFilename() {
        return diskFilename;
    }
    public void setDiskFilename(String diskFilename) {
       this.diskFilename = diskFilename;
    }
    
    public String getFileSize() {
        return fileSize;
    }
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
    
    public String getGroupIds() {
        return groupIds;
    }
    public void setGroupIds(String groupIds) {
       this.groupIds = groupIds;
    }
    
    public Boolean getUploadComplete() {
        return uploadComplete;
    }
    public void setUploadComplete(Boolean uploadComplete) {
       this.uploadComplete = uploadComplete;
    }
    
    public Long getUploadedDate() {
        return uploadedDate;
    }
    public void setUploadedDate(Long uploadedDate) {
       this.uploadedDate = uploadedDate;
    }
    
    public Long getProcessedDate() {
        return processedDate;
    }
    public void setProcessedDate(Long processedDate) {
       this.processedDate = processedDate;
    }

    public Integer getDeleted() {
        return deleted;
    }
    public void setDeleted(Integer deleted) {
       this.deleted = deleted;
    }
    public Boolean getExists() {
        return exists;
    }
    public void setExists(Boolean exists) {
       this.exists = exists;
    }
    public Integer getProcessingStatus() {
        return processingStatus;
    }
    public void setProcessingStatus(Integer processingStatus) {
       this.processingStatus = processingStatus;
    }
    
    public String getParsingErrors() {
		return parsingErrors;
	}
    
	public void setParsingErrors(String parsingErrors) {
		this.parsingErrors = parsingErrors;
	}

	/**
	 * Writes snake_case keys except for "fileSize". diskFilename and deleted are never included.
	 */
	public JSONObject toJSON(){
		LoggerI log = Log5jImp.getInstance();
        
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject();
            jsonobj.put("id", id);
			// For tenantId and the other plain puts, org.json omits the key when the value is
			// null.
			jsonobj.put("tenant_id", tenantId);
			jsonobj.put("user_id", userId);
            jsonobj.put("filename", filename);
            jsonobj.put("fileSize", fileSize);
            jsonobj.put("group_ids", groupIds);
            jsonobj.put("upload_complete", uploadComplete);
            jsonobj.put("uploaded_date", uploadedDate);
            jsonobj.put("processed_date", processedDate);
            jsonobj.put("exists", exists);
            // A null status is written as JSONObject.NULL, so the key is always present and shows
            // as JSON null, not missing.
            jsonobj.put("processing_status", (processingStatus==null?JSONObject.NULL:processingStatus));
            // A null parsingErrors becomes "", so clients always get a string.
            jsonobj.put("parsing_errors", (parsingErrors==null?"":parsingErrors));
            return jsonobj;
        } catch (Exception e) {
        	 log.exception(e,"EXCEPTION: NLPFileInfo.toJSON()");
        }
        // Reached only after an exception has been logged, so callers receive null instead of a
        // partly built object.
        return null;
	}
}
