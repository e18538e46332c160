/*
 * Receives Five9 disposition data for a tenant. GET returns all dispositions for the tenantName
 * route attribute. POST reads a form; when five9partitionId is given, it maps the partition and
 * domain pair to the internal tenant id. It then either deletes the disposition with that five9id,
 * or creates one and reads it back by route tenant name and posted name. Both handlers reply HTTP
 * 200 with the outcome in a JSONResponse.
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

public class Five9DispositionsResource extends ServerResource 
{
	/*
	 	Return all of the dispositions associated with one tenant
	*/
	@Get
	public void handleGet()
	{
		LoggerI log = Log5jImp.getInstance();
		String lvTenantName = null;
		
		try {
			lvTenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName =  (String) getRequest().getAttributes().get("tenantName");
		}

		
		log.debug("DISPOSITIONS:  HandleGet Returning all profiles for a tenant [%s]",lvTenantName);
		
		JSONArray lvArrayOfTenants = Dispositions.getAll(lvTenantName);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_DISPOSITIONS);
		if( lvArrayOfTenants == null)
		{
			lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
		}
		else
		{
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			lvResponse.setmJSArray(lvArrayOfTenants);
		}
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
	}
	
	@Post
	public Representation accept(Representation entity)
	{
		LoggerI log = Log5jImp.getInstance();
		String lvTenantName= null;
		
		try {
			lvTenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		}

		log.debug("DISPOSITIONS:  HandlePOST create a disposition for tenant [%s]",lvTenantName);


		// These defaults apply when a field is absent: empty name, five9id -99, tenant id -1, an
		// open non-system disposition, and partition and domain 0.
		String name = "";
		long five9id = -99;
		long tenantId = -1;
		DispositionCloseType closeType = DispositionCloseType.OPEN_ITEM;
		DispositionSystemType systemType = DispositionSystemType.NOT_SYSTEM;
		long five9partitionId = 0;
		long five9domainId = 0;
		boolean delete = false;

		Form lvPostForm = new Form(entity);
		if( lvPostForm != null)
		{
			for(Parameter parameter: lvPostForm) {     //Loop through the parameters
				log.debug("Param Name: %s", parameter.getName());
				// These tests have no continue, so each parameter is checked against every key,
				// though at most one can match.
				if( parameter.getName().compareToIgnoreCase("five9id") == 0 )
					five9id = Long.parseLong(lvPostForm.getFirstValue("five9id",true));
				
				if( parameter.getName().compareToIgnoreCase("name") == 0 )
					name = lvPostForm.getFirstValue("name", true);
								
				if( parameter.getName().compareToIgnoreCase("isClose") == 0 )
					closeType = DispositionUtils.getCloseType(lvPostForm, "isClose");
				
				if( parameter.getName().compareToIgnoreCase("isSystem") == 0 )
					systemType = DispositionUtils.getSystemType(lvPostForm, "isSystem");
				
				// A non-numeric partition or domain id is dropped here and leaves 0. five9id and
				// delete are parsed outside any try, so a non-numeric value for them throws out of
				// accept.
				try {
					if( parameter.getName().compareToIgnoreCase("five9partitionId") == 0 )
						five9partitionId = Long.parseLong(lvPostForm.getFirstValue("five9partitionId",true));
					
					if( parameter.getName().compareToIgnoreCase("five9domainId") == 0 )
						five9domainId = Long.parseLong(lvPostForm.getFirstValue("five9domainId",true));
				}
				catch(Exception e) {}
				
				if( parameter.getName().compareToIgnoreCase("delete") == 0 )
				{
					log.debug(lvPostForm.getFirstValue("delete",true));
					// Any positive number means delete: "1" deletes and "0" creates.
					delete = Long.parseLong(lvPostForm.getFirstValue("delete",true)) > 0;
				}
				// delete stays true once set, so this line logs again for every later parameter.
				if (delete == true)
				{	
					log.debug(" DELETE DISPOSITION ");
				}
			}
		}
		// Without a partition id the tenant id stays -1 and is passed on that way.
		if (five9partitionId != 0)
		{
			tenantId = Tenants.getTenantIdFromFive9Id(five9partitionId,five9domainId);
			log.debug(" # Five9PartitionId %s, DomainId %s = MinoNixTenantId = %s, five9dispositionId [%s]",five9partitionId,five9domainId,tenantId,five9id);
		}
			
		JSONResponse lvResponse = new JSONResponse();
		
		if (delete == true)
		{
			lvResponse.setMsgType(JSONResponse.MSG_DELETE_DISPOSITION);
			// The delete path sets only the message type; its outcome is not checked and no status
			// is put on the response.
			Dispositions.deleteF9Disposition(tenantId,five9id);
		}
		else
		{
			lvResponse.setMsgType(JSONResponse.MSG_CREATE_DISPOSITION);
			boolean lvProfileCreated = false;
			lvProfileCreated = Dispositions.createFive9Disposition(name,tenantId,closeType,systemType,five9id);
			if( ! lvProfileCreated)
			{
				lvResponse.setStatus(JSONResponse.ERROR_CREATING_DISPOSITION);
			}
			else
			{
				// The read-back uses the route tenant name, while creation used the id mapped from
				// the Five9 partition, so both must refer to the same tenant.
				JSONArray lvArrayOfUsers = Dispositions.get(lvTenantName, name);
				lvResponse.setmJSArray(lvArrayOfUsers);
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
			}
		}
		
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
	
	/**
	 * DELETE is accepted but does nothing and sets no entity.
	 */
	@Delete
	public void handleDelete()
	{
	}
}
