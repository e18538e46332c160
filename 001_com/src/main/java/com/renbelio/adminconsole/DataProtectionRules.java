/*
 * Serves one tenant's data protection rules over REST. GET returns the tenant's rules read from
 * the database, followed by the rules from getSystemRules. POST creates a rule, or updates it when
 * the posted body has a positive id. DELETE removes a rule and its profile links. Each handler
 * resolves the tenant from the URL-decoded "tenantName" request attribute. DataProtectionCommon
 * supplies the SQL text and runs it. Replies are JSONResponse wrappers with status 200, or 400
 * with no body when the rule is not found.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class DataProtectionRules extends ServerResource
{
	LoggerI	log = Log5jImp.getInstance();

	public DataProtectionRules()
	{

	}

	@Get
	public JSONArray getRules()
	{
		DataProtectionCommon dataProtectionCommon = new DataProtectionCommon();
		Long tenantId = getTenantId();
		ArrayList<DataProtectionRuleInfo> ruleList = new ArrayList<DataProtectionRuleInfo>();
		DataProtectionRuleInfo rule;
		JSONArray rules = new JSONArray();

		log.debug("getDataProtection: tenantId: " + tenantId);
		ODBCAccess odbcAccess = new ODBCAccess();
		// Tenant rules are read only when the connection succeeds; otherwise the list stays empty
		// and only the system rules are returned.
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
		{
			try
			{
				// show all rules
				String lvQuery = dataProtectionCommon.getSelectDataProtectionRules();
				log.debug(">> lvQuery %s", lvQuery);
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, tenantId);
				ResultSet r = odbcAccess.Select();

				// a rule seen again only contributes its profile id
				Long ruleId = 0L;
				Long profileId = 0L;
				// Rows need not be sorted by rule, because getRule searches the whole list. For
				// example, rows (7, p3), (7, p5), (9, 0) build rule 7 with profiles 3 and 5, and
				// rule 9 with no profile.
				while (r.next() == true)
				{
					ruleId = r.getLong("ruleId");
					profileId = r.getLong("profileId");
					rule = getRule(ruleList, ruleId);
					if (rule == null)
					{
						rule = new DataProtectionRuleInfo(ruleId, tenantId, r.getString("ruleName"), r.getString("regEx"), r.getString("maskingChar"));
						log.debug(">> RULE %s", rule.getName());
						// getLong gives 0 for SQL NULL, so a rule with no linked profile gets an
						// empty profile list.
						if (profileId > 0)
							rule.addProfileId(profileId);

						ruleList.add(rule);
					}
					else
						rule.addProfileId(r.getLong("profileId"));
				}
			}
			catch (SQLException e)
			{
				log.exception(e, "EXCEPTION: getDataProtection");
			}
			finally
			{
				// Disconnecting in finally releases the connection even when reading fails, and
				// any rules gathered before the exception are still returned.
				odbcAccess.Disconnect();
			}
		}

		// The array holds the tenant's rules first and the system rules after them.
		for (DataProtectionRuleInfo r : ruleList)
			rules.put(r.toJSON());

		ruleList = dataProtectionCommon.getSystemRules();
		for (DataProtectionRuleInfo r : ruleList)
		{
			log.debug("adding Global rules");
			rules.put(r.toJSON());
		}

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_GET_RULES);
		lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		lvResponse.setmJSArray(rules);

		// The entity set here wraps the array in a JSONResponse, while the method also returns the
		// bare array.
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);

		return rules;
	}

	/**
	 * Linear search by id that returns null when no rule matches. Using equals compares the Long
	 * values, so large ids match correctly where == on boxed values would not.
	 */
	private DataProtectionRuleInfo getRule(ArrayList<DataProtectionRuleInfo> rulesList, Long ruleId)
	{
		for (DataProtectionRuleInfo r : rulesList)
		{
			if (ruleId.equals(r.getId()))
			{
				return r;
			}
		}

		return null;
	}

	@Post
	public Representation addDataProtectionRule(Representation entity)
	{
		Long tenantId = getTenantId();
		ArrayList<Object> values = new ArrayList<Object>();
		DataProtectionCommon dataProtectionCommon = new DataProtectionCommon();

		DataProtectionRuleInfo rule = DataProtectionCommon.getDataProtectionRuleInfo(entity, tenantId);

		// A positive id marks an existing rule, so the request goes to updateRule instead of an
		// insert.
		if (rule.getId() > 0)
			return updateRule(rule);

		values.add(tenantId);
		values.add(rule.getName());
		values.add(rule.getRegEx());
		values.add(rule.getMaskingChar());

		// The values are bound in the order tenant, name, regex, masking char, and
		// executeQueryGetId returns the new row's id.
		Long ruleId = dataProtectionCommon.executeQueryGetId(dataProtectionCommon.getInsertDataProtectionRule(), values);
		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_CREATE_RULE);
		JSONArray lvArrayOfRules = new JSONArray();
		// The new rule is read back by its id, so the reply shows the values as stored.
		lvArrayOfRules.put(dataProtectionCommon.getDataProtectionRuleInfo(tenantId, ruleId).toJSON());
		lvResponse.setmJSArray(lvArrayOfRules);
		lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}

	public Representation updateRule(DataProtectionRuleInfo rule)
	{
		Long tenantId = getTenantId();
		DataProtectionCommon dataProtectionCommon = new DataProtectionCommon();
		// The lookup is scoped to the tenant, so an id that belongs to another tenant gets 400.
		DataProtectionRuleInfo record = dataProtectionCommon.getDataProtectionRuleInfo(tenantId, rule.getId());

		if (record != null)
		{
			// The new field values come first and the tenant and id last, an order that must stay
			// in step with the update SQL.
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(rule.getName());
			values.add(rule.getRegEx());
			values.add(rule.getMaskingChar());
			values.add(tenantId);
			values.add(rule.getId());
			dataProtectionCommon.executeQuery(dataProtectionCommon.getUpdateDataProtectionRule(), values);
			JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(JSONResponse.MSG_UPDATE_RULE);
			JSONArray lvArrayOfRules = new JSONArray();
			lvArrayOfRules.put(dataProtectionCommon.getDataProtectionRuleInfo(tenantId, rule.getId()).toJSON());
			lvResponse.setId(rule.getId().toString());
			lvResponse.setmJSArray(lvArrayOfRules);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);

			getResponse().setStatus(Status.SUCCESS_OK);
			Representation rep = new JsonRepresentation(lvResponse.toJSON());
			getResponse().setEntity(rep);
			return rep;
		}
		log.debug("updateDataProtection: DataProtection rule not found");
		getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		return null;
	}

	@Delete
	public Representation deleteDataProtectionRule()
	{
		// ruleId is null when the attribute is missing or not numeric, and that null is passed on
		// to the lookup.
		Long ruleId = getRuleId();
		Long tenantId = getTenantId();
		DataProtectionCommon dataProtectionCommon = new DataProtectionCommon();
		DataProtectionRuleInfo record = dataProtectionCommon.getDataProtectionRuleInfo(tenantId, ruleId);

		if (record != null)
		{
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(tenantId);
			values.add(ruleId);
			// The rule row is deleted first, and then Profiles.deleteRule removes the profile
			// links to it.
			dataProtectionCommon.executeQuery(dataProtectionCommon.getDeleteDataProtectionRule(), values);
			// delete association between a profile and this rule from DB
			Profiles.deleteRule(tenantId, ruleId);
		}
		else
		{
			log.debug("deleteDataProtectionRule: DataProtection rule not found");
			getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			return null;
		}

		JSONResponse lvResponse = new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_DELETE_RULE);
		lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		lvResponse.setId(ruleId.toString());
		getResponse().setStatus(Status.SUCCESS_OK);
		Representation rep = new JsonRepresentation(lvResponse.toJSON());
		getResponse().setEntity(rep);
		return rep;
	}

	private Long getTenantId()
	{
		String tenantName = null;
		try
		{
			// If decoding fails, the error is logged and the null name is still passed to
			// Tenants.getTenantId.
			tenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
		}
		catch (Exception e)
		{
			log.exception(e, "EXCEPTION: getTenantId");
		}
		return Tenants.getTenantId(tenantName);
	}

	private Long getRuleId()
	{
		Long ruleId = null;
		try
		{
			// For example, "42" parses to 42L, while "abc" throws NumberFormatException, which is
			// logged, and the method returns null.
			ruleId = Long.parseLong(URLDecoder.decode((String) getRequest().getAttributes().get("ruleId"), "UTF-8"));
		}
		catch (Exception e)
		{
			log.exception(e, "EXCEPTION: getRuleId");
		}
		return ruleId;
	}
}
