/*
 * Reads a user's settings from the tenant database and sends them as form POSTs to paths under the
 * tenant on the SCC server. executeAction sends action 1 to deleteUser and any other value to
 * loadUser. loadUser runs one parameterised query, reuses this one object for every matching row
 * (cleanUser resets it before each row) and posts each row through addToMinoNix.
 * executeAvatarAction first runs loadUserAvatar to fill the avatar URL and swap in the real user
 * id, then runs loadUser. Group ids collected by addGroup are posted separately by
 * addUserProfileGroupToMinoNix, and every call reads and writes the same unsynchronised fields.
 */
package com.dalvetec.data;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.dalvetec.utils.HTTPConnection;
import com.dalvetec.utils.Keys;
import com.dalvetec.utils.StartupProperties;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds one user's fields as a mutable record. The loaders fill these fields and the post methods
 * read them, so the values sent depend on which load or reset ran last.
 */
class User {
	private LoggerI 		log 			= Log5jImp.getInstance();
	private long 			id 				= 0;
	/**
	 * A value above zero makes loadUser match every user whose own or profile settings row has
	 * this id. The default -1, or 0, makes it match the single user whose id is in id.
	 */
	private long 			sccSettingsId 	= -1;
	private String 			name 			= "";
	private String 			email 			= "";
	private String 			first_name 		= "";
	private String 			last_name 		= "";
	private String 			externalId 		= "";
	/**
	 * Role code sent to the server: loadUser sets 5 for a domain supervisor and 3 otherwise.
	 */
	private long 			role 			= 3;
	private long			max_chat        = 0;
	private long 			max_email 		= 0;
	private long 			max_social 		= 0;
	private long 			max_case 		= 0;
	private Tenant 			tenant 			= null;
	private long 			acdMode 		= 1;
	/**
	 * The enabled flags hold 0 or 1, and the ACD flags hold 1 or 2 once their
	 * setChat_ACD_enabled-style setters have run.
	 */
	private long 			chat_enabled_flag 	= 0;
	private long 			email_enabled_flag 	= 0;
	private long 			social_enabled_flag = 0;
	private long 			case_enabled_flag 	= 0;
	private long			chat_acd_flag    = 0;
	private long 			email_acd_flag 	= 0;
	private long 			social_acd_flag = 0;
	private long 			case_acd_flag 	= 0;
	private String			avatarURL		= "";
	private String			timeZone		= "";
	/**
	 * Group ids posted as one comma-joined string. addGroup never adds null, so unboxing in
	 * generateGroupsString cannot fail on a null element.
	 */
	private List<Long>		groupList		= new ArrayList<>();
	
	public final long getId() {
		return id;
	}
	public final void setId(long ID) {
		this.id = ID;		
	}
	public long getSccSettingsId() {
		return this.sccSettingsId;
	}
	public void setSccSettingsId(long pSccSettingsId) {
		this.sccSettingsId = pSccSettingsId;
	}
	public final String getName() {
		return name;
	}
	/**
	 * A null name is ignored, so the field keeps its earlier value and never becomes null.
	 * setEmail follows the same rule.
	 */
	public final void setName(String username) {
		if (username != null)
			this.name = username;		
		
		return;
	}
	
	public final String getEmail() {
		return email;
	}
	public final void setEmail(String email) {
		if (email != null)
			this.email = email;
	}
	
	public final String getExternalId() {
		return externalId;
	}
	public final void setExternalId(String extarnalId) {
		this.externalId = extarnalId;
	}
	
	public final long getRole() {
		return role;
	}
	
	public final void setRole(long role) {
		this.role = role;
	}
	
	
	public final Tenant getTenant() {
		return tenant;
	}
	
