package com.syratec.adminconsole.email;

/**
 * This class will be a generic instance with corresponding validators calling
 */
public final class MailValidatorManager {

	private static final String AUTH_MSG_START = "Connection failed due to incorrect username or password";

	public static final String AUTH_FAIL_MSG = "Connection failed due to incorrect username or password.";
    public static final String AUTH_FAIL_MSG_POP3 = "Connection failed due to incorrect username or password or check if the server requires a secure connection";
	public static final String CONNECTION_FAIL_MSG = "Connection failed due to incorrect host settings.";

	public static final String CONNECTION_SUCCESS_MSG = "Connection successful for %s email settings.";
	public static final String UNSUPPORTED_TYPE_MSG = "Unknown email type validation.";

    /**
     * Verifies if an email account has been configured properly.
     * @param emailAcct - The email account to be verified.
     * @return {@link ValidateResult} object that contains all the information regarding the result of the attempted connection.
     */
	public static ValidateResult verify(EmailAccount emailAcct) {
		ValidateResult result = null;
		MailValidator mailValidator = MailValidatorFactory.newMailValidator(emailAcct);
		
		if (mailValidator == null) {
			result = new ValidateResult(false, ErrorCode.GENERAL_ERROR, null);
			result.setErrorCode(ErrorCode.UNSUPPORTED_TYPE);
			result.setErrorMsg(UNSUPPORTED_TYPE_MSG);
		}
		else {
			result = mailValidator.verify();
		}
		
		// translate ErrorCodes to error messages
		switch (result.getErrorCode()) {
		case ErrorCode.AUTHENTICATION_FAILED:
		    result.setErrorMsg(emailAcct.getAccountType() == EmailAccount.ACCOUNT_TYPE_POP3 ? AUTH_FAIL_MSG_POP3 : AUTH_FAIL_MSG);
			break;
		case ErrorCode.CONN_FAILED:
		case ErrorCode.COULD_NOT_CONNECT_TIMEOUT:
			result.setErrorMsg(CONNECTION_FAIL_MSG);
			break;
		case ErrorCode.GENERAL_SUCCESS:
			String text = mailValidator.getMode().toString();
			if (mailValidator instanceof IDSExchangeValidator || mailValidator instanceof EWSExchangeValidator) {
				text += " Exchange";
			}
			result.setErrorMsg(String.format(CONNECTION_SUCCESS_MSG, text));
			break;
		case ErrorCode.UNSUPPORTED_TYPE:
		case ErrorCode.UNSUPPORTED_ACCT_TYPE:
			result.setErrorMsg(UNSUPPORTED_TYPE_MSG);
			break;
		default:
			result.setErrorMsg(CONNECTION_FAIL_MSG);
			break;
		}

		return result;
	}

}
