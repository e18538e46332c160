/*
 * REST resource for one tenant's dispositions, addressed by the tenantName and name URL
 * attributes, with every handler delegating storage to static Dispositions methods. GET returns
 * the matching dispositions. POST reads the id, name, isClose and isSystem form fields, updates
 * the record and then fetches it again. DELETE removes a disposition by tenant and name. Each
 * handler answers HTTP 200 and reports success or failure only through the status inside the
 * JSONResponse body.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.utils.DispositionUtils;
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

/**
 * This class handles the dispositions service
 */
public class DispositionResource extends ServerResource
{

	/**
	 * Handle GET request for a disposition
	 */
	@Get
	public void handleGet()
	{
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvDispositionName = null;

		try
		{
			// An UnsupportedEncodingException is swallowed and leaves the names null; Java must
			// always support UTF-8, so URLDecoder does not throw it for that charset.
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvDispositionName = URLDecoder.decode((String) getRequest().getAttributes().get("name"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}

		log.debug("DISPOSITION:  HandleGet get disposition [%s] email [%s]", lvName, lvDispositionName);

		// A null array from Dispositions.get becomes RESULT_EMPTY with no array attached;
		// otherwise the array is attached with RESULT_SUCCESS.
		JSONArray lvArrayOfProfiles = Dispositions.get(lvName, lvDispositionName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_DISPOSITION);

		if (lvArrayOfProfiles == null)
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfProfiles);
		}

		// The method returns void, so the reply reaches the client only through the entity set on
		// the response.
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}

	/**
	 * Handle POST request updating a disposition
	 */
	@Post
	public Representation accept(Representation entity)
	{
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvDispositionName = null;

		try
		{
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			// The disposition name is decoded with Utilities.decode, while the tenant name is
			// decoded with URLDecoder.
			lvDispositionName = Utilities.decode((String) getRequest().getAttributes().get("name"));
			log.debug("REQUEST name [%s]", lvDispositionName);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		log.debug("DISPOSITION:  HandlePOST disposition[%s] [%s]", lvName, lvDispositionName);
		Form lvPostForm = new Form(entity);

		// These defaults stand for any field the form leaves out: empty id and name, OPEN_ITEM and
		// NOT_SYSTEM.
		String id = "";
		String name = "";
		DispositionCloseType closeType = DispositionCloseType.OPEN_ITEM;
		DispositionSystemType systemType = DispositionSystemType.NOT_SYSTEM;

		if (lvPostForm != null)
		{
			for (Parameter parameter : lvPostForm)
			{
				log.debug("Param Name: %s", parameter.getName());
				// Names are compared ignoring case, and each field reads the first value posted
				// for it, so a field sent twice keeps its first value.
				if (parameter.getName().compareToIgnoreCase("id") == 0)
					id = lvPostForm.getFirstValue("id", true);
				
				if (parameter.getName().compareToIgnoreCase("name") == 0)
					name = Utilities.decode(lvPostForm.getFirstValue("name", true));

				if (parameter.getName().compareToIgnoreCase("isClose") == 0)
					closeType = DispositionUtils.getCloseType(lvPostForm, "isClose");

				if (parameter.getName().compareToIgnoreCase("isSystem") == 0)
					systemType = DispositionUtils.getSystemType(lvPostForm, "isSystem");
			}
		}

		log.debug("PARAM name value [%s]", name);
		
		// A name that still holds a percent sign after the first decode is decoded once more.
		if (name.contains("%"))
			name = Utilities.decode(name);
		
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_DISPOSITION);
		boolean lvProfileUpdated = false;

		// The update is keyed by the posted id, but the reply is fetched with the URL tenant and
		// the posted name, so a renamed disposition comes back under its new name.
		lvProfileUpdated = Dispositions.update(id, name, closeType, systemType);

		if (lvProfileUpdated == false)
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_DISPOSITION);
		else
		{
			JSONArray lvArrayOfDispositions = Dispositions.get(lvName, name);
			lvResponse.setmJSArray(lvArrayOfDispositions);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}

	/**
	 * Handle DELETE request for a disposition
	 */
	@Delete
	public void handleDelete()
	{
		LoggerI log = Log5jImp.getInstance();
		String lvName = null;
		String lvDispositionName = null;

		try
		{
			lvName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
			lvDispositionName = Utilities.decode((String) getRequest().getAttributes().get("name"));
		}
		catch (UnsupportedEncodingException e)
		{
		}

		// Applies the same second decode as accept to the URL name before it is used for the
		// delete.
		if (lvDispositionName.contains("%"))
			lvDispositionName = Utilities.decode(lvDispositionName);
		
		log.debug("DISPOSITION:  HandleDELETE tenant [%s] name[%s]", lvName, lvDispositionName);
		boolean lvGroupDeleted = false;

		lvGroupDeleted = Dispositions.delete(lvName, lvDispositionName);

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_DISPOSITION);
		// The reply echoes the decoded name whether or not the delete succeeded.
		lvResponse.setName(lvDispositionName);

		if (lvGroupDeleted == false)
			lvResponse.setStatus(JSONResponse.ERROR_DELETING_DISPOSITION);
		else
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}
}
