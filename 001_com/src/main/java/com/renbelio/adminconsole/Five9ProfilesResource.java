/*
 * Handles profile requests for the tenant named in the request path. GET URL-decodes the tenant
 * name, fetches its profiles through Profiles.getTenantsProfiles and wraps them in a JSONResponse.
 * POST reads profile fields from JSON carried in the form body and finds the tenant from the
 * partition and domain IDs. It then deletes or creates the profile; after a create it reloads the
 * profile by tenant name and profile name, syncs its chat SMS setting, attaches user assists and
 * dispositions, and returns it. On completion both methods set HTTP 200 and report the outcome
 * through the JSONResponse status.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * <b>Five9ProfilesResource defines the functionality for GET/POST Five9 profiles request
 */
public class Five9ProfilesResource extends ServerResource {

  /**
   * Method defines the functionality for GET of profiles
   **/
  @Get
  public void handleGet() {
    LoggerI log = Log5jImp.getInstance();
    try {
      String lvTenantName = null;
      try {
        // The tenantName path attribute may be percent-encoded, so My%20Tenant becomes My Tenant;
        // URLDecoder also turns a plus into a space, and the raw attribute is used if UTF-8 is
        // refused.
        lvTenantName = URLDecoder.decode(
            (String) getRequest().getAttributes().get("tenantName"), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        lvTenantName = (String) getRequest().getAttributes().get("tenantName");
      }
      log.debug("PROFILES:  HandleGet Returning all profiles for a tenant [%s]", lvTenantName);

      // get the array of all profiles of the tenant
      JSONArray lvArrayOfTenants = Profiles.getTenantsProfiles(lvTenantName);

      // create response
      JSONResponse lvResponse = new JSONResponse();
      lvResponse.setMsgType(JSONResponse.MSG_GET_PROFILES);
      // A null array is reported as RESULT_EMPTY with no array, still under HTTP 200.
      if (lvArrayOfTenants == null)
        lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
      else {
        lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
        lvResponse.setmJSArray(lvArrayOfTenants);
      }
      // Set the status of the response and the response object
      getResponse().setStatus(Status.SUCCESS_OK);
      // Representation as a JsonObject
      Representation rep = new JsonRepresentation(lvResponse.toJSON());
      getResponse().setEntity(rep);
    } catch (Exception e) {
      // Exceptions are only logged, so the response keeps whatever status and entity it had when
      // the failure happened.
      log.exception(e, "EXCEPTION handleGet profiles");
    }
  }

  @Post
  public Representation accept(Representation entity) {
    LoggerI log = Log5jImp.getInstance();

    String lvTenantName = null;
    try {
      lvTenantName = URLDecoder.decode(
          (String) getRequest().getAttributes().get("tenantName"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      lvTenantName = (String) getRequest().getAttributes().get("tenantName");
    }
    log.debug("");
    log.debug("PROFILES:  HandlePOST create / update a f9 profile for tenant [%s]", lvTenantName);

    Form lvPostForm = new Form(entity);
    // Defaults used when a field is absent from the posted JSON.
    String name = "";
    long tenantId = -1;
    JSONArray lvListOfAssist = null;
    long five9ProfileId = 0;
    long five9partitionId = 0;
    long five9domainId = 0;
    boolean smsEnabled = false;
    boolean delete = false;
    boolean isFreedom = false;
    if (lvPostForm != null) {
      // Each parameter's name, not its value, is parsed as a JSON object, so the JSON text arrives
      // as a form key; with several parameters, fields in later ones overwrite earlier ones.
      for (Parameter parameter : lvPostForm)	{
        if (parameter == null)
          continue;
        log.debug(" Param Name: %s", parameter.getName().toString());
        try	{
          JSONObject lvProfileData = new JSONObject(parameter.getName().toString());
          // Each field is read in its own try, so a missing or mistyped field keeps its default
          // without skipping the rest.
          try { tenantId = lvProfileData.getLong("tenantId"); } catch (Exception x) {}
          try { name = lvProfileData.getString("name"); } catch (Exception x) {}
          try { five9ProfileId = lvProfileData.getLong("five9ProfileId"); } catch (Exception x) {}
          try { five9partitionId = lvProfileData.getLong("five9partitionId"); } catch (Exception x) {}
          try { five9domainId = lvProfileData.getLong("five9domainId"); } catch (Exception x) {}
          // smsEnabled is true for any nonzero value, while delete and isFreedom need exactly 1:
          // smsEnabled 2 with delete 2 gives SMS on and no delete.
          try { smsEnabled = lvProfileData.getInt("smsEnabled") != 0; } catch (Exception x) {}
          try { delete = lvProfileData.getInt("delete") == 1; } catch (Exception x) {}
          try { isFreedom = lvProfileData.getInt("isFreedom") == 1; } catch (Exception x) {}
          log.debug("");
          log.debug("  # Five9Integration: Name: %s, ProfileId: %s, PartitionId: %s, DomainId: %s, smsEnabled: %b, Delete: %b"
              ,name, five9ProfileId, five9partitionId, five9domainId, smsEnabled, delete);
          log.debug("");
          if(delete) {
            log.debug("DELETE PROFILE");
          }
        } catch (Exception x) {
          log.exception(x, " EXCEPTION:");
        }
      }
    }

    // create response
    JSONResponse lvResponse = new JSONResponse();
    lvResponse.setMsgType(JSONResponse.MSG_CREATE_PROFILES);

    log.debug("PartitionID [%s] DomainID [%s] ProfileID [%s]", five9partitionId, five9domainId,
        five9ProfileId);
    // The tenant comes from the partition and domain IDs, replacing any tenantId parsed above;
    // only a positive result lets the delete or create run, otherwise ERROR_CREATING_PROFILE is
    // returned.
    tenantId = Tenants.getTenantIdFromFive9Id(five9partitionId, five9domainId);

    if(tenantId > 0) {
      if(delete) {
        Profiles.deleteFive9Profile(five9ProfileId, tenantId);
      } else {
        // A result of -1 from the first create leads to a second attempt through
        // createFive9ProfileWithUnusedId with the same arguments, and -1 after that is reported as
        // ERROR_CREATING_PROFILE.
        Long profileId = Profiles.createFive9Profile(name, tenantId, five9ProfileId, five9partitionId, five9domainId, isFreedom);
        if (profileId == -1)
          profileId = Profiles.createFive9ProfileWithUnusedId(name, tenantId, five9ProfileId, five9partitionId, five9domainId, isFreedom);
        if (profileId == -1)
          lvResponse.setStatus(JSONResponse.ERROR_CREATING_PROFILE);
        else {
          // The profile is reloaded by decoded tenant name and posted name, so the returned data
          // comes from storage rather than from the request.
          Profile lvProfile = Profiles.getProfile(lvTenantName, name);
          if (lvProfile != null) {

            // update chat profile if its SMS setting differs
            ProfileChat profileChat = lvProfile.getProfileChat();
            // Chat keeps SMS as 1 or 0; it is written back only when it differs, using the ID
            // returned by the create.
            int smsIsEnabled = smsEnabled? 1:0;
            if(profileChat != null && profileChat.getSmsEnabled() != smsIsEnabled) {
              profileChat.setSmsEnabled(smsIsEnabled);
              Profiles.updateProfileChat(profileId, tenantId, profileChat);
            }

            // add user assists of profile
            UserAssistanceManager.addUserAssists(lvProfile.getId(), lvListOfAssist);
            // The assists are read back after the add, so the response lists what is stored for
            // the profile.
            lvProfile.setListOfProfiles(UserAssistanceManager.getUserAssists(lvProfile.getId()));

            lvProfile.setDispositions(Profiles.getProfileDispositions(lvProfile.getId()));

            // building response JSON
            JSONArray lvArrayOfProfiles = new JSONArray();
            lvArrayOfProfiles.put(lvProfile.toJSON());
            lvResponse.setmJSArray(lvArrayOfProfiles);
            lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
          } else
            lvResponse.setStatus(JSONResponse.ERROR_CREATING_PROFILE);
        }
      }
    } else
      lvResponse.setStatus(JSONResponse.ERROR_CREATING_PROFILE);
    // Set the status of the response and the response object
    getResponse().setStatus(Status.SUCCESS_OK);

    // Representation as a JsonObject
    Representation rep = new JsonRepresentation(lvResponse.toJSON());
    // The representation is both set on the response and returned to the framework.
    getResponse().setEntity(rep);
    return rep;
  }
}
