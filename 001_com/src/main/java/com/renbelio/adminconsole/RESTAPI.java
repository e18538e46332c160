/*
 * A Restlet application that, once createInboundRoot runs, copies the servlet context parameters
 * into the Utilities singleton and SocialAppsKeys, builds two shared database contexts, prepares
 * the user and social singletons, and returns a router that maps each console URL to its resource
 * class. The constructor only installs CORS handling. The two static contexts are the state shared
 * with the resources; they stay null until createInboundRoot has run. Within that method, the
 * settings and contexts are all set before the router is returned, so no request can reach a
 * resource before them.
 */
package com.renbelio.adminconsole;

import java.util.Arrays;
import java.util.HashSet;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.data.Parameter;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.restlet.service.CorsService;
import org.restlet.util.Series;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCContext;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.syratec.adminconsole.email.resources.ValidateEmailAcctResource;

/**
 * The admin console's Restlet application: reads its settings from the
 * context parameters, opens the scc and Five9App databases and routes every
 * URL of the console to its resource.
 */
public class RESTAPI extends Application {

	/**
	 * Public and static so resources can read them. They are assigned anew each time
	 * createInboundRoot runs, replacing the previous context objects.
	 */
	public static ODBCContext mODBCContext = null;
	public static ODBCContext mODBCContextVCC = null;

	/**
	 * Any origin may call, only the Content-Type and Authorization request headers are allowed,
	 * and a preflight answer may be cached for 60 seconds. Browsers refuse credentials alongside a
	 * "*" origin under the CORS rules, so credentials stay off.
	 */
	public RESTAPI() {
		CorsService corsService = new CorsService();
		corsService.setAllowedOrigins(new HashSet<String>(Arrays.asList("*")));
		corsService.setAllowedHeaders(new HashSet<String>(Arrays.asList("Content-Type", "Authorization")));
		corsService.setAllowedCredentials(false);
		corsService.setMaxAge(60);
		getServices().add(corsService);
	}

	/**
	 * The pool is registered at index 1 because ODBCDataSource.getDatabaseAccess reads only that
	 * index. Of the numbers, DatabaseAccess uses only 10, the most connections open at once, and
	 * 30000, the milliseconds a caller waits for one. The constructor opens no connection, so a
	 * bad URL or login shows up only when getConnection logs the failure and returns null.
	 */
	private static ODBCContext createContext(String url, String user, String password) {
		ODBCDataSource dataSource = new ODBCDataSource();
		dataSource.createDataSource(new DatabaseAccess(1, url, user, password, 10, 5, 5, 30000, 5, 180000), 1);
		return new ODBCContext(dataSource);
	}

