package com.renbelio.adminconsole;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.re.common.TestDB;
import com.syratec.adminconsole.email.EmailAccount;
import com.syratec.adminconsole.email.MailValidatorManager;

import standin.ews.EwsStandIn;

/**
 * Validation of a profile's email account through RESTAPI's Router: IMAP, POP3 and SMTP against GreenMail,
 * Exchange against the EWS stand-in, inbound through ews-java-api (useEWSForExchangeInbound) and outbound
 * through the com.independentsoft.exchange stand-in (useEWSForExchangeOutbound false).
 */
public class ValidateEmailJobTest {
	private static final String DB = "t_social_validateemail";
	private static final String PATH = "/tenants/acme/profiles/Support/validate_email";
	private static final String HOST = "127.0.0.1";
	/**
	 * Sent as emailMode; validate also uses them to pick the incoming or outgoing key prefix.
	 */
	private static final int INBOUND = 0, OUTBOUND = 1;
	private static GreenMail greenMail;
	/**
	 * closedPort is picked free but nothing binds it afterwards, so connecting to it is refused
	 * and yields the connection-failure reply.
	 */
	private static int imapPort, pop3Port, smtpPort, closedPort;
	private static String ewsUrl, closedEwsUrl;

	/**
	 * Binding port 0 lets the OS choose a free port; the socket is closed before returning so a
	 * server can bind that number later.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		imapPort = freePort();
		pop3Port = freePort();
		smtpPort = freePort();
		closedPort = freePort();
		int ewsPort = freePort();
		// Exchange accounts carry the full EWS URL in the host field, with its port inside the
		// URL.
		ewsUrl = "http://localhost:" + ewsPort + "/EWS/Exchange.asmx";
		closedEwsUrl = "http://localhost:" + closedPort + "/EWS/Exchange.asmx";
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(imapPort, HOST, ServerSetup.PROTOCOL_IMAP),
				new ServerSetup(pop3Port, HOST, ServerSetup.PROTOCOL_POP3), new ServerSetup(smtpPort, HOST, ServerSetup.PROTOCOL_SMTP) });
		// The "support"/"secret" login is what validate sends by default, so any other password
		// must be refused.
		greenMail.setUser("support@acme.example", "support", "secret");
		greenMail.start();
		EwsStandIn.main(new String[] { String.valueOf(ewsPort), "support", "secret" });
		TestApi.start(DB, "useEWSForExchangeInbound", "true", "useEWSForExchangeOutbound", "false");
		// Tenant 7 'acme' and profile 70 'Support' must exist for PATH to resolve to a profile.
		TestDB.exec(DB, "INSERT INTO tenants (id, name) VALUES (7, 'acme'); INSERT INTO profiles (id, tenantId, name) VALUES (70, 7, 'Support')");
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
	}

	/**
	 * Example: IMAP, OUTBOUND, HOST, smtpPort, "secret" sets outgoingHost, outgoingPort,
	 * outgoingUsername and outgoingPassword, posts them with an empty third argument and parses
	 * the reply.
	 */
	private static JSONObject validate(int type, int mode, String host, int port, String password) throws Exception {
		JSONObject account = new JSONObject().put("emailAccountType", type).put("emailMode", mode);
		String prefix = mode == INBOUND ? "incoming" : "outgoing";
		account.put(prefix + "Host", host).put(prefix + "Port", port).put(prefix + "Username", "support").put(prefix + "Password", password);
		return TestApi.json(TestApi.post(PATH, account.toString(), ""));
	}

	private static void assertReply(int status, String message, JSONObject reply) {
		assertEquals(JSONResponse.MSG_VALIDATE_PROFILE_EMAIL, reply.getInt("MsgType"));
		assertEquals(message, reply.getString("ErrorMsg"));
		assertEquals(status, reply.getInt("Status"));
	}

	private static void assertSuccess(String mode, JSONObject reply) {
		// The mode label fills the success format, e.g. "Inbound Exchange" for an inbound EWS
		// check.
		assertReply(JSONResponse.RESULT_SUCCESS, String.format(MailValidatorManager.CONNECTION_SUCCESS_MSG, mode), reply);
	}

