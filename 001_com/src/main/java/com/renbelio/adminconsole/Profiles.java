/*
 * Reads and writes a tenant's profiles and the settings kept in their side tables. Each public
 * method opens its own ODBCAccess connection to RESTAPI.mODBCContext and closes it in a finally
 * block, so no connection or state is shared between calls. A read turns a profiles row into a
 * Profile with readProfile, then fillProfile adds the attributes, user assists, redaction rules
 * and mail account fetched from other managers, and loads chat, survey, dispositions and listener
 * media with the readers here. createProfile and updateProfile build their columns with
 * profileColumns and write the row, its media, its attributes and the RN chat vault values in one
 * transaction, rolling back unless every step and the commit succeed. Deleting a profile only
 * stamps deletionTime, and the profile lookups keep to rows whose deletionTime is 0.
 */
package com.renbelio.adminconsole;

import com.syratec.db.vault.AttributeHelper;
import com.syratec.db.vault.CustomerVault;
import com.syratec.db.vault.ProfileAttribute;
import com.syratec.db.vault.VaultValue;
import com.syratec.db.vault.VaultValues;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;

/**
 * The profiles of a tenant and their settings: profiles, chatprofiles, chatsmsoptoutoptions, profilesurvey,
 * profiledispositions, profiles_x_redaction_rules, profilesattributes and the per-profile media (profilesmedia).
 */
public class Profiles {
	/**
	 * The column list for every ProfileAttribute vault value; saveRNChatPassword selects with it
	 * so it can rewrite all vault columns together, not just the RN chat password.
	 */
	private static final String PROFILE_ATTRIBUTES_STRING = AttributeHelper.allAttributesString(ProfileAttribute.class);
	/**
	 * The matching SET clause; saveRNChatPassword binds two parameters per vault value to it
	 * (value, then vault id) before the id of the WHERE clause.
	 */
	private static final String PROFILE_ATTRIBUTES_UPDATE_STRING = AttributeHelper.allAttributesUpdateString(ProfileAttribute.class);
	/**
	 * The media type id that the isFreedom paths switch on for every live profile of a tenant.
	 */
	private static final int SOCIAL_90_MEDIA_TYPE = 90;

	/**
	 * Returns null when the connection fails, when the query throws and also when the tenant has
	 * no live profiles, so a caller cannot tell an empty tenant from an error. The per-tenant maps
	 * of attributes, assists, rules and mail accounts are fetched once for the whole list.
	 * fillProfile still runs four queries per profile, each on its own connection.
	 */
	public static JSONArray getTenantsProfiles(String tenantName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenantsProfiles() tenant [%s]", tenantName);
		List<Profile> lvProfiles = new ArrayList<Profile>();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		try {
			odbcAccess.CreatePrepareStatement("SELECT p.* FROM profiles p JOIN tenants t ON t.id = p.tenantId WHERE t.name = ? AND p.deletionTime = 0");
			odbcAccess.SetField(1, tenantName);
			ResultSet r = odbcAccess.Select();
			while (r.next())
				lvProfiles.add(readProfile(r));
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getTenantsProfiles");
			return null;
		} finally {
			// The connection is closed before the other managers are called, so this method never
			// holds two of its own connections at once.
			odbcAccess.Disconnect();
		}
		if (lvProfiles.isEmpty())
			return null;

		// Every row came through the same tenant name, so the first profile's tenantId serves for
		// all the per-tenant lookups below.
		Long lvTenantId = lvProfiles.get(0).getTenantId();
		Map<Long, JSONArray> lvAttributes = AttributeManager.getTenantProfilesAttributes(lvTenantId);
		Map<Long, JSONArray> lvAssists = UserAssistanceManager.getTenantUserAssists(lvTenantId);
		Map<Long, JSONArray> lvRules = DataProtectionCommon.getTenantProfilesRules(lvTenantId);
		HashMap<Long, ProfileEmailAccount> lvMails = ProfileEmailAccountManager.getEmailAccountsForTenant(lvTenantId);
		JSONArray lvArrayOfProfiles = new JSONArray();
		for (Profile lvProfile : lvProfiles) {
			Long lvId = lvProfile.getId();
			// A profile missing from a map gets an empty array for attributes, assists and rules,
			// but a null mail account, because lvMails.get is used without a default.
			fillProfile(lvProfile, lvAttributes.getOrDefault(lvId, new JSONArray()), lvAssists.getOrDefault(lvId, new JSONArray()),
					lvRules.getOrDefault(lvId, new JSONArray()), lvMails.get(lvId));
			lvArrayOfProfiles.put(lvProfile.toJSON());
		}
		return lvArrayOfProfiles;
	}

