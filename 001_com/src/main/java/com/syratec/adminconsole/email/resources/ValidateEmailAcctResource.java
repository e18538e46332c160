/*
 * Exposes a Restlet endpoint that checks whether a profile's mail settings can connect. A POST
 * reads the tenant and profile names from the route and the settings from a JSON object carried as
 * a form parameter name, then builds an EmailAccount and hands it to MailValidatorManager.verify.
 * The result goes back as a JSONResponse, while the HTTP status stays 200 whatever the outcome. A
 * GET decodes the same route names, logs them and answers a fixed success.
 */
package com.syratec.adminconsole.email.resources;

import com.syratec.adminconsole.email.EmailAccount;
import com.syratec.adminconsole.email.JSONUtil;
import com.syratec.adminconsole.email.MailValidatorManager;
import com.syratec.adminconsole.email.ValidateResult;
import com.renbelio.adminconsole.JSONResponse;
import com.renbelio.adminconsole.ProfileEmailAccount;
import com.renbelio.adminconsole.ProfileEmailAccountManager;
import com.renbelio.adminconsole.Profiles;
import com.renbelio.adminconsole.Tenants;
import com.renbelio.adminconsole.utils.LogUtils;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class ValidateEmailAcctResource extends ServerResource {
  private static LoggerI log = Log5jImp.getInstance();


  /**
   * Decodes the route values only so they can be logged; the reply carries no validation and is
   * always RESULT_SUCCESS.
   */
  @Get
  public void handleGet() {
    String tenantName = null;
    String profileName = null;
    try {
      // If decoding throws, the names keep their raw, still-encoded values, since each is assigned
      // before it is decoded.
      tenantName = (String) getRequest().getAttributes().get("tenantName");
      profileName = (String) getRequest().getAttributes().get("name");
      if (tenantName != null) {
        tenantName = URLDecoder.decode(tenantName, "UTF-8");
      }

      if (profileName != null) {
        profileName = URLDecoder.decode(profileName, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
    }
    log.debug(" ValidateEmailAcctResource:  HandleGet get profile email tenant[%s] profile [%s]", tenantName,
        profileName);


    JSONResponse jsonResp = new JSONResponse();
    jsonResp.setMsgType(JSONResponse.MSG_VALIDATE_PROFILE_EMAIL);
    jsonResp.setStatus(JSONResponse.RESULT_SUCCESS);
    getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
    Representation rep = new JsonRepresentation(jsonResp.toJSON());
    this.getResponse().setEntity(rep);
  }

  @Post
  public Representation accept(Representation entity) {

    JSONResponse jsonResp = new JSONResponse();
    jsonResp.setMsgType(JSONResponse.MSG_VALIDATE_PROFILE_EMAIL);
    try {
      String tenantName = null;
      String profileName = null;
      try {
        tenantName = (String) getRequest().getAttributes().get("tenantName");
        profileName = (String) getRequest().getAttributes().get("name");
        if (tenantName != null) {
          tenantName = URLDecoder.decode(tenantName, "UTF-8");
        }

        if (profileName != null) {
          profileName = URLDecoder.decode(profileName, "UTF-8");
        }
      } catch (UnsupportedEncodingException e) {
      }

      log.debug("");
      log.debug(" ValidateEmailAcctResource:  HandlePOST validate email for Tenant [%s] Profile [%s]", tenantName,
          profileName);
      log.debug("");

      // Each form parameter's name, not its value, is expected to hold the whole settings object
      // as JSON text.
      Form postForm = new Form(entity);

      // -1 marks "no id posted", which makes the lookup by profile name below run.
      Long profileId = (long) -1;

      int emailMode = 0;

      int enableEmail = 0;
      int enableSaveProcessedEmail = 0;

      int enableAutoPushback = 0;
      int autoPushback4LoggedinUsers = 0;
      int autoPushbackInterval = 30;

      String emailAddress = "";


      int emailAccountType = -1;

      String inHost = "";
      int inPort = 110;
      String emailUsername = "";
      String emailPassword = "";

      String smtpHost = "";
      int smtpPort = 25;
      String smtpUsername = "";
      String smtpPassword = "";

      long connectionTimeOut = 10000;
      long timeOut = 10000;

      int smtpOutbound = 0;

      int enableReplyToHeader = 0;
      String emailAddressOutbound = "";

      if (postForm != null) {
        JSONObject emailData;
        // With several parameters, each parsed object overwrites the values of the one before, so
        // the last parseable one wins. A name that is not valid JSON is logged and skipped, though
        // keys read before a failing key in the same object keep their new values.
        for (Parameter parameter : postForm) {
          try {
            emailData = new JSONObject(parameter.getName().toString());

            profileId = JSONUtil.getLong(emailData, "id");
            enableEmail = JSONUtil.getInt(emailData, "enableEmail");
            enableSaveProcessedEmail = JSONUtil.getInt(emailData, "enableSaveProcessedEmail");
            enableAutoPushback = JSONUtil.getInt(emailData, "enableAutoPushback");
            autoPushback4LoggedinUsers = JSONUtil.getInt(emailData, "autoPushback4LoggedinUsers");
            autoPushbackInterval = JSONUtil.getInt(emailData, "autoPushbackInterval");

            emailAddress = JSONUtil.getString(emailData, "emailAddress");
            emailAccountType = JSONUtil.getInt(emailData, "emailAccountType");
            inHost = JSONUtil.getString(emailData, "incomingHost");
            inPort = JSONUtil.getInt(emailData, "incomingPort");
            emailUsername = JSONUtil.getString(emailData, "incomingUsername");
            emailPassword = JSONUtil.getString(emailData, "incomingPassword");
            smtpHost = JSONUtil.getString(emailData, "outgoingHost");
            smtpPort = JSONUtil.getInt(emailData, "outgoingPort");
            smtpUsername = JSONUtil.getString(emailData, "outgoingUsername");
            smtpPassword = JSONUtil.getString(emailData, "outgoingPassword");
            smtpOutbound = JSONUtil.getInt(emailData, "smtpOutbound");
            emailMode = JSONUtil.getInt(emailData, "emailMode");

            enableReplyToHeader = JSONUtil.getInt(emailData, "enableReplyToHeader");
            emailAddressOutbound = JSONUtil.getString(emailData, "emailAddressOutbound");
             // Logged after masking so the posted passwords do not reach the debug log.
             log.debug("Input Data: %s", LogUtils.maskSensitiveParameters(emailData));
          } catch (Exception e) {
            log.exception(e, "EXCEPTION:");
          }
        }

      }

      // -1 falls back to inbound mode (0)
      if (emailMode == -1) {
        emailMode = 0;
      }

      log.debug(" Handle Profile Email POST PARAMETERS ");

      // when no profile id was posted, look it up from the profile name
      long tenantId = -1;
      // If the tenant lookup throws, tenantId stays -1 and the account is built and verified with
      // that id.
      try {
        tenantId = Tenants.getTenantId(tenantName);
        if (profileId == -1) {
          profileId = Profiles.getProfileId(profileName, tenantId);
        }
      } catch (Exception e) {
      }

      // Fetches the stored account only so masked passwords can be swapped for the real ones.
      ProfileEmailAccount existingAccount = ProfileEmailAccountManager.getEmailAccountFromDB(tenantId, profileId, true);
      if (existingAccount != null) {
        // the stored passwords only go to the stored hosts
        if ("**********".equals(emailPassword) && Objects.equals(inHost, existingAccount.getHost())) {
          emailPassword = existingAccount.getPassword();
        }
        if ("**********".equals(smtpPassword) && Objects.equals(smtpHost, existingAccount.getSmtpHost())) {
          smtpPassword = existingAccount.getSmtppassword();
        }
      }

      // A fresh random UUID is used as the account id, so the check is not tied to any stored
      // record.
      EmailAccount emailAccount =
          new EmailAccount(UUID.randomUUID().toString(), profileId, tenantId, emailAccountType,
              inHost, inPort, emailUsername, emailPassword,
              smtpHost, smtpPort, smtpUsername, smtpPassword, emailAddress, enableEmail, enableSaveProcessedEmail,
              enableAutoPushback, autoPushback4LoggedinUsers, autoPushbackInterval, emailMode, smtpOutbound,
              enableReplyToHeader,
              emailAddressOutbound);

      // A null result is treated as a failure; both status and state are left for the log line
      // below, where state prints as null.
      ValidateResult result = MailValidatorManager.verify(emailAccount);
      String state = null;
      if (result != null) {
        // 1 means the connection succeeded
        if (result.getErrorCode() == 1) {
          jsonResp.setStatus(JSONResponse.RESULT_SUCCESS);
          state = "SUCCESS";
        } else {
          jsonResp.setStatus(JSONResponse.ERROR_VALIDATING_PROFILE_EMAIL);
          state = "FAILED";
        }
        // The validator's message goes to the client on success as well as failure.
        jsonResp.setErrorMsg(result.getErrorMsg());
         
      } else {
        jsonResp.setStatus(JSONResponse.ERROR_VALIDATING_PROFILE_EMAIL);
      }

      final boolean bInbound = emailMode == 0;
      // Type 8 reads "Exchange" whatever the mode; for example type 1 with emailMode 1 reads
      // "Outbound" and logs smtpUsername rather than emailUsername.
      final String acctTypeDisplay =
          emailAccountType == 8 ? "Exchange" : bInbound ? "Inbound" : "Outbound";
      log.debug("VALIDATE TENANT[%s] PROFILE[%s] %s UserName[%s] %s", tenantName, profileName, acctTypeDisplay,
          bInbound ? emailUsername : smtpUsername, state);

      // Success and failure alike answer HTTP 200; the client has to read the status inside the
      // JSON body.
      getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
      Representation rep = new JsonRepresentation(jsonResp.toJSON());
      this.getResponse().setEntity(rep);
      return rep;


    } catch (Exception e) {
      log.exception(e, "EXCEPTION: VALIDATE PROFILE EMAIL");
      jsonResp.setStatus(JSONResponse.ERROR_VALIDATING_PROFILE_EMAIL);

      getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
      Representation rep = new JsonRepresentation(jsonResp.toJSON());
      this.getResponse().setEntity(rep);
      return rep;
    }
  }
}
