/*
 * Handles a POST form from the Five9 sync. It resolves the tenant from the form's partition and
 * domain ids, then calls Users to delete the Five9 user or to create it, and replies with a
 * JSONResponse. Form keys are matched ignoring case, and the HTTP status is 200 whatever the
 * outcome.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.restlet.data.Form;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

/**
 * The Five9 sync's users: creates or updates a user by its Five9 id, or
 * deletes it (delete=1 with five9id).
 */
public class Five9UsersResource extends ServerResource {

	/**
	 * A missing or non-numeric value counts as 0. For example, role=abc gives 0.
	 */
	private static int intValue(Form form, String name) {
		try {
			return Integer.parseInt(form.getFirstValue(name, true));
		} catch (Exception e) {
			return 0;
		}
	}

	@Post
	public Representation accept(Representation entity) {

		LoggerI log = Log5jImp.getInstance();

		// Read from the URL and used only in the log lines.
		String lvTenantName = (String) getRequest().getAttributes().get("tenantName");
		log.debug("USERS:  HandlePOST  user FIVE 9 for tenant[%s]", lvTenantName);

		Form lvPostForm = new Form(entity);
		// Both ids must parse as longs. A missing or non-numeric value throws
		// NumberFormatException out of accept before any user is touched.
		long tenantId = Tenants.getTenantIdFromFive9Id(Long.parseLong(lvPostForm.getFirstValue("five9partitionId", true)),
				Long.parseLong(lvPostForm.getFirstValue("five9domainId", true)));
		// Only the exact text "1" deletes. "true" or "yes" fall through to create.
		boolean delete = "1".equals(lvPostForm.getFirstValue("delete", true));

		JSONResponse lvResponse = new JSONResponse();
		boolean lvResult;
		if (delete) {
			lvResponse.setMsgType(JSONResponse.MSG_DELETE_USER);
			lvResult = Users.deleteFive9User(tenantId, lvPostForm.getFirstValue("five9id", true));
		} else {
			lvResponse.setMsgType(JSONResponse.MSG_CREATE_USER);
			lvResult = Users.createFive9User(lvPostForm.getFirstValue("email", true), lvPostForm.getFirstValue("fname", true),
					lvPostForm.getFirstValue("lname", true), intValue(lvPostForm, "role"), tenantId,
					lvPostForm.getFirstValue("externalId", true), lvPostForm.getFirstValue("five9Id", true),
					intValue(lvPostForm, "max_social"), intValue(lvPostForm, "max_emails"), intValue(lvPostForm, "max_chats"),
					intValue(lvPostForm, "max_cases"), intValue(lvPostForm, "acd_social"), intValue(lvPostForm, "acd_email"),
					intValue(lvPostForm, "acd_chat"), intValue(lvPostForm, "acd_case"), intValue(lvPostForm, "social_enabled"),
					intValue(lvPostForm, "chat_enabled"), intValue(lvPostForm, "email_enabled"),
					intValue(lvPostForm, "case_enabled"), lvPostForm.getFirstValue("avatar", true),
					lvPostForm.getFirstValue("timeZone", true));
		}
		log.debug("USERS:  five9 user delete[%s] result[%s]", delete, lvResult);

		// A failed delete, for example, gives Status -128 with MsgType 130.
		if (lvResult)
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		else
			lvResponse.setStatus(delete ? JSONResponse.ERROR_DELETING_USER : JSONResponse.ERROR_CREATING_USER);

		// The outcome is carried only by the JSON Status, never by the HTTP code.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}
}