	public final void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}
	
	public final long getMax_chat() {
		return max_chat;
	}
	public final long getMax_email() {
		return max_email;
	}
	public final long getMax_social() {
		return max_social;
	}
	public final long getMax_case() {
		return max_case;
	}
	
	/**
	 * Falls back to the part of the email before its last '@' and stores it in first_name, so
	 * later calls return the stored value. For example "jo@host" gives "jo". If the email has no
	 * '@', lastIndexOf returns -1, substring throws, the exception is swallowed and the name stays
	 * empty.
	 */
	public final String getFirst_name() {
		try {
			if (first_name == null || first_name.isEmpty()) {
				int lvIndex = email.lastIndexOf("@");
				first_name = email.substring(0, lvIndex);
			}
		}
		catch (Exception e)
		{
		}
		return first_name;
	}
	
	public final void setFirst_name(String first_name) {
		this.first_name = first_name;
	}
	
	public final String getLast_name() {
		return last_name;
	}
	
	public final void setLast_name(String last_name) {
		this.last_name = last_name;
	}
	
	public final long getAcdMode() {
		return this.acdMode;
	}
	
	public final void setAcdMode(long acd) {
		this.acdMode = acd;
	}
	public final long getChat_acd_flag() {
		return chat_acd_flag;
	}
	public final void setChat_acd_flag(long chat_acd_flag) {
		this.chat_acd_flag = chat_acd_flag;
	}
	public final long getEmail_acd_flag() {
		return email_acd_flag;
	}
	public final void setEmail_acd_flag(long email_acd_flag) {
		this.email_acd_flag = email_acd_flag;
	}
	public final long getSocial_acd_flag() {
		return social_acd_flag;
	}
	public final void setSocial_acd_flag(long social_acd_flag) {
		this.social_acd_flag = social_acd_flag;
	}
	public final long getCase_acd_flag() {
		return case_acd_flag;
	}
	public final void setCase_acd_flag(long case_acd_flag) {
		this.case_acd_flag = case_acd_flag;
	}
	public final long getChat_enabled_flag() {
		return chat_enabled_flag;
	}
	public final void setChat_enabled_flag(long chat_enabled_flag) {
		this.chat_enabled_flag = chat_enabled_flag;
	}
	public final long getEmail_enabled_flag() {
		return email_enabled_flag;
	}
	public final void setEmail_enabled_flag(long email_enabled_flag) {
		this.email_enabled_flag = email_enabled_flag;
	}
	public final long getSocial_enabled_flag() {
		return social_enabled_flag;
	}
	public final void setSocial_enabled_flag(long social_enabled_flag) {
		this.social_enabled_flag = social_enabled_flag;
	}
	public final long getCase_enabled_flag() {
		return case_enabled_flag;
	}
	public final void setCase_enabled_flag(long case_enabled_flag) {
		this.case_enabled_flag = case_enabled_flag;
	}
	public final String getTimeZone() {
		return timeZone;
	}
	public final void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public final String getAvatarURL() {
		return avatarURL;
	}	
	public final void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}
	/**
	 * Null ids are skipped. Duplicates are kept and appear twice in the posted groups string.
	 */
	void addGroup(Long groupId) {
		if (groupId!=null) {
			this.groupList.add(groupId);
		}
	}
	
	/**
	 * Any argument other than 2 stores 1. The query column is the chat flags masked with 2, so it
	 * is 0 or 2: chat_flags 3 gives 2, and chat_flags 1 gives 1. cleanUser's call with 0 therefore
	 * leaves the flag at 1, not 0. The three setters below follow the same rule.
	 */
	public final void setChat_ACD_enabled(long pChat_flag) {
		try {
			
			chat_acd_flag=1;
			
			if (pChat_flag==2)
				chat_acd_flag=2;
		}
		catch(Exception e) {
			chat_acd_flag=1;
		}
	}
	
	public final void setEmail_ACD_enabled(long pEmail_flag) {
		try {
			
			email_acd_flag=1;
			
			if (pEmail_flag==2)
				email_acd_flag=2;
		}
		catch(Exception e) {
			email_acd_flag=1;
		}
	}

	public final void setSocial_ACD_enabled(long pSocial_flag) {
		try {
			
			social_acd_flag=1;
			
			if (pSocial_flag==2)
				social_acd_flag=2;
		}
		catch(Exception e) {
			social_acd_flag=1;
		}
	}
	
	public final void setCase_ACD_enabled(long pCase_flag) {
		try {			
			case_acd_flag=1;
			
			if (pCase_flag==2)
				case_acd_flag=2;
		}
		catch(Exception e) {
			case_acd_flag=1;
		}
	}
	/**
	 * Can only raise the flag to 1 and never clears it. cleanUser must zero the flag with the
	 * plain setter before each row, or a row that has the feature off would inherit 1 from the row
	 * before. The three setters below behave the same way.
	 */
	public final void setChat_flag_enabled(long pChat_flag) {
		try {
			if (pChat_flag > 0) { 
				chat_enabled_flag = 1;
			}
		}
		catch(Exception e) {			
		}
	}
	public final void setEmail_flag_enabled(long pEmail_flag) {
		try {
			if (pEmail_flag>0) 
				email_enabled_flag = 1;
		}
		catch(Exception e) {			
		}
	}
	public final void setCase_flag_enabled(long pCase_flag) {
		try {
			if (pCase_flag>0) 
				case_enabled_flag = 1;
		}
		catch(Exception e) {			
		}
	}
	public final void setSocial_flag_enabled(long pSocial_flag) {
		try {
			if (pSocial_flag>0) 
				social_enabled_flag = 1;				
		}
		catch(Exception e)
		{
		
		}
	}
	
	/**
	 * A null argument stores 0. loadUser passes the primitive from ResultSet.getLong, which is
	 * already 0 for an SQL NULL.
	 */
	public final void setMax_social(Long pMaxSocial) {
		if (pMaxSocial == null) {
			pMaxSocial = 0L;			
		}
		
		max_social = pMaxSocial;
	}
	
	public final void setMax_email(Long pMax_email) {
		if (pMax_email==null) {
			pMax_email = 0L;
		}
		
		max_email = pMax_email;
	}
	
	public final void setMax_chat(Long pMax_chat) {
		if (pMax_chat==null) {
			pMax_chat = 0L;
		}
		
		max_chat = pMax_chat;
	}
	public final void setMax_case(Long pMax_case) {
		if (pMax_case==null) {
			pMax_case = 0L;
		}
		
		max_case = pMax_case;
	}
	
	/**
	 * Builds the avatar URL as the file-system prefix, then the host's provider id (or 1 when the
	 * domain has none), then /domains/<domain>/image/<filename>. With prefix P, provider 4, domain
	 * 12 and file a.png the result is P4/domains/12/image/a.png. It returns true only when a row
	 * comes back with a non-empty URL.
	 */
	private boolean loadUserAvatar(boolean onlyAvatar) {
		boolean 		result = false;
		String	 		lvQuery = "";
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("");
		log.debug("    [loadUserAvatar]");
		log.debug("");
		
		log.debug("");
		
		log.debug("    checking file system");
		String fileSystem = StartupProperties.getInstance().getF9FileSystem();
		// With no file-system prefix configured, no query runs and the method returns false, so
		// executeAvatarAction skips loadUser.
		if ( (fileSystem != null) && (!fileSystem.isEmpty()) ) {
			
			String mainDbName = StartupProperties.getInstance().getF9DbName();
			
			try {
				log.debug("    custom_resource.id %s", this.getId());
				log.debug("");
				
				lvQuery = "SELECT concat( "
						+ "'" + fileSystem + "', "
						+ "ifnull( ("
						+ " SELECT h.provider_fk "
						+ "   FROM " + mainDbName + ".domain d  "
						+ "   left join " + mainDbName + ".domain_host dh on dh.id=d.domain_host_fk  "
						+ "   left join " + mainDbName + ".host h on h.id=dh.host_fk "
						+ " where d.id=custom_resource.domain_fk "
						+ "   ),  "
						+ " 1   "
						+ " ),  " 
						+ "  '/domains/', custom_resource.domain_fk, '/image/', custom_resource.filename) as URL, user_cust.id AS ID, user_cust.domain_fk ";
				lvQuery += " FROM custom_resource ";
				lvQuery += "   inner join user_cust on user_cust.avatar_res_fk=custom_resource.id ";				
				
				lvQuery += " WHERE";
				// On entry, id is read as a custom_resource id. It is replaced below by the
				// user_cust id of the user whose avatar points at that resource.
				lvQuery += " custom_resource.id = " + this.getId();						
				
				log.debug("  User Avatar Query %s", lvQuery);
				log.debug("");
				
				// A null tenant throws here. The outer catch logs it and the method returns false.
				ODBCAccess lvODBCAccess = this.getTenant().getVccOdbcAccess();
				
				if(null==lvODBCAccess) {
					return result;
				}
				
				try {
					
					log.debug("");
					log.debug(" Loading user avatar for user " + this.id);
					log.debug("");														
					log.info("    [lvQuery %s]",lvQuery);
					log.debug("");						
					
					lvODBCAccess.CreatePrepareStatement(lvQuery);
				
					ResultSet r = lvODBCAccess.Select();
					
					if (r.next()) {
						
						String lvAvatar = r.getString("URL");
						
						if (lvAvatar!=null && !lvAvatar.isEmpty()) {
							this.setAvatarURL(lvAvatar);
							
							// This overwrites id with the user's id so that the later loadUser
							// looks up the user rather than the resource. avatarURL is not among
							// the fields cleanUser resets, so the URL survives into the post.
							this.setId(r.getLong("ID"));														
							
							log.debug("      -URL  %s ",lvAvatar);
							
							result = true;
						}
					}
					else {
						result=false;
					}
	
				}
				catch(Exception e)
				{
					log.debug(e.getStackTrace()+" Exception in loadUserAvatar()");
				}
				finally {
					// Runs whether the select succeeds or throws. The early return on a null
					// access object above leaves before this try, so it has nothing to disconnect.
					lvODBCAccess.Disconnect();
				}
			}
			catch(Exception e)
			{
				log.debug(e.getStackTrace()+" Exception in loadUserAvatar()");
			}
		}
		else {
			log.debug("       No file system added");
		}
		
		return result;
	}
	/**
	 * Selects each limit and flag from the user's profile settings when user_cust.user_profile_fk
	 * is set, and from the user's own settings otherwise. It posts every matching row and returns
	 * false if any post fails. With no matching rows it returns true.
	 */
	private boolean loadUser() {
		boolean 		result = true;
		String 			lvQuery = "";
		StringBuilder 	stringQuery = new StringBuilder();

		log.debug("");
		log.debug("    [loadUser]");
		log.debug("");
		
		log.debug("TENANT DOMAIN ID:\t%s",this.getTenant().getDomain_id());
		
		log.debug("");
		
		String mainDbName = StartupProperties.getInstance().getF9DbName();
		
		lvQuery += "SELECT "
				+ "u.id as user_fk, "
				+ "u.name as user_name, "
				+ "first_name as fname, "
				+ "last_name as lname, "
				+ "u.partition_fk, "
				+ "user_cust.email as email, "
				+ "NOT(ISNULL(ur.role_fk)) as supervisor, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.max_chats,   scc_user_settings_profile.max_chats)   as mc, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.max_emails,  scc_user_settings_profile.max_emails)  as me, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.max_socials, scc_user_settings_profile.max_socials) as ms, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.max_cases, scc_user_settings_profile.max_cases) as mcase, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.chat_flags, scc_user_settings_profile.chat_flags) & 1 as   flag_chat_enabled, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.chat_flags, scc_user_settings_profile.chat_flags) & 2 as   flag_chat_intellegent_routing, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.social_flags, scc_user_settings_profile.social_flags) & 1 as flag_social_enabled, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.social_flags, scc_user_settings_profile.social_flags) & 2 as flag_social_intellegent_routing, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.email_flags,  scc_user_settings_profile.email_flags) & 1 as  flag_email_enabled, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.email_flags,  scc_user_settings_profile.email_flags) & 2 as  flag_email_intellegent_routing, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.case_flags,  scc_user_settings_profile.case_flags) & 1 as  flag_case_enabled, "
				+ "if(user_cust.user_profile_fk is null, scc_user_settings.case_flags,  scc_user_settings_profile.case_flags) & 2 as  flag_case_intellegent_routing, "		
				+ "scc_user_settings.id as scc_settings_id, "
				+ "  ExtractValue(settings,'//date_timezone/attribute::value') date_timezone "
				+ "FROM user_cust";

		lvQuery += " INNER JOIN " + mainDbName + ".user_main u ON user_cust.id=u.id";
		lvQuery += " LEFT JOIN  scc_user_settings on scc_user_settings.id=user_cust.scc_user_settings_fk ";
		lvQuery += " LEFT JOIN  user_profile on user_cust.user_profile_fk=user_profile.id ";
		lvQuery += " LEFT JOIN  scc_user_settings scc_user_settings_profile on user_profile.scc_user_settings_fk=scc_user_settings_profile.id ";
		// The join only matches a role row named DomainSupervisor. ur.role_fk is therefore
		// non-null exactly for supervisors, which is what the supervisor column tests.
		lvQuery += " LEFT JOIN  user_roles ur  ON ur.user_fk = u.id AND ur.role_fk = (SELECT role.id FROM " + mainDbName + ".role WHERE role.name='DomainSupervisor')";
		lvQuery += " LEFT JOIN  domain_settings on user_cust.domain_fk=domain_settings.id";
		lvQuery += " WHERE";
		// The six placeholders in order are: domain id, hasSettings, user id, hasSettings,
		// settings id, settings id. hasSettings picks one branch: 0 matches by user id, and 1
		// matches every user sharing the settings row.
		lvQuery += " user_cust.domain_fk = ? AND (";
		lvQuery += "\t(NOT ? AND u.id = ?)";
		lvQuery += "\tOR (? AND (scc_user_settings.id = ? OR scc_user_settings_profile.id = ?)))";

		ODBCAccess lvODBCAccess = this.getTenant().getVccOdbcAccess();
		
		if(null==lvODBCAccess) {
			return false;
		}
		
		try {
			
			log.debug("");
			log.debug("     Loading user info from setting update for user " + this.id);
			log.debug("");
			
			stringQuery.append(lvQuery);
			
			log.info( "     [lvQuery %s]", stringQuery.toString());
			log.info("");
			
			lvODBCAccess.CreatePrepareStatement(lvQuery);
			
			// Sent as 1 or 0 so that SQL can use it directly as the boolean in NOT ? and in ? AND.
			int hasSettings = (this.sccSettingsId > 0 ? 1 : 0);
			
			// sets parameter here
			int paramIdx = 1;
			lvODBCAccess.SetField(paramIdx++, Long.valueOf(this.getTenant().getDomain_id()));
			lvODBCAccess.SetField(paramIdx++, hasSettings);
			lvODBCAccess.SetField(paramIdx++, Long.valueOf(this.getId()));	
			lvODBCAccess.SetField(paramIdx++, hasSettings);
			lvODBCAccess.SetField(paramIdx++, Long.valueOf(this.getSccSettingsId()));
			lvODBCAccess.SetField(paramIdx++, Long.valueOf(this.getSccSettingsId()));
						
			ResultSet r = lvODBCAccess.Select();
			
			while (r.next()) {										
				
				try {
					// Resets the shared fields so that values from the previous row cannot leak
					// into this one. avatarURL, timeZone and sccSettingsId are not reset.
					cleanUser();
					boolean isSupervisor = r.getBoolean("supervisor");
					
					log.debug("");
					log.debug(" !*! user %s   supervisor %s",r.getString("email"), isSupervisor);
					log.debug("");
					
					this.setId(r.getLong("user_fk"));
					this.setName(r.getString("user_name"));
					
					// The email starts as the user name and is replaced only when user_cust.email
					// is present and non-empty.
					String email = this.getName();
					
					this.setFirst_name(r.getString("fname"));
					this.setLast_name(r.getString("lname"));
					
					try {
						if (r.getString("email")!=null && !r.getString("email").isEmpty() ) {
							email = r.getString("email");
						}
					}
					catch (Exception e) {			
					}
									
					// 5 marks a domain supervisor and 3 everyone else. The setRole(getRole()) call
					// further down stores the same value again.
					this.setRole(isSupervisor ? 5 : 3);
	
					this.setEmail(email);
					this.setExternalId(r.getString("user_name"));
					this.setRole(this.getRole());
					
					try {
	                    this.setMax_chat(r.getLong("mc"));
                    } catch (Exception e1) {			
                    }
					
					try {
	                    this.setMax_email(r.getLong("me"));
                    } catch (Exception e1) {	            	
                    }
					
					try {
	                    this.setMax_social(r.getLong("ms"));
                    } catch (Exception e1) {	            	
                    }
					
					try {
	                    this.setMax_case(r.getLong("mcase"));
                    } catch (Exception e1) {	            	
                    }
					
					try {
	                    // The exception is swallowed here and acdMode keeps the 0 that cleanUser
	                    // set.
	                    this.setAcdMode(Long.parseLong(r.getString("acdmode")));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setChat_flag_enabled(r.getLong("flag_chat_enabled"));
                    } catch (Exception e1) {	            	
                    }
					
					try {
						this.setSocial_flag_enabled(r.getLong("flag_social_enabled"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setEmail_flag_enabled(r.getLong("flag_email_enabled"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setCase_flag_enabled(r.getLong("flag_case_enabled"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setChat_ACD_enabled(r.getLong("flag_chat_intellegent_routing"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setSocial_ACD_enabled(r.getLong("flag_social_intellegent_routing"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setEmail_ACD_enabled(r.getLong("flag_email_intellegent_routing"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setCase_ACD_enabled(r.getLong("flag_case_intellegent_routing"));
                    } catch (Exception e1)	{
                    }
					
					try {
						this.setTimeZone(r.getString("date_timezone"));
                    } catch (Exception e1)	{
                    }
					
					log.debug("");
					log.debug("   -- USER EMAIL: %s  - EXTERNALID: %s",this.getEmail(),this.getExternalId());
					log.debug("        mc %s me %s ms %s",this.getMax_chat(),this.getMax_email(),this.getMax_social());
					log.debug("");
					
					// addToMinoNix sits first in the && so that it still runs for every row after
					// an earlier failure. Once result is false, it stays false.
					result = addToMinoNix() && result;
				} 
				catch(Exception e) {
					// A failure on one row marks the whole load as failed, but the loop carries on
					// with the next row.
					result = false;
					log.exception(e, "Exception processing user: {}", this.getId());
				}				
			}
		}
		catch (Exception e) {
			// A failure while preparing or running the query is only logged, so result keeps
			// whatever value it had.
			log.exception(e, "Exception in loadUser()");
		}
		finally {
			lvODBCAccess.Disconnect();
		}
		
		log.debug("");
		log.debug("");
		log.debug("");
		
		return result;
	}
	
	/**
	 * Restores the defaults before each row is read. The ACD setters store 1 for the argument 0.
	 * The enabled flags are zeroed with the plain setters because the setChat_flag_enabled-style
	 * setters can only raise them.
	 */
	private void cleanUser() {
		this.setId(0);
		this.setName("");
		this.setFirst_name("");
		this.setLast_name("");
		this.setEmail("");
		this.setExternalId("");
		this.setRole(3);
		this.setMax_social(0L);
		this.setMax_chat(0L);
		this.setMax_email(0L);
		this.setMax_case(0L);
		this.setAcdMode(0);
		this.setChat_ACD_enabled(0);
		this.setSocial_ACD_enabled(0);
		this.setEmail_ACD_enabled(0);
		this.setCase_ACD_enabled(0);
		this.setChat_enabled_flag(0);
		this.setSocial_enabled_flag(0);
		this.setEmail_enabled_flag(0);
		this.setCase_enabled_flag(0);
	}
	
	/**
	 * Posts every current field as form pairs to the tenant's users path and returns true when
	 * httpPost does not throw. The tenant's domain id is sent both as the domain id and as
	 * tenantId. getFirst_name may fill in a name taken from the email at this point.
	 */
	private boolean addToMinoNix() {
		boolean 	result = false;

		try {
		
			HTTPConnection 	httpConn 	= new HTTPConnection();
			String 			url 		= Keys.SCC_SERVER_PATH + "/tenants/" + this.tenant.getName() + "/users_five9";
						
			log.debug("threadId[%s]   Adding user to SCC .../users_five9 tenant name=%s email=%s externalid=%s tenantId=%s five9Id=%s",Thread.currentThread().getName(), this.tenant.getName(),this.getEmail(),this.getExternalId(),this.getTenant().getDomain_id(),this.getId());
			
			List<NameValuePair> searchParms = new ArrayList<>(18);
			
			searchParms.add(new BasicNameValuePair("name", this.tenant.getName()));
			searchParms.add(new BasicNameValuePair("five9partitionId", String.valueOf(this.tenant.getPartition_id())));
			searchParms.add(new BasicNameValuePair("five9domainId", String.valueOf(this.tenant.getDomain_id())));
			searchParms.add(new BasicNameValuePair("tenantId", String.valueOf(this.tenant.getDomain_id())));

			searchParms.add(new BasicNameValuePair("email", this.getEmail()));
			searchParms.add(new BasicNameValuePair("externalId", this.getExternalId()));
			searchParms.add(new BasicNameValuePair("role", String.valueOf(this.getRole())));
			searchParms.add(new BasicNameValuePair("five9Id", String.valueOf(this.getId())));
			searchParms.add(new BasicNameValuePair("fname", this.getFirst_name()));
			searchParms.add(new BasicNameValuePair("lname", this.getLast_name()));
			searchParms.add(new BasicNameValuePair("max_social", String.valueOf(this.getMax_social())));
			searchParms.add(new BasicNameValuePair("max_emails", String.valueOf(this.getMax_email())));
			searchParms.add(new BasicNameValuePair("max_chats", String.valueOf(this.getMax_chat())));
			searchParms.add(new BasicNameValuePair("max_cases", String.valueOf(this.getMax_case())));
			searchParms.add(new BasicNameValuePair("acd_social", String.valueOf(this.getSocial_acd_flag())));
			searchParms.add(new BasicNameValuePair("acd_email", String.valueOf(this.getEmail_acd_flag())));
			searchParms.add(new BasicNameValuePair("acd_chat", String.valueOf(this.getChat_acd_flag())));
			searchParms.add(new BasicNameValuePair("acd_case", String.valueOf(this.getCase_acd_flag())));
			searchParms.add(new BasicNameValuePair("social_enabled", String.valueOf(this.getSocial_enabled_flag())));
			searchParms.add(new BasicNameValuePair("email_enabled", String.valueOf(this.getEmail_enabled_flag())));
			searchParms.add(new BasicNameValuePair("chat_enabled", String.valueOf(this.getChat_enabled_flag())));
			searchParms.add(new BasicNameValuePair("case_enabled", String.valueOf(this.getCase_enabled_flag())));
			searchParms.add(new BasicNameValuePair("acdmode", String.valueOf(this.getAcdMode())));
			// This is whatever loadUserAvatar stored, or an empty string when only loadUser ran.
			searchParms.add(new BasicNameValuePair("avatar", this.avatarURL));
			searchParms.add(new BasicNameValuePair("timeZone",this.timeZone));
			
			log.debug("threadId[%s] - params %s",Thread.currentThread().getName(),searchParms.toString());
			
			httpConn.httpPost(url, searchParms,null);
			
			log.debug("threadId[%s] - Inserted user",Thread.currentThread().getName());
			
			result = true;
			
		}
		catch (Exception e) {
			
			log.exception(e,"threadId[%s] Exception in inserting user for tenant[%s] userEmail[%s]",Thread.currentThread().getName(),this.tenant.getName(),this.getEmail());
		}
		
		return result;
	}
	
	
	/**
	 * Sends the partition, domain, user id and the comma-joined group ids. Failures are only
	 * logged, and the caller gets no result.
	 */
	void addUserProfileGroupToMinoNix() {
		
		try {
		
			HTTPConnection 	httpConn 	= new HTTPConnection();
			String 			url 		= Keys.SCC_SERVER_PATH + "/tenants/" + this.tenant.getName() + "/userProfile_groups_five9";
			List<NameValuePair> params = new ArrayList<>(4);
			
			params.add(new BasicNameValuePair("five9partitionId", String.valueOf(this.tenant.getPartition_id())));
			params.add(new BasicNameValuePair("five9domainId", String.valueOf(this.tenant.getDomain_id())));

			params.add(new BasicNameValuePair("five9id", String.valueOf(this.getId())));
			
			params.add(new BasicNameValuePair("groups", generateGroupsString()));
									
			httpConn.httpPost(url, params,null);
			
			log.debug("threadId[%s]   Inserted userProfile_groups_five9",Thread.currentThread().getName());
			
		}
		catch (Exception e) {
			
			log.exception(e,"threadId[%s] Exception in inserting userProfile_groups_five9 for tenant[%s] five9id[%s]",Thread.currentThread().getName(),this.tenant.getName(),this.getId());
		}
		
		return;
	}
	/**
	 * Returns "{}" for an empty list and otherwise joins the ids with commas in insertion order,
	 * so [4, 9] gives "4,9".
	 */
	private String generateGroupsString() {
		if (this.groupList.isEmpty()) {
			return "{}";
		}
		
		String lvRes="";
		long lvGroupId;
		for (Iterator<Long> iterator = groupList.iterator(); iterator.hasNext();) {
			lvGroupId = iterator.next();
			try {
				
				if (lvRes.isEmpty()) {
					lvRes += String.valueOf(lvGroupId);
				}
				else {
					lvRes += (","+String.valueOf(lvGroupId));
				}
				
			}
			catch(Exception e) {				
			}
		}
		
		return lvRes.toString();
	}
	
	/**
	 * An id of 0 means no user has been set. It returns false without sending anything.
	 */
	private boolean deleteUser() {
		boolean result = false;

		try {
		
			if(this.getId()==0) {
				this.log.debug(" invalid user id (0). return");
				return false;
			}
			
			else {
				HTTPConnection 		httpConn 	= new HTTPConnection();
				String 				url 		= Keys.SCC_SERVER_PATH + "/tenants/" + this.tenant.getName() + "/users_five9";

				List<NameValuePair>	params 		= new ArrayList<>(4);
				
				params.add(new BasicNameValuePair("five9partitionId", String.valueOf(this.tenant.getPartition_id())));
				params.add(new BasicNameValuePair("five9domainId", String.valueOf(this.tenant.getDomain_id())));
				params.add(new BasicNameValuePair("five9id", String.valueOf(this.getId())));
				// The delete marker is the only thing that sets this post apart from
				// addToMinoNix's post to the same users path.
				params.add(new BasicNameValuePair("delete", "1"));
		
				httpConn.httpPost(url, params,null);
				
				log.debug("threadId[%s]   Deleted user",Thread.currentThread().getName());
			}
			
			// This is reached only when httpPost did not throw, so true means the request was sent
			// without error.
			result = true;
			
		}
		catch (Exception e) {
			log.exception(e,"threadId[%s] Exception in deleting user %s for tenant[%s]",Thread.currentThread().getName(),this.getId(),this.tenant.getName());
		}
		
		return result;
	}
	
	boolean executeAvatarAction() {
		boolean result = false;
		
		// loadUser runs only after a successful avatar lookup, because that lookup swaps the
		// resource id in id for the user id loadUser needs.
		if (loadUserAvatar(false)) {
			result = this.loadUser();
		}
		
		return result;
	}
	
	boolean executeAction(int action) {

		// Only action 1 deletes. Every other value, including 0 and negatives, loads and posts the
		// user.
		return (action==1 ? deleteUser() : loadUser());
	}
}
