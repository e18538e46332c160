-- Stand-in for a Five9 customer VCC schema (an outside server; DESIGN.md "stubs/"): the tables and columns that
-- 001 (Five9TenantData's login query) and 002 (Tenant, User, UserGroups, UserProfiles, Profile, Group) read, and
-- the ts = -99 marks 002 writes in the tracking tables. Load it into the database named in Five9App's tenant.db_name
-- (or into Five9App itself for a "use_main" tenant). A run or test inserts the users, groups and campaigns itself.
-- The schemas' SQL joins the main database by name (user_main, role, domain, domain_host, host) and reads Five9App's
-- dnis as a dnis of its own: after loading, give the schema the view
--   CREATE VIEW dnis AS SELECT * FROM <main database>.dnis;
-- (not made here, as the main database's name is the loader's; not needed when loaded into Five9App itself).

-- ---------------------------------------------------------------- users, their roles and settings

-- id = Five9App.user_main.id; name = the login
CREATE TABLE user_cust (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	domain_fk BIGINT DEFAULT 0,
	email VARCHAR(255) DEFAULT '',
	user_profile_fk BIGINT DEFAULT NULL,
	scc_user_settings_fk BIGINT DEFAULT NULL,
	avatar_res_fk BIGINT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- role_fk = Five9App.role.id
CREATE TABLE user_roles (
	user_fk BIGINT DEFAULT 0,
	role_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_profile (
	id BIGINT PRIMARY KEY,
	scc_user_settings_fk BIGINT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_profile_roles (
	user_profile_fk BIGINT DEFAULT 0,
	role_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a user's (or a user profile's) social settings; flags: bit 0 enabled, bit 1 intelligent routing
CREATE TABLE scc_user_settings (
	id BIGINT PRIMARY KEY,
	max_chats INT DEFAULT 0,
	max_emails INT DEFAULT 0,
	max_socials INT DEFAULT 0,
	max_cases INT DEFAULT 0,
	chat_flags INT DEFAULT 0,
	social_flags INT DEFAULT 0,
	email_flags INT DEFAULT 0,
	case_flags INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- id = the domain's id; settings is XML holding <date_timezone value="..."/>
CREATE TABLE domain_settings (
	id BIGINT PRIMARY KEY,
	settings TEXT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- uploaded files (user avatars)
CREATE TABLE custom_resource (
	id BIGINT PRIMARY KEY,
	domain_fk BIGINT DEFAULT 0,
	filename VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- groups

CREATE TABLE user_group (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_group_users (
	user_group_fk BIGINT DEFAULT 0,
	user_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_profile_user_groups (
	user_profile_fk BIGINT DEFAULT 0,
	user_group_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- campaigns (scc profiles) and their numbers

-- flags bit 19 = inbound; sms_dnis_fk = the campaign's SMS number
CREATE TABLE pd_campaign (
	id BIGINT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	flags BIGINT DEFAULT 0,
	sms_dnis_fk BIGINT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pd_campaign_dnis (
	pd_campaign_fk BIGINT DEFAULT 0,
	dnis_fk BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- change tracking; ts = -99 marks a change 002 has handled

CREATE TABLE scc_tracking_tables (
	id INT PRIMARY KEY,
	table_name VARCHAR(255) DEFAULT '',
	has_id_pk TINYINT DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO scc_tracking_tables (id, table_name, has_id_pk) VALUES
	(1, 'pd_campaign', 1),
	(2, 'user_cust', 1),
	(3, 'custom_resource', 1),
	(4, 'scc_user_settings', 1),
	(5, 'user_group', 1),
	(6, 'user_profile', 1),
	(11, 'pd_disposition', 1);

-- a changed row object_fk of table table_fk; deleted = 1 for a deletion
CREATE TABLE scc_tracking (
	table_fk INT DEFAULT 0,
	object_fk BIGINT DEFAULT 0,
	deleted INT DEFAULT 0,
	ts BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_group_users_scc_tracking (
	user_group_fk BIGINT DEFAULT 0,
	user_fk BIGINT DEFAULT 0,
	deleted INT DEFAULT 0,
	ts BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_profile_user_groups_scc_tracking (
	user_profile_fk BIGINT DEFAULT 0,
	user_group_fk BIGINT DEFAULT 0,
	deleted INT DEFAULT 0,
	ts BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pd_campaign_dnis_scc_tracking (
	pd_campaign_fk BIGINT DEFAULT 0,
	dnis_fk BIGINT DEFAULT 0,
	deleted INT DEFAULT 0,
	ts BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
