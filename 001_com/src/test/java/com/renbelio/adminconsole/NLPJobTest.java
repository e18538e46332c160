/*
 * Tests NLP training-file records, their uploaded files and training groups through the REST
 * routes. Tenant beta (9) holds the record test's data and tenant acme (7) holds the file and
 * group tests' data, so each test starts from a known listing. Records are sent as JSON text used
 * as the name of a form parameter, and replies are bare JSON objects or arrays rather than the
 * Status and dataList wrapper. The file test builds a multipart body by hand, then checks where
 * the file lands under TestApi.ftpPath, reads the bytes back and deletes them. A group listing
 * finds its files by matching entries in each file's comma-separated group_ids.
 */
package com.renbelio.adminconsole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.ByteArrayRepresentation;

import com.re.common.TestDB;

/**
 * The NLP training files (records and the file under FTP_PATH) and training groups through RESTAPI's Router.
 */
public class NLPJobTest {
	private static final String DB = "t_lists_nlp";

	@BeforeClass
	public static void start() throws Exception {
		TestApi.start(DB);
		// Only the record test uses beta, so its listing holds just the record that test creates.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme'), (9, 'beta')");
		// the tenant's folder, as creating the tenant makes it
		new File(TestApi.ftpPath, "tenants/7").mkdirs();
	}

	// the record travels as the name of the one form parameter
	private static Response send(Method method, String path, JSONObject record) {
		Form lvForm = new Form();
		lvForm.add(record.toString(), "");
		// Form.getWebRepresentation sends the form URL-encoded, with the JSON text as the key and
		// an empty value.
		return TestApi.call(method, path, lvForm.getWebRepresentation());
	}

	/**
	 * Record routes answer with the record itself as one JSON object.
	 */
	private static JSONObject record(Method method, String path, JSONObject record) throws Exception {
		return new JSONObject(send(method, path, record).getEntity().getText());
	}

	/**
	 * List routes answer with a top-level JSON array.
	 */
	private static JSONArray list(String path) throws Exception {
		return new JSONArray(TestApi.get(path).getEntity().getText());
	}

