/*
 * Serves a GET that lists, as JSON, the items assigned to a tenant's virtual-queue user. The
 * handler URL-decodes the tenantName route attribute and resolves it to a tenant id. It then
 * resolves that tenant's virtual-queue user id and fetches the assigned items with a null third
 * argument. The finally block builds the VirtualQueueResponse on every path and sets HTTP 200, so
 * only the body's status field tells success from RESULT_INVALID_DATA.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class VirtualQueueAssignedResource extends ServerResource
{
    /**
     * Returns nothing; the reply is written straight onto the Restlet response in the finally
     * block.
     */
    @Get
    public void handleGet()
    {
        LoggerI log = Log5jImp.getInstance();
        boolean lvSuccess = false;
        List<SocialItem> lvResult = null;
        try
        {
            //decode the Name
            String lvTenantName = null;
            // A missing attribute makes decode throw on null, which the outer catch handles; the
            // raw value is reused only when UTF-8 is reported unsupported.
            try {
                lvTenantName=URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
             } catch (UnsupportedEncodingException e) {
                lvTenantName=(String) getRequest().getAttributes().get("tenantName");
            }

            log.debug("VirtualQueueAssignedResource:  Get Assigned items tenant [%s]",lvTenantName );

            if( lvTenantName !=  null )
            {
               Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
               // Each lookup gives -1 when it finds nothing; stopping there leaves lvSuccess
               // false, so the reply carries RESULT_INVALID_DATA.
               if( tenantId != -1 )
               {
                  Long userId = VirtualQueueResponse.getVirtualQueueUserId(tenantId);
                  if( userId != -1 )
                  {
                      lvResult = VirtualQueueResponse.getAssignedItems(tenantId,userId,null);
                      lvSuccess = true;
                  }
               }
            }
        }
        catch( Exception e )
        {
           log.exception( e, "EXCEPTION: VirtualQueueAssignedResource" );
           // This return does not skip finally: the response below is still built, with lvSuccess
           // false.
           return;
        }
        finally
        {
           // Set the response's status
           VirtualQueueResponse lvResponse = new VirtualQueueResponse();
           lvResponse.setMsgType( VirtualQueueResponse.MSG_ASSIGNED_ITEMS );

           getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
           if( lvSuccess )
           {
              lvResponse.setStatus( VirtualQueueResponse.RESULT_SUCCESS );

              // A null list from the lookup still counts as success and is sent with a count of 0.
              if( lvResult == null  )
              {
                  lvResponse.setJsonList(null, 0);
              }
              else
              {
                  lvResponse.setJsonList(lvResult,lvResult.size());
              }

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
