/*
 * Handles a login POST for a tenant user. The tenant name and email come from the request path,
 * and the password arrives as a URL-encoded Base64 form field named pass. The decoded password is
 * checked with authorizeVCCUser. A result of 4 leads to loading the user's record through
 * Users.getUser and returning it in a JSON login message. Any other result, an empty password or
 * any exception yields a JSON error status, and every reply is sent with HTTP 200, so callers must
 * read the status inside the JSON body.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class UserLoginResource extends ServerResource{
	@Post
	public Representation accept(Representation entity){

		LoggerI log = Log5jImp.getInstance();

		log.debug("");
		log.debug("  - ADMIN LOGIN -  ");
		log.debug("");

		String lvTenantName = "";
		String lvEmail = "";

		try
		{

			// A missing path attribute makes URLDecoder.decode throw, which falls into the catch
			// block and returns status -1.
			lvTenantName = URLDecoder.decode((String)this.getRequest().getAttributes().get("tenantName"),"UTF-8");
			lvEmail = URLDecoder.decode((String)this.getRequest().getAttributes().get("email"),"UTF-8");

			Form lvPostForm = new Form(entity);
			String password = "";
			
			if (lvPostForm!=null)
			{
				for (Parameter parameter: lvPostForm)
				{
					// The name match ignores case, and getFirstValue with true also ignores case,
					// so a repeated pass field yields its first value.
					if (parameter.getName().compareToIgnoreCase("pass")==0)
					{	
						// URL-decode; a '+' from the Base64 text arrives as a space
						password = URLDecoder.decode(lvPostForm.getFirstValue("pass",true),"UTF-8");
						password = password.replace(" ", "+");						
					}
				}
			}

			//Get Base64 Decoder instance
	        java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
	         
	        //Decode Base64 String to byte array
	        byte[] decodedByte = decoder.decode(password);
	         
	        //get byte array in string format
	        String decodedString = new String(decodedByte);
	        // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
	        // status -1. An absent pass field leaves an empty string that decodes to an empty
	        // password. The bytes become text in the platform default charset.
	        password = decodedString;
	        
			int loginResult = Five9Users.getInstance().authorizeVCCUser(lvTenantName, lvEmail, password);
			// authorizeVCCUser runs even for an empty password; the empty check then rejects it
			// whatever the result was.
			if (((password==null)||(password.isEmpty()))||(loginResult!=4))
			{
				log.debug("");
				log.debug("Invalid User Credentials");

				
				JSONResponse lvResponse = new JSONResponse();
				this.getResponse().setStatus(Status.SUCCESS_OK );
				lvResponse.setMsgType(JSONResponse.MSG_LOGIN);       			
				// A result of 0 is reported as status 2; every other failing case, including an
				// empty password whose result was 4, is reported as -1.
				if (loginResult==0)
					lvResponse.setStatus(2);
				else
					lvResponse.setStatus(-1);
				Representation rep = new JsonRepresentation(lvResponse.toJSON());
				this.getResponse().setEntity(rep);
				return rep;
			}	

			log.debug("");
			log.debug("TENANT Login:  HandlePOST update a tenant [%s] [%s]",lvTenantName,lvEmail);

			JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_LOGIN);

			JSONArray lvArrayOfUsers = Users.getUser(lvTenantName, lvEmail);
			// The credentials passed but no user record was loaded, so the reply keeps the login
			// message type with ERROR_LOADING_USER.
			if (lvArrayOfUsers == null)
			{
				lvResponse.setStatus(JSONResponse.ERROR_LOADING_USER);
			}
			else
			{
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				lvResponse.setmJSArray(lvArrayOfUsers);
			}

			this.getResponse().setStatus(Status.SUCCESS_OK );
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			this.getResponse().setEntity(rep);
			return rep;
		}
		catch(Exception ex)
		{
			log.exception(ex, "EXCEPTION");	
			log.debug("Invalid User Credentials");
				
			JSONResponse lvResponse = new JSONResponse();
			this.getResponse().setStatus(Status.SUCCESS_OK );
			lvResponse.setMsgType(JSONResponse.MSG_LOGIN);       			
			lvResponse.setStatus(-1);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			this.getResponse().setEntity(rep);
			return rep;
		}
	}
}