	@Test
	public void recordIsAddedListedUpdatedAndDeleted() throws Exception {
		JSONObject lvCreated = record(Method.POST, "/tenants/beta/nlp", new JSONObject().put("user_id", "u1").put("filename", "train.csv").put("group_ids", "g1"));
		String lvId = lvCreated.getString("id");
		assertEquals("train.csv", lvCreated.getString("filename"));
		// upload_complete stays false until a file is sent.
		assertFalse(lvCreated.getBoolean("upload_complete"));
		assertEquals(lvId, list("/tenants/beta/nlp").getJSONObject(0).getString("id"));

		// PUT finds the record by its id; group_ids stays a comma-separated string.
		JSONObject lvUpdated = record(Method.PUT, "/tenants/beta/nlp", new JSONObject().put("id", lvId).put("filename", "train2.csv").put("group_ids", "g1,g2"));
		assertEquals("train2.csv", lvUpdated.getString("filename"));
		assertEquals("g1,g2", lvUpdated.getString("group_ids"));

		assertTrue(TestApi.delete("/tenants/beta/nlp/" + lvId).getStatus().isSuccess());
		// Deleting a record keeps its row and only sets deleted to 1, and the listing then leaves
		// it out.
		assertEquals("1", TestDB.value(DB, "SELECT deleted FROM nlp_training_files WHERE id = '" + lvId + "'"));
		assertEquals(0, list("/tenants/beta/nlp").length());

		// An unknown id gives HTTP 400 on both update and delete.
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, send(Method.PUT, "/tenants/beta/nlp", new JSONObject().put("id", "nope").put("filename", "x")).getStatus());
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.delete("/tenants/beta/nlp/nope").getStatus());
	}

	@Test
	public void fileIsStoredUnderTheTenantReadAndDeleted() throws Exception {
		String lvId = record(Method.POST, "/tenants/acme/nlp", new JSONObject().put("user_id", "u1").put("filename", "data.txt").put("group_ids", "")).getString("id");
		byte[] lvContent = "hello nlp".getBytes("UTF-8");
		String lvBoundary = "nlp-test-boundary";
		ByteArrayOutputStream lvBody = new ByteArrayOutputStream();
		// Each part opens with "--" and the boundary, then headers naming the field fileToUpload,
		// then a blank line; the body closes with the boundary followed by "--".
		lvBody.write(("--" + lvBoundary + "\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"data.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		lvBody.write(lvContent);
		lvBody.write(("\r\n--" + lvBoundary + "--\r\n").getBytes("UTF-8"));
		Response lvPut = TestApi.call(Method.PUT, "/tenants/acme/nlp/" + lvId + "/file",
				new ByteArrayRepresentation(lvBody.toByteArray(), new MediaType("multipart/form-data; boundary=" + lvBoundary)));
		JSONObject lvStored = new JSONObject(lvPut.getEntity().getText());
		assertTrue(lvStored.getBoolean("upload_complete"));
		assertTrue(lvStored.getBoolean("exists"));
		// fileSize comes back as a string: "hello nlp" is 9 bytes, so "9".
		assertEquals(String.valueOf(lvContent.length), lvStored.getString("fileSize"));
		File lvFile = new File(TestDB.value(DB, "SELECT disk_filename FROM nlp_training_files WHERE id = '" + lvId + "'"));
		// The folder uses the tenant id (7), not its name; comparing canonical paths keeps the
		// check independent of how ftpPath is written.
		assertEquals(new File(TestApi.ftpPath, "tenants/7/NLPlearningFiles").getCanonicalPath(), lvFile.getParentFile().getCanonicalPath());
		// Stored names take the form nlp_, digits, underscore, then the uploaded name.
		assertTrue(lvFile.getName().matches("nlp_\\d+_data\\.txt"));

		Response lvGet = TestApi.get("/tenants/acme/nlp/" + lvId + "/file");
		ByteArrayOutputStream lvRead = new ByteArrayOutputStream();
		lvGet.getEntity().write(lvRead);
		assertArrayEquals(lvContent, lvRead.toByteArray());

		// Deleting the file removes it from disk and empties disk_filename, but the record stays.
		TestApi.delete("/tenants/acme/nlp/" + lvId + "/file");
		assertFalse(lvFile.exists());
		assertEquals("", TestDB.value(DB, "SELECT disk_filename FROM nlp_training_files WHERE id = '" + lvId + "'"));
		// A PUT without a multipart body is refused with 400.
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.call(Method.PUT, "/tenants/acme/nlp/" + lvId + "/file", new Form().getWebRepresentation()).getStatus());
	}

	@Test
	public void groupIsAddedListedWithItsFilesUpdatedAndDeleted() throws Exception {
		JSONObject lvCreated = record(Method.POST, "/tenants/acme/nlpgroups", new JSONObject().put("name", "Sales").put("description", "sales calls").put("campaign_ids", "1,2"));
		String lvId = lvCreated.getString("id");
		assertEquals("Sales", lvCreated.getString("name"));
		// The row is inserted directly with group_ids "x,<id>", so the group must match one list
		// entry, not the whole string.
		TestDB.exec(DB, "INSERT INTO nlp_training_files (id, tenant_id, filename, group_ids) VALUES ('f1', 7, 'a.txt', 'x," + lvId + "')");

		JSONObject lvListed = list("/tenants/acme/nlpgroups").getJSONObject(0);
		assertEquals("1,2", lvListed.getString("campaign_ids"));
		// related_objects' first entry lists the ids of files whose group_ids include this group.
		assertEquals("[\"f1\"]", lvListed.getJSONArray("related_objects").getJSONObject(0).getJSONArray("values").toString());

		JSONObject lvUpdated = record(Method.PUT, "/tenants/acme/nlpgroups", new JSONObject().put("id", lvId).put("name", "Support").put("description", "").put("campaign_ids", "3"));
		assertEquals("Support", lvUpdated.getString("name"));
		assertEquals("3", TestDB.value(DB, "SELECT campaign_ids FROM nlp_training_groups WHERE id = '" + lvId + "'"));

		assertTrue(TestApi.delete("/tenants/acme/nlpgroups/" + lvId).getStatus().isSuccess());
		// Deleting a group removes its row; this is the only test that creates groups, so the
		// count drops to 0.
		assertEquals("0", TestDB.value(DB, "SELECT COUNT(*) FROM nlp_training_groups"));
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, send(Method.PUT, "/tenants/acme/nlpgroups", new JSONObject().put("id", "nope").put("name", "x")).getStatus());
		assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, TestApi.delete("/tenants/acme/nlpgroups/nope").getStatus());
	}
}
