/*
 * Handles upload of a file for one profile of one tenant through a Restlet resource. GET returns a
 * small HTML form, and POST stores the multipart part named fileToUpload in the tenant's folder
 * under the FTP path. After writing the file, accept records the stored path on the profile
 * through ProfileRulesFile.updateRulesFileDB with the flag false, which sets the nbaFileName
 * column, and then makes sure the tenant has a row in nlp_taggers and in nlp_models. Each table
 * helper opens its own ODBCAccess connection and disconnects in finally, so no connection is
 * shared between steps. The reply is a JSONResponse carrying the profile when it can be loaded, or
 * a 400 with an error body.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderError;
import org.drools.builder.KnowledgeBuilderErrors;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.json.JSONArray;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class ProfileNBAFile extends ServerResource {

	/*-------------------------------------------------------------------------------------------------------------------------------------------
	 *|																							-- NLP --													 	  				   |
	 *-------------------------------------------------------------------------------------------------------------------------------------------*/
	private static final String INSERT_TENANT_TO_NLP_TAGGERS 	 =  "INSERT INTO nlp_taggers (tenantId) VALUES (?)";
	private static final String INSERT_TENANT_TO_NLP_MODELS 	 =  "INSERT INTO nlp_models (tenantId) VALUES (?)";
	/**
	 * The SELECTs return the rows for one tenant id; the checks below treat any row with a
	 * matching id as meaning the tenant is already registered, so accept runs the matching INSERT
	 * only when no such row is found.
	 */
	private static final String SELECT_TENANT_FROM_NLP_TAGGERS   =  "SELECT tenantId FROM nlp_taggers WHERE tenantId = ?";
	private static final String SELECT_TENANT_FROM_NLP_MODELS    =  "SELECT tenantId FROM nlp_models WHERE tenantId = ?";
	/*-------------------------------------------------------------------------------------------------------------------------------------------*/	
	public static final String TENANT_ID_CAMEL_CASE = "tenantId";
	
	/**
	 * The form posts back to this resource's own reference, and its file input is named
	 * fileToUpload, the field name accept looks for.
	 */
	@Get("html")
	public String browse() {
		// 	response page showing an upload button
		StringBuilder sb = new StringBuilder("<html><body>");
		sb.append("<form method=\"post\" ");
		sb.append("action=\"");
		sb.append(getReference());
		sb.append("\" ");
		sb.append("enctype=\"multipart/form-data\">");
		sb.append("<input name=\"fileToUpload\" type=\"file\"/>");
		sb.append("<input type=\"submit\"/>");
		sb.append("</form>");
		sb.append("</body></html>");
		return sb.toString();
	}
			
	@Post
	public void accept(Representation entity) throws Exception {
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("");
		log.debug(" * ProfileNBAFile * ");
		log.debug("");
		
		try {
			String lvTenantId;
			String lvProfileId;
			try {
				// tenantId and id come from the route's path attributes and are URL-decoded as
				// UTF-8; if an attribute is absent, decode receives null and throws, which ends in
				// the outer catch and the generic 400 reply.
				lvTenantId              = URLDecoder.decode((String) getRequest().getAttributes().get("tenantId"), "UTF-8");
				lvProfileId             = URLDecoder.decode((String) getRequest().getAttributes().get("id"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// The charset-name overload of decode declares this checked exception; on it the
				// reply is a bare 400 with no JSON body.
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				return;
			}
			
			log.debug("  Profile NBA File tenantId [%s]  profileId [%s]", lvTenantId, lvProfileId);
			
			// A profile id of -1 is refused with a bare 400 before the body is looked at.
			if (lvProfileId.equalsIgnoreCase("-1")) {
				log.debug("ERROR, INVALID PROFILE ID");
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				return;				
			}
			
			// A missing body gets the same JSON error shape as the final fallback, with status
			// 400.
			if (entity == null) {
				JSONResponse	lvResponse = new JSONResponse();
				lvResponse.setMsgType(JSONResponse.MSG_UPDATE_PROFILE);
				lvResponse.setStatus(JSONResponse.ERROR_UPDATING_PROFILE);
				lvResponse.setErrorMsg("Unknown Error");

				Representation  rep = new JsonRepresentation(lvResponse.toJSON());
				getResponse().setEntity(rep);
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);  
				return;
			}
			
			// Only multipart/form-data bodies are processed; the true argument ignores media type
			// parameters such as the boundary, and any other type skips the block and falls to the
			// generic error at the end.
			if (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) { // if media type is multipart/form data..
	
				// Upload time in whole seconds; it goes into the stored name so that uploads of
				// the same file for the same profile in different seconds get different names.
				long				lvNow = System.currentTimeMillis() / 1000L;
				String              fileName = null;
				DiskFileItemFactory factory = new DiskFileItemFactory();
				// lvPath is the folder on disk, while lvDatabasePath is the same folder relative
				// to the FTP root, which is the form saved on the profile row.
				String  			lvPath         = Utilities.getInstance().getFTP_PATH() + "/tenants/" + lvTenantId + "/";
				String  			lvDatabasePath = "/tenants/" + lvTenantId + "/";
				File 				lvRepositoryFilePath = new File(lvPath);
				File 				lvTenantsDir = new File(Utilities.getInstance().getFTP_PATH() + "/tenants/");
				// The tenant id may not contain a slash or a backslash, and its folder must
				// canonicalise to a child of the tenants folder; an id of .. or an empty id fails,
				// because the folder then resolves to the FTP root or to tenants itself. isWithin
				// can throw IOException, which reaches the outer catch.
				if (lvTenantId.contains("/") || lvTenantId.contains("\\") || !isWithin(lvTenantsDir, lvRepositoryFilePath)) {
					createErrorResponse("Unknown Error");
					return;
				}
				// DiskFileItemFactory keeps temporary files for large items in this repository, so
				// it is set to the tenant folder before parsing.
				factory.setRepository(lvRepositoryFilePath);
				RestletFileUpload upload = new RestletFileUpload(factory);
				List<FileItem> 	  	items = upload.parseRequest(getRequest());
			
				boolean found = false;
				// The first item named fileToUpload ends the request on every path inside the
				// branch, so later items are never read; with no such item the loop runs out and
				// the generic error is sent.
				for (Iterator<FileItem> it = items.iterator(); it.hasNext() && !found;) {
					FileItem fi = it.next();

					if (fi.getFieldName().equals("fileToUpload")) {
						log.debug("");
						log.debug("*** Uploading NBA file: %s  size: %d path [%s]", fi.getName(), fi.getSize(), lvPath);
						log.debug("");
						
						boolean directoryExists;
						
						// The tenant folder is created on first upload; mkdir makes only the last
						// level, so if the tenants folder itself is missing it returns false and
						// the request ends with the Directory doesn't exist error.
						directoryExists = (new File(lvPath)).exists();
						if (!directoryExists) {
							directoryExists = (new File(lvPath)).mkdir();
						}
						
						log.debug(" * DirectoryExists   " + directoryExists);
						if (directoryExists == false) {
							createErrorResponse("Directory doesn't exist");
							return;
						}
						
						log.debug("  -- continue...");

						if (directoryExists) {
							// The name is the folder, then nlp_, the profile id, the seconds and
							// the client's file name, joined with underscores; for example tenant
							// 3, profile 7, second 1000 and file m.bin give the FTP path followed
							// by /tenants/3/nlp_7_1000_m.bin.
							fileName = lvPath + "nlp_" + lvProfileId + "_" + lvNow + "_" + fi.getName();
 						
							log.debug("");
							log.debug("  CREATE REAL FILE... " + fileName);
		
							File nbaFile = new File(fileName);
							// The client's file name is part of the path, so the target is checked
							// again to confirm it resolves under the tenant folder before anything
							// is written.
							if (!isWithin(lvRepositoryFilePath, nbaFile)) {
								createErrorResponse("Unknown Error");
								return;
							}
							fi.write(nbaFile);
							getResponse().setStatus(Status.SUCCESS_OK);
							
							// The same name relative to the FTP root is saved on the profile, and
							// false selects the nbaFileName column in updateRulesFileDB.
							String lvDbfileName = lvDatabasePath + "nlp_" + lvProfileId + "_" + lvNow + "_" + fi.getName();
							ProfileRulesFile.updateRulesFileDB(Long.parseLong(lvProfileId), lvDbfileName, false);
							
							// The ids are parsed with Long.parseLong only after the file has been
							// written, so a non-numeric id leaves the file on disk and ends in the
							// outer catch with the generic error.
							updateNlpTaggers(Long.parseLong(lvTenantId)); // Add tenant to nlp_taggers table
							updateNlpModels(Long.parseLong(lvTenantId));  // Add tenant to nlp_models table
							
							
							JSONResponse	lvResponse = new JSONResponse();
							
							lvResponse.setMsgType(JSONResponse.MSG_UPDATE_PROFILE);
							lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
							
							// The profile is looked up after the update; when it is found it is
							// sent as a one-element array, otherwise the success reply has no
							// profile array.
							Profile lvProfile = Profiles.getProfileFromId(Long.parseLong(lvTenantId), Long.parseLong(lvProfileId));
							if (lvProfile != null) {
								JSONArray lvArrayOfProfiles = new JSONArray();
								
								lvArrayOfProfiles.put(lvProfile.toJSON());
								lvResponse.setmJSArray(lvArrayOfProfiles);								
							}
														
							getResponse().setStatus(Status.SUCCESS_OK);			
							Representation rep = new JsonRepresentation(lvResponse.toJSON());
							getResponse().setEntity(rep);
							return;
						}
						log.debug("Uploading file: error creating path [%s]", lvPath);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions from parsing the request, writing the file, parsing ids or building the
			// reply are logged here and then fall through to the 400 reply below.
			log.exception(e, "EXCEPTION Upload  user image ");
		}
		
		// Reached when the body is not multipart, when no item is named fileToUpload, or after a
		// caught exception.
		JSONResponse	lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_PROFILE);
		lvResponse.setStatus(JSONResponse.ERROR_UPDATING_PROFILE);
		lvResponse.setErrorMsg("Unknown Error");

		Representation  rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);    			    	
	}

	
	
	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first; the appended
	 * separator makes both the base itself and sibling names fail, for example base /ftp/tenants
	 * with file /ftp/tenants2/x gives false.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
	}

	/**
	 * Sets status 400 and an update-profile JSONResponse body carrying the given message; every
	 * caller returns right after it.
	 */
	private void createErrorResponse(String message) {
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);    			    	
		JSONResponse	lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_PROFILE);
		lvResponse.setStatus(JSONResponse.ERROR_UPDATING_PROFILE);
		lvResponse.setErrorMsg(message);
		Representation  rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}
	

	/**
	 * Compiles the file at filePath as Drools DRL and returns the builder's error messages, or an
	 * empty string when it compiles; if the file cannot be opened or the build throws, a fixed
	 * check-it-manually message is appended instead.
	 */
	public String debugger(String filePath)
    {
        LoggerI log = Log5jImp.getInstance();
        String errorStr = "";
        try
        {
            log.debug(" -- debugger func.... in path: " + filePath);

            FileInputStream fis = new FileInputStream(filePath);

            KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
            kbuilder.add(ResourceFactory.newInputStreamResource(fis), ResourceType.DRL);

            KnowledgeBuilderErrors errors = kbuilder.getErrors();

            if (errors != null && errors.size() > 0) 
            {
                for (KnowledgeBuilderError error : errors)
                {
                    // Each message is prefixed with a space, so two errors A and B give " A B".
                    errorStr = errorStr + " " + error.getMessage();
                }
            }
            
        }  catch  (Exception e) {
        	log.exception(e, "Exception in debugger (RULES) function");
        	errorStr = errorStr + "Error in File, please check it manually";
        }
        
        log.debug("RES: " + errorStr);
        return errorStr;
    }
	
    /**
     * Compares the text after the last dot without regard to case; a name with no dot makes
     * lastIndexOf return -1, so the whole name is compared, and plain "drl" passes.
     */
    private boolean checkExtension(String filename)
	{
        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        return (extension.equalsIgnoreCase("drl"));
	}
    
    
    
	/*-------------------------------------------------------------------------------------------------------------------------------------------
	 *|																							-- NLP --													 	  				   |
	 *-------------------------------------------------------------------------------------------------------------------------------------------*/
	private void updateNlpTaggers(Long tenantId) {
		
		// A failed connection or query makes the check return false, so an insert is attempted in
		// that case too.
		if (!isNlpTaggerSetForTenant(tenantId)) {
			insertNlpTaggers(tenantId);
		}
		
	}
	
	private void updateNlpModels(Long tenantId) {
		
		if (!isNlpModelSetForTenant(tenantId)) {
			insertNlpModels(tenantId);
		}
		
	}
	
	/**
	 * Returns true at the first row whose tenantId equals the argument; it returns false when the
	 * connection fails, when no row matches, or after a logged SQLException, and the finally block
	 * disconnects on the early return as well.
	 */
	private boolean isNlpTaggerSetForTenant(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		ResultSet r;
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {				
				odbcAccess.CreatePrepareStatement(SELECT_TENANT_FROM_NLP_TAGGERS);
				odbcAccess.SetField(1, tenantId);
				
				r = odbcAccess.Select();
				
				Integer taggerTenantId;
				while (r.next()) {
					taggerTenantId = r.getInt("tenantId");
					if (taggerTenantId.longValue() == tenantId.longValue()) {
						return true;
					}
				}							
			}
			catch (SQLException e) {
				log.exception(e, "EXCEPTION: getNLPrecord");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		
		return false;
	}
	
	/**
	 * Works like isNlpTaggerSetForTenant, but checks the nlp_models table.
	 */
	private boolean isNlpModelSetForTenant(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		ResultSet r;
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {				
				odbcAccess.CreatePrepareStatement(SELECT_TENANT_FROM_NLP_MODELS);
				odbcAccess.SetField(1, tenantId);
				
				r = odbcAccess.Select();
				
				Integer modelTenantId;
				while (r.next()) {
					modelTenantId = r.getInt("tenantId");
					if (modelTenantId.longValue() == tenantId.longValue()) {
						return true;
					}
				}				
			}
			catch (SQLException e) {
				log.exception(e, "EXCEPTION: getNLPrecord");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		
		return false;
	}
	
	/**
	 * Inserts a row holding only the tenant id; any exception is logged rather than thrown, so
	 * accept continues whether or not the row was added.
	 */
	private void insertNlpTaggers(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("Tenant[%s] add tagger to tenant", tenantId);
		ODBCAccess odbcAccess = new ODBCAccess();
		int result = 0;
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {				
				odbcAccess.CreatePrepareStatement(INSERT_TENANT_TO_NLP_TAGGERS);
				odbcAccess.SetField(1, tenantId);
				result = odbcAccess.InsertUpdate();

			}
			catch (Exception e) {
				log.exception(e, "EXCEPTION: executeQuery");
			} finally {
				odbcAccess.Disconnect();
			}
		}
	}
	
	/**
	 * Works like insertNlpTaggers, but inserts into the nlp_models table.
	 */
	private void insertNlpModels(Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("Tenant[%s] add model to tenant", tenantId);
		ODBCAccess odbcAccess = new ODBCAccess();
		int result = 0;
		
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {				
				odbcAccess.CreatePrepareStatement(INSERT_TENANT_TO_NLP_MODELS);
				odbcAccess.SetField(1, tenantId);
				result = odbcAccess.InsertUpdate();

			}
			catch (Exception e) {
				log.exception(e, "EXCEPTION: executeQuery");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		
	}		
	
}
