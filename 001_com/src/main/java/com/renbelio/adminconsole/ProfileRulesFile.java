/*
 * Receives a Drools rules file for one tenant profile. GET returns an upload form, and POST
 * accepts only a multipart part named fileToUpload whose name ends in .drl, writes it to the
 * tenant folder under the FTP path, and saves its FTP-relative path on the profile row.
 * updateRulesFileDB is static, and ProfileNBAFile also calls it with false, so its boolean chooses
 * between the rulesFileName and nbaFileName columns. Failure replies are a 400 with an error body,
 * and most of them go through createErrorResponse.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.json.JSONArray;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class ProfileRulesFile extends ServerResource {

	/**
	 * The form posts back to this resource, using the field name that accept expects.
	 */
	@Get("html")
	public String browse() {
		// response page showing an upload button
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
		log.debug(" * ProfileRulesFile * ");
		log.debug("");
		
		try {
			String lvTenantId;
			String lvProfileId;

			try {
				// Both values come from the route's path attributes; a missing attribute makes
				// decode throw, which ends in the outer catch and the final error reply.
				lvTenantId = URLDecoder.decode((String) getRequest().getAttributes().get("tenantId"), "UTF-8");
				lvProfileId = URLDecoder.decode((String) getRequest().getAttributes().get("id"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				return;
			}

			log.debug(" * Profile Rules File tenantId [%s]  profileId [%s]", lvTenantId, lvProfileId);
			
			// A profile id of -1 is refused with a bare 400 and no JSON body.
			if (lvProfileId.equalsIgnoreCase("-1")) {
				log.debug("ERROR, INVALID PROFILE ID");
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				return;				
			}

			if (entity == null) {
				log.debug(" Rules - no entity found!");
				createErrorResponse("Unknown Error");
				return;
			}
			
			// Non-multipart bodies skip the block and reach the generic error at the end; true
			// ignores parameters such as the boundary.
			if (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) { 
				long lvNow = System.currentTimeMillis() / 1000L;
				DiskFileItemFactory factory = new DiskFileItemFactory();

				String lvPath = Utilities.getInstance().getFTP_PATH() + "/tenants/" + lvTenantId + "/";
				String lvDatabasePath = "/tenants/" + lvTenantId + "/";

				File lvRepositoryFilePath = new File(lvPath);
				File lvTenantsDir = new File(Utilities.getInstance().getFTP_PATH() + "/tenants/");
				// The tenant folder must canonicalise to a child of the tenants folder, and the
				// tenant id may contain no path separators, so .. and an empty id are both
				// refused.
				if (lvTenantId.contains("/") || lvTenantId.contains("\\") || !isWithin(lvTenantsDir, lvRepositoryFilePath)) {
					createErrorResponse("Unknown Error");
					return;
				}
				factory.setRepository(lvRepositoryFilePath);

				RestletFileUpload upload = new RestletFileUpload(factory);
				List<FileItem> items = upload.parseRequest(getRequest());

				boolean found = false;
				// The first fileToUpload item ends the request on every path inside the branch, so
				// later items are never read.
				for (Iterator<FileItem> it = items.iterator(); it.hasNext() && !found;) {
					FileItem fi = it.next();
					if (fi.getFieldName().equals("fileToUpload")) {
						log.debug("");
						log.debug(" * Uploading RULES file: %s  size: %d path [%s]", fi.getName(), fi.getSize(), lvPath);
						log.debug("");
						
						// The extension check comes before the folder is created, so a non-drl
						// name is refused without making the tenant folder.
						if (checkExtension(fi.getName()) == false) {
							log.debug("NOT A DRL FILE");
							createErrorResponse("It's not a .drl file");
							return;
						}
						
						boolean directoryExists;
						
						directoryExists = (new File(lvPath)).exists();
						if (!directoryExists) {
							directoryExists = (new File(lvPath)).mkdir();
						}
						
						log.debug(" * DirectoryExists   " + directoryExists);
						if (directoryExists == false) {
							createErrorResponse("Directory doesn't exist");
							return;
						} 

						try {
							// If the file already exists, we override it!
							
							String lvRealFilePath = lvPath         + "rules_" + lvProfileId + "_" + lvNow + "_" + fi.getName();
							// Both names follow rules_, the profile id, the seconds and the
							// client's name, joined with underscores; for example tenant 3,
							// profile 7, second 1000 and a.drl give /tenants/3/rules_7_1000_a.drl
							// in the database, and the same name under the FTP path on disk.
							String lvDBFileName   = lvDatabasePath + "rules_" + lvProfileId + "_" + lvNow + "_" + fi.getName();
	
							log.debug("");
							log.debug(" CREATE REAL FILE: " + lvRealFilePath);

							File rulesFile = new File(lvRealFilePath);
							// The client's file name could leave the tenant folder, so the target
							// is checked again before anything is written.
							if (!isWithin(lvRepositoryFilePath, rulesFile)) {
								createErrorResponse("Unknown Error");
								return;
							}
							fi.write(rulesFile);
							
							getResponse().setStatus(Status.SUCCESS_OK);
													
							log.debug("lvDBFileName %s", lvDBFileName);
							
							// true selects the rulesFileName column; a non-numeric profile id
							// throws here after the file is written, and the catch below turns
							// that into an error reply.
							updateRulesFileDB(Long.parseLong(lvProfileId), lvDBFileName, true);

							JSONResponse lvResponse = new JSONResponse();

							lvResponse.setMsgType(JSONResponse.MSG_UPDATE_PROFILE);
							lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

							// When the profile is found it is returned as a one-element array;
							// otherwise the success reply has no array.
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
							 
						} catch (Exception e) {
							// Failures after the folder step, such as the write, id parsing or
							// building the reply, are answered here instead of in the outer catch.
							log.exception(e, "EXCEPTION Uploading RULES FILE ");
							createErrorResponse("Unknown Error");  
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION GENERAL Uploading RULES FILE ");
		}
		// Reached for non-multipart bodies, for bodies with no fileToUpload item, and after the
		// outer catch.
		createErrorResponse("Unknown Error");  
	}
	
	/**
	 * Canonical prefix test with a trailing separator, so the base itself and sibling folders such
	 * as tenants2 fail.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
	}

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
   * Sets one column on the profiles row with the given id and returns InsertUpdate's result; it
   * stays 0 if the connection fails or the statement throws, and -1 is returned only when
   * something outside the inner try throws.
   */
  public static int updateRulesFileDB( Long profileId, String fileName, boolean rulesFile)
	{
		try {
			LoggerI log = Log5jImp.getInstance();

			String type = " nba ";
			if (rulesFile) {
				type = " rules ";
			}

			log.debug(" -> updateRulesFileDB(), type " + type + " Name " + fileName + " profile " + profileId);
			
			ODBCAccess odbcAccess = new ODBCAccess();
			
			int result = 0;
			
			if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {				
				try {
					
					// The column name cannot be bound as a parameter, so each column has its own
					// statement text.
					if (rulesFile == true) {
					    odbcAccess.CreatePrepareStatement(
					    		  "UPDATE profiles " +
					    		  "SET rulesFileName = ? " +
					    		  "WHERE id = ?");
					} else {
					    odbcAccess.CreatePrepareStatement(  
					    		  "UPDATE profiles " +
					    		  "SET nbaFileName   = ? " +
					    		  "WHERE id = ?");						
					}
					
					// The bindings follow the placeholder order: the file name first, then the row
					// id.
					odbcAccess.SetField(1, fileName);
					odbcAccess.SetField(2, profileId);
					
					result = odbcAccess.InsertUpdate();

					log.debug("   UpdateRulesFilesDB result "+ result);
				}
				catch (Exception e) {
					log.exception(e, "Exception updateRulesFileDB()");
				}
				finally {
					odbcAccess.Disconnect();
				}
			}
			return result;
				
		}
		catch (Exception e) {
			return -1; 
		}
	}
  
  /**
   * Returns an empty string for any path without reading the file.
   */
  public String debugger(String filePath)
  {
      return "";
  }

  
  /**
   * Only the text after the last dot counts, so a.b.DRL passes while a.drl.txt fails; a null name
   * throws.
   */
  private boolean checkExtension(String filename)
	{
      String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
      return (extension.equalsIgnoreCase("drl"));
	}  
}
