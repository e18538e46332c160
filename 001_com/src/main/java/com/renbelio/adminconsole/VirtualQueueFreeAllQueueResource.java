/*
 * Serves a GET that frees the queue items held for one profile within a tenant. The tenantName and
 * profileName attributes are URL-decoded, and the tenant name is resolved to an id. The tenant's
 * virtual-queue user id is then fetched, and freeAllQueue reports whether the release worked. That
 * boolean sets the reply's status, which the finally block writes as JSON under HTTP 200.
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

public class VirtualQueueFreeAllQueueResource extends ServerResource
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
               String profileName = null;
               try {
                   lvTenantName=URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
                   // If UTF-8 is reported unsupported, only the tenant name is re-read, leaving
                   // profileName null so the request is refused below.
                   profileName=URLDecoder.decode((String) getRequest().getAttributes().get("profileName"),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                   lvTenantName=(String) getRequest().getAttributes().get("tenantName");
               }

               log.debug("VirtualQueueFreeAllQueueResource:  Free All Resources of profileName [%s] tenant [%s]",profileName, lvTenantName );

               if( lvTenantName !=  null && profileName != null )
               {
                  Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
                  if( tenantId != -1 )
                  {
                     // Success rests solely on what freeAllQueue returns; a false there yields
                     // RESULT_INVALID_DATA just as bad input does.
                     Long userId = VirtualQueueResponse.getVirtualQueueUserId(tenantId);
                     lvSuccess = VirtualQueueResponse.freeAllQueue(tenantId,userId,profileName);
                  }
               }
           }
           catch( Exception e )
           {
              log.exception( e, "EXCEPTION: VirtualQueueFreeAllQueueResource" );
              // The finally block still runs after this return and sends RESULT_INVALID_DATA.
              return;
           }
           finally
           {
              // Set the response's status
              VirtualQueueResponse lvResponse = new VirtualQueueResponse();
              lvResponse.setMsgType( VirtualQueueResponse.FREE_ALL_QUEUE );

              // HTTP status is 200 even on failure; callers must read the status field in the JSON
              // body.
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
