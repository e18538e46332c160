package com.syratec.adminconsole.email;

interface MailValidator {

	/**
	 * Attempts to establish a connection to an email server based on the email account configuration.
	 * 
	 * @return {@link ValidateResult} instance that shows how the connection went.
	 */
	ValidateResult verify();

	/**
	 * Returns the email mode for the email account; e.g. {@code EmailAccount.EmailMode.INBOUND}.
	 * 
	 * @return The specified email mode.
	 */
	EmailAccount.EmailMode getMode();
}