	/**
	 * Unlike getTenantsProfiles, a tenant with no live profiles gives an empty array here; null
	 * means only a failed connection or a query exception.
	 */
	public static JSONArray getTenantsProfilesNames(String tenantName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenantsProfilesNames() tenant [%s]", tenantName);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		try {
			odbcAccess.CreatePrepareStatement("SELECT p.name FROM profiles p JOIN tenants t ON t.id = p.tenantId WHERE t.name = ? AND p.deletionTime = 0");
			odbcAccess.SetField(1, tenantName);
			ResultSet r = odbcAccess.Select();
			JSONArray lvNames = new JSONArray();
			while (r.next())
				lvNames.put(r.getString("name"));
			return lvNames;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getTenantsProfilesNames");
		} finally {
			odbcAccess.Disconnect();
		}
		return null;
	}

	/**
	 * The statement is prepared here, but loadProfile runs it and owns the Disconnect, so this
	 * method must not close the connection itself.
	 */
	public static Profile getProfile(String tenantName, String name) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getProfile() tenant [%s] name [%s]", tenantName, name);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		odbcAccess.CreatePrepareStatement("SELECT p.* FROM profiles p JOIN tenants t ON t.id = p.tenantId WHERE t.name = ? AND p.name = ? AND p.deletionTime = 0");
		odbcAccess.SetField(1, tenantName);
		odbcAccess.SetField(2, name);
		return loadProfile(odbcAccess);
	}

	/**
	 * Looks up by id within the tenant, so an id that belongs to another tenant, or a deleted
	 * profile, gives null.
	 */
	public static Profile getProfileFromId(long tenantId, long profileId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getProfileFromId() tenant [%d] profile [%d]", tenantId, profileId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		odbcAccess.CreatePrepareStatement("SELECT * FROM profiles WHERE tenantId = ? AND id = ? AND deletionTime = 0");
		odbcAccess.SetField(1, tenantId);
		odbcAccess.SetField(2, profileId);
		return loadProfile(odbcAccess);
	}

	// reads the profile the prepared statement selects, closes the connection and adds its settings
	private static Profile loadProfile(ODBCAccess odbcAccess) {
		LoggerI log = Log5jImp.getInstance();
		Profile lvProfile = null;
		try {
			// Only the first row is read; the tenant plus name, or the tenant plus id, is expected
			// to pick one live profile.
			ResultSet r = odbcAccess.Select();
			if (r.next())
				lvProfile = readProfile(r);
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: loadProfile");
		} finally {
			odbcAccess.Disconnect();
		}
		// The settings are added after Disconnect; getProfileChat, getProfileSurvey,
		// getProfileDispositions and getProfileListeners each open their own connection. A null
		// profile, whether not found or failed, skips all of them and is returned as is.
		if (lvProfile != null) {
			Long lvTenantId = lvProfile.getTenantId();
			Long lvId = lvProfile.getId();
			fillProfile(lvProfile, AttributeManager.getProfilesAttributes(lvTenantId, lvId), UserAssistanceManager.getUserAssists(lvId),
					DataProtectionCommon.getProfilesRules(lvTenantId, lvId), ProfileEmailAccountManager.getEmailAccountFromDB(lvTenantId, lvId, false));
		}
		return lvProfile;
	}

	/**
	 * Copies the current row into a new Profile and leaves the cursor alone. Some columns feed
	 * setters of another name (voxeoProjectId to setVoxeoProfileId, customIcon to setFanPageICON,
	 * rulesFileName to setRulesFile, nbaFileName to setNbaFile). JDBC getInt and getLong return 0
	 * for SQL NULL, so a NULL numeric column reads as 0. A missing column throws, and every caller
	 * handles that as a failed read.
	 */
	private static Profile readProfile(ResultSet r) throws Exception {
		Profile p = new Profile();
		p.setId(r.getLong("id"));
		p.setTenantId(r.getLong("tenantId"));
		p.setName(r.getString("name"));
		p.setPeriod(r.getInt("period"));
		p.setMblastQuery(r.getString("mblastQuery"));
		p.setGroupId(r.getLong("groupId"));
		p.setUseEntities(r.getInt("useEntities"));
		p.setForceRulesCriteriaId(r.getString("forceRulesCriteriaId"));
		p.setUseMblast(r.getInt("useMblast"));
		p.setUseDatasift(r.getInt("useDatasift"));
		p.setDataSiftQuery(r.getString("dataSiftQuery"));
		p.setDatasiftLanguage(r.getString("datasiftLanguage"));
		p.setVoxeoOrganizationId(r.getString("voxeoOrganizationId"));
		p.setVoxeoProfileId(r.getString("voxeoProjectId"));
		p.setGroupname(r.getString("groupName"));
		p.setUsername(r.getString("username"));
		p.setApikeyname(r.getString("apiKeyName"));
		p.setApikey(r.getString("apiKey"));
		p.setSiteurl(r.getString("siteURL"));
		p.setActive(r.getInt("active"));
		p.setUseBlog(r.getInt("useBlog"));
		p.setUseForum(r.getInt("useForum"));
		p.setUseWiki(r.getInt("useWiki"));
		p.setSearchOnBlogs(r.getInt("searchOnBlogs"));
		p.setSearchOnBlogapps(r.getInt("searchOnBlogapps"));
		p.setSearchOnComments(r.getInt("searchOnComments"));
		p.setSearchOnForums(r.getInt("searchOnForums"));
		p.setSearchOnForumapps(r.getInt("searchOnForumapps"));
		p.setSearchOnGroups(r.getInt("searchOnGroups"));
		p.setSearchOnPages(r.getInt("searchOnPages"));
		p.setSearchOnWikis(r.getInt("searchOnWikis"));
		p.setSearchOnWikiapps(r.getInt("searchOnWikiapps"));
		p.setExternalId(r.getString("externalId"));
		p.setAvatarName(r.getString("avatarName"));
		p.setAvatarUrl(r.getString("avatarUrl"));
		p.setFanPageICON(r.getString("customIcon"));
		p.setFanPageEnabled(r.getInt("fanPageEnabled"));
		p.setFanPageUserId(r.getString("fanPageUserId"));
		p.setFanPageStartDate(r.getLong("fanPageStartDate"));
		p.setFanPageHandleName(r.getString("fanPageHandleName"));
		p.setFanPageSourceName(r.getString("fanPageSourceName"));
		p.setASenable(r.getInt("ASenable"));
		p.setASbackToQueueTimeInMinutesForChat(r.getInt("ASbackToQueueTimeInMinutesForChat"));
		p.setASbackToQueueTimeInMinutesForSocial(r.getInt("ASbackToQueueTimeInMinutesForSocial"));
		p.setASbackToQueueTimeInMinutesForEmail(r.getInt("ASbackToQueueTimeInMinutesForEmail"));
		p.setAShistoricalAgeForAgentMatchInDays(r.getInt("AShistoricalAgeForAgentMatchInDays"));
		p.setFacebookFanPageDirectMessages(r.getInt("facebookFanPageDirectMessages"));
		p.setFacebookDirectMessages(r.getInt("facebookDirectMessages"));
		p.setEnableRNChat(r.getInt("enableRNChat"));
		p.setRn_chat_endpoint(r.getString("rn_chat_endpoint"));
		p.setRn_appId(r.getString("rn_appId"));
		p.setRn_chat_username(r.getString("rn_chat_username"));
		// The RN chat password itself is never returned: the Profile gets
		// Constants.CURRENT_PASSWORD_PLACEHOLDER when the vault value holds one and an empty
		// string when it does not. saveRNChatPassword keeps the stored password when that same
		// placeholder comes back.
		p.setRn_chat_password(VaultValues.create(ProfileAttribute.class, r).get(ProfileAttribute.PROFILE_RN_CHAT_PASSWORD).hasValue()
				? Constants.CURRENT_PASSWORD_PLACEHOLDER : "");
		p.setEmailStarvation(r.getInt("emailStarvation"));
		p.setChatStarvation(r.getInt("chatStarvation"));
		p.setSocialStarvation(r.getInt("socialStarvation"));
		p.setProfileConsolesBaseURL(r.getString("profileConsolesBaseURL"));
		p.setChatAutoAccept(r.getInt("chatAutoAccept"));
		p.setEmailAutoAccept(r.getInt("emailAutoAccept"));
		p.setSocialAutoAccept(r.getInt("socialAutoAccept"));
		p.setChatTimeToAccept(r.getInt("chatTimeToAccept"));
		p.setEmailTimeToAccept(r.getInt("emailTimeToAccept"));
		p.setSocialTimeToAccept(r.getInt("socialTimeToAccept"));
		p.setEnableEW4Email(r.getInt("enableEW4Email"));
		p.setEnableEW4Chat(r.getInt("enableEW4Chat"));
		p.setEnableEW4Case(r.getInt("enableEW4Case"));
		p.setVCCDispositionOnly(r.getInt("vccDispositionOnly"));
		p.setRulesFile(r.getString("rulesFileName"));
		p.setNbaFile(r.getString("nbaFileName"));
		p.setCreationTime(r.getLong("creationTime"));
		p.setModificationTime(r.getLong("modificationTime"));
		p.setDeletionTime(r.getLong("deletionTime"));
		return p;
	}

	/**
	 * The four passed values are set as given, null included; the assists array goes to
	 * setListOfProfiles. Then four more lookups run, one connection each. One that fails leaves
	 * its part null, because those readers return null on a failed connection or an exception.
	 */
	private static void fillProfile(Profile profile, JSONArray attributes, JSONArray assists, JSONArray rules, ProfileEmailAccount emailAccount) {
		profile.setAttributes(attributes);
		profile.setListOfProfiles(assists);
		profile.setRules(rules);
		profile.setProfileEmailAccount(emailAccount);
		profile.setProfileChat(getProfileChat(profile.getTenantId(), profile.getId()));
		profile.setProfileSurvey(getProfileSurvey(profile.getTenantId(), profile.getId()));
		profile.setDispositions(getProfileDispositions(profile.getId()));
		profile.setListeners(getProfileListeners(profile.getId()));
	}

	// the listeners the profile has media of, each with its media
	private static JSONArray getProfileListeners(long profileId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		try {
			// Ordering by l.id puts all media rows of a listener next to each other, which the
			// grouping loop below depends on; without it a listener could appear more than once in
			// the result.
			odbcAccess.CreatePrepareStatement("SELECT l.id, l.name, l.icon, m.mediaTypeId, m.isActive FROM listenerssupported l "
					+ "JOIN profilesmedia m ON m.listenerId = l.id WHERE m.profileId = ? AND l.deletionTime = 0 ORDER BY l.id, m.mediaTypeId");
			odbcAccess.SetField(1, profileId);
			ResultSet r = odbcAccess.Select();
			JSONArray lvListeners = new JSONArray();
			Listener lvListener = null;
			while (r.next()) {
				// A new Listener starts each time the id changes, and the finished one is added
				// first. Example: rows (listener 3, type 1), (3, 2), (7, 1) give listener 3 with
				// two media, then listener 7 with one.
				if (lvListener == null || lvListener.getId() != r.getInt("id")) {
					if (lvListener != null)
						lvListeners.put(lvListener.toJSON());
					lvListener = new Listener(r.getInt("id"), r.getString("name"), r.getString("icon"));
				}
				lvListener.addProfileActiveMedia(new ProfileActiveMedia(profileId, r.getInt("id"), r.getInt("mediaTypeId"), r.getInt("isActive")));
			}
			// The last listener is added here because the loop only adds one when the next
			// listener starts. With no rows, lvListener stays null and the result is an empty
			// array.
			if (lvListener != null)
				lvListeners.put(lvListener.toJSON());
			return lvListeners;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getProfileListeners");
		} finally {
			odbcAccess.Disconnect();
		}
		return null;
	}

	private static ProfileChat getProfileChat(long tenantId, long profileId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		try {
			// The profile's own chatsmsoptoutoptions row is joined, plus the row with tenant 0 and
			// profile 0. COALESCE picks each SMS column separately, so a profile row whose keyword
			// is NULL still takes the keyword from the tenant-0 row while keeping its own
			// instruction.
			odbcAccess.CreatePrepareStatement("SELECT c.*, COALESCE(sms.sms_optout_instruction, smsfallback.sms_optout_instruction) as sms_optout_instruction, "
					+ "COALESCE(sms.sms_optout_keyword, smsfallback.sms_optout_keyword) as sms_optout_keyword, "
					+ "COALESCE(sms.sms_optout_instruction_frequency, smsfallback.sms_optout_instruction_frequency) as sms_optout_instruction_frequency "
					+ "FROM chatprofiles c LEFT JOIN chatsmsoptoutoptions sms on sms.profile_id = c.id and sms.tenant_id = c.tenantId "
					+ "LEFT JOIN chatsmsoptoutoptions smsfallback on smsfallback.profile_id = 0 and smsfallback.tenant_id = 0 "
					+ "WHERE c.id = ? AND c.tenantId = ?");
			odbcAccess.SetField(1, profileId);
			odbcAccess.SetField(2, tenantId);
			ResultSet r = odbcAccess.Select();
			// Only the first row is used. No chatprofiles row gives null; so does a failed
			// connection or an exception.
			if (r.next())
				return readProfileChat(r);
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getProfileChat");
		} finally {
			odbcAccess.Disconnect();
		}
		return null;
	}

	// a ProfileChat from a chatprofiles row joined with its SMS opt-out options, as the profile and proactive chat reads select it
	static ProfileChat readProfileChat(ResultSet r) throws SQLException {
		// The arguments follow the ProfileChat constructor order that saveProfileChat also uses:
		// welcome, then wait, then the terminateMessage column as the goodbye message. A NULL
		// frequency in both SMS rows reads as 0 through getInt.
		return new ProfileChat(r.getString("welcomeMessage"), r.getString("waitMessage"), r.getString("terminateMessage"),
				r.getString("transferMessage"), r.getString("dynamicWaitMessage"), r.getString("noServiceMessage"),
				r.getInt("enableProactiveChat"), r.getInt("consecutivePagesOnly"), r.getString("chatOfferCondition"),
				r.getString("proactiveChatQuestion"), r.getInt("proactiveChatTimeSpent"), r.getInt("proactiveChatHoverDuration"),
				r.getInt("proactiveChatNumberOfPages"), r.getInt("proactiveChatOfferTimeout"), r.getInt("proactiveChatNumberOfOffer"),
				r.getInt("proactiveEstimatedWaitTime"), r.getInt("enableChatRequeue"), r.getInt("chatRequeueIdleTime"),
				r.getInt("sendChatToCustomer"), r.getInt("enableCustomerRequestChatTranscript"), r.getString("sendChatEmailAddresses"),
				r.getInt("enablePreviewChat"), r.getInt("previewContactEditAllowed"), r.getInt("previewAutoAccept"), r.getInt("previewAutoEngage"),
				r.getString("autoEngageMessage"), r.getInt("emailRequired"), r.getInt("enableComfortMessage"), r.getString("comfortMessage"),
				r.getInt("comfortMessageTimeOut"), r.getInt("enableAutoClose"), r.getInt("customerIdleTimeout"), r.getString("autoCloseWarnMessage"),
				r.getString("autoCloseMessage"), r.getInt("enableChatBot"), r.getInt("enable_sms"), r.getString("sms_optout_instruction"),
				r.getString("sms_optout_keyword"), r.getInt("sms_optout_instruction_frequency"));
	}

	/**
	 * Gives -1 when nothing matches, when the connection fails or when the query throws, so -1 is
	 * the only failure sign; with several matches the first row wins.
	 */
	public static Long getProfileId(String name, Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		Long id = -1L;
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id FROM profiles WHERE name = ? AND tenantId = ? AND deletionTime = 0");
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, tenantId);
				ResultSet r = odbcAccess.Select();
				if (r.next())
					id = r.getLong("id");
			} catch (Exception e) {
				log.exception(e, "EXCEPTION: getProfileId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return id;
	}

	/**
	 * Name and external id are matched against the same string, so the list can hold several ids,
	 * for example one profile named X and another whose externalId is X. The list is empty both on
	 * no match and on failure.
	 */
	public static List<Long> getProfileIdFromNameOrExternalId(String nameOrExternalId, Long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		List<Long> lvIds = new ArrayList<Long>();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(RESTAPI.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT id FROM profiles WHERE tenantId = ? AND deletionTime = 0 AND (name = ? OR externalId = ?)");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, nameOrExternalId);
				odbcAccess.SetField(3, nameOrExternalId);
				ResultSet r = odbcAccess.Select();
				while (r.next())
					lvIds.add(r.getLong("id"));
			} catch (Exception e) {
				log.exception(e, "EXCEPTION: getProfileIdFromNameOrExternalId");
			} finally {
				odbcAccess.Disconnect();
			}
		}
		return lvIds;
	}

	/**
	 * Returns the new profile id, or -1 when the name is null, the tenant is -1, the connection
	 * fails or any write or the commit fails. media must not be null: saveProfileMedia loops over
	 * it, and the NullPointerException there rolls back the whole insert. vccDispositionOnly is
	 * not part of the insert, so a new profile gets whatever the table sets by default.
	 */
	public static Long createProfile(String name, long tenantId, int period, String mblastQuery, long groupId, int useEntities,
			String forceRulesCriteriaId, int useMblast, int useDatasift, String dataSiftQuery, String datasiftLanguage,
			String voxeoOrganizationId, String voxeoProjectId, List<ProfileActiveMedia> media, JSONArray attributes, String groupName,
			String username, String apikeyname, String apikey, String siteurl, int active, int useBlog, int useForum, int useWiki,
			int searchOnBlogs, int searchOnBlogapps, int searchOnComments, int searchOnForums, int searchOnForumapps, int searchOnGroups,
			int searchOnPages, int searchOnWikis, int searchOnWikiapps, String externalId, String avatarName, String avatarUrl,
			String fanPageICON, int fanPageEnabled, String fanPageUserId, Long fanPageStartDate, String fanPageHandleName,
			String fanPageSourceName, int ASenable, int ASbackToQueueTimeInMinutesForChat, int ASbackToQueueTimeInMinutesForSocial,
			int ASbackToQueueTimeInMinutesForEmail, int AShistoricalAgeForAgentMatchInDays, int facebookFanPageDirectMessages,
			int facebookDirectMessages, int enableRNChat, String rn_chat_endpoint, String rn_appId, String rn_chat_username,
			String rn_chat_password, int enableEmail, int emailStarvation, int chatStarvation, int socialStarvation,
			String profileConsolesBaseURL, int chatAutoAccept, int emailAutoAccept, int socialAutoAccept, int chatTimeToAccept,
			int emailTimeToAccept, int socialTimeToAccept, int enableEW4Email, int enableEW4Chat, int enableEW4Case) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("createProfile() tenant [%d] name [%s]", tenantId, name);
		if (name == null || tenantId == -1) {
			log.debug("ERROR: createProfile() needs a tenant and a name");
			return -1L;
		}
		Map<String, Object> lvColumns = profileColumns(name, period, mblastQuery, groupId, useEntities, forceRulesCriteriaId, useMblast,
				useDatasift, dataSiftQuery, datasiftLanguage, voxeoOrganizationId, voxeoProjectId, groupName, username, apikeyname, apikey,
				siteurl, active, useBlog, useForum, useWiki, searchOnBlogs, searchOnBlogapps, searchOnComments, searchOnForums,
				searchOnForumapps, searchOnGroups, searchOnPages, searchOnWikis, searchOnWikiapps, externalId, avatarName, avatarUrl,
				fanPageICON, fanPageEnabled, fanPageUserId, fanPageStartDate, fanPageHandleName, fanPageSourceName, ASenable,
				ASbackToQueueTimeInMinutesForChat, ASbackToQueueTimeInMinutesForSocial, ASbackToQueueTimeInMinutesForEmail,
				AShistoricalAgeForAgentMatchInDays, facebookFanPageDirectMessages, facebookDirectMessages, enableRNChat, rn_chat_endpoint,
				rn_appId, rn_chat_username, enableEmail, emailStarvation, chatStarvation, socialStarvation, profileConsolesBaseURL,
				chatAutoAccept, emailAutoAccept, socialAutoAccept, chatTimeToAccept, emailTimeToAccept, socialTimeToAccept, enableEW4Email,
				enableEW4Chat, enableEW4Case);
		lvColumns.put("tenantId", tenantId);
		// creationTime copies the modificationTime that profileColumns just set, so both hold the
		// same second.
		lvColumns.put("creationTime", lvColumns.get("modificationTime"));
		// deletionTime 0 marks the profile live; every profile lookup in this class filters on it.
		lvColumns.put("deletionTime", 0L);
		// Null values are dropped so the insert leaves those columns to the table defaults. For
		// example, an empty avatarUrl becomes null in profileColumns and is not inserted at all.
		lvColumns.values().removeIf(v -> v == null);

		// Called before the transaction opens; saveRNChatPassword later builds a CustomerVault for
		// this tenant on the transaction's connection.
		Tenants.ensureKeyExists(tenantId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return -1L;
		long lvProfileId = -1;
		boolean status = false;
		try {
			// With auto-commit off, the profile row, its media, its attributes and its vault
			// values are committed together or not at all.
			odbcAccess.setAutoCommit(false);
			if (Utilities.insertIntoTable(odbcAccess, "profiles", lvColumns) == 1) {
				// The insert id is read on the same connection, before any other insert, so it is
				// the id of the new profiles row.
				lvProfileId = Utilities.getLastInsertId(odbcAccess);
				saveProfileMedia(odbcAccess, lvProfileId, media);
				saveProfileAttributes(odbcAccess, tenantId, lvProfileId, attributes);
				saveRNChatPassword(odbcAccess, tenantId, lvProfileId, rn_chat_password);
				status = true;
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: createProfile");
		} finally {
			// The commit runs only when every step passed; a failed commit turns status false, so
			// the rollback below still runs.
			if (status)
				status = odbcAccess.commit();
			if (!status)
				odbcAccess.rollback();
			// Auto-commit is switched back on before Disconnect, so the connection is not handed
			// on with an open transaction mode.
			odbcAccess.setAutoCommit(true);
			odbcAccess.Disconnect();
		}
		return status ? lvProfileId : -1L;
	}

	public static boolean updateProfile(String tenantName, Long profileId, int dataSiftQueryChanged, String name, int period,
			String mblastQuery, long groupId, int useEntities, String forceRulesCriteriaId, int useMblast, int useDatasift,
			String dataSiftQuery, String datasiftLanguage, String voxeoOrganizationId, String voxeoProjectId,
			List<ProfileActiveMedia> media, JSONArray attributes, JSONArray rules, String groupName, String username, String apikeyname,
			String apikey, String siteurl, int active, int useBlog, int useForum, int useWiki, int searchOnBlogs, int searchOnBlogapps,
			int searchOnComments, int searchOnForums, int searchOnForumapps, int searchOnGroups, int searchOnPages, int searchOnWikis,
			int searchOnWikiapps, String externalId, String avatarName, String avatarUrl, String fanPageICON, int fanPageEnabled,
			String fanPageUserId, Long fanPageStartDate, String fanPageHandleName, String fanPageSourceName,
			String facebookAccessToken, Long facebookExpireToken, Long facebookExpireDate, int ASenable,
			int ASbackToQueueTimeInMinutesForChat, int ASbackToQueueTimeInMinutesForSocial, int ASbackToQueueTimeInMinutesForEmail,
			int AShistoricalAgeForAgentMatchInDays, int facebookFanPageDirectMessages, int facebookDirectMessages, int enableRNChat,
			String rn_chat_endpoint, String rn_appId, String rn_chat_username, String rn_chat_password, int enableEmail,
			int emailStarvation, int chatStarvation, int socialStarvation, String profileConsolesBaseURL, int chatAutoAccept,
			int emailAutoAccept, int socialAutoAccept, int chatTimeToAccept, int emailTimeToAccept, int socialTimeToAccept,
			int enableEW4Email, int enableEW4Chat, int enableEW4Case, int vccDispositionOnly) {
		// the rules are saved by the caller (addProfileRules); the Facebook token arguments are always null: the
		// Facebook sign-in is not part of this console, and what dataSiftQueryChanged changed is not known
		LoggerI log = Log5jImp.getInstance();
		log.debug("updateProfile() tenant [%s] profile [%s] name [%s]", tenantName, profileId, name);
		// The tenant is looked up by name; an unknown tenant (null or -1) or a null profileId
		// returns false before any connection is opened.
		Long lvTenantId = Tenants.getTenantId(tenantName);
		if (profileId == null || lvTenantId == null || lvTenantId == -1)
			return false;
		Map<String, Object> lvColumns = profileColumns(name, period, mblastQuery, groupId, useEntities, forceRulesCriteriaId, useMblast,
				useDatasift, dataSiftQuery, datasiftLanguage, voxeoOrganizationId, voxeoProjectId, groupName, username, apikeyname, apikey,
				siteurl, active, useBlog, useForum, useWiki, searchOnBlogs, searchOnBlogapps, searchOnComments, searchOnForums,
				searchOnForumapps, searchOnGroups, searchOnPages, searchOnWikis, searchOnWikiapps, externalId, avatarName, avatarUrl,
				fanPageICON, fanPageEnabled, fanPageUserId, fanPageStartDate, fanPageHandleName, fanPageSourceName, ASenable,
				ASbackToQueueTimeInMinutesForChat, ASbackToQueueTimeInMinutesForSocial, ASbackToQueueTimeInMinutesForEmail,
				AShistoricalAgeForAgentMatchInDays, facebookFanPageDirectMessages, facebookDirectMessages, enableRNChat, rn_chat_endpoint,
				rn_appId, rn_chat_username, enableEmail, emailStarvation, chatStarvation, socialStarvation, profileConsolesBaseURL,
				chatAutoAccept, emailAutoAccept, socialAutoAccept, chatTimeToAccept, emailTimeToAccept, socialTimeToAccept, enableEW4Email,
				enableEW4Chat, enableEW4Case);
		// vccDispositionOnly is written only on update; createProfile leaves it to the table
		// default.
		lvColumns.put("vccDispositionOnly", vccDispositionOnly);

		Tenants.ensureKeyExists(lvTenantId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		boolean status = false;
		try {
			odbcAccess.setAutoCommit(false);
			// Unlike createProfile, null values are kept here, so a null column is written through
			// setValue and an empty avatarUrl or icon overwrites the stored one. The SET clause
			// and the bound values both walk the same LinkedHashMap, so the n-th "column = ?" gets
			// the n-th value. Example: "name = ?, period = ?, ..." binds name as 1 and period as
			// 2, then the id and tenant follow the last column.
			odbcAccess.CreatePrepareStatement("UPDATE profiles SET "
					+ lvColumns.keySet().stream().map(c -> c + " = ?").collect(Collectors.joining(", "))
					+ " WHERE id = ? AND tenantId = ? AND deletionTime = 0");
			int fieldIdx = 0;
			for (Object lvValue : lvColumns.values())
				setValue(odbcAccess, ++fieldIdx, lvValue);
			odbcAccess.SetField(++fieldIdx, profileId);
			odbcAccess.SetField(++fieldIdx, lvTenantId);
			// Exactly one row must change; a deleted profile, another tenant's id or an unknown id
			// gives 0, and then nothing else is written and the transaction is rolled back.
			if (odbcAccess.InsertUpdate() == 1) {
				saveProfileMedia(odbcAccess, profileId, media);
				saveProfileAttributes(odbcAccess, lvTenantId, profileId, attributes);
				saveRNChatPassword(odbcAccess, lvTenantId, profileId, rn_chat_password);
				status = true;
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: updateProfile");
		} finally {
			if (status)
				status = odbcAccess.commit();
			if (!status)
				odbcAccess.rollback();
			odbcAccess.setAutoCommit(true);
			odbcAccess.Disconnect();
		}
		return status;
	}

	// the profiles columns that createProfile and updateProfile both write
	private static Map<String, Object> profileColumns(String name, int period, String mblastQuery, long groupId, int useEntities,
			String forceRulesCriteriaId, int useMblast, int useDatasift, String dataSiftQuery, String datasiftLanguage,
			String voxeoOrganizationId, String voxeoProjectId, String groupName, String username, String apikeyname, String apikey,
			String siteurl, int active, int useBlog, int useForum, int useWiki, int searchOnBlogs, int searchOnBlogapps,
			int searchOnComments, int searchOnForums, int searchOnForumapps, int searchOnGroups, int searchOnPages, int searchOnWikis,
			int searchOnWikiapps, String externalId, String avatarName, String avatarUrl, String fanPageICON, int fanPageEnabled,
			String fanPageUserId, Long fanPageStartDate, String fanPageHandleName, String fanPageSourceName, int ASenable,
			int ASbackToQueueTimeInMinutesForChat, int ASbackToQueueTimeInMinutesForSocial, int ASbackToQueueTimeInMinutesForEmail,
			int AShistoricalAgeForAgentMatchInDays, int facebookFanPageDirectMessages, int facebookDirectMessages, int enableRNChat,
			String rn_chat_endpoint, String rn_appId, String rn_chat_username, int enableEmail, int emailStarvation, int chatStarvation,
			int socialStarvation, String profileConsolesBaseURL, int chatAutoAccept, int emailAutoAccept, int socialAutoAccept,
			int chatTimeToAccept, int emailTimeToAccept, int socialTimeToAccept, int enableEW4Email, int enableEW4Chat,
			int enableEW4Case) {
		// The LinkedHashMap keeps insertion order, which updateProfile relies on to line up its
		// SET clause with the bound values. Keys are column names and differ from some parameter
		// names (apikeyname to apiKey, siteurl to siteURL, fanPageICON to customIcon). Ints and
		// longs are boxed, so setValue sees only Integer, Long, String or null.
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("name", name);
		c.put("period", period);
		c.put("mblastQuery", mblastQuery);
		c.put("groupId", groupId);
		c.put("useEntities", useEntities);
		c.put("forceRulesCriteriaId", forceRulesCriteriaId);
		c.put("useMblast", useMblast);
		c.put("useDatasift", useDatasift);
		c.put("dataSiftQuery", dataSiftQuery);
		c.put("datasiftLanguage", datasiftLanguage);
		c.put("voxeoOrganizationId", voxeoOrganizationId);
		c.put("voxeoProjectId", voxeoProjectId);
		c.put("groupName", groupName);
		c.put("username", username);
		c.put("apiKeyName", apikeyname);
		c.put("apiKey", apikey);
		c.put("siteURL", siteurl);
		c.put("active", active);
		c.put("useBlog", useBlog);
		c.put("useForum", useForum);
		c.put("useWiki", useWiki);
		c.put("searchOnBlogs", searchOnBlogs);
		c.put("searchOnBlogapps", searchOnBlogapps);
		c.put("searchOnComments", searchOnComments);
		c.put("searchOnForums", searchOnForums);
		c.put("searchOnForumapps", searchOnForumapps);
		c.put("searchOnGroups", searchOnGroups);
		c.put("searchOnPages", searchOnPages);
		c.put("searchOnWikis", searchOnWikis);
		c.put("searchOnWikiapps", searchOnWikiapps);
		c.put("externalId", externalId);
		c.put("avatarName", avatarName);
		// no image is NULL: the image uploads (AvatarResource) replace a NULL one
		c.put("avatarUrl", avatarUrl == null || avatarUrl.isEmpty() ? null : avatarUrl);
		// The custom icon follows the same rule as the avatar: empty and null both become null.
		c.put("customIcon", fanPageICON == null || fanPageICON.isEmpty() ? null : fanPageICON);
		c.put("fanPageEnabled", fanPageEnabled);
		c.put("fanPageUserId", fanPageUserId);
		c.put("fanPageStartDate", fanPageStartDate);
		c.put("fanPageHandleName", fanPageHandleName);
		c.put("fanPageSourceName", fanPageSourceName);
		c.put("ASenable", ASenable);
		c.put("ASbackToQueueTimeInMinutesForChat", ASbackToQueueTimeInMinutesForChat);
		c.put("ASbackToQueueTimeInMinutesForSocial", ASbackToQueueTimeInMinutesForSocial);
		c.put("ASbackToQueueTimeInMinutesForEmail", ASbackToQueueTimeInMinutesForEmail);
		c.put("AShistoricalAgeForAgentMatchInDays", AShistoricalAgeForAgentMatchInDays);
		c.put("facebookFanPageDirectMessages", facebookFanPageDirectMessages);
		c.put("facebookDirectMessages", facebookDirectMessages);
		c.put("enableRNChat", enableRNChat);
		c.put("rn_chat_endpoint", rn_chat_endpoint);
		c.put("rn_appId", rn_appId);
		c.put("rn_chat_username", rn_chat_username);
		c.put("enableEmail", enableEmail);
		c.put("emailStarvation", emailStarvation);
		c.put("chatStarvation", chatStarvation);
		c.put("socialStarvation", socialStarvation);
		c.put("profileConsolesBaseURL", profileConsolesBaseURL);
		c.put("chatAutoAccept", chatAutoAccept);
		c.put("emailAutoAccept", emailAutoAccept);
		c.put("socialAutoAccept", socialAutoAccept);
		c.put("chatTimeToAccept", chatTimeToAccept);
		c.put("emailTimeToAccept", emailTimeToAccept);
		c.put("socialTimeToAccept", socialTimeToAccept);
		c.put("enableEW4Email", enableEW4Email);
		c.put("enableEW4Chat", enableEW4Chat);
		c.put("enableEW4Case", enableEW4Case);
		// Epoch seconds; createProfile copies this value into creationTime.
		c.put("modificationTime", System.currentTimeMillis() / 1000);
		return c;
	}

	/**
	 * Picks the SetField overload by runtime type: Integer, then Long, and anything else is cast
	 * to String. A null value takes the String branch; any other type would throw
	 * ClassCastException, which the callers' catch turns into a rollback.
	 */
	private static void setValue(ODBCAccess odbcAccess, int index, Object value) {
		if (value instanceof Integer)
			odbcAccess.SetField(index, ((Integer) value).intValue());
		else if (value instanceof Long)
			odbcAccess.SetField(index, (Long) value);
		else
			odbcAccess.SetField(index, (String) value);
	}

	// replaces the profile's media with the given ones
	private static void saveProfileMedia(ODBCAccess odbcAccess, long profileId, List<ProfileActiveMedia> media) throws Exception {
		// The media are replaced, not merged: all rows of the profile are deleted first, so an
		// empty list leaves the profile with no media at all.
		odbcAccess.CreatePrepareStatement("DELETE FROM profilesmedia WHERE profileId = ?");
		odbcAccess.SetField(1, profileId);
		odbcAccess.InsertUpdate();
		for (ProfileActiveMedia lvMedia : media) {
			Map<String, Object> lvRow = new LinkedHashMap<String, Object>();
			lvRow.put("profileId", profileId);
			lvRow.put("listenerId", lvMedia.getListenerId());
			lvRow.put("mediaTypeId", lvMedia.getMediaTypeId());
			lvRow.put("isActive", lvMedia.getIsActive());
			// The insert count is not checked; a row that inserts nothing does not fail the
			// transaction, while one that throws does.
			Utilities.insertIntoTable(odbcAccess, "profilesmedia", lvRow);
		}
	}

	// replaces the profile's attributes with the given attribute ids; null leaves them as they are
	private static void saveProfileAttributes(ODBCAccess odbcAccess, long tenantId, long profileId, JSONArray attributes) throws Exception {
		if (attributes == null)
			return;
		// Only a non-null array replaces the set; an empty array deletes every attribute of the
		// profile and inserts none.
		odbcAccess.CreatePrepareStatement("DELETE FROM profilesattributes WHERE tenantId = ? AND profileId = ?");
		odbcAccess.SetField(1, tenantId);
		odbcAccess.SetField(2, profileId);
		odbcAccess.InsertUpdate();
		for (int i = 0; i < attributes.length(); i++) {
			Map<String, Object> lvRow = new LinkedHashMap<String, Object>();
			lvRow.put("tenantId", tenantId);
			lvRow.put("profileId", profileId);
			// Each entry is read with getString and inserted as the attributeId column.
			lvRow.put("attributeId", attributes.getString(i));
			Utilities.insertIntoTable(odbcAccess, "profilesattributes", lvRow);
		}
	}

	// stores the RightNow chat password through the tenant's vault; the placeholder keeps the stored one
	private static void saveRNChatPassword(ODBCAccess odbcAccess, long tenantId, long profileId, String rnChatPassword) throws Exception {
		// The current vault columns are read on the transaction's connection, so on create the row
		// just inserted is visible. A profile without a row gets a fresh, empty set of vault
		// values.
		CustomerVault customerVault = new CustomerVault(tenantId, odbcAccess);
		odbcAccess.CreatePrepareStatement("SELECT " + PROFILE_ATTRIBUTES_STRING + " FROM profiles WHERE id = ?");
		odbcAccess.SetField(1, profileId);
		VaultValues vaultValues;
		try (ResultSet resultSet = odbcAccess.Select()) {
			vaultValues = resultSet.first() ? VaultValues.create(ProfileAttribute.class, resultSet) : VaultValues.create(ProfileAttribute.class);
		}
		// Any value other than the placeholder, including null or an empty string, replaces the
		// stored password; only the placeholder that readProfile hands out keeps the old one.
		if (!Constants.CURRENT_PASSWORD_PLACEHOLDER.equals(rnChatPassword))
			vaultValues.get(ProfileAttribute.PROFILE_RN_CHAT_PASSWORD).setUpdatedValue(rnChatPassword);
		// Every vault value is written back, not just the password, each encrypted or in plain
		// text as the Utilities setting for that value says.
		for (VaultValue vaultValue : vaultValues) {
			if (Utilities.getInstance().isEncryptionEnabled(vaultValue))
				vaultValue.updateEncrypted(customerVault, false);
			else
				vaultValue.updatePlainText(customerVault);
		}
		odbcAccess.CreatePrepareStatement("UPDATE profiles SET " + PROFILE_ATTRIBUTES_UPDATE_STRING + " WHERE id = ?");
		// Two parameters per vault value in the set's iteration order, value then vault id, then
		// the profile id. Example: with two vault values the fields are 1 to 4 and the id is 5.
		int fieldIdx = 0;
		for (VaultValue vaultValue : vaultValues) {
			vaultValue.addValue(++fieldIdx, odbcAccess);
			vaultValue.addVaultId(++fieldIdx, odbcAccess);
		}
		odbcAccess.SetField(++fieldIdx, profileId);
		odbcAccess.InsertUpdate();
	}

	/**
	 * Soft-deletes the profile, then removes its redaction rules and its chatprofiles row on the
	 * same connection. These statements run with auto-commit, so each stands on its own.
	 */
	public static boolean deleteProfile(Long tenantId, Long profileId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("deleteProfile() tenant [%s] profile [%s]", tenantId, profileId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		int lvResult = -1;
		try {
			odbcAccess.CreatePrepareStatement("UPDATE profiles SET deletionTime = ? WHERE id = ? AND tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, System.currentTimeMillis() / 1000);
			odbcAccess.SetField(2, profileId);
			odbcAccess.SetField(3, tenantId);
			lvResult = odbcAccess.InsertUpdate();
			// The cleanup runs only when the soft delete hit exactly one row; an already deleted
			// or unknown profile leaves everything untouched.
			if (lvResult == 1) {
				odbcAccess.CreatePrepareStatement("DELETE FROM profiles_x_redaction_rules WHERE tenantId = ? AND profileId = ?");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, profileId);
				odbcAccess.InsertUpdate();
				odbcAccess.CreatePrepareStatement("DELETE FROM chatprofiles WHERE id = ? AND tenantId = ?");
				odbcAccess.SetField(1, profileId);
				odbcAccess.SetField(2, tenantId);
				odbcAccess.InsertUpdate();
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: deleteProfile");
		} finally {
			odbcAccess.Disconnect();
		}
		// False when the connection failed, when the update threw before it ran, or when it
		// matched no row; an exception during the cleanup still leaves lvResult at 1.
		if (lvResult < 1)
			return false;
		// These removals each go through their own connection after the first one is closed; their
		// results are ignored, so true means only that the profile row was soft-deleted.
		ProfileEmailAccountManager.deleteEmailAccountByProfileId(tenantId, profileId);
		UserAssistanceManager.deleteUserAssists(profileId);
		deleteProfileDispositions(profileId);
		return true;
	}

	public static boolean saveProfileChat(Long profileId, long tenantId, String waitMessage, String welcomeMessage, String goodbyeMessage,
			String transferMessage, String dynamicWaitMessage, String noServiceMessage, int enableProactiveChat, int consecutivePagesOnly,
			String chatOfferCondition, String proactiveChatQuestion, int proactiveChatTimeSpent, int proactiveChatHoverDuration,
			int proactiveChatNumberOfPages, int proactiveChatOfferTimeout, int proactiveChatNumberOfOffer, int proactiveEstimatedWaitTime,
			int enableChatRequeue, int chatRequeueIdleTime, int sendChatToCustomer, int enableCustomerRequestChatTranscript,
			String sendChatEmailAddresses, int enablePreviewChat, int previewContactEditAllowed, int previewAutoAccept,
			int previewAutoEngage, String autoEngageMessage, int emailRequired, int enableComfortMessage, String comfortMessage,
			int comfortMessageTimeOut, int enableAutoClose, int customerIdleTimeout, String autoCloseWarnMessage, String autoCloseMessage,
			int enableChatBot, int smsEnabled, String smsOptoutInstruction, String smsOptoutKeyword, int smsOptoutFrequency) {
		// The arguments come in wait-then-welcome order but the ProfileChat constructor takes
		// welcome first, so they are swapped here; the goodbye message goes third.
		return updateProfileChat(profileId, tenantId, new ProfileChat(welcomeMessage, waitMessage, goodbyeMessage, transferMessage,
				dynamicWaitMessage, noServiceMessage, enableProactiveChat, consecutivePagesOnly, chatOfferCondition, proactiveChatQuestion,
				proactiveChatTimeSpent, proactiveChatHoverDuration, proactiveChatNumberOfPages, proactiveChatOfferTimeout,
				proactiveChatNumberOfOffer, proactiveEstimatedWaitTime, enableChatRequeue, chatRequeueIdleTime, sendChatToCustomer,
				enableCustomerRequestChatTranscript, sendChatEmailAddresses, enablePreviewChat, previewContactEditAllowed, previewAutoAccept,
				previewAutoEngage, autoEngageMessage, emailRequired, enableComfortMessage, comfortMessage, comfortMessageTimeOut,
				enableAutoClose, customerIdleTimeout, autoCloseWarnMessage, autoCloseMessage, enableChatBot, smsEnabled,
				smsOptoutInstruction, smsOptoutKeyword, smsOptoutFrequency));
	}

	public static boolean updateProfileChat(Long profileId, long tenantId, String waitMessage, String welcomeMessage, String goodbyeMessage,
			String transferMessage, String dynamicWaitMessage, String noServiceMessage, int enableProactiveChat, int consecutivePagesOnly,
			String chatOfferCondition, String proactiveChatQuestion, int proactiveChatTimeSpent, int proactiveChatHoverDuration,
			int proactiveChatNumberOfPages, int proactiveChatOfferTimeout, int proactiveChatNumberOfOffer, int proactiveEstimatedWaitTime,
			int enableChatRequeue, int chatRequeueIdleTime, int sendChatToCustomer, int enableCustomerRequestChatTranscript,
			String sendChatEmailAddresses, int enablePreviewChat, int previewContactEditAllowed, int previewAutoAccept,
			int previewAutoEngage, String autoEngageMessage, int emailRequired, int enableComfortMessage, String comfortMessage,
			int comfortMessageTimeOut, int enableAutoClose, int customerIdleTimeout, String autoCloseWarnMessage, String autoCloseMessage,
			int enableChatBot, int smsEnabled, String smsOptoutInstruction, String smsOptoutKeyword, int smsOptoutFrequency) {
		// This overload takes the same arguments in the same order and only forwards them to
		// saveProfileChat; both end in the same delete-and-insert of the chat rows.
		return saveProfileChat(profileId, tenantId, waitMessage, welcomeMessage, goodbyeMessage, transferMessage, dynamicWaitMessage,
				noServiceMessage, enableProactiveChat, consecutivePagesOnly, chatOfferCondition, proactiveChatQuestion, proactiveChatTimeSpent,
				proactiveChatHoverDuration, proactiveChatNumberOfPages, proactiveChatOfferTimeout, proactiveChatNumberOfOffer,
				proactiveEstimatedWaitTime, enableChatRequeue, chatRequeueIdleTime, sendChatToCustomer, enableCustomerRequestChatTranscript,
				sendChatEmailAddresses, enablePreviewChat, previewContactEditAllowed, previewAutoAccept, previewAutoEngage, autoEngageMessage,
				emailRequired, enableComfortMessage, comfortMessage, comfortMessageTimeOut, enableAutoClose, customerIdleTimeout,
				autoCloseWarnMessage, autoCloseMessage, enableChatBot, smsEnabled, smsOptoutInstruction, smsOptoutKeyword, smsOptoutFrequency);
	}

	// writes the profile's chatprofiles row and its chatsmsoptoutoptions row, replacing those it had
	public static boolean updateProfileChat(Long profileId, long tenantId, ProfileChat chat) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("updateProfileChat() tenant [%d] profile [%s]", tenantId, profileId);
		Map<String, Object> lvChat = new LinkedHashMap<String, Object>();
		// The chatprofiles row uses the profile id as its own id, which is how getProfileChat and
		// deleteProfile find it.
		lvChat.put("id", profileId);
		lvChat.put("tenantId", tenantId);
		lvChat.put("waitMessage", chat.getWaitMessage());
		lvChat.put("welcomeMessage", chat.getWelcomeMessage());
		// The goodbye message is stored in the terminateMessage column, the one readProfileChat
		// reads it back from.
		lvChat.put("terminateMessage", chat.getGoodbyeMessage());
		lvChat.put("transferMessage", chat.getTransferMessage());
		lvChat.put("dynamicWaitMessage", chat.getDynamicWaitMessage());
		lvChat.put("noServiceMessage", chat.getNoServiceMessage());
		lvChat.put("enableProactiveChat", chat.getEnableProactiveChat());
		lvChat.put("consecutivePagesOnly", chat.getConsecutivePagesOnly());
		lvChat.put("chatOfferCondition", chat.getChatOfferCondition());
		lvChat.put("proactiveChatQuestion", chat.getProactiveChatQuestion());
		lvChat.put("proactiveChatTimeSpent", chat.getProactiveChatTimeSpent());
		lvChat.put("proactiveChatHoverDuration", chat.getProactiveChatHoverDuration());
		lvChat.put("proactiveChatNumberOfPages", chat.getProactiveChatNumberOfPages());
		lvChat.put("proactiveChatOfferTimeout", chat.getProactiveChatOfferTimeout());
		lvChat.put("proactiveChatNumberOfOffer", chat.getProactiveChatNumberOfOffer());
		lvChat.put("proactiveEstimatedWaitTime", chat.getProactiveEstimatedWaitTime());
		lvChat.put("enableChatRequeue", chat.getEnableChatRequeue());
		lvChat.put("chatRequeueIdleTime", chat.getChatRequeueIdleTime());
		lvChat.put("sendChatToCustomer", chat.getSendChatToCustomer());
		lvChat.put("enableCustomerRequestChatTranscript", chat.getEnableCustomerRequestChatTranscript());
		lvChat.put("sendChatEmailAddresses", chat.getSendChatEmailAddresses());
		lvChat.put("enablePreviewChat", chat.getEnablePreviewChat());
		lvChat.put("previewContactEditAllowed", chat.getPreviewContactEditAllowed());
		lvChat.put("previewAutoAccept", chat.getPreviewAutoAccept());
		lvChat.put("previewAutoEngage", chat.getPreviewAutoEngage());
		lvChat.put("autoEngageMessage", chat.getAutoEngageMessage());
		lvChat.put("emailRequired", chat.getEmailRequired());
		lvChat.put("enableComfortMessage", chat.getEnableComfortMessage());
		lvChat.put("comfortMessage", chat.getComfortMessage());
		lvChat.put("comfortMessageTimeOut", chat.getComfortMessageTimeOut());
		lvChat.put("enableAutoClose", chat.getEnableAutoClose());
		lvChat.put("customerIdleTimeout", chat.getCustomerIdleTimeout());
		lvChat.put("autoCloseWarnMessage", chat.getAutoCloseWarnMessage());
		lvChat.put("autoCloseMessage", chat.getAutoCloseMessage());
		lvChat.put("enableChatBot", chat.getEnableChatBot());
		lvChat.put("enable_sms", chat.getSmsEnabled());
		return saveChat(profileId, tenantId, lvChat, chat.getSmsOptoutInstruction(), chat.getSmsOptoutKeyword(), chat.getSmsOptoutFrequency());
	}

	private static boolean saveChat(Long profileId, long tenantId, Map<String, Object> chat, String smsOptoutInstruction,
			String smsOptoutKeyword, int smsOptoutFrequency) {
		LoggerI log = Log5jImp.getInstance();
		// A frequency that OptOutFrequency.fromInt maps to null is stored as
		// Constants.ChatProfile.SMS_OPTOUT_FRQ, so the row always gets a frequency value.
		OptOutFrequency lvFrequency = OptOutFrequency.fromInt(smsOptoutFrequency);
		Map<String, Object> lvSms = new LinkedHashMap<String, Object>();
		lvSms.put("profile_id", profileId);
		lvSms.put("tenant_id", tenantId);
		lvSms.put("sms_optout_instruction", smsOptoutInstruction);
		lvSms.put("sms_optout_keyword", smsOptoutKeyword);
		lvSms.put("sms_optout_instruction_frequency", lvFrequency == null ? Constants.ChatProfile.SMS_OPTOUT_FRQ : lvFrequency.getIntVal());
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		boolean status = false;
		try {
			// Both old rows are deleted and both new rows inserted in one transaction, so a failed
			// insert brings the old rows back on rollback.
			odbcAccess.setAutoCommit(false);
			odbcAccess.CreatePrepareStatement("DELETE FROM chatprofiles WHERE id = ? AND tenantId = ?");
			odbcAccess.SetField(1, profileId);
			odbcAccess.SetField(2, tenantId);
			odbcAccess.InsertUpdate();
			odbcAccess.CreatePrepareStatement("DELETE FROM chatsmsoptoutoptions WHERE profile_id = ? AND tenant_id = ?");
			odbcAccess.SetField(1, profileId);
			odbcAccess.SetField(2, tenantId);
			odbcAccess.InsertUpdate();
			// Nulls are dropped after the deletes, so those columns take their table defaults, and
			// getProfileChat then falls back to the tenant-0 SMS options only if the default is
			// NULL.
			chat.values().removeIf(v -> v == null);
			lvSms.values().removeIf(v -> v == null);
			// Because of the short-circuit, the SMS row is not inserted when the chat insert
			// fails; status stays false and both deletes are rolled back.
			status = Utilities.insertIntoTable(odbcAccess, "chatprofiles", chat) == 1
					&& Utilities.insertIntoTable(odbcAccess, "chatsmsoptoutoptions", lvSms) == 1;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: saveChat");
		} finally {
			if (status)
				status = odbcAccess.commit();
			if (!status)
				odbcAccess.rollback();
			odbcAccess.setAutoCommit(true);
			odbcAccess.Disconnect();
		}
		return status;
	}

	public static boolean saveProfileSurvey(ProfileSurvey survey) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("saveProfileSurvey() tenant [%d] profile [%d]", survey.getTenantId(), survey.getProfileId());
		Map<String, Object> lvRow = new LinkedHashMap<String, Object>();
		lvRow.put("profileId", survey.getProfileId());
		lvRow.put("tenantId", survey.getTenantId());
		lvRow.put("templateId", survey.getTemplateId());
		lvRow.put("templateQuestion", survey.getTemplateQuestion());
		lvRow.put("templateThankyouMessage", survey.getTemplateThankyouMessage());
		lvRow.put("enableSurvey", survey.getEnableSurvey());
		// A plain insert in auto-commit mode, always live (deletionTime 0); it does not check for
		// an existing survey of the profile.
		lvRow.put("deletionTime", 0L);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			return Utilities.insertIntoTable(odbcAccess, "profilesurvey", lvRow) == 1;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: saveProfileSurvey");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	// updates the profile's survey, or saves it when the profile has none yet
	public static boolean updateProfileSurvey(ProfileSurvey survey) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("updateProfileSurvey() tenant [%d] profile [%d]", survey.getTenantId(), survey.getProfileId());
		int lvResult = -1;
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			odbcAccess.CreatePrepareStatement("UPDATE profilesurvey SET templateId = ?, templateQuestion = ?, templateThankyouMessage = ?, enableSurvey = ? "
					+ "WHERE profileId = ? AND tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, survey.getTemplateId());
			odbcAccess.SetField(2, survey.getTemplateQuestion());
			odbcAccess.SetField(3, survey.getTemplateThankyouMessage());
			odbcAccess.SetField(4, survey.getEnableSurvey());
			odbcAccess.SetField(5, survey.getProfileId());
			odbcAccess.SetField(6, survey.getTenantId());
			lvResult = odbcAccess.InsertUpdate();
		} finally {
			odbcAccess.Disconnect();
		}
		// Zero rows updated means the profile has no live survey yet, so one is inserted. Example:
		// a first save updates 0 rows and calls saveProfileSurvey; a later save updates 1 row and
		// returns true.
		return lvResult == 0 ? saveProfileSurvey(survey) : lvResult > 0;
	}

	public static ProfileSurvey getProfileSurvey(Long tenantId, Long profileId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		try {
			odbcAccess.CreatePrepareStatement("SELECT templateId, templateQuestion, templateThankyouMessage, enableSurvey FROM profilesurvey "
					+ "WHERE tenantId = ? AND profileId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, profileId);
			ResultSet r = odbcAccess.Select();
			// Only the first live survey is used; null means none, a failed connection or an
			// exception.
			if (r.next())
				return new ProfileSurvey(tenantId, profileId, r.getInt("templateId"), r.getString("templateQuestion"),
						r.getString("templateThankyouMessage"), r.getInt("enableSurvey"));
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getProfileSurvey");
		} finally {
			odbcAccess.Disconnect();
		}
		return null;
	}

	public static boolean addProfileDispositions(long profileId, JSONArray dispositions) {
		LoggerI log = Log5jImp.getInstance();
		// A null array counts as success and writes nothing.
		if (dispositions == null)
			return true;
		log.debug("addProfileDispositions() profile [%d] %s", profileId, dispositions.toString());
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			for (int i = 0; i < dispositions.length(); i++) {
				// Dispositions are only added; nothing is deleted first, and each insert commits
				// on its own. An entry that getLong cannot read throws, returning false with the
				// earlier rows already stored. deleteProfileDispositions is the way to clear the
				// old ones.
				odbcAccess.CreatePrepareStatement("INSERT INTO profiledispositions (profileId, dispositionid) VALUES (?,?)");
				odbcAccess.SetField(1, profileId);
				odbcAccess.SetField(2, dispositions.getLong(i));
				odbcAccess.InsertUpdate();
			}
			return true;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: addProfileDispositions");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	public static boolean deleteProfileDispositions(Long profileId) {
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			odbcAccess.CreatePrepareStatement("DELETE FROM profiledispositions WHERE profileId = ?");
			odbcAccess.SetField(1, profileId);
			// True when the statement ran, even when the profile had no dispositions to delete.
			return odbcAccess.InsertUpdate() >= 0;
		} finally {
			odbcAccess.Disconnect();
		}
	}

	public static JSONArray getProfileDispositions(long profileId) {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return null;
		try {
			odbcAccess.CreatePrepareStatement("SELECT dispositionid FROM profiledispositions WHERE profileId = ?");
			odbcAccess.SetField(1, profileId);
			ResultSet r = odbcAccess.Select();
			// An empty array means no dispositions; null means a failed connection or a query
			// exception.
			JSONArray lvDispositions = new JSONArray();
			while (r.next())
				lvDispositions.put(r.getLong("dispositionid"));
			return lvDispositions;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getProfileDispositions");
		} finally {
			odbcAccess.Disconnect();
		}
		return null;
	}

	// replaces the profile's redaction rules with the given rule ids; null leaves them as they are
	public static boolean addProfileRules(long tenantId, Long profileId, JSONArray ruleIds) {
		LoggerI log = Log5jImp.getInstance();
		if (ruleIds == null)
			return true;
		log.debug("addProfileRules() tenant [%d] profile [%s] %s", tenantId, profileId, ruleIds.toString());
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			// The delete and the inserts commit one by one, so an exception part way returns false
			// with the old rules gone and only the rules before the failing one inserted.
			odbcAccess.CreatePrepareStatement("DELETE FROM profiles_x_redaction_rules WHERE tenantId = ? AND profileId = ?");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, profileId);
			odbcAccess.InsertUpdate();
			for (int i = 0; i < ruleIds.length(); i++) {
				odbcAccess.CreatePrepareStatement("INSERT INTO profiles_x_redaction_rules (tenantId, profileId, ruleId) VALUES (?,?,?)");
				odbcAccess.SetField(1, tenantId);
				odbcAccess.SetField(2, profileId);
				odbcAccess.SetField(3, ruleIds.getLong(i));
				odbcAccess.InsertUpdate();
			}
			return true;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: addProfileRules");
		} finally {
			odbcAccess.Disconnect();
		}
		return false;
	}

	public static boolean deleteRule(Long tenantId, Long ruleId) {
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			// Removes the rule from every profile of the tenant; true even when no profile used
			// it.
			odbcAccess.CreatePrepareStatement("DELETE FROM profiles_x_redaction_rules WHERE tenantId = ? AND ruleId = ?");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, ruleId);
			return odbcAccess.InsertUpdate() >= 0;
		} finally {
			odbcAccess.Disconnect();
		}
	}

	// turns the social media type 90 on, on every listener that carries it, for every live profile of the tenant
	public static boolean enableSocial90ForAllProfiles(long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("enableSocial90ForAllProfiles() tenant [%d]", tenantId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			// listenersmedia is joined on the media type alone, so every listener that carries
			// type 90 is paired with every live profile of the tenant. Example: 3 live profiles
			// and 2 such listeners give 6 rows. A row that collides on a unique key is set active
			// instead of being inserted again.
			odbcAccess.CreatePrepareStatement("INSERT INTO profilesmedia (profileId, listenerId, mediaTypeId, isActive) "
					+ "SELECT p.id, lm.listenerId, lm.mediaTypeId, 1 FROM profiles p JOIN listenersmedia lm ON lm.mediaTypeId = ? "
					+ "WHERE p.tenantId = ? AND p.deletionTime = 0 ON DUPLICATE KEY UPDATE isActive = 1");
			odbcAccess.SetField(1, SOCIAL_90_MEDIA_TYPE);
			odbcAccess.SetField(2, tenantId);
			return odbcAccess.InsertUpdate() >= 0;
		} finally {
			odbcAccess.Disconnect();
		}
	}

	// the Facebook sign-in that handed out fan page tokens is not part of this console: nothing to generate
	public static String getFanPageAccessToken(Long profileId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getFanPageAccessToken() profile [%s]: no Facebook sign-in, no token", profileId);
		return null;
	}

	// the profile that matches the Five9 profile (by Five9 id or name) is updated; a new one takes the Five9 id as its id
	public static Long createFive9Profile(String name, long tenantId, long five9ProfileId, long partitionId, long domainId, boolean isFreedom) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("createFive9Profile() tenant [%d] name [%s] five9ProfileId [%d] partition [%d] domain [%d]", tenantId, name,
				five9ProfileId, partitionId, domainId);
		if (name == null || tenantId == -1)
			return -1L;
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return -1L;
		long lvProfileId = -1;
		try {
			// Deleted profiles match too; ordering by deletionTime puts a live one (0) first, then
			// the earliest deleted. The chosen row is renamed, given the five9ProfileId and
			// revived with deletionTime 0.
			odbcAccess.CreatePrepareStatement("SELECT id FROM profiles WHERE tenantId = ? AND (five9ProfileId = ? OR name = ?) ORDER BY deletionTime");
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, five9ProfileId);
			odbcAccess.SetField(3, name);
			ResultSet r = odbcAccess.Select();
			if (r.next()) {
				lvProfileId = r.getLong("id");
				odbcAccess.CreatePrepareStatement("UPDATE profiles SET name = ?, five9ProfileId = ?, modificationTime = ?, deletionTime = 0 WHERE id = ?");
				odbcAccess.SetField(1, name);
				odbcAccess.SetField(2, five9ProfileId);
				odbcAccess.SetField(3, System.currentTimeMillis() / 1000);
				odbcAccess.SetField(4, lvProfileId);
				// An update that changes no row counts as no match, so the code below inserts a
				// new profile instead.
				if (odbcAccess.InsertUpdate() < 1)
					lvProfileId = -1;
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: createFive9Profile");
			lvProfileId = -1;
		} finally {
			odbcAccess.Disconnect();
		}
		// On no match, a failed update or an exception, a new profile is inserted whose own id is
		// the five9ProfileId. partitionId and domainId are only logged.
		if (lvProfileId == -1)
			return insertFive9Profile(name, tenantId, five9ProfileId, five9ProfileId, isFreedom);
		// Runs on its own connection after the first one is closed; its result is not checked.
		if (isFreedom)
			enableSocial90ForAllProfiles(tenantId);
		return lvProfileId;
	}

	public static Long createFive9ProfileWithUnusedId(String name, long tenantId, long five9ProfileId, long partitionId, long domainId,
			boolean isFreedom) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("createFive9ProfileWithUnusedId() tenant [%d] name [%s] five9ProfileId [%d] partition [%d] domain [%d]", tenantId,
				name, five9ProfileId, partitionId, domainId);
		if (name == null || tenantId == -1)
			return -1L;
		// Same as createFive9Profile but always inserts, and with a null id, so the database
		// assigns a new one.
		return insertFive9Profile(name, tenantId, five9ProfileId, null, isFreedom);
	}

	// inserts a Five9 profile with the given id (null: a new auto id) and the default chat settings
	private static Long insertFive9Profile(String name, long tenantId, long five9ProfileId, Long id, boolean isFreedom) {
		LoggerI log = Log5jImp.getInstance();
		// Epoch seconds, shared by creationTime and modificationTime so both hold the same value.
		Long lvNow = System.currentTimeMillis() / 1000;
		Map<String, Object> lvRow = new LinkedHashMap<String, Object>();
		if (id != null)
			lvRow.put("id", id);
		lvRow.put("tenantId", tenantId);
		lvRow.put("name", name);
		lvRow.put("five9ProfileId", five9ProfileId);
		lvRow.put("creationTime", lvNow);
		lvRow.put("modificationTime", lvNow);
		lvRow.put("deletionTime", 0L);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return -1L;
		long lvProfileId = -1;
		boolean status = false;
		try {
			odbcAccess.setAutoCommit(false);
			if (Utilities.insertIntoTable(odbcAccess, "profiles", lvRow) == 1) {
				// last_insert_id() does not change when the id is given
				lvProfileId = id != null ? id : Utilities.getLastInsertId(odbcAccess);
				// The new profile gets a chatprofiles row with only the comfort message settings
				// from Constants; every other chat column keeps its table default.
				Map<String, Object> lvChat = new LinkedHashMap<String, Object>();
				lvChat.put("id", lvProfileId);
				lvChat.put("tenantId", tenantId);
				lvChat.put("enableComfortMessage", Constants.ChatProfile.ENABLE_COMFORT_MESSAGE);
				lvChat.put("comfortMessage", Constants.ChatProfile.COMFORT_MESSAGE);
				lvChat.put("comfortMessageTimeOut", Constants.ChatProfile.COMFORT_MESSAGE_TIME_OUT);
				// The SMS opt-out row gets the default instruction, keyword and frequency, so the
				// profile does not rely on the tenant-0 fallback in getProfileChat.
				Map<String, Object> lvSms = new LinkedHashMap<String, Object>();
				lvSms.put("profile_id", lvProfileId);
				lvSms.put("tenant_id", tenantId);
				lvSms.put("sms_optout_instruction", Constants.ChatProfile.SMS_OPTOUT_INSTRUCTION);
				lvSms.put("sms_optout_keyword", Constants.ChatProfile.SMS_OPTOUT_KEYWORD);
				lvSms.put("sms_optout_instruction_frequency", Constants.ChatProfile.SMS_OPTOUT_FRQ);
				// Both inserts must return 1; otherwise the rollback also removes the profiles row
				// inserted above.
				status = Utilities.insertIntoTable(odbcAccess, "chatprofiles", lvChat) == 1
						&& Utilities.insertIntoTable(odbcAccess, "chatsmsoptoutoptions", lvSms) == 1;
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: insertFive9Profile");
		} finally {
			if (status)
				status = odbcAccess.commit();
			if (!status)
				odbcAccess.rollback();
			odbcAccess.setAutoCommit(true);
			odbcAccess.Disconnect();
		}
		if (!status)
			return -1L;
		// Runs only after a successful commit, on its own connection, so a failure here leaves the
		// new profile in place.
		if (isFreedom)
			enableSocial90ForAllProfiles(tenantId);
		return lvProfileId;
	}

	public static boolean deleteFive9Profile(long five9ProfileId, long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("deleteFive9Profile() tenant [%d] five9ProfileId [%d]", tenantId, five9ProfileId);
		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(RESTAPI.mODBCContext))
			return false;
		try {
			// Soft-deletes every live profile of the tenant carrying this five9ProfileId; true
			// when at least one row changed. The chat rows, rules and dispositions that
			// deleteProfile removes are kept here.
			odbcAccess.CreatePrepareStatement("UPDATE profiles SET deletionTime = ? WHERE five9ProfileId = ? AND tenantId = ? AND deletionTime = 0");
			odbcAccess.SetField(1, System.currentTimeMillis() / 1000);
			odbcAccess.SetField(2, five9ProfileId);
			odbcAccess.SetField(3, tenantId);
			return odbcAccess.InsertUpdate() > 0;
		} finally {
			odbcAccess.Disconnect();
		}
	}
}
