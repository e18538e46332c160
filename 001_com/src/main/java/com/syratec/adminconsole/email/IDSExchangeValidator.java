/*
 * Tests whether an Exchange account's endpoint and credentials work, using the independentsoft
 * Service client. The client is built once from either the inbound or the SMTP fields, depending
 * on the mode. On each verify() call the account's timeouts are applied and the Inbox is fetched,
 * and any failure is mapped to an ErrorCode on a ValidateResult. No close step follows, so the
 * same service object is kept for later calls.
 */
package com.syratec.adminconsole.email;

import com.syratec.adminconsole.email.EmailAccount.EmailMode;
import com.independentsoft.exchange.RequestServerVersion;
import com.independentsoft.exchange.Service;
import com.independentsoft.exchange.ServiceException;
import com.independentsoft.exchange.StandardFolder;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/**
 * This class will be used for validating and setting up Microsoft Exchange accounts.
 */
public final class IDSExchangeValidator implements MailValidator {

	private static LoggerI LOG = Log5jImp.getInstance();
	private static final String TESTING_CONN_EXCHANGE = "TESTING EMAIL SERVER";

	private final EmailMode emailMode;
	private final EmailAccount emailAccount;
	private final Service service;

	/**
	 * Rejects null or UNKNOWN modes with an IllegalArgumentException that propagates out of the
	 * constructor. In both branches the client is built from a host string plus credentials and
	 * pinned to EXCHANGE_2010_SP2. Other construction errors are logged and give null.
	 */
	private static Service createService(EmailAccount emailAccount, EmailMode emailMode) {
		if (emailMode != EmailMode.INBOUND && emailMode != EmailMode.OUTBOUND) {
			throw new IllegalArgumentException("Unexpected e-mail mode: " + emailMode);
		}

		try {
			Service service = new Service();
			if (emailMode == EmailMode.INBOUND) {
				service = new Service(
						emailAccount.getHost(),
						emailAccount.getUsername(),
						emailAccount.getPassword());
				service.setRequestServerVersion(RequestServerVersion.EXCHANGE_2010_SP2);
			}
			else {
				service = new Service(
					emailAccount.getSmtpHost(),
					emailAccount.getSmtpusername(),
					emailAccount.getSmtppassword());
				service.setRequestServerVersion(RequestServerVersion.EXCHANGE_2010_SP2);
			}
			return service;
		}
		catch (Exception ex) {
			LOG.exception(ex, "Exception in creating ExchangeService for %s", emailAccount.getLogString());
		}

		return null;
	}

	public IDSExchangeValidator(final EmailAccount emailAccount, final EmailMode emailMode) {
		this.emailAccount = emailAccount;
		this.emailMode = emailMode;
		this.service = createService(emailAccount, emailMode);
	}

	@Override
	public ValidateResult verify() {
		ValidateResult result = new ValidateResult(false, 0, null);
		// A null service means construction failed. The initial failure result is returned without
		// an error code.
		if (service == null) {
			return result;
		}

		LOG.debug("%s: Connecting to %s...", TESTING_CONN_EXCHANGE, emailAccount.getLogString());

		try {
			// Timeouts come from the account on every call because createService does not set
			// them. They are applied before the request so the Inbox fetch is bounded by them.
			service.setConnectTimeout( emailAccount.getConnectionTimeout() );
			service.setReadTimeout( emailAccount.getTimeout() );
			service.getFolder(StandardFolder.INBOX);
		}
		catch (ServiceException svcEx) {
			// The response code is compared as a string. "401".equals also handles a null code,
			// which counts as CONN_FAILED like any code other than 401.
			String code = svcEx.getResponseCode();
			LOG.error("Eror code[%s] while connecting to ExchangeService for %s", code, emailAccount.getLogString());
			if("401".equals(code)) {
				LOG.debug("%s - EXCEPTION: Authentication FAILED for %s: %s", TESTING_CONN_EXCHANGE,
						emailAccount.getLogString(), svcEx.getMessage());
				result.setErrorCode(ErrorCode.AUTHENTICATION_FAILED);
			}
			else {
				LOG.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_EXCHANGE,
						emailAccount.getLogString(), svcEx.getMessage());
				result.setErrorCode(ErrorCode.CONN_FAILED);
			}
			result.setException( svcEx );
			return result;
		}
		catch (Exception ex) {
			LOG.debug( "%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_EXCHANGE,
					emailAccount.getLogString(), ex.getMessage() );
			result.setErrorCode( ErrorCode.GENERAL_ERROR );
			result.setException( ex );
			return result;
		}

		result.setErrorCode( ErrorCode.GENERAL_SUCCESS );
		LOG.debug( "%s - SUCCESSFUL: %s", TESTING_CONN_EXCHANGE, emailAccount.getLogString() );
		return result;
	}

	@Override
	public EmailMode getMode() {
		return emailMode;
	}

}
