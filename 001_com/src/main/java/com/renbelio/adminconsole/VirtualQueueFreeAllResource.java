/*
 * Serves a GET that frees all items held by one named user of a tenant. It URL-decodes the
 * tenantName and username route attributes and turns the tenant name into an id. It then passes
 * that id and the username to freeAll, whose boolean result decides the reply status. The JSON
 * reply, typed MSG_FREE_ALL, is built in the finally block with HTTP 200.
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

public class VirtualQueueFreeAllResource extends ServerResource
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
            String lvUsername = null;
            try {
                lvTenantName=URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"),"UTF-8");
                // Decoded in the same try as the tenant name, so it stays null if UTF-8 is
                // reported unsupported and the null check below fails.
                lvUsername=URLDecoder.decode((String) getRequest().getAttributes().get("username"),"UTF-8");
             } catch (UnsupportedEncodingException e) {
                lvTenantName=(String) getRequest().getAttributes().get("tenantName");
            }

            log.debug("VirtualQueueFreeAllResource:  Free All Resources of user [%s] tenant [%s]",lvUsername, lvTenantName );

            if( lvTenantName !=  null && lvUsername != null )
            {
               Long tenantId = VirtualQueueResponse.getTenantId(lvTenantName);
               // A -1 tenant id skips the release and leaves lvSuccess false.
               if( tenantId != -1 )
               {
                   lvSuccess = VirtualQueueResponse.freeAll(tenantId,lvUsername);
               }
            }
        }
        catch( Exception e )
        {
           log.exception( e, "EXCEPTION: VirtualQueueFreeAllResource" );
           // finally still runs after this return, so the reply carries RESULT_INVALID_DATA.
           return;
        }
        finally
        {
           // Set the response's status
           VirtualQueueResponse lvResponse = new VirtualQueueResponse();
           lvResponse.setMsgType( VirtualQueueResponse.MSG_FREE_ALL );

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
