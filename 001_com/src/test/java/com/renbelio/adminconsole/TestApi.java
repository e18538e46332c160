/*
 * Hosts RESTAPI in-process for the tests and sends requests to it. start loads the schema into a
 * named database, makes a fresh temporary folder for files, and builds a Restlet Context with
 * connection settings and defaults plus any overrides. It then starts RESTAPI with that context.
 * get, post, postJSON and upload build Restlet requests and pass them to application.handle, with
 * no network in between. json parses a reply body. The application and ftpPath are static, so
 * start must run before any call, and a later start replaces both for all callers.
 */
package com.renbelio.adminconsole;

import java.nio.file.Files;

import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

import com.re.common.TestDB;

/**
 * 001 as its start joins it: RESTAPI with its settings as context
 * parameters, on a test database, called through its Router.
 */
public class TestApi {

	/**
	 * A single shared instance, set by the most recent start.
	 */
	private static RESTAPI application;
	/**
	 * Temporary folder given to RESTAPI as FTP_PATH; tests look for created files under it.
	 */
	public static String ftpPath;

	/**
	 * Loads scc.sql into the database and starts RESTAPI on it; settings are
	 * name, value pairs that add to or replace the defaults.
	 */
	public static void start(String database, String... settings) throws Exception {
		// Builds the test database from the main schema script.
		TestDB.create(database, "001_com/src/main/resources/sql/scc.sql");
		ftpPath = Files.createTempDirectory("scc-files").toString();
		Context context = new Context();
		// Every database user and password parameter points at the same test database credentials.
		context.getParameters().add("scc.db.url", TestDB.url(database));
		context.getParameters().add("scc.db.user", TestDB.USER);
		context.getParameters().add("scc.db.password", TestDB.PASSWORD);
		context.getParameters().add("five9.maindb.user", TestDB.USER);
		context.getParameters().add("five9.maindb.password", TestDB.PASSWORD);
		context.getParameters().add("five9.custdb.user", TestDB.USER);
		context.getParameters().add("five9.custdb.password", TestDB.PASSWORD);
		context.getParameters().add("FTP_PATH", ftpPath);
		// Base for the URLs the API stores, such as the avatar URLs checked by the tests.
		context.getParameters().add("SYSTEM_URL", "http://localhost:8080");
		// Settings are read in name, value pairs; a trailing unpaired name is ignored, and set
		// replaces a default of the same name or adds a new one.
		for (int i = 0; i + 1 < settings.length; i += 2)
			context.getParameters().set(settings[i], settings[i + 1]);
		// The main database URL defaults to the test database only when the settings did not
		// supply one.
		if (context.getParameters().getFirst("five9.maindb.url") == null)
			context.getParameters().add("five9.maindb.url", TestDB.url(database));
		application = new RESTAPI();
		application.setContext(context);
		application.start();
	}

	public static Response call(Method method, String path, Representation entity) {
		// The request carries an absolute URI on localhost.
		Request request = new Request(method, "http://localhost" + path);
		// The base reference is set to localhost, so the part left for RESTAPI's routing is the
		// path itself.
		request.getResourceRef().setBaseRef("http://localhost");
		if (entity != null)
			request.setEntity(entity);
		return application.handle(request);
	}

	public static Response get(String path) {
		return call(Method.GET, path, null);
	}

	public static Response delete(String path) {
		return call(Method.DELETE, path, null);
	}

	/**
	 * Posts a form of name, value pairs.
	 */
	public static Response post(String path, String... fields) {
		// Pairs are added in order, and an odd final field is dropped; the form is sent
		// URL-encoded.
		Form form = new Form();
		for (int i = 0; i + 1 < fields.length; i += 2)
			form.add(fields[i], fields[i + 1]);
		return call(Method.POST, path, form.getWebRepresentation());
	}

	public static Response postJSON(String path, JSONObject json) {
		// Sends the JSON text with the application/json media type.
		return call(Method.POST, path, new StringRepresentation(json.toString(), org.restlet.data.MediaType.APPLICATION_JSON));
	}

	/**
	 * Posts a multipart form with one file in the field fileToUpload.
	 */
	public static Response upload(String path, String fileName, byte[] content) throws Exception {
		// Fixed boundary; the parts are framed by lines starting with two dashes and this
		// boundary, so the file content must not contain that line.
		String boundary = "----scc-test-boundary";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		// One part headed with the field name fileToUpload, the given file name and a generic
		// binary content type, followed by a blank line.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		// The closing boundary line ends with two extra dashes, which marks the end of the body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		org.restlet.data.MediaType type = new org.restlet.data.MediaType("multipart/form-data; boundary=" + boundary);
		org.restlet.representation.ByteArrayRepresentation entity = new org.restlet.representation.ByteArrayRepresentation(body.toByteArray(), type);
		return call(Method.POST, path, entity);
	}

	/**
	 * A small PNG image.
	 */
	public static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// A 4 by 4 RGB image with all pixels zero, encoded as PNG in memory.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	public static JSONObject json(Response response) throws Exception {
		// Parses the reply body as a JSON object; a body that is not JSON makes org.json throw.
		return new JSONObject(response.getEntity().getText());
	}
}
