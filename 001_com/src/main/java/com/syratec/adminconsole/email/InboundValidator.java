/*
 * Tests one inbound mail account by opening a connection to its mail store and reporting the
 * outcome as a ValidateResult. verify maps the account type to a JavaMail store protocol, builds
 * session properties keyed by that protocol, then connects with the account's host, port and
 * credentials. Connection outcomes become ErrorCode values, with any exception attached to the
 * result. The store is closed in a finally block once connected.
 */
package com.syratec.adminconsole.email;

import com.syratec.adminconsole.email.EmailAccount.EmailMode;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sun.mail.util.MailConnectException;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

/**
 * This mail validator is used for validating Inbound connections.
 */
public final class InboundValidator implements MailValidator {

	private static LoggerI log = Log5jImp.getInstance();
	private static final String TESTING_CONN_IB = "TESTING INCOMING EMAIL SERVER";

	/**
	 * Supplies the account type, host, port, timeouts and credentials that verify reads.
	 */
	private final EmailAccount emailAccount;

	InboundValidator(final EmailAccount emailAccount) {
		this.emailAccount = emailAccount;
	}

	@Override
	public ValidateResult verify() {

		Properties properties = new Properties();
		String protocol;

		switch(emailAccount.getAccountType()) {
			case EmailAccount.ACCOUNT_TYPE_IMAP:
				protocol = "imap";
				break;
			case EmailAccount.ACCOUNT_TYPE_POP3:
				protocol = "pop3";
				break;
			case EmailAccount.ACCOUNT_TYPE_IMAP_SECURE:
				protocol = "imaps";
				break;
			case EmailAccount.ACCOUNT_TYPE_POP3_SECURE:
				protocol = "pop3s";
				break;
			case EmailAccount.ACCOUNT_TYPE_EXCHANGE_WEBMAIL:
				protocol = "imaps";
				// disable plain (LOGIN) and NTLM authentication
				properties.put( "mail.imaps.auth.plain.disable", "true" );
				properties.put( "mail.imaps.auth.ntlm.disable", "true" );
				break;
			default:
				// unsupported account type
				return new ValidateResult( false, ErrorCode.UNSUPPORTED_ACCT_TYPE, null );
		}
		// Starts as failure with code 0 (GENERAL_ERROR); later steps only replace the code, so a
		// connect that returns without a connected store keeps code 0.
		ValidateResult result = new ValidateResult(false, 0, null);

		if (emailAccount == null) {
			return result;
		}

		Store store = null;
		try {
			// Both timeouts are stored in the properties as strings.
			String connectionTimeout = String.valueOf( emailAccount.getConnectionTimeout() );
			String timeout = String.valueOf( emailAccount.getTimeout() );

			// Each key embeds the chosen protocol, e.g. a POP3 secure account sets
			// "mail.pop3s.host".
			properties.put("mail."+protocol+".host", emailAccount.getHost());
			properties.put("mail."+protocol+".port", emailAccount.getPort() );
			properties.put("mail."+protocol+".connectiontimeout", connectionTimeout);
			properties.put("mail."+protocol+".timeout",  timeout);
			properties.put("mail.store.protocol", protocol);

			log.debug( String.format(
				"%s - connect %s() Adding settings for host[%s] port[%d] connectionTimeout[%s]  timeout[%s] properties: %s",
				TESTING_CONN_IB, protocol, emailAccount.getHost(), emailAccount.getPort(),
				connectionTimeout, timeout, properties ));
			// The authenticator hands over the account's username and password if the provider
			// asks for them; connect below also passes them directly.
			Session session = Session.getInstance(properties,
					new Authenticator() {
						@Override
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(
									emailAccount.getUsername(), emailAccount.getPassword());
						}
					});

			try {
				store = session.getStore(protocol);
				store.connect(emailAccount.getHost(), emailAccount.getPort(), emailAccount.getUsername(), emailAccount.getPassword());

				// Success is recorded only when the store reports it is connected after connect
				// returns.
				if(store.isConnected()) {
                    result.setErrorCode( ErrorCode.GENERAL_SUCCESS );
                    log.debug( "%s - connect %s() SUCCESSFUL for %s", TESTING_CONN_IB, protocol, emailAccount.getLogString());
				}
			}
			catch (MessagingException ex) {
				// Subtypes are checked first, so a login rejection gives AUTHENTICATION_FAILED
				// (5), a connect failure gives COULD_NOT_CONNECT_TIMEOUT (6) and any other
				// MessagingException gives CONN_FAILED (-2).
				if (ex instanceof AuthenticationFailedException) {
					result.setErrorCode( ErrorCode.AUTHENTICATION_FAILED );
				}
				else if (ex instanceof MailConnectException) {
					result.setErrorCode( ErrorCode.COULD_NOT_CONNECT_TIMEOUT );
				}
				else {
					result.setErrorCode( ErrorCode.CONN_FAILED );	// CONNECTION_FAIL_MSG
				}
				log.exception(ex, "%s - EXCEPTION in connect %s for host[%s] username[%s] profileId[%s]",
						TESTING_CONN_IB, protocol, emailAccount.getHost(), emailAccount.getUsername(), emailAccount.getProfileId() );
				result.setException( ex );
			}
		}
		catch (Exception ex) {
			// Any other exception, including one raised while building properties or the session,
			// is reported as CONN_FAILED.
			log.exception(ex, "%s - EXCEPTION in connect %s for host[%s] username[%s] profileId[%s]",
					TESTING_CONN_IB, protocol, emailAccount.getHost(), emailAccount.getUsername(), emailAccount.getProfileId() );
			result.setErrorCode( ErrorCode.CONN_FAILED );
			result.setException(ex);
		}
		finally {
			// Only a connected store is closed, and a failure while closing is ignored so the
			// result already set stands.
			if(store != null && store.isConnected()) {
				try {
					store.close();
				}
				catch (MessagingException ex) {}
			}
		}
		return result;
	}

	@Override
	public EmailMode getMode() {
		// The manager turns this mode into text for its success message.
		return EmailMode.INBOUND;
	}

}
