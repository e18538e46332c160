/*
 * Exposes one cluster of a tenant over HTTP through Restlet: GET reads it, POST updates it from
 * form fields, and DELETE removes it. Each handler URL-decodes the tenantName and name route
 * attributes and calls the matching static Clusters operation. It then wraps the outcome in a
 * JSONResponse whose message type and status tell the client what happened. Each handler sets HTTP
 * 200, so success or failure is carried only in the JSON status field.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class ClusterResource extends ServerResource {

	@Get
	public void handleGet() {
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvClusterName = null;
		
		// Decoding turns escapes such as %20 back into spaces. UTF-8 is a charset every Java
		// platform must support, so this catch is not expected to run.
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),
					                   "UTF-8");
			lvClusterName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),
                                              "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		log.debug("CLUSTER:  HandleGet get Tenant [%s] Cluster Name [%s]",lvName, lvClusterName);
		JSONArray lvArrayOfClusters = Clusters.getCluster(lvName, lvClusterName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_CLUSTER);
		// A null result from getCluster is reported as RESULT_EMPTY rather than as an error
		// status.
		if (lvArrayOfClusters == null) {
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfClusters);
		}
		// The reply is 200 even when no cluster matched; clients must read the JSON status.
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return;
	}

	@Post
	public Representation accept(Representation entity) {
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvClusterName = null;
		
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),
					                   "UTF-8");
			lvClusterName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),
                                              "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		log.debug("CLUSTER:  HandlePOST update a cluster for tenant[%s] [%s]",lvName, lvClusterName);
		// Parse the given representation and return it as a form object.
		Form lvPostForm = new Form(entity);
		String id = null;
		String name = null;
		String tag = null;
		String classification = null;
		
		if (lvPostForm != null) {
			// Each known field is read with getFirstValue ignoring case, so only the first of
			// repeated fields counts. For example, the body "ID=7&tag=a&tag=b" gives id "7" and
			// tag "a"; fields with other names are only logged.
			for (Parameter parameter : lvPostForm) {
                log.debug("Param Name: %s", parameter.getName());
				if (parameter.getName().compareToIgnoreCase("id") == 0) {
	                id = lvPostForm.getFirstValue("id",true);
	            }
				if (parameter.getName().compareToIgnoreCase("name") == 0) {
					name = lvPostForm.getFirstValue("name",true);
	            }
				if (parameter.getName().compareToIgnoreCase("tag") == 0) {
					tag = lvPostForm.getFirstValue("tag",true);
	            }
				if (parameter.getName().compareToIgnoreCase("classification") == 0) {
					classification = lvPostForm.getFirstValue("classification",true);
	            }
			}
		}
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_CLUSTER);
		boolean lvGroupUpdated = false;
		// The update takes the id and name from the form body, not the name from the URL, and any
		// field missing from the form is passed as null.
		lvGroupUpdated  = Clusters.updateCluster(lvName, id, name, tag, classification);
		if (lvGroupUpdated == false) {
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_CLUSTER);
		} else {
			// After a successful update the cluster is read again by the form's name, so the reply
			// shows what Clusters now holds.
			JSONArray lvArrayOfUsers = Clusters.getCluster(lvName, name);
			lvResponse.setmJSArray(lvArrayOfUsers);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		// The same representation is both set as the entity and returned to Restlet.
		return rep;
	}

	@Delete
	public void handleDelete() {
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvClusterName = null;
		
		// Unlike GET and POST, any exception during decoding is logged here, and the names stay
		// null.
		try {
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),
					                   "UTF-8");
			lvClusterName = URLDecoder.decode((String) getRequest().getAttributes().get("name"),
                                              "UTF-8");
		} catch (Exception e) {
			log.exception(e, "DELETE CLUSTER");
		}
		log.debug("CLUSTER:  HandleDELETE tenant [%s] name[%s]",lvName, lvClusterName);
		boolean lvClusterDeleted = false;
		lvClusterDeleted = Clusters.deleteCluster(lvName,lvClusterName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_CLUSTER);
		// The requested name is echoed in the reply, whether or not the delete succeeded, so the
		// client can tell which cluster the status refers to.
		lvResponse.setName(lvClusterName);
		if (! lvClusterDeleted) {
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_CLUSTER);
		} else {
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
    }
}
