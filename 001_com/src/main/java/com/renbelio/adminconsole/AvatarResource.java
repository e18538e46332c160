/*
 * Implements an abstract Restlet resource that stores an uploaded avatar image and records its URL
 * in the database. Subclasses decide how request attributes are parsed, the storage folder, the
 * file name, the SQL for reading and updating the avatar, and the message and error codes. GET
 * returns a minimal HTML upload form. POST reads the multipart file, rejects files of 1 MiB or
 * more, writes it under FTP_PATH plus the resource folder, and checks that ImageIO can decode it.
 * It then reads the previous URL, stores the new one and deletes the previous file. Any failure
 * yields a 400 JSON error and removes the newly written file.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public abstract class AvatarResource extends ServerResource {

    protected static LoggerI log = Log5jImp.getInstance();

    /**
     * Set by parseRequest and read by accept during the same POST, so the two calls must happen in
     * that order.
     */
    private FileItem fileToUpload;

    /**
     * Shared by all instances; commons-io deletes the temporary files it tracks once their
     * FileItem objects are garbage collected.
     */
    private static final FileCleaningTracker fileCleaningTracker = new FileCleaningTracker();

    protected abstract boolean parseRequestAttributes(Map<String, Object> resourceMap) throws UnsupportedEncodingException;
    protected abstract String getResourceFolder();
    protected abstract String buildFileName(long timestamp, String extension);
    protected abstract void prepareGetAvatarStatement(ODBCAccess odbcAccess);
    protected abstract void prepareUpdateAvatarStatement(ODBCAccess odbcAccess, String urlImage,
            String localFileName, String currentURL);

    protected abstract int getMsgType();
    protected abstract int getErrorCode();

    /**
     * Subclasses override this to supply the body of a success response; with this default,
     * responseSuccess sets only the 200 status and no entity.
     */
    protected JSONObject getResult() {
        return null;
    }

    /**
     * The input name "fileToUpload" must match the field name that findFileInRequest looks for.
     */
    @Get("html")
    public String browse() {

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

    protected void responseError(String text) {
        JSONResponse resp = new JSONResponse();
        resp.setMsgType(getMsgType());
        resp.setStatus(getErrorCode());
        resp.setErrorMsg(text);

        getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);

        Representation rep = new JsonRepresentation(resp.toJSON());
        getResponse().setEntity(rep);
    }

    protected void responseSuccess() {

        JSONResponse resp = new JSONResponse();
        resp.setMsgType(getMsgType());
        resp.setStatus(JSONResponse.RESULT_SUCCESS);
        getResponse().setStatus(Status.SUCCESS_OK);

        JSONObject result = getResult();

        if (result != null) {
            JSONArray lvArrayOfProfiles = new JSONArray();

            lvArrayOfProfiles.put(result);

            resp.setmJSArray(lvArrayOfProfiles);

            getResponse().setEntity(new JsonRepresentation(resp.toJSON()));
        }
    }

    @Post
    public void accept(Representation entity) throws Exception {

        // Remains "No File Sent" unless a later check replaces it, and is the text used by the
        // single responseError call at the end.
        String errorMsg = "No File Sent";
        boolean write = false;
        File newFile = null;

        try {

            if (parseRequest(entity)) {

                String directoryPath = getDirectoryToUpload();

                String requestFileName = fileToUpload.getName();

                log.debug("Uploading file: [%s]  size: [%d] path [%s]", requestFileName, fileToUpload.getSize(),
                        directoryPath);

                // The limit is 1024 * 1024 = 1,048,576 bytes; a file of exactly that size is
                // already rejected.
                if (fileToUpload.getSize() >= 1024 * 1024) {
                    errorMsg = "Avatar file is too big";

                    fileToUpload.delete();

                    throw new IllegalArgumentException();
                }

                if (createDirectoryIfAbsent()) {

                    String fileName = buildFileName(requestFileName); /* Giving
                                                                      new name
                                                                      for file
                                                                      */

                    newFile = (new File(directoryPath + fileName)); /* Let's
                                                                    move it */

                    fileToUpload.write(newFile);

                    // Set only after the write, so the cleanup below deletes only a file this
                    // request created and never touches a file that was never written.
                    write = true; /* File is on disk, remove it on failure */

                    /* Let's check for the valid image */

                    BufferedImage image = null;
                    try {
                        image = ImageIO.read(newFile);
                    } catch (Exception e) {
                        image = null; /* go in FAILED branch */
                    }

                    if (image == null) {

                        errorMsg = "Bad format for avatar";

                        throw new IllegalArgumentException();
                    }

                    /* image has been read, let's save the url to db */

                    String prevAvatarUrl = getAvatarUrlFromDB();

                    // The stored URL is SYSTEM_URL + "/SCIMDATA" + folder + generated name, while
                    // the client's original file name is passed separately as the local file name.
                    if (updateAvatarInDB(getURLPath() + fileName, requestFileName, prevAvatarUrl)) {

                        responseSuccess();

                        /* Let's remove the previous avatar image */

                        if (StringUtils.isNotBlank(prevAvatarUrl)) {
                            removeAvatarFile(directoryPath, prevAvatarUrl);
                        }

                        log.debug("Avatar [%s] successfully uploaded", requestFileName);

                        return;
                    }
                }
            }
        } catch (Exception e) {
            log.exception(e, "EXCEPTION Upload avatar");
        }

        // Reached on every failure path, including a failed database update, which falls out of
        // the if without an exception.
        try {
            if (write && newFile.exists()) {
                newFile.delete();
            }
        } catch (Exception e) {
            log.warn("Can't remove avatar's file");
        }

        responseError(errorMsg);
    }

    private boolean removeAvatarFile(String folder, String avatarUrl) {

        // Takes the text after the last slash as the file name: ".../SCIMDATA/avatars/12345.png"
        // gives "12345.png", which is looked up in the upload folder. A URL without a slash, or
        // with one only at position 0, deletes nothing.
        int index = avatarUrl.lastIndexOf("/");

        if (index > 0) {

            String prevPath = folder + avatarUrl.substring(index + 1);
            File prevFile = new File(prevPath);
            if (prevFile.exists()) {
                return prevFile.delete();
            }
        }

        return false;
    }

    /**
     * Accepts the request only when the subclass accepts the request attributes, an entity is
     * present and its media type is multipart/form-data; the true flag ignores parameters such as
     * the boundary. An UnsupportedEncodingException falls through to the error response.
     */
    private boolean parseRequest(Representation entity) {

        try {
            if (parseRequestAttributes(getRequest().getAttributes())
                    && ((entity != null) && (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)))) {

                fileToUpload = findFileInRequest();

                return fileToUpload != null;
            }
        } catch (UnsupportedEncodingException ex) {}

        responseError(entity == null ? "No Entity Sent" : "Invalid Parameters");

        return false;
    }

    /**
     * Returns the directory uploaded avatars are stored in
     */
    private String getDirectoryToUpload() {
        return Utilities.getInstance().getFTP_PATH() + getResourceFolder();
    }

    private String getURLPath() {
        return Utilities.getInstance().getSYSTEM_URL() + "/SCIMDATA" + getResourceFolder();
    }

    /**
     * Uses the upload folder as the repository, so large parts are spooled there. Returns the
     * first part whose field name is "fileToUpload", or null when none matches or parsing fails.
     */
    @SuppressWarnings("unchecked")
    private FileItem findFileInRequest() {

        DiskFileItemFactory factory = new DiskFileItemFactory();

        File dir = new File(getDirectoryToUpload());

        // The repository directory must exist before the factory writes temporary files to it.
        createDirectoryIfAbsent();

        factory.setRepository(dir);
        factory.setFileCleaningTracker(fileCleaningTracker);

        RestletFileUpload upload = new RestletFileUpload(factory);
        try {
            List<FileItem> items = (List<FileItem>) upload.parseRequest(getRequest());
            for (FileItem file : items) {
                if (file.getFieldName().equals("fileToUpload")) { /* This is upload
                                                                  field */
                    return file;
                }
            }
        } catch (FileUploadException e) {
            log.exception(e, "findFileToUpload");
        }

        return null;
    }

    private boolean createDirectoryIfAbsent() {
        String path = getDirectoryToUpload();

        if (!new File(path).exists()) {
            log.debug("creating directory: " + path);

            // mkdir creates only the last path element, so the parent of the folder must already
            // exist for this to succeed.
            boolean created = new File(path).mkdir();

            log.debug("failed to create");

            return created;
        }

        return true;
    }

    /**
     * Keeps the client's extension and defaults to "png" when it has none: "me.jpg" gives "jpg"
     * and "me" gives "png". The subclass then combines it with the time in whole seconds.
     */
    private String buildFileName(String fileName) {

        String extention = FilenameUtils.getExtension(fileName);

        log.debug("file Extension is: %s", extention);

        if (StringUtils.isEmpty(extention)) {
            extention = "png";
        }

        Long timestamp = System.currentTimeMillis() / 1000;

        return buildFileName(timestamp, extention);
    }

    private boolean updateAvatarInDB(String urlImage, String localFileName, String currentURL) {

        try {
            ODBCAccess odbcAccess = new ODBCAccess();

            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {

                try {
                    // getAvatarUrlFromDB reports "no previous avatar" as an empty string, which is
                    // converted to null here before being passed to the statement.
                    prepareUpdateAvatarStatement(odbcAccess, urlImage, localFileName, currentURL.isEmpty() ? null
                            : currentURL);

                    // Any non-negative result from InsertUpdate counts as success.
                    return (odbcAccess.InsertUpdate() >= 0);

                } catch (Exception e) {
                    log.exception(e, "updateAvatarInDB");
                } finally {
                    odbcAccess.Disconnect();
                }
            }
        } catch (Exception e) {
            log.exception(e, "updateAvatarInDB");
        }

        return false;
    }

    /**
     * Returns the first column of the first row, or an empty string when there is no row, the
     * column is null or an error occurs, so callers never receive null.
     */
    private String getAvatarUrlFromDB() {
        try {
            ODBCAccess odbcAccess = new ODBCAccess();

            if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
                try {

                    prepareGetAvatarStatement(odbcAccess);

                    ResultSet r = odbcAccess.Select();

                    if (r.next()) {
                        String url = r.getString(1);

                        return url == null ? "" : url;
                    }

                } catch (Exception e) {
                    log.exception(e, "getAvatarUrl");
                } finally {
                    odbcAccess.Disconnect();
                }
            }
        } catch (Exception e) {
            log.exception(e, "getAvatarUrl");
        }

        return "";
    }

}
