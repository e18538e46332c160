/*
 * Serves the stored learning file of one NLP record of a tenant over REST. GET streams the file
 * from disk. PUT takes a multipart upload, writes it into the tenant's upload directory and
 * records its path, size and time. DELETE removes the disk file and blanks those fields. Each
 * handler first resolves the tenant and the record id from URL attributes through the two private
 * helpers, then looks the record up through NLPcommon, so a file can only be attached to a record
 * that already exists.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ServerResource;

public class NLPfiles  extends ServerResource {

	public NLPfiles() {
	}

    @Get
    public Representation getNLPfile() {

		// Both ids come from decoded URL attributes; a missing or undecodable attribute leaves
		// them null instead of failing here.
		String nlpId = getNlpId();
		Long tenantId = getTenantId();
		LoggerI log = Log5jImp.getInstance();
        NLPcommon nlpCommon = new NLPcommon();
        // The lookup is scoped by tenant, so an id from another tenant finds no record and the
        // caller gets an empty body.
        NLPFileInfo record = nlpCommon.getNLPrecord(tenantId, nlpId);
        if (record != null) {
            log.debug("getNLPfile: Found record " + record.getDiskFilename());
            File input = new File(record.getDiskFilename());
            // A record can point at a file that is no longer on disk, for example after DELETE
            // stored an empty name; that case also answers with an empty body, not an error
            // status.
            if (input.exists()) {
            	return new FileRepresentation(input, MediaType.APPLICATION_OCTET_STREAM);
            }
            else {
                log.debug("getNLPfile: Error opening file");
            	return new EmptyRepresentation();
            }
        	
        }
        log.debug("getNLPfile: NLP record not found");
        return new EmptyRepresentation();

	}
	
	
	@Put
	public JSONObject putNLPfile(Representation entity) {

		String nlpId = getNlpId();
		Long tenantId = getTenantId();
		LoggerI log = Log5jImp.getInstance();
        NLPcommon nlpCommon = new NLPcommon();

		try {
	        NLPFileInfo record = nlpCommon.getNLPrecord(tenantId, nlpId);

			// Only multipart form bodies are processed; an absent entity or any other media type
			// is answered with 400 at once.
			if (entity != null && MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {

                String filename = null;
	            DiskFileItemFactory factory = new DiskFileItemFactory();
	            // For tenant 7 the files land in <FTP_PATH>/tenants/7/NLPlearningFiles/, and the
	            // same directory serves as the factory's temporary repository for parsed parts.
	            String path = Utilities.getInstance().getFTP_PATH() + "/tenants/" + tenantId + "/NLPlearningFiles/";

	            log.debug("putNLPfile: Path: " + path);
	            File repositoryFilePath = new File(path);
	            factory.setRepository(repositoryFilePath);
	            RestletFileUpload upload = new RestletFileUpload(factory);
	            List<FileItem> items = upload.parseRequest(getRequest());
	            Iterator<FileItem> it = items.iterator();
	            boolean found = false;
	            // Only the first part named fileToUpload is used; other form fields are skipped.
	            while (it.hasNext() && !found) {
	                FileItem fi = it.next();
	                if ("fileToUpload".equals(fi.getFieldName())) {
	                    String originalFileName = fi.getName();
	                    // keep only the last path component so the upload stays inside the tenant directory
	                    if (originalFileName != null) {
	                        originalFileName = new File(originalFileName).getName();
	                    }
	                    long now = System.currentTimeMillis() / 1000;
	                    // A seconds timestamp prefix keeps repeated uploads of one name apart,
	                    // e.g. report.txt at second 1000 becomes nlp_1000_report.txt; two uploads
	                    // of the same name within one second get the same disk name.
	                    String nameAfterDir = "nlp_" + now + "_" + originalFileName;
	                    filename = path + nameAfterDir;
                        log.debug("putNLPfile: Filename: " + filename);
	                    boolean directoryExists = new File(path).exists();
	                    if (!directoryExists) {
		                    // mkdir creates only the last directory level, so this succeeds only
		                    // when the tenants/<id> parent already exists.
		                    directoryExists = new File(path).mkdir();
	                    }
	                    if (directoryExists) {
		                    File file = new File(filename);
		                    long fileSize = fi.getSize();

		                    fi.write(file);
		                    getResponse().setStatus(Status.SUCCESS_OK);

                            Long dateStamp = System.currentTimeMillis() / 1000;
                            // The database row is updated first, then the loaded record is patched
                            // with the same values so the response reflects them without a second
                            // query.
                            nlpCommon.updateNLPfileInfo(nlpId, filename, fileSize, dateStamp);

                            record.setDiskFilename(filename);
                            record.setFileSize(String.valueOf(fileSize));
                            record.setUploadComplete(true);
    		        		record.setUploadedDate(dateStamp);
    		        		// Existence is checked on disk again rather than assumed from the
    		        		// successful write.
    		        		record.setExists(nlpCommon.fileExists(filename));

    		        		return record.toJSON();
	                    }
	                	else {
	    	                // Nothing is written in this case, and control falls through to the
	    	                // 400 response below.
	    	                log.debug("Uploading file: error with path [%s]", path);	                		
	                	}
	                }
	            }
			} else {
				getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				return null;
			}
		} catch (Exception e) {
	        // Any exception during lookup, parsing or writing is only logged and ends in the 400
	        // below.
	        log.exception(e, "EXCEPTION Upload");
		}
		// Also reached when no part named fileToUpload was present.
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		return null;
	}

	
	@Delete
	public void deleteNLPfile() {

		String nlpId = getNlpId();
		Long tenantId = getTenantId();
		LoggerI log = Log5jImp.getInstance();
        NLPcommon nlpCommon = new NLPcommon();
        NLPFileInfo record = nlpCommon.getNLPrecord(tenantId, nlpId);
        if (record != null) {
            log.debug("deleteNLPfile: Found record " + record.getDiskFilename());
            // The disk file goes first, then the row is kept but with an empty disk name and zero
            // size and date, so a later GET on this record returns an empty body.
            nlpCommon.deleteFile(record.getDiskFilename());
            nlpCommon.updateNLPfileInfo(nlpId, "", 0L, 0L);
        }
        log.debug("getNLPfile: NLP record not found");
	}
	

    /**
     * Decodes the tenantName attribute as UTF-8 and maps it to an id through Tenants; on a decode
     * failure the name passed on is null.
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
     * Same decoding for the NlpId attribute; returns null when it is absent or cannot be decoded.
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
