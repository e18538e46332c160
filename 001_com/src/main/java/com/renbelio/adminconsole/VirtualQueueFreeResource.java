/*
 * Serves a GET that frees one queue item, named by its itemId, for a tenant. The tenantName and
 * itemId attributes are URL-decoded and the tenant name is mapped to an id. freeItem's boolean
 * result then becomes the status of a JSON body typed MSG_FREE_ITEM. Only the tenant name is
 * checked for null before the call; the item id goes to freeItem as decoded.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class VirtualQueueFreeResource extends ServerResource
{
    @Get
    public void handleGet()
    {
        LoggerI log = Log5jImp.getInstance();
        boolean lvSuccess = false;
        try
        {
            //decode the Name
            String lvTenantName = null;
            String lvItemId = null;
            try {
                lvTenantName=URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
                // Decoded in the same try as the tenant name, so it stays null if UTF-8 is
                // reported unsupported.
                lvItemId=URLDecoder.decode((String) getRequest().getAttributes().get("itemId"),"UTF-8");
             } catch (UnsupportedEncodingException e) {
                lvTenantName=(String) getRequest().getAttributes().get("tenantName");
            }

            log.debug("VirtualQueueFreeResource:   Free item  tenant [%s] itemId[%s]",lvTenantName,lvItemId );

            if( lvTenantName !=  null )
            {
               Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
               if( tenantId != -1 )
               {
                   // The outcome of the release itself, not just the tenant lookup, decides
                   // whether the reply reports success.
                   lvSuccess = VirtualQueueResponse.freeItem(tenantId,lvItemId);
               }
            }
        }
        catch( Exception e )
        {
           log.exception( e, "EXCEPTION: VirtualQueueAssignResource" );
           // The finally block still runs after this return, so the client receives
           // RESULT_INVALID_DATA.
           return;
        }
        finally
        {
           // Set the response's status
           VirtualQueueResponse lvResponse = new VirtualQueueResponse();
           lvResponse.setMsgType( VirtualQueueResponse.MSG_FREE_ITEM );

           getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
           if( lvSuccess )
           {
              lvResponse.setStatus( VirtualQueueResponse.RESULT_SUCCESS );
           }
           else
           {
               lvResponse.setStatus( VirtualQueueResponse.RESULT_INVALID_DATA );
           }

           Representation rep  = new JsonRepresentation(lvResponse.toJSON());
           getResponse().setEntity(rep);
        }
    }
}
