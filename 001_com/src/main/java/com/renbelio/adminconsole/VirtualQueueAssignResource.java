/*
 * Handles a GET that assigns one item to a user in a tenant's virtual queue. It URL-decodes the
 * tenant, item and username path attributes, resolves the tenant id, and calls
 * `VirtualQueueResponse.assignItem`. The HTTP status is always 200, and the JSON body's status
 * field says whether the assignment succeeded.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class VirtualQueueAssignResource extends ServerResource{
	
	@Get	
	public void handleGet() {
		
		LoggerI log = Log5jImp.getInstance();
		boolean lvSuccess = false;
		
		try {
			String lvTenantName = null;
			String lvItemId = null;
			String lvUsername = null;
			try {
				// A null attribute makes the decoder throw, which the outer catch turns into an
				// invalid-data reply.
				lvTenantName = java.net.URLDecoder.decode((String) this.getRequest().getAttributes().get("tenantName"), "UTF-8");
				lvItemId = java.net.URLDecoder.decode((String) this.getRequest().getAttributes().get("itemId"), "UTF-8");
				lvUsername = java.net.URLDecoder.decode((String) this.getRequest().getAttributes().get("username"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				lvTenantName = (String) this.getRequest().getAttributes().get("tenantName");
			}
			log.debug("VirtualQueueAssignResource:   Assign items to username  tenant [%s] itemId[%s] username[%s]",
					lvTenantName,lvItemId,lvUsername);			
			
			if (lvTenantName != null) {
				Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
				// An id of -1 means the tenant name was not found, and the request ends as invalid
				// data.
				if (tenantId != -1) {
					lvSuccess = VirtualQueueResponse.assignItem(tenantId,lvItemId,lvUsername);
				}
			}
						
	        }catch(Exception e){	        	
	        	log.exception(e,"EXCEPTION: VirtualQueueAssignResource");

	        }finally {
				VirtualQueueResponse lvResponse = new VirtualQueueResponse();
				lvResponse.setMsgType(VirtualQueueResponse.MSG_ASSIGN_ITEM);
				getResponse().setStatus(Status.SUCCESS_OK);
				if (lvSuccess) {
					lvResponse.setStatus(VirtualQueueResponse.RESULT_SUCCESS);
				}else {
					lvResponse.setStatus(VirtualQueueResponse.RESULT_INVALID_DATA);
				}
								
				Representation rep = new JsonRepresentation(lvResponse.toJSON());
				getResponse().setEntity(rep);

	        }
		
        
	}
}
