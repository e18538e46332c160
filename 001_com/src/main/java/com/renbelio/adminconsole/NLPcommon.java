/*
 * Shared data layer for training files and training groups: it holds the SQL text and the
 * column-name constants, reads rows into NLPFileInfo or NLPGroupInfo, runs updates, and parses
 * posted form bodies into those objects. Each database method opens its own ODBCAccess connection
 * on RESTAPI.mODBCContext, prepares one statement, binds parameters by position and disconnects in
 * finally, so no connection outlives a call. Failures are logged and turned into null, empty
 * arrays, 0, -1 or false rather than thrown. Reading a group also calls getUsedBy, which opens a
 * second connection while the first is still open.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;

public class NLPcommon extends ServerResource {
	
	/**
	 * Both file selects skip soft-deleted rows and convert the dates with unix_timestamp, so
	 * r.getLong reads them as seconds.
	 */
	private static final String SELECT_NLP_RECORDS = "select id, tenant_id, user_id, filename, disk_filename, file_size, group_ids, upload_complete, unix_timestamp(uploaded_date) as uploaded_date, unix_timestamp(processed_date) as processed_date, processing_status, parsing_errors from nlp_training_files where tenant_id = ? and deleted = 0";
	private static final String SELECT_NLP_RECORD  = "select id, tenant_id, user_id, filename, disk_filename, file_size, group_ids, upload_complete, unix_timestamp(uploaded_date) as uploaded_date, unix_timestamp(processed_date) as processed_date, deleted, processing_status, parsing_errors from nlp_training_files where tenant_id = ? and id = ? and deleted = 0";
	/**
	 * Placeholder order is id, user_id, tenant_id, which differs from the other statements; values
	 * bound to it must follow this order. New rows start undeleted, with null dates and status and
	 * empty parsing_errors.
	 */
	private static final String INSERT_NLP_RECORD  = "insert into nlp_training_files ( id, user_id, tenant_id, filename, disk_filename, file_size, group_ids, upload_complete, uploaded_date, processed_date, deleted, processing_status, parsing_errors ) values ( ?, ?, ?, ?, ?, ?, ?, ?, null, null, 0, null, \"\")";
	/**
	 * Changing a file's name or groups clears all upload and processing state, so the file counts
	 * as not uploaded until the file-info update runs again.
	 */
	private static final String UPDATE_NLP_RECORD  = "update nlp_training_files set filename = ?, group_ids = ?, upload_complete = 0, uploaded_date = null, processing_status = null, processed_date = null, parsing_errors = null where tenant_id = ? and id = ?";
	/**
	 * Third placeholder is unix seconds, turned back into a date by from_unixtime; this statement
	 * filters on id alone, not tenant.
	 */
	private static final String UPDATE_NLP_RECORD_FILE_INFO  = "update nlp_training_files  set disk_filename = ?, file_size = ?, upload_complete = 1, uploaded_date = from_unixtime(?), processed_date = null where id = ?";
	/**
	 * Soft delete: the row stays but every select here filters it out with deleted = 0.
	 */
	private static final String DELETE_NLP_RECORD  = "update nlp_training_files set deleted = 1 where tenant_id = ? and id = ?";
	
	private static final String SELECT_NLP_GROUPS  = "select id, name, description, campaign_ids, last_modified from nlp_training_groups where tenant_id = ?";
	private static final String SELECT_NLP_GROUP   = "select id, name, description, campaign_ids, last_modified from nlp_training_groups where tenant_id = ? and id = ?";
	private static final String UPDATE_NLP_GROUP   = "update nlp_training_groups set name = ?, description = ?, campaign_ids = ?, last_modified = ? where tenant_id = ? and id = ?";
	private static final String INSERT_NLP_GROUP   = "insert into nlp_training_groups ( id, tenant_id, name, description, campaign_ids, last_modified ) values ( ?, ?, ?, ?, ?, ? )";
	/**
	 * Groups are removed outright, unlike file records.
	 */
	private static final String DELETE_NLP_GROUP   = "delete from nlp_training_groups where tenant_id = ? and id = ?";

	/**
	 * INSTR returns the 1-based position of the id text inside group_ids, or 0 when absent, so any
	 * row whose group_ids text contains the id is counted; deleted rows are not filtered here.
	 */
	private static final String NLP_GROUP_USED_BY   	= "select id from nlp_training_files where tenant_id = ? and INSTR(group_ids, ?) > 0";
	
	/**
	 * These names serve both as result-set column labels and as JSON keys when parsing input and
	 * building output.
	 */
	public final static String NLP_ID					= "id";
	public final static String USER_ID				 	= "user_id";
	public final static String TENANT_ID			 	= "tenant_id";
	public final static String FILENAME					= "filename";
	public final static String DISK_FILENAME			= "disk_filename";
	public final static String FILE_SIZE				= "file_size";
	public final static String GROUP_IDS				= "group_ids";
	public final static String CHANNELS					= "channels";
	public final static String UPLOAD_COMPLETE			= "upload_complete";
	public final static String UPLOADED_DATE  			= "uploaded_date";
	public final static String PROCESSED				= "processed";
	public final static String PROCESSED_DATE 			= "processed_date";
	public final static String DELETED					= "deleted";
	
	public final static String NAME						= "name";
	public final static String DESCRIPTION				= "description";
	public final static String CAMPAIGN_IDS				= "campaign_ids";
	
	public final static String STATUS					= "status";
	
	public final static String LAST_MODIFIED			= "last_modified";
	
	public final static String PROCESSING_STATUS		= "processing_status";
	public final static String PARSING_ERRORS			= "parsing_errors";

	
	public String getSelectNLPrecords()
	{
		return SELECT_NLP_RECORDS;
	}
	

	public String getSelectNLPrecord()
	{
		return SELECT_NLP_RECORD;
	}
	

	public String getInsertNLPrecord()
	{
		return INSERT_NLP_RECORD;
	}
	

	public String getUpdateNLPrecord()
	{
		return UPDATE_NLP_RECORD;
	}

	public String getUpdateNLPrecordFileInfo()
	{
		return UPDATE_NLP_RECORD_FILE_INFO;
	}

	
	public String getDeleteNLPrecord()
	{
		return DELETE_NLP_RECORD;
	}
	
	public String getSelectNLPgroups() {
		return SELECT_NLP_GROUPS;
	}
	
	public String getSelectNLPgroup() {
		return SELECT_NLP_GROUP;
	}
	
	public String getDeleteNLPgroup() {
		return DELETE_NLP_GROUP;
	}
	
	public String getInsertNLPgroup() {
		return INSERT_NLP_GROUP;
	}
	
	public String getUpdateNLPgroup() {
		return UPDATE_NLP_GROUP;
	}
	
	
	/**
	 * Binds tenant then id, maps each row to NLPFileInfo with the tenant taken from the argument,
	 * and returns the first row. Null date columns come back as 0 from getLong, processing_status
	 * keeps NULL through getIntOrNull, and the existence flag checks disk_filename on the local
	 * disk. Returns null if the connection fails, the query throws or no row matches.
	 */
	public NLPFileInfo getNLPrecord(Long tenantId, String nlpId) {
		LoggerI 				log 		= Log5jImp.getInstance();
		List<NLPFileInfo>		records		= new ArrayList<NLPFileInfo>();
		ODBCAccess				odbcAccess 	= new ODBCAccess();

		// If the connection fails no statement runs and records stays empty.
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try
			{
				odbcAccess.CreatePrepareStatement(getSelectNLPrecord());
				odbcAccess.SetField(1,tenantId);
				odbcAccess.SetField(2,nlpId);
				ResultSet r = odbcAccess.Select();
				while (r.next()) {
					records.add(new NLPFileInfo(
							r.getString(NLP_ID),
							tenantId,
							r.getString(USER_ID),
							r.getString(FILENAME),
							r.getString(DISK_FILENAME),
							r.getString(FILE_SIZE),
							r.getString(GROUP_IDS),
							r.getInt(UPLOAD_COMPLETE) == 1,
							r.getLong(UPLOADED_DATE),
							r.getLong(PROCESSED_DATE),
							0,
							fileExists(r.getString(DISK_FILENAME)),
							getIntOrNull(r,PROCESSING_STATUS),
							r.getString(PARSING_ERRORS)));
				}
			}
			catch (SQLException e)
			{
				log.exception(e,"EXCEPTION: getNLPrecord");
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}

		if (!records.isEmpty()) 
			return records.get(0);
		else
			return null;
	}
	
	
	/**
	 * getInt yields 0 for SQL NULL, so wasNull must be read right after it to tell a stored 0 from
	 * NULL; both NULL and a failed read give null.
	 */
	public Integer getIntOrNull(ResultSet rs,String key) {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			int nValue = rs.getInt(key);
			
			return rs.wasNull() ? null : nValue;
		} catch (SQLException e) {
			log.exception(e,"EXCEPTION: getIntOrNull");
		}
		
		return null;
	}

	
	/**
	 * Returns File.delete's result, which is false when the file is absent or cannot be removed; a
	 * null name makes the File constructor throw, which is logged and gives false.
	 */
	public Boolean deleteFile(String filename) {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			File file = new File(filename);
			
			return file.delete();
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: deleteFile");
		}
		
		return false;
	}

	
	/**
	 * A null name makes the File constructor throw, which is logged and yields false, so rows
	 * without a disk_filename report the file as missing.
	 */
	public Boolean fileExists(String filename) {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			File file = new File(filename);
			
			return file.exists();
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: fileExists");
		}
		
		return false;
	}

	
	/**
	 * Binds each element's toString to placeholders 1..n in list order, so the list must match the
	 * statement's placeholder order, e.g. DELETE_NLP_GROUP takes [tenantId, id]. Returns
	 * InsertUpdate's result, 0 when the connection fails or the statement throws, and -1 only if
	 * something outside the inner try throws.
	 */
	public int executeQuery(String query, List values){
		LoggerI log = Log5jImp.getInstance();
		
		try {
			ODBCAccess				odbcAccess 	= new ODBCAccess();
			int						result		= 0;

			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				try
				{
					odbcAccess.CreatePrepareStatement(query);
					// A null element throws here; the inner catch logs it and the method returns
					// 0.
					for (int x=0; x < values.size(); x++)
						odbcAccess.SetField(x+1,values.get(x).toString());
					result = odbcAccess.InsertUpdate();
				}
				catch (Exception e)
				{
					log.exception(e,"EXCEPTION: executeQuery");
				}
				finally
				{
					odbcAccess.Disconnect();
				}
			}
			
			return result;
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: executeQuery");
		}
		
		return -1;
	}
	
	
	/**
	 * Binds disk name, size, upload time in unix seconds and record id in the order
	 * UPDATE_NLP_RECORD_FILE_INFO expects; its return values follow executeQuery.
	 */
	public int updateNLPfileInfo(String nlpId, String filename, Long fileSize, Long dateStamp){
		LoggerI log = Log5jImp.getInstance();
		
		try {
			ODBCAccess				odbcAccess 	= new ODBCAccess();
			int						result		= 0;

			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
				try
				{
					odbcAccess.CreatePrepareStatement(getUpdateNLPrecordFileInfo());
					log.debug("Filename: " + filename);
					log.debug("FileSize: " + fileSize);
					log.debug("DateStamp: " + dateStamp);
					log.debug("nlpId: " + nlpId);
					odbcAccess.SetField(1,filename);
					odbcAccess.SetField(2,fileSize);
					odbcAccess.SetField(3,dateStamp);
					odbcAccess.SetField(4,nlpId);
					result = odbcAccess.InsertUpdate();
				}
				catch (Exception e)
				{
					log.exception(e,"EXCEPTION: executeQuery");
				}
				finally
				{
					odbcAccess.Disconnect();
				}
			}
			
			return result;
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: executeQuery");
		}
		
		return -1;
	}
	

    /**
     * The form's parameter names, not their values, are parsed as JSON, and every parameter
     * rebuilds the result, so the last parseable one wins and an unparseable one keeps the earlier
     * result. Missing keys fall back to "", 0 or 0L through the helpers, so an absent
     * upload_complete becomes false. Processing fields take the defaults of a new record, and null
     * comes back if no parameter parses.
     */
    public static NLPFileInfo getNlpFileInfo(Representation entity, Long tenantId) {
    	NLPFileInfo									nlpFileInfo		= null;
    	JSONObject									attributeJSON			= null;
    	LoggerI 									log 						= Log5jImp.getInstance();
    	
    	Form postForm = new Form(entity);

    	if (postForm != null)
    	{
    		
    		// each parameter name carries the record as a JSON object
    	    Iterator<Parameter>	iter = postForm.iterator();
        	Parameter			parameter;
        	
        	while (iter.hasNext())
        	{
        		parameter = iter.next();
        		
        		log.debug("Param Name: %s", parameter.getName().toString());
        		
    			try
    			{
    				attributeJSON = new JSONObject(parameter.getName().toString());
    
    				// Entries that fail to parse are logged and skipped without clearing the
    				// earlier result.
    				nlpFileInfo = new NLPFileInfo(
    						getJSONstring(attributeJSON,   NLP_ID),
    						tenantId,
    						getJSONstring(attributeJSON,   USER_ID),
    						getJSONstring(attributeJSON,   FILENAME),
    						getJSONstring(attributeJSON,   DISK_FILENAME),
    						getJSONstring(attributeJSON,   FILE_SIZE),
    						getJSONstring(attributeJSON,   GROUP_IDS),
    						(getJSONint(attributeJSON,UPLOAD_COMPLETE) == 1),
    						getJSONlong(attributeJSON,UPLOADED_DATE),
							null,
    						0,
    						false,
    						null,
    						"");
    					
    			} catch (Exception e) {
    				log.exception(e,"EXCEPTION: getNlpFileInfo");
        		}
        	}
    	}
    	
    	return nlpFileInfo;
    }

    
	/**
	 * Same lookup pattern as getNLPrecord, but for groups; each row also calls getUsedBy, which
	 * opens a second connection while this one is still held.
	 */
	public NLPGroupInfo getNLPgroup(Long tenantId, String nlpId) {
		LoggerI 				log 		= Log5jImp.getInstance();
		List<NLPGroupInfo>		records		= new ArrayList<NLPGroupInfo>();
		ODBCAccess				odbcAccess 	= new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try
			{
				odbcAccess.CreatePrepareStatement(getSelectNLPgroup());
				odbcAccess.SetField(1,tenantId);
				odbcAccess.SetField(2,nlpId);
				ResultSet r = odbcAccess.Select();
				while (r.next()) {
					records.add(new NLPGroupInfo(
							r.getString(NLP_ID),
							tenantId,
							r.getString(NAME),
							r.getString(DESCRIPTION),
							r.getString(CAMPAIGN_IDS),
							getUsedBy(tenantId,r.getString(NLP_ID)),
							r.getLong(LAST_MODIFIED)));
				}
			}
			catch (SQLException e)
			{
				log.exception(e,"EXCEPTION: getNLPgroup");
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}

		if (!records.isEmpty()) 
			return records.get(0);
		else
			return null;
	}

    
    /**
     * Parses the form like getNlpFileInfo, but stamps last_modified with the current time in
     * milliseconds and fills usedBy from the database using the posted id.
     */
    public static NLPGroupInfo getNlpGroupInfo(Representation entity, Long tenantId) {
    	NLPGroupInfo									nlpGroupInfo	= null;
    	JSONObject									attributeJSON			= null;
    	LoggerI 									log 						= Log5jImp.getInstance();
    	
    	Form postForm = new Form(entity);

    	if (postForm != null)
    	{
    		
    		// each parameter name carries the group as a JSON object
    	    Iterator<Parameter>	iter = postForm.iterator();
        	Parameter			parameter;
        	
        	while (iter.hasNext())
        	{
        		parameter = iter.next();
        		
        		log.debug("Param Name: %s", parameter.getName().toString());
        		
    			try
    			{
    				attributeJSON = new JSONObject(parameter.getName().toString());
    
    				nlpGroupInfo = new NLPGroupInfo(
    						getJSONstring(attributeJSON,   NLP_ID),
    						tenantId,
    						getJSONstring(attributeJSON,   NAME),
    						getJSONstring(attributeJSON,   DESCRIPTION),
    						getJSONstring(attributeJSON,   CAMPAIGN_IDS),
    						getUsedBy(tenantId,getJSONstring(attributeJSON,NLP_ID)),
    						System.currentTimeMillis());
    					
    			} catch (Exception e) {
    				log.exception(e,"EXCEPTION: getNlpGroupInfo");
        		}
        	}
    	}
    	
    	return nlpGroupInfo;
    }

    /**
     * Collects the ids of the tenant's file rows whose group_ids text contains nlpId. The array is
     * created first, so a failed connection or query yields an empty array, never null.
     */
    public static JSONArray getUsedBy(Long tenantId, String nlpId) {
    	LoggerI 		log 	= Log5jImp.getInstance();
    	JSONArray		nlpRecords	= new JSONArray();
		ODBCAccess	odbcAccess 	= new ODBCAccess();

		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try
			{
				odbcAccess.CreatePrepareStatement(NLP_GROUP_USED_BY);
				odbcAccess.SetField(1,tenantId);
				odbcAccess.SetField(2,nlpId);
				ResultSet r = odbcAccess.Select();
				
				while (r.next()) 
					nlpRecords.put(r.getString(NLP_ID));
			}
			catch (SQLException e)
			{
				log.exception(e,"EXCEPTION: getNLPrecord");
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}
			
		return nlpRecords;
    }

    
	/**
	 * org.json's getString throws when the key is missing, so a missing key is logged and read as
	 * "".
	 */
	private static String getJSONstring(JSONObject attribute, String key) {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			return attribute.getString(key);
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: getJSONstring");
		}
		
		return "";
	}
	
	/**
	 * A missing or non-numeric value is logged and read as 0.
	 */
	private static Integer getJSONint(JSONObject attribute, String key) {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			return attribute.getInt(key);
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: getJSONint");
		}
		
		return 0;
	}
	
	/**
	 * A missing or non-numeric value is logged and read as 0L.
	 */
	private static Long getJSONlong(JSONObject attribute, String key) {
		LoggerI log = Log5jImp.getInstance();
		
		try {
			return attribute.getLong(key);
		} catch (Exception e) {
			log.exception(e,"EXCEPTION: getJSONlong");
		}
		
		return 0L;
	}

	
}
