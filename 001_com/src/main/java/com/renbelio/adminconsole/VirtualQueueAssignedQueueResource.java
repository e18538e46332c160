/*
 * Handles a GET that lists the items assigned in a tenant's virtual queue, optionally narrowed by
 * a profile name taken from the path. It resolves the tenant id, then the tenant's virtual-queue
 * user id (-1 means not found at either step), then fetches the items. The reply is always HTTP
 * 200 with a JSON body carrying a status, plus the item list and its count on success.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class VirtualQueueAssignedQueueResource extends ServerResource{
	
	@Get
	public void handleGet() {
		
		LoggerI log = Log5jImp.getInstance();
		boolean lvSuccess = false;
					
		List<SocialItem> lvResult = null;

		try {
			String lvTenantName = null;
			String lvProfileName = null;
			
			try {
				lvTenantName = java.net.URLDecoder.decode((String) this.getRequest().getAttributes().get("tenantName"), "UTF-8");
				lvProfileName = java.net.URLDecoder.decode((String) this.getRequest().getAttributes().get("profileName"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				lvTenantName = (String) this.getRequest().getAttributes().get("tenantName");
			}
			log.debug("VirtualQueueAssignedQueueResource:  Get Assigned items tenant [%s] profile [%s]",lvTenantName,lvProfileName);			

			if (lvTenantName != null) {
				Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
				if (tenantId != -1) {
					Long userId = VirtualQueueResponse.getVirtualQueueUserId(tenantId);
					// Success is set once the lookups pass, even if `getAssignedItems` returns
					// null; the list itself may be empty.
					if (userId != -1) {
						lvResult = VirtualQueueResponse.getAssignedItems(tenantId, userId, lvProfileName);
						lvSuccess = true;
					}				
				}
			}
						
	        }catch(Exception e){	        	
	        	log.exception(e,"EXCEPTION: VirtualQueueAssignedResource");

	        }finally {
				VirtualQueueResponse lvResponse = new VirtualQueueResponse();
				lvResponse.setMsgType(VirtualQueueResponse.MSG_ASSIGNED_ITEMS);
				getResponse().setStatus(Status.SUCCESS_OK);
				if (lvSuccess) {
					lvResponse.setStatus(VirtualQueueResponse.RESULT_SUCCESS);
					// A null result is sent as an empty list with count 0, so clients always get a
					// list on success.
					if (lvResult == null) {
						lvResponse.setJsonList(null, 0);
					}else {
						lvResponse.setJsonList(lvResult, lvResult.size());
					}
				}else {
					lvResponse.setStatus(VirtualQueueResponse.RESULT_INVALID_DATA);
				}
								
				Representation rep = new JsonRepresentation(lvResponse.toJSON());
				getResponse().setEntity(rep);

	        }
		
        
	}
}
