-- Schema of the scc database: 001's own (admin console), 002's contactsync and the socialitems that 003 stores.
-- 003's own tables (datasiftprofiles, socialitemsdata, socialwebservers, authors, authoraccounts) are in
-- 003_datasiftHanler/src/main/resources/sql/datasift.sql.
-- Load into an empty database: mariadb scc < scc.sql
-- Times are Unix seconds (BIGINT) unless noted; live rows have deletionTime = 0.

-- ---------------------------------------------------------------- tenants, users, groups

CREATE TABLE tenants (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	email VARCHAR(255) DEFAULT '',
	url VARCHAR(255) DEFAULT '',
	mblastkey VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0,
	iconURL VARCHAR(255) DEFAULT NULL,
	localFileName VARCHAR(255) DEFAULT NULL,
	forceorganizationid VARCHAR(255) DEFAULT '',
	pupmprice FLOAT DEFAULT 0,
	addonpermonthname VARCHAR(255) DEFAULT '',
	addonpermonthprice FLOAT DEFAULT 0,
	volume1pack1 FLOAT DEFAULT 0,
	volume1pack2 FLOAT DEFAULT 0,
	volume1pack3 FLOAT DEFAULT 0,
	volume2pack1 FLOAT DEFAULT 0,
	volume2pack2 FLOAT DEFAULT 0,
	volume2pack3 FLOAT DEFAULT 0,
	volume3pack1 FLOAT DEFAULT 0,
	volume3pack2 FLOAT DEFAULT 0,
	volume3pack3 FLOAT DEFAULT 0,
	kloutActive INT DEFAULT 0,
	rnEndPoint VARCHAR(255) DEFAULT '',
	rnUsername VARCHAR(255) DEFAULT '',
	rnPassword TEXT DEFAULT NULL,
	rnPasswordVaultId BIGINT DEFAULT NULL,
	time_zone VARCHAR(64) DEFAULT '',
	emailCustomField VARCHAR(255) DEFAULT '',
	consolesBaseURL VARCHAR(255) DEFAULT '',
	minonixConsoles INT DEFAULT 0,
	webEnabled INT DEFAULT 0,
	freedomEnabled INT DEFAULT 0,
	dashboardsEnabled INT DEFAULT 0,
	emailEnabled INT DEFAULT 0,
	chatEnabled INT DEFAULT 0,
	externalRoutingEnabled INT DEFAULT 0,
	chatBotEnabled INT DEFAULT 0,
	ignoreAgentInteractionLimit INT DEFAULT 0,
	vccDispositionOnly INT DEFAULT 0,
	allowEmailsOnCall INT DEFAULT 0,
	allowChatsOnCall INT DEFAULT 0,
	allowCallsOnChat INT DEFAULT 0,
	forceSync INT DEFAULT 0,
	five9partitionid BIGINT DEFAULT 0,
	five9domainid BIGINT DEFAULT 0,
	five9accountid BIGINT DEFAULT 0,
	five9id BIGINT DEFAULT 0,
	contactsZooKeeperHosts VARCHAR(255) DEFAULT '',
	UNIQUE KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the tenant's data key of the vault (com.syratec.db.vault.CustomerVault), wrapped by the master key
CREATE TABLE customervault (
	tenantId BIGINT PRIMARY KEY,
	keyVersion INT DEFAULT 1,
	wrappedKey TEXT DEFAULT NULL,
	creationTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE users (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	email VARCHAR(255) DEFAULT '',
	fname VARCHAR(255) DEFAULT '',
	lname VARCHAR(255) DEFAULT '',
	chatName VARCHAR(255) DEFAULT '',
	externalId VARCHAR(255) DEFAULT '',
	role INT DEFAULT 0,
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0,
	URLimage VARCHAR(255) DEFAULT NULL,
	localFileName VARCHAR(255) DEFAULT NULL,
	useRenbeLioCallback INT DEFAULT 0,
	callbackNumber VARCHAR(255) DEFAULT '',
	callbackURL VARCHAR(255) DEFAULT '',
	five9userid BIGINT DEFAULT 0,
	chatWelcomeMessage TEXT DEFAULT '',
	chatTerminateMessage TEXT DEFAULT '',
	maxChat INT DEFAULT 0,
	maxEmail INT DEFAULT 0,
	maxSocial INT DEFAULT 0,
	maxOnlineWorkitem INT DEFAULT 0,
	maxOfflineWorkitem INT DEFAULT 0,
	maxCase INT DEFAULT 0,
	maxSMS INT DEFAULT 0,
	chatEnabled INT DEFAULT 0,
	socialEnabled INT DEFAULT 0,
	emailEnabled INT DEFAULT 0,
	caseEnabled INT DEFAULT 0,
	virtualQueue INT DEFAULT 0,
	time_zone VARCHAR(64) DEFAULT '',
	accessToken VARCHAR(255) DEFAULT '',
	accessTokenTTL INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- one row per user (id = users.id): routing filter and ACD type per media
CREATE TABLE usersfilter (
	id BIGINT PRIMARY KEY,
	isFIFO INT DEFAULT 0,
	creationTime BIGINT DEFAULT 0,
	daterangeStart BIGINT DEFAULT -1,
	daterangeEnd BIGINT DEFAULT -1,
	dispositionId INT DEFAULT 1,
	clusterId INT DEFAULT 1,
	isSpam INT DEFAULT 1,
	isSentiment INT DEFAULT 1,
	priority INT DEFAULT 1,
	profileId INT DEFAULT 1,
	socialACDtype INT DEFAULT 0,
	chatACDtype INT DEFAULT 0,
	emailACDtype INT DEFAULT 0,
	onlineWorkitemACDtype INT DEFAULT 0,
	offlineWorkitemACDtype INT DEFAULT 0,
	caseACDtype INT DEFAULT 0,
	smsACDtype INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE telligentusers (
	tenantid BIGINT DEFAULT 0,
	userid BIGINT DEFAULT 0,
	username VARCHAR(255) DEFAULT '',
	userkey VARCHAR(255) DEFAULT '',
	uniqueid VARCHAR(255) DEFAULT '',
	apikeyname VARCHAR(255) DEFAULT '',
	apikeyvalue VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- written by the agent console (outside this project)
CREATE TABLE activelogins (
	userId BIGINT DEFAULT 0,
	tenantId BIGINT DEFAULT 0,
	creationTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE groups (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0,
	useRenbeLioCallback INT DEFAULT 0,
	callbackNumber VARCHAR(255) DEFAULT '',
	callbackURL VARCHAR(255) DEFAULT '',
	five9id BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE groupusers (
	groupId BIGINT DEFAULT 0,
	userId BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE statuses (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE usersassistance (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT NULL,
	assist VARCHAR(255) DEFAULT '',
	response TEXT DEFAULT '',
	isRichText INT DEFAULT 0,
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE profileuserassist (
	profileId BIGINT DEFAULT 0,
	assistId BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- profiles and their settings

CREATE TABLE profiles (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	externalId VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0,
	lastUpdate BIGINT DEFAULT 0,
	period INT DEFAULT 0,
	mblastKey VARCHAR(255) DEFAULT '',
	mblastQuery TEXT DEFAULT '',
	useMblast INT DEFAULT 0,
	groupId BIGINT DEFAULT 0,
	useEntities INT DEFAULT 0,
	forceRulesCriteriaId VARCHAR(255) DEFAULT '',
	useDatasift INT DEFAULT 0,
	dataSiftQuery TEXT DEFAULT '',
	datasiftLanguage VARCHAR(64) DEFAULT 'All',
	voxeoOrganizationId VARCHAR(255) DEFAULT '',
	voxeoProjectId VARCHAR(255) DEFAULT '',
	rulesFileName VARCHAR(255) DEFAULT '',
	nbaFileName VARCHAR(255) DEFAULT '',
	five9ProfileId BIGINT DEFAULT 0,
	isACD INT DEFAULT 0,
	profileConsolesBaseURL VARCHAR(255) DEFAULT '',
	-- Telligent community
	groupName VARCHAR(255) DEFAULT '',
	username VARCHAR(255) DEFAULT '',
	apiKeyName VARCHAR(255) DEFAULT '',
	apiKey VARCHAR(255) DEFAULT '',
	siteURL VARCHAR(255) DEFAULT '',
	active INT DEFAULT 0,
	useBlog INT DEFAULT 0,
	useForum INT DEFAULT 0,
	useWiki INT DEFAULT 0,
	searchOnBlogs INT DEFAULT 0,
	searchOnBlogapps INT DEFAULT 0,
	searchOnComments INT DEFAULT 0,
	searchOnForums INT DEFAULT 0,
	searchOnForumapps INT DEFAULT 0,
	searchOnGroups INT DEFAULT 0,
	searchOnPages INT DEFAULT 0,
	searchOnWikis INT DEFAULT 0,
	searchOnWikiapps INT DEFAULT 0,
	-- images
	avatarName VARCHAR(255) DEFAULT '',
	avatarUrl VARCHAR(255) DEFAULT NULL,
	customIcon VARCHAR(255) DEFAULT NULL,
	fanpageICONName VARCHAR(255) DEFAULT '',
	-- Facebook and Twitter
	fanPageEnabled INT DEFAULT 0,
	fanPageUserId VARCHAR(255) DEFAULT '',
	fanPageStartDate BIGINT DEFAULT 0,
	fanPageHandleName VARCHAR(255) DEFAULT '',
	fanPageSourceName VARCHAR(255) DEFAULT 'Facebook',
	facebookFanPageDirectMessages INT DEFAULT 1,
	facebookDirectMessages INT DEFAULT 0,
	twitterOauthAuxToken VARCHAR(255) DEFAULT '',
	twitterAccessToken VARCHAR(255) DEFAULT '',
	twitterAccessTokenSecrect VARCHAR(255) DEFAULT '',
	-- agent selection (AS)
	ASenable INT DEFAULT 0,
	ASbackToQueueTimeInMinutesForChat INT DEFAULT 1,
	ASbackToQueueTimeInMinutesForSocial INT DEFAULT 10080,
	ASbackToQueueTimeInMinutesForEmail INT DEFAULT 60,
	AShistoricalAgeForAgentMatchInDays INT DEFAULT 30,
	-- RightNow chat
	enableRNChat INT DEFAULT 0,
	rn_chat_endpoint VARCHAR(255) DEFAULT '',
	rn_appId VARCHAR(255) DEFAULT '',
	rn_chat_username VARCHAR(255) DEFAULT '',
	rn_chat_password TEXT DEFAULT NULL,
	rn_chat_passwordVaultId BIGINT DEFAULT NULL,
	-- routing
	enableEmail INT DEFAULT 0,
	emailStarvation INT DEFAULT 0,
	chatStarvation INT DEFAULT 0,
	socialStarvation INT DEFAULT 0,
	chatAutoAccept INT DEFAULT 0,
	emailAutoAccept INT DEFAULT 0,
	socialAutoAccept INT DEFAULT 0,
	chatTimeToAccept INT DEFAULT 0,
	emailTimeToAccept INT DEFAULT 0,
	socialTimeToAccept INT DEFAULT 0,
	enableEW4Email INT DEFAULT 0,
	enableEW4Chat INT DEFAULT 0,
	enableEW4Case INT DEFAULT 0,
	vccDispositionOnly INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the media a profile listens to, per listener (Listener/ProfileActiveMedia)
CREATE TABLE profilesmedia (
	profileId BIGINT DEFAULT 0,
	listenerId INT DEFAULT 0,
	mediaTypeId INT DEFAULT 0,
	isActive INT DEFAULT 0,
	PRIMARY KEY (profileId, listenerId, mediaTypeId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- one row per profile (id = profiles.id)
CREATE TABLE chatprofiles (
	id BIGINT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	welcomeMessage TEXT DEFAULT '',
	waitMessage TEXT DEFAULT '',
	terminateMessage TEXT DEFAULT '',
	transferMessage TEXT DEFAULT '',
	dynamicWaitMessage TEXT DEFAULT '',
	noServiceMessage TEXT DEFAULT '',
	enableProactiveChat INT DEFAULT 0,
	consecutivePagesOnly INT DEFAULT 0,
	chatOfferCondition TEXT DEFAULT '',
	proactiveChatQuestion TEXT DEFAULT '',
	proactiveChatTimeSpent INT DEFAULT 0,
	proactiveChatHoverDuration INT DEFAULT 0,
	proactiveChatNumberOfPages INT DEFAULT 0,
	proactiveChatOfferTimeout INT DEFAULT 0,
	proactiveChatNumberOfOffer INT DEFAULT 0,
	proactiveEstimatedWaitTime INT DEFAULT 0,
	enableChatRequeue INT DEFAULT 0,
	chatRequeueIdleTime INT DEFAULT 0,
	sendChatToCustomer INT DEFAULT 0,
	enableCustomerRequestChatTranscript INT DEFAULT 0,
	sendChatEmailAddresses TEXT DEFAULT '',
	enablePreviewChat INT DEFAULT 0,
	previewContactEditAllowed INT DEFAULT 0,
	previewAutoAccept INT DEFAULT 0,
	previewAutoEngage INT DEFAULT 0,
	autoEngageMessage TEXT DEFAULT '',
	emailRequired INT DEFAULT 0,
	enableComfortMessage INT DEFAULT 0,
	comfortMessage TEXT DEFAULT '',
	comfortMessageTimeOut INT DEFAULT 0,
	enableAutoClose INT DEFAULT 0,
	customerIdleTimeout INT DEFAULT 0,
	autoCloseWarnMessage TEXT DEFAULT '',
	autoCloseMessage TEXT DEFAULT '',
	enableChatBot INT DEFAULT 0,
	enable_sms INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SMS opt-out settings per profile; the row tenant_id = 0, profile_id = 0 is the default for every profile
CREATE TABLE chatsmsoptoutoptions (
	tenant_id BIGINT DEFAULT 0,
	profile_id BIGINT DEFAULT 0,
	sms_optout_instruction TEXT DEFAULT '',
	sms_optout_keyword VARCHAR(255) DEFAULT '',
	sms_optout_instruction_frequency INT DEFAULT 0,
	PRIMARY KEY (tenant_id, profile_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO chatsmsoptoutoptions (tenant_id, profile_id, sms_optout_instruction, sms_optout_keyword, sms_optout_instruction_frequency)
	VALUES (0, 0, 'Reply STOP to stop receiving messages', 'STOP', 0);

CREATE TABLE profilesurvey (
	profileId BIGINT DEFAULT 0,
	tenantId BIGINT DEFAULT 0,
	templateId INT DEFAULT 0,
	templateQuestion TEXT DEFAULT '',
	templateThankyouMessage TEXT DEFAULT '',
	enableSurvey INT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE profiledispositions (
	profileId BIGINT DEFAULT 0,
	dispositionid BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE profilesattributes (
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT 0,
	attributeId VARCHAR(36) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- redaction rules; tenantId -1 = the system rules every tenant sees
CREATE TABLE redaction_rules (
	ruleId BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	ruleName VARCHAR(255) DEFAULT '',
	regEx TEXT DEFAULT '',
	maskingChar VARCHAR(8) DEFAULT '*'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO redaction_rules (tenantId, ruleName, regEx, maskingChar) VALUES
	(-1, 'Credit card number', '\\b(?:\\d[ -]?){12,15}\\d\\b', '*'),
	(-1, 'US Social Security number', '\\b\\d{3}-\\d{2}-\\d{4}\\b', '*');

CREATE TABLE profiles_x_redaction_rules (
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT 0,
	ruleId BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- mail accounts of the profiles; username, password, smtpusername, smtppassword may be vault-encrypted
-- (<column>VaultId = the key version, NULL = plain text)
CREATE TABLE mailaccounts (
	id VARCHAR(36) PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT 0,
	accountType INT DEFAULT 0,
	host VARCHAR(255) DEFAULT '',
	port INT DEFAULT 0,
	username TEXT DEFAULT NULL,
	usernameVaultId BIGINT DEFAULT NULL,
	password TEXT DEFAULT NULL,
	passwordVaultId BIGINT DEFAULT NULL,
	smtpHost VARCHAR(255) DEFAULT '',
	smtpPort INT DEFAULT 0,
	smtpusername TEXT DEFAULT NULL,
	smtpusernameVaultId BIGINT DEFAULT NULL,
	smtppassword TEXT DEFAULT NULL,
	smtppasswordVaultId BIGINT DEFAULT NULL,
	replyEmailAddress VARCHAR(255) DEFAULT '',
	emailAddressOutbound VARCHAR(255) DEFAULT '',
	enableEmail INT DEFAULT 0,
	enableSaveProcessedEmail INT DEFAULT 0,
	enableAutoPushback INT DEFAULT 0,
	autoPushback4LoggedinUsers INT DEFAULT 0,
	autoPushbackInterval INT DEFAULT 0,
	smtpOutbound INT DEFAULT 0,
	enableReplyToHeader INT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0,
	lastCheck BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- business hours; profileId NULL = the tenant-wide settings
CREATE TABLE businesshoursmessages (
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT NULL,
	weekdayAfterHoursMessage TEXT DEFAULT NULL,
	weekdayEnableAfterHoursEmail TINYINT DEFAULT 0,
	specialAfterHoursMessage TEXT DEFAULT NULL,
	specialEnableAfterHoursEmail TINYINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE businesshourssettings (
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT NULL,
	useGlobalWeekdaySettings TINYINT DEFAULT 0,
	useGlobalWeekdayMessage TINYINT DEFAULT 0,
	useGlobalSpecialSettings TINYINT DEFAULT 0,
	useGlobalSpecialMessage TINYINT DEFAULT 0,
	allDay TINYINT DEFAULT 0,
	timeZone VARCHAR(64) DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE businesshoursschedules (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT NULL,
	scheduleType INT DEFAULT 0,
	dayOfWeek TINYINT DEFAULT NULL,
	fromDate DATE DEFAULT NULL,
	toDate DATE DEFAULT NULL,
	fromTime TIME DEFAULT NULL,
	toTime TIME DEFAULT NULL,
	timeZone VARCHAR(64) DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE attributes (
	attId VARCHAR(36) PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE attributesvalues (
	attvalueId VARCHAR(36) PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	attId VARCHAR(36) DEFAULT '',
	attributeValue VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dispositions (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	disposition VARCHAR(255) DEFAULT '',
	isClose INT DEFAULT 0,
	isSystem INT DEFAULT 0,
	five9id BIGINT DEFAULT 0,
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE clusters (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	tag VARCHAR(255) DEFAULT '',
	classification VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE communities (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	thirdParty INT DEFAULT 0,
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE twitteraccounts (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	customerkey VARCHAR(255) DEFAULT '',
	customersecret VARCHAR(255) DEFAULT '',
	token VARCHAR(255) DEFAULT '',
	tokensecret VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE linkedinaccounts (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	customerkey VARCHAR(255) DEFAULT '',
	customersecret VARCHAR(255) DEFAULT '',
	token VARCHAR(255) DEFAULT '',
	tokensecret VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE facebookaccounts (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	appId VARCHAR(255) DEFAULT '',
	secret VARCHAR(255) DEFAULT '',
	userId VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0,
	modificationTime BIGINT DEFAULT 0,
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- conversation topics found by the NLP service (outside this project)
CREATE TABLE detectedclusters (
	id BIGINT PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	clusterName VARCHAR(255) DEFAULT '',
	topPhrases TEXT DEFAULT '',
	topicDate BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- social items, sessions, NLP

-- social items, chats (mediatype 1000) and emails (2000); 003 inserts the social ones
CREATE TABLE socialitems (
	id VARCHAR(64) PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT 0,
	groupid BIGINT DEFAULT -1,
	socialItemId VARCHAR(255) DEFAULT '',
	url TEXT DEFAULT '',
	title VARCHAR(255) DEFAULT '',
	publicationId VARCHAR(255) DEFAULT '',
	authorAccount VARCHAR(255) DEFAULT '',
	author VARCHAR(255) DEFAULT '',
	authorId VARCHAR(255) DEFAULT '',
	personId VARCHAR(36) DEFAULT '',
	datePublished BIGINT DEFAULT 0,
	mediatype INT DEFAULT 0,
	source VARCHAR(255) DEFAULT '',
	influenceScore DOUBLE DEFAULT 0,
	relevancy DOUBLE DEFAULT 0,
	sentiment INT DEFAULT 0,
	startTime BIGINT DEFAULT 0,
	workedById BIGINT DEFAULT 0,
	dispositionId BIGINT DEFAULT 0,
	wasResponded INT DEFAULT 0,
	resDate BIGINT DEFAULT 0,
	gotAuthor BIGINT DEFAULT 0,
	NLUTask BIGINT DEFAULT 0,
	NLUTime BIGINT DEFAULT 0,
	rulesTask BIGINT DEFAULT 0,
	rulesTime BIGINT DEFAULT 0,
	NBATask BIGINT DEFAULT 0,
	NBATime BIGINT DEFAULT 0,
	assignedTime BIGINT DEFAULT 0,
	dispositionTime BIGINT DEFAULT 0,
	topicThreadId VARCHAR(255) DEFAULT '',
	lang VARCHAR(16) DEFAULT '',
	pictureURL TEXT DEFAULT '',
	linkURL TEXT DEFAULT '',
	linkCaption TEXT DEFAULT '',
	iconURL TEXT DEFAULT '',
	videoURL TEXT DEFAULT '',
	description TEXT DEFAULT '',
	place VARCHAR(255) DEFAULT '',
	likeCount INT DEFAULT 0,
	retweet INT DEFAULT 0,
	favorite INT DEFAULT 0,
	parentId VARCHAR(255) DEFAULT '',
	contentid VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE textsessions (
	id VARCHAR(36) PRIMARY KEY,
	sessionId BIGINT DEFAULT 0,
	sessionType INT DEFAULT 0,
	creationTime BIGINT DEFAULT 0,
	parameters TEXT DEFAULT '',
	tenant VARCHAR(255) DEFAULT '',
	profileName VARCHAR(255) DEFAULT '',
	groupId BIGINT DEFAULT 0,
	visual TINYINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE surveyresults (
	id VARCHAR(36) PRIMARY KEY,
	tenantId BIGINT DEFAULT 0,
	profileId BIGINT DEFAULT 0,
	fromMedia INT DEFAULT 0,
	itemId VARCHAR(255) DEFAULT '',
	score INT DEFAULT 0,
	templateId INT DEFAULT 0,
	templateQuestion TEXT DEFAULT '',
	templateAnswer TEXT DEFAULT '',
	creationTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE fbrealtimeupdates (
	fbUserId VARCHAR(255) DEFAULT '',
	commentId VARCHAR(255) DEFAULT '',
	creationTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nlp_training_files (
	id VARCHAR(36) PRIMARY KEY,
	tenant_id BIGINT DEFAULT 0,
	user_id VARCHAR(255) DEFAULT '',
	filename VARCHAR(255) DEFAULT '',
	disk_filename VARCHAR(255) DEFAULT '',
	file_size BIGINT DEFAULT 0,
	group_ids TEXT DEFAULT '',
	upload_complete TINYINT DEFAULT 0,
	uploaded_date DATETIME DEFAULT NULL,
	processed_date DATETIME DEFAULT NULL,
	deleted TINYINT DEFAULT 0,
	processing_status INT DEFAULT NULL,
	parsing_errors TEXT DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nlp_training_groups (
	id VARCHAR(36) PRIMARY KEY,
	tenant_id BIGINT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	description TEXT DEFAULT '',
	campaign_ids TEXT DEFAULT '',
	last_modified BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nlp_taggers (
	tenantId BIGINT PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE nlp_models (
	tenantId BIGINT PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- resources, data centers, contact sync

-- kinds of resource a tenant is given (2 = agent console, 20 = contact sync), with their two servers
CREATE TABLE resources_type (
	id INT PRIMARY KEY,
	type VARCHAR(255) DEFAULT '',
	resource_id_one INT DEFAULT 0,
	resource_id_two INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the servers, one per kind and data center
CREATE TABLE system_resources (
	id BIGINT PRIMARY KEY,
	host VARCHAR(255) DEFAULT '',
	port INT DEFAULT 0,
	resource_type INT DEFAULT 0,
	vcc_dc_id VARCHAR(64) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO resources_type (id, type, resource_id_one, resource_id_two) VALUES
	(2, 'AGENT', 1, 2),
	(20, 'SYNC', 3, 4);

INSERT INTO system_resources (id, host, port, resource_type, vcc_dc_id) VALUES
	(1, 'localhost', 8080, 2, 'SCL'),
	(2, 'localhost', 8080, 2, 'ATL'),
	(3, 'localhost', 8080, 20, 'SCL'),
	(4, 'localhost', 8080, 20, 'ATL');

-- the servers each tenant uses; current_server is one of resource_id_one/two
CREATE TABLE tenant_resources (
	tenantid BIGINT DEFAULT 0,
	resource_type INT DEFAULT 0,
	resource_id_one INT DEFAULT 0,
	resource_id_two INT DEFAULT 0,
	current_server INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- contact sync server of each Five9 partition; tenantid -1 = not mapped to a tenant yet
CREATE TABLE contactsync_resources (
	tenantid BIGINT DEFAULT -1,
	partitionid BIGINT DEFAULT 0,
	domainid BIGINT DEFAULT 0,
	resource_id_one INT DEFAULT 0,
	resource_id_two INT DEFAULT 0,
	current_server INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- when 002 last synced a partition's configuration, per location (epoch millis)
CREATE TABLE contactsync (
	partitionId BIGINT NOT NULL,
	location VARCHAR(16) NOT NULL,
	sccConfigSyncedTime BIGINT DEFAULT 0,
	PRIMARY KEY (partitionId, location)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the locations (data centers) that keep a contactsync row per partition
CREATE TABLE dbalive (
	id VARCHAR(16) PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO dbalive (id) VALUES ('SCL'), ('ATL');

CREATE TABLE vccdatacenterinfo (
	vcc_dc_id VARCHAR(64) PRIMARY KEY,
	location VARCHAR(16) DEFAULT '',
	zookeeper VARCHAR(255) DEFAULT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO vccdatacenterinfo (vcc_dc_id, location, zookeeper) VALUES
	('SCL', 'SCL', 'localhost:2181'),
	('ATL', 'ATL', 'localhost:2181');

-- ---------------------------------------------------------------- catalogs

CREATE TABLE time_zones (
	id INT PRIMARY KEY,
	time_zone VARCHAR(64) DEFAULT '',
	zone_data TEXT DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO time_zones (id, time_zone, zone_data) VALUES
	(1, 'America/New_York', '(UTC-05:00) Eastern Time (US & Canada)'),
	(2, 'America/Chicago', '(UTC-06:00) Central Time (US & Canada)'),
	(3, 'America/Denver', '(UTC-07:00) Mountain Time (US & Canada)'),
	(4, 'America/Los_Angeles', '(UTC-08:00) Pacific Time (US & Canada)'),
	(5, 'Europe/London', '(UTC+00:00) London'),
	(6, 'UTC', '(UTC) Coordinated Universal Time');

CREATE TABLE mediatypes (
	id INT PRIMARY KEY,
	type VARCHAR(255) DEFAULT '',
	icon VARCHAR(255) DEFAULT '',
	url VARCHAR(255) DEFAULT ''
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO mediatypes (id, type, icon, url) VALUES
	(1, 'Social', 'social.png', ''),
	(3, 'Article', 'article.png', ''),
	(90, 'Web social', 'social.png', ''),
	(1000, 'Chat', 'chat.png', ''),
	(2000, 'Email', 'email.png', '');

CREATE TABLE listenerssupported (
	id INT PRIMARY KEY,
	name VARCHAR(255) DEFAULT '',
	icon VARCHAR(255) DEFAULT '',
	deletionTime BIGINT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO listenerssupported (id, name, icon, deletionTime) VALUES
	(1, 'DataSift', 'datasift.png', 0),
	(2, 'Chat', 'chat.png', 0),
	(3, 'Email', 'email.png', 0);

-- the media each listener can carry
CREATE TABLE listenersmedia (
	listenerId INT DEFAULT 0,
	mediaTypeId INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO listenersmedia (listenerId, mediaTypeId) VALUES (1, 1), (1, 3), (1, 90), (2, 1000), (3, 2000);

CREATE TABLE adminreports (
	id BIGINT PRIMARY KEY,
	templateId INT DEFAULT 0,
	name VARCHAR(255) DEFAULT '',
	jsFileName VARCHAR(255) DEFAULT '',
	sectionName VARCHAR(255) DEFAULT '',
	filterDateStart INT DEFAULT 0,
	filterDateEnd INT DEFAULT 0,
	filterDataIntervals INT DEFAULT 0,
	filterGroupId INT DEFAULT 0,
	filterProfileId INT DEFAULT 0,
	filterClusterId INT DEFAULT 0,
	filterAttributes INT DEFAULT 0,
	filterANI INT DEFAULT 0,
	filterKeywords INT DEFAULT 0,
	filterMedia INT DEFAULT 0,
	filterProfiles INT DEFAULT 0,
	filterGroups INT DEFAULT 0,
	filterClusters INT DEFAULT 0,
	dashboardEnabled INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO adminreports (id, templateId, name, jsFileName, sectionName, filterDateStart, filterDateEnd, filterDataIntervals,
		filterGroupId, filterProfileId, filterMedia, filterProfiles, filterGroups, dashboardEnabled) VALUES
	(1, 1, 'Interactions by media', 'interactionsByMedia.js', 'Interactions', 1, 1, 1, 0, 0, 1, 1, 0, 1),
	(2, 2, 'Agent activity', 'agentActivity.js', 'Agents', 1, 1, 1, 1, 0, 1, 0, 1, 1);