	private static void assertFailure(String message, JSONObject reply) {
		assertReply(JSONResponse.ERROR_VALIDATING_PROFILE_EMAIL, message, reply);
	}

	@Test
	public void eachAccountTypeValidatesWithItsCredentials() throws Exception {
		assertSuccess("Inbound", validate(EmailAccount.ACCOUNT_TYPE_IMAP, INBOUND, HOST, imapPort, "secret"));
		assertSuccess("Inbound", validate(EmailAccount.ACCOUNT_TYPE_POP3, INBOUND, HOST, pop3Port, "secret"));
		// An IMAP account in outbound mode is checked over SMTP, hence smtpPort.
		assertSuccess("Outbound", validate(EmailAccount.ACCOUNT_TYPE_IMAP, OUTBOUND, HOST, smtpPort, "secret"));
		// Port 0 is passed because the EWS URL already holds the port.
		assertSuccess("Inbound Exchange", validate(EmailAccount.ACCOUNT_TYPE_EXCHANGE, INBOUND, ewsUrl, 0, "secret"));
		assertSuccess("Outbound Exchange", validate(EmailAccount.ACCOUNT_TYPE_EXCHANGE, OUTBOUND, ewsUrl, 0, "secret"));
		// A GET on the same path is expected to report success too.
		assertEquals(JSONResponse.RESULT_SUCCESS, TestApi.json(TestApi.get(PATH)).getInt("Status"));
	}

	@Test
	public void wrongPasswordGivesTheAuthenticationMessage() throws Exception {
		assertFailure(MailValidatorManager.AUTH_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_IMAP, INBOUND, HOST, imapPort, "wrong"));
		// POP3 is expected to give its own authentication message, unlike IMAP, SMTP and Exchange.
		assertFailure(MailValidatorManager.AUTH_FAIL_MSG_POP3, validate(EmailAccount.ACCOUNT_TYPE_POP3, INBOUND, HOST, pop3Port, "wrong"));
		assertFailure(MailValidatorManager.AUTH_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_IMAP, OUTBOUND, HOST, smtpPort, "wrong"));
		assertFailure(MailValidatorManager.AUTH_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_EXCHANGE, INBOUND, ewsUrl, 0, "wrong"));
		assertFailure(MailValidatorManager.AUTH_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_EXCHANGE, OUTBOUND, ewsUrl, 0, "wrong"));
	}

	@Test
	public void unreachableHostGivesTheConnectionMessage() throws Exception {
		assertFailure(MailValidatorManager.CONNECTION_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_IMAP, INBOUND, HOST, closedPort, "secret"));
		assertFailure(MailValidatorManager.CONNECTION_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_IMAP, OUTBOUND, HOST, closedPort, "secret"));
		assertFailure(MailValidatorManager.CONNECTION_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_EXCHANGE, INBOUND, closedEwsUrl, 0, "secret"));
		assertFailure(MailValidatorManager.CONNECTION_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_EXCHANGE, OUTBOUND, closedEwsUrl, 0, "secret"));
	}

	@Test
	public void maskedPasswordIsTheStoredOneOnlyForTheStoredHost() throws Exception {
		TestDB.exec(DB, "INSERT INTO mailaccounts (id, tenantId, profileId, accountType, host, port, username, password) VALUES ('m70', 7, 70, 1, '"
				+ HOST + "', " + imapPort + ", 'support', 'secret')");
		String lvMasked = Constants.CURRENT_PASSWORD_PLACEHOLDER;
		// The placeholder is expected to be replaced by the stored password, since host and port
		// match the stored row.
		assertSuccess("Inbound", validate(EmailAccount.ACCOUNT_TYPE_IMAP, INBOUND, HOST, imapPort, lvMasked));
		// "localhost" reaches the same server but differs in text from the stored host, so no
		// substitution is expected and the login fails.
		assertFailure(MailValidatorManager.AUTH_FAIL_MSG, validate(EmailAccount.ACCOUNT_TYPE_IMAP, INBOUND, "localhost", imapPort, lvMasked));
	}

	@Test
	public void unknownTypeGivesTheUnsupportedMessage() throws Exception {
		assertFailure(MailValidatorManager.UNSUPPORTED_TYPE_MSG, validate(99, INBOUND, HOST, imapPort, "secret"));
	}
}
