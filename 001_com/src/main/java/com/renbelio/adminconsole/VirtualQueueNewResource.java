/*
 * Serves a GET that returns a batch of new items for a tenant's virtual-queue user, without a
 * profile filter. It decodes tenantName and total, clamps the total to the range 0 to 500, and
 * resolves the tenant id and then the virtual-queue user id. It then calls getNewItems with a null
 * profile. The finally block sends a JSON reply typed MSG_NEW_ITEMS under HTTP 200, with the item
 * list and its size on success and RESULT_INVALID_DATA otherwise.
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

public class VirtualQueueNewResource extends ServerResource
{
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
            // Default batch size, kept when the parsed total falls outside the allowed range.
            int lvTotal=100;
            try {
                lvTenantName=URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
                // A non-numeric total makes parseInt throw NumberFormatException, which the outer
                // catch turns into RESULT_INVALID_DATA.
                lvTotal = Integer.parseInt(URLDecoder.decode((String) getRequest().getAttributes().get("total"),"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                lvTenantName = (String) getRequest().getAttributes().get("tenantName");
            }

            //make sure the total is a least valid
            if( lvTotal < 0 || lvTotal > 500 )
            {
               // For example, a request for 1000 is served as 100, while 500 is kept.
               lvTotal = 100;
            }

            log.debug("VirtualQueueNew:  Get New items tenant [%s] total[%d]",lvTenantName,lvTotal );


            if( lvTenantName !=  null )
            {
               Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
               if( tenantId != -1 )
               {
                  Long userId = VirtualQueueResponse.getVirtualQueueUserId(tenantId);
                  if( userId != -1 )
                  {
                      // The null profile argument is what separates this handler from
                      // VirtualQueueNewQueueResource, which uses the same message type.
                      lvResult = VirtualQueueResponse.getNewItems(tenantId,userId,lvTotal,null);
                      lvSuccess = true;
                  }
               }
            }
        }
        catch( Exception e )
        {
           log.exception( e, "EXCEPTION: VirtualQueueNewe" );
           // The finally block still runs after this return and reports RESULT_INVALID_DATA.
           return;
        }
        finally
        {
           // Set the response's status
           VirtualQueueResponse lvResponse = new VirtualQueueResponse();
           lvResponse.setMsgType( VirtualQueueResponse.MSG_NEW_ITEMS );

           getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
           if( lvSuccess )
           {
              lvResponse.setStatus( VirtualQueueResponse.RESULT_SUCCESS );

              // A null list is still reported as success, with a count of 0.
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
