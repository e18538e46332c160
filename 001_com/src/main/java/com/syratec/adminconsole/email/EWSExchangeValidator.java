/*
 * Tests whether an Exchange account's endpoint and credentials work by building an ExchangeService
 * client once in the constructor, then binding the Inbox folder in verify() and turning the
 * outcome into an ErrorCode on a ValidateResult. The mode chosen by the caller decides which
 * account fields are used: inbound uses host, username and password, and outbound uses the SMTP
 * host and SMTP credentials. verify() closes the service in a finally block once it has attempted
 * the bind, whatever the outcome.
 */
package com.syratec.adminconsole.email;

import com.syratec.adminconsole.email.EmailAccount.EmailMode;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URI;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.credential.WebCredentials;

/**
 * This class will be used for validating and setting up Microsoft Exchange Web
 * Service Exchange accounts.
 */
@Deprecated
public final class EWSExchangeValidator implements MailValidator {

	private static LoggerI LOG = Log5jImp.getInstance();
	private static final String TESTING_CONN_EXCHANGE = "TESTING EMAIL SERVER";

	private final EmailAccount emailAccount;
	private final EmailMode emailMode;
	private final ExchangeService service;
	
	/**
	 * Pins the client to Exchange2010_SP2. A null or UNKNOWN mode fails both comparisons and
	 * throws before the try, so the constructor passes the IllegalArgumentException on. Any later
	 * failure, such as a host string that is not a valid URI, is logged and returns null.
	 */
	private static ExchangeService createService(EmailAccount emailAccount, EmailMode emailMode) {
		if (emailMode != EmailMode.INBOUND && emailMode != EmailMode.OUTBOUND) {
			throw new IllegalArgumentException("Unexpected e-mail mode: " + emailMode);
		}

		try {
			ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
			if (emailMode == EmailMode.INBOUND) {
				service.setUrl(new URI(emailAccount.getHost()));
				service.setCredentials(new WebCredentials(emailAccount.getUsername(), emailAccount.getPassword()));
			}
			else {
				service.setUrl(new URI(emailAccount.getSmtpHost()));
				service.setCredentials(new WebCredentials(emailAccount.getSmtpusername(), emailAccount.getSmtppassword()));
			}
			return service;
		}
		catch (Exception ex) {
			LOG.exception(ex, "Exception in creating ExchangeService for %s", emailAccount.getLogString());
		}

		return null;
	}

	public EWSExchangeValidator(final EmailAccount emailAccount, final EmailMode emailMode) {
		this.emailAccount = emailAccount;
		this.emailMode = emailMode;
		this.service = createService(emailAccount, emailMode);
	}

	@Override
	public ValidateResult verify() {
		// The result starts as a failure. If createService returned null, it comes back unchanged,
		// with no error code set by this method.
		ValidateResult result = new ValidateResult(false, 0, null);
		if (service == null) {
			return result;
		}

		LOG.debug("%s: Connecting to %s...", TESTING_CONN_EXCHANGE, emailAccount.getLogString());

		try {
			// IdOnly asks only for the folder id. This is enough to prove that the URL and
			// credentials are accepted, without loading any folder data.
			Folder.bind(service, WellKnownFolderName.Inbox, PropertySet.IdOnly);
		}
		catch (ServiceRequestException svcEx) {
			// Authentication failure is recognised only by the text "Unauthorized" in the
			// exception's string form. Every other service error is reported as CONN_FAILED.
			String exStr = svcEx.toString();
			if(exStr.indexOf("Unauthorized") > 0) {
				LOG.debug("%s - EXCEPTION: Authentication FAILED for %s: %s", TESTING_CONN_EXCHANGE,
						emailAccount.getLogString(), svcEx.getMessage() );
				result.setErrorCode( ErrorCode.AUTHENTICATION_FAILED );
			}
			else {
				LOG.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_EXCHANGE,
						emailAccount.getLogString(), svcEx.getMessage() );
				result.setErrorCode( ErrorCode.CONN_FAILED );
			}
			result.setException( svcEx );
			return result;	// handled in finally block
		}
		catch (Exception ex) {
			LOG.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_EXCHANGE,
					emailAccount.getLogString(), ex.getMessage() );
			result.setErrorCode( ErrorCode.GENERAL_ERROR );
			result.setException( ex );
			return result;	// handled in finally block
		}
		finally {
			// The finally block runs on both early returns and on the success path. Close errors
			// are swallowed so they cannot replace the result that is already decided.
			if(service != null) {
				try {
					service.close();
				}
				catch (Exception e) {}
			}
		}

		// Reached only when the bind completed without throwing.
		result.setErrorCode( ErrorCode.GENERAL_SUCCESS );
		LOG.debug( "%s - SUCCESSFUL: %s", TESTING_CONN_EXCHANGE, emailAccount.getLogString() );
		return result;
	}

	@Override
	public EmailMode getMode() {
		return emailMode;
	}

}