	/**
	 * Synchronized, so two concurrent calls cannot interleave their writes to the Utilities fields
	 * and the static contexts.
	 */
	@Override
	public synchronized Restlet createInboundRoot() {
		LoggerI log = Log5jImp.getInstance();
		Series<Parameter> parameters = getContext().getParameters();
		Utilities utilities = Utilities.getInstance();

		log.debug("RESTAPI:: reading the settings");
		// FTP_PATH, MESSAGING_PATH and the key settings fall back to "" when absent. SYSTEM_URL
		// and TOKEN_ACCESS_URL instead keep whatever value Utilities already holds.
		utilities.setFTP_PATH(parameters.getFirstValue("FTP_PATH", ""));
		utilities.setSYSTEM_URL(parameters.getFirstValue("SYSTEM_URL", utilities.getSYSTEM_URL()));
		utilities.setTOKEN_ACCESS_URL(parameters.getFirstValue("TOKEN_ACCESS_URL", utilities.getTOKEN_ACCESS_URL()));
		utilities.setMESSAGING_PATH(parameters.getFirstValue("MESSAGING_PATH", ""));
		// A non-numeric VCC_DB_POOLSIZE makes Integer.parseInt throw NumberFormatException, which
		// aborts createInboundRoot. A missing value gives 10.
		utilities.setVCC_DB_POOLSIZE(Integer.parseInt(parameters.getFirstValue("VCC_DB_POOLSIZE", "10")));
		// When the parameter is absent, "" is stored. CustomerVault.ensureKeyExists then does
		// nothing, and a later encrypt or decrypt fails in loadKey with IllegalStateException.
		utilities.setMasterKey(parameters.getFirstValue("masterKey", ""));
		utilities.setSyncUser(parameters.getFirstValue("syncUser", ""));
		utilities.setSyncPassword(parameters.getFirstValue("syncPassword", ""));
		// With no default, getFirstValue gives null for a missing parameter.
		// Boolean.parseBoolean(null) is false, so these three flags are true only for a value of
		// "true" in any letter case.
		utilities.setUseEWSForExchangeInbound(Boolean.parseBoolean(parameters.getFirstValue("useEWSForExchangeInbound")));
		utilities.setUseEWSForExchangeOutbound(Boolean.parseBoolean(parameters.getFirstValue("useEWSForExchangeOutbound")));
		utilities.setRightNowCredentialsEncryptionDisabled(
				Boolean.parseBoolean(parameters.getFirstValue("rightNowCredentialsEncryptionDisabled")));
		SocialAppsKeys.setKeys(parameters.getFirstValue("TWITTER_API_KEY", ""), parameters.getFirstValue("TWITTER_API_SECRET", ""),
				parameters.getFirstValue("FACEBOOK_API_KEY", ""), parameters.getFirstValue("FACEBOOK_API_SECRET", ""));

		log.debug("RESTAPI:: connecting to the databases");
		// The database parameters have no defaults. A missing URL, user or password is passed on
		// as null, and the pool is still created.
		mODBCContext = createContext(parameters.getFirstValue("scc.db.url"), parameters.getFirstValue("scc.db.user"),
				parameters.getFirstValue("scc.db.password"));
		mODBCContextVCC = createContext(parameters.getFirstValue("five9.maindb.url"),
				parameters.getFirstValue("five9.maindb.user"), parameters.getFirstValue("five9.maindb.password"));
		// The customer-database login is handed to the user singleton only after createInstance,
		// since both setters go through getInstance.
		Five9Users.createInstance();
		Five9Users.getInstance().setCustDBUsername(parameters.getFirstValue("five9.custdb.user"));
		Five9Users.getInstance().setCustDBPassword(parameters.getFirstValue("five9.custdb.password"));
		TwitterFactoryInstance.getInstance().start();

		Router router = new Router(getContext());
		// With MODE_EQUALS a template must match the whole remaining path, so "/tenants" does not
		// also catch "/tenants/acme/users". Each URL therefore reaches only the route written for
		// exactly its shape.
		router.setDefaultMatchingMode(Template.MODE_EQUALS);
		router.attach("/tenants", TenantsResource.class);
		router.attach("/tenants/{tenantName}", TenantResource.class);
		router.attach("/tenants/{tenantName}/id", TenantIdResource.class);
		router.attach("/tenants/{tenantName}/agents_loggedin", TenantAgentsLoggedIn.class);
		// The variable name sets only the key under which the segment is stored. Routes written
		// with {tenantId} hand the same segment to their resource as tenantId instead of
		// tenantName.
		router.attach("/tenants/{tenantId}/avatar", TenantsAvatar.class);
		router.attach("/tenants_five9", Five9TenantsResource.class);
		router.attach("/tenants/{tenantName}/globals_five9", Five9TenantGlobals.class);
		router.attach("/tenants/{tenantName}/freedom_five9", Five9FreedomTenantsResource.class);
		router.attach("/tenants/{tenantName}/users", UsersResource.class);
		router.attach("/tenants/{tenantName}/users/{email}", UserResource.class);
		router.attach("/tenants/{tenantName}/users/{email}/login", UserLoginResource.class);
		router.attach("/tenants/{tenantId}/users/{id}/avatar", UsersAvatar.class);
		router.attach("/tenants/{tenantName}/users_five9", Five9UsersResource.class);
		router.attach("/tenants/{tenantName}/groups", GroupsResource.class);
		router.attach("/tenants/{tenantName}/groups/{name}", GroupResource.class);
		router.attach("/tenants/{tenantName}/groups/{name}/users", GroupUsersResource.class);
		router.attach("/tenants/{tenantName}/groups/{name}/users/{userId}", GroupUserResource.class);
		router.attach("/tenants/{tenantName}/groups_five9", Five9GroupsResource.class);
		router.attach("/tenants/{tenantName}/user_group_five9", Five9GroupsUsersResource.class);
		router.attach("/tenants/{tenantName}/userProfile_groups_five9", Five9UserProfileGroupsUsersResource.class);
		router.attach("/tenants/{tenantName}/profiles", ProfilesResource.class);
		router.attach("/tenants/{tenantName}/profiles/{name}", ProfileResource.class);
		router.attach("/tenants/{tenantName}/profiles/{name}/validate_email", ValidateEmailAcctResource.class);
		router.attach("/tenants/{tenantName}/profiles_five9", Five9ProfilesResource.class);
		// One resource serves both paths. On the first path the profileName attribute is absent,
		// so the resource must handle its lack.
		router.attach("/tenants/{tenantName}/businesshours", BusinessHoursResource.class);
		router.attach("/tenants/{tenantName}/profiles/{profileName}/businesshours", BusinessHoursResource.class);
		router.attach("/tenants/{tenantId}/profiles/{id}/avatar", ProfileAvatar.class);
		router.attach("/tenants/{tenantId}/profiles/{id}/fanpageicon", FanPageAvatar.class);
		router.attach("/tenants/{tenantId}/profiles/{id}/rulesfile", ProfileRulesFile.class);
		router.attach("/tenants/{tenantId}/profiles/{id}/nbafile", ProfileNBAFile.class);
		router.attach("/tenants/{tenantName}/proactivechat", ProactiveChat.class);
		router.attach("/tenants/{tenantName}/dispositions", DispositionsResource.class);
		router.attach("/tenants/{tenantName}/dispositions/{name}", DispositionResource.class);
		router.attach("/tenants/{tenantName}/dispositions_five9", Five9DispositionsResource.class);
		router.attach("/tenants/{tenantName}/statuses", StatusesResource.class);
		router.attach("/tenants/{tenantName}/statuses/{name}", StatusResource.class);
		router.attach("/tenants/{tenantName}/attributes", AdminAttributesResource.class);
		router.attach("/tenants/{tenantName}/attributes/{id}", AdminAttributeResource.class);
		router.attach("/tenants/{tenantName}/userassists", UserAssistsResource.class);
		router.attach("/tenants/{tenantName}/userassists/{id}", UserAssistResource.class);
		router.attach("/tenants/{tenantName}/clusters", ClustersResource.class);
		router.attach("/tenants/{tenantName}/clusters/{name}", ClusterResource.class);
		router.attach("/tenants/{tenantName}/communities", CommunitiesResource.class);
		router.attach("/tenants/{tenantName}/communities/{name}", CommunityResource.class);
		router.attach("/tenants/{tenantName}/conversationclouds", ConversationsCloudsResource.class);
		router.attach("/tenants/{tenantName}/conversationclouds/{name}", ConversationCloudResource.class);
		// Collection and item paths share one resource, and ruleId is present only on the second.
		// The nlp, nlpgroups, partition sync and backupserver pairs below follow the same pattern.
		router.attach("/tenants/{tenantName}/rules", DataProtectionRules.class);
		router.attach("/tenants/{tenantName}/rules/{ruleId}", DataProtectionRules.class);
		router.attach("/tenants/{tenantName}/nlp", NLPrecords.class);
		router.attach("/tenants/{tenantName}/nlp/{NlpId}", NLPrecords.class);
		router.attach("/tenants/{tenantName}/nlp/{NlpId}/file", NLPfiles.class);
		router.attach("/tenants/{tenantName}/nlpgroups", NLPgroups.class);
		router.attach("/tenants/{tenantName}/nlpgroups/{NlpGroupId}", NLPgroups.class);
		router.attach("/tenants/{tenantName}/adminreports", AdminReportsResource.class);
		router.attach("/tenants/{tenantName}/twitteraccounts", TwitterAccountsResource.class);
		router.attach("/tenants/{tenantName}/twitteraccounts/{name}", TwitterAccountResource.class);
		router.attach("/tenants/{tenantId}/profiles/{profileId}/twitter_access_token", TwitterAccessToken.class);
		// Routes outside "/tenants" carry no tenant segment, so any tenant must reach these
		// resources some other way.
		router.attach("/twitter/success", TwitterSuccess.class);
		router.attach("/tenants/{tenantName}/linkedinaccounts", LinkedInAccountsResource.class);
		router.attach("/tenants/{tenantName}/linkedinaccounts/{name}", LinkedInAccountResource.class);
		router.attach("/tenants/{tenantName}/facebookaccounts", FacebookAccountsResource.class);
		router.attach("/tenants/{tenantName}/facebookaccounts/{name}", FacebookAccountResource.class);
		router.attach("/facebook/realtime", FacebookRealtime.class);
		router.attach("/five9/chat", Five9IVRChatResource.class);
		router.attach("/five9/email", Five9IVREmailResource.class);
		router.attach("/five9/survey", Five9IVRSurveyResource.class);
		router.attach("/textsessions/{sessionId}", TextSessionResource.class);
		router.attach("/surveyresults", SurveyResultsResource.class);
		router.attach("/tenantuserlogs", TenantUserLogs.class);
		// {total} arrives as a string attribute, and the resource converts it to a number.
		router.attach("/tenants/{tenantName}/virtualqueue/new/{total}", VirtualQueueNewResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/profiles/{profileName}/new/{total}", VirtualQueueNewQueueResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/assigned", VirtualQueueAssignedResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/profiles/{profileName}/assigned", VirtualQueueAssignedQueueResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/profiles/{profileName}/freeall", VirtualQueueFreeAllQueueResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/users/{username}/assigned", VirtualQueueAssignedToUserResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/users/{username}/freeall", VirtualQueueFreeAllResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/items/{itemId}/assign/{username}", VirtualQueueAssignResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/items/{itemId}/free", VirtualQueueFreeResource.class);
		router.attach("/tenants/{tenantName}/virtualqueue/users/{username}/accesstoken", UserAccessTokenResource.class);
		router.attach("/listeners", ListenersResource.class);
		router.attach("/mediatypes", MediaTypesResource.class);
		router.attach("/listenermedia", ListenerMediaResource.class);
		router.attach("/timezones", TimezoneResource.class);
		router.attach("/system/resources", SystemResources.class);
		router.attach("/system/syncresources", SyncResources.class);
		// Partition routes identify the target by {partitionId}, and two of them take an optional
		// data center segment as a second variant.
		router.attach("/partitions/{partitionId}/datacenter", PartitionDataCenterResource.class);
		router.attach("/partitions/{partitionId}/sync", PartitionSyncResource.class);
		router.attach("/partitions/{partitionId}/sync/{dataCenter}", PartitionSyncResource.class);
		router.attach("/partitions/{partitionId}/contactsync", ContactSyncServices.class);
		router.attach("/partitions/{partitionId}/backupserver", MoveTenantToBackupServer.class);
		router.attach("/partitions/{partitionId}/backupserver/{datacenterId}", MoveTenantToBackupServer.class);
		// The router is the only inbound root, so a path matching none of these templates gets no
		// resource.
		return router;
	}
}
