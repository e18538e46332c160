/*
 * Chooses a MailValidator for an account from its mode, its account type, its smtpOutbound flag
 * and the Utilities settings that choose between the EWS and IDS Exchange validators.
 */
package com.syratec.adminconsole.email;

import com.renbelio.adminconsole.Utilities;

public class MailValidatorFactory {

	private MailValidatorFactory() {}

	public static MailValidator newMailValidator(EmailAccount emailAccount) {
		// Only OUTBOUND takes this branch. UNKNOWN falls through to the inbound paths, and
		// Exchange accounts there receive an explicit INBOUND mode, so they never reach the
		// validators' IllegalArgumentException.
		if(emailAccount.getEmailMode() == EmailAccount.EmailMode.OUTBOUND) {
			// An Exchange account with smtpOutbound set to 1 is sent to the plain
			// OutboundValidator instead of an Exchange one.
			if (emailAccount.getAccountType() == EmailAccount.ACCOUNT_TYPE_EXCHANGE &&
				emailAccount.getSmtpOutbound() != 1) {
				return Utilities.getInstance().isUseEWSForExchangeOutbound() ?
					new EWSExchangeValidator(emailAccount, EmailAccount.EmailMode.OUTBOUND) :
					new IDSExchangeValidator(emailAccount, EmailAccount.EmailMode.OUTBOUND);
			}
			return new OutboundValidator(emailAccount);
		}
		else if (emailAccount.getAccountType() == EmailAccount.ACCOUNT_TYPE_EXCHANGE) {
    		return Utilities.getInstance().isUseEWSForExchangeInbound() ?
    			new EWSExchangeValidator(emailAccount, EmailAccount.EmailMode.INBOUND) :
    			new IDSExchangeValidator(emailAccount, EmailAccount.EmailMode.INBOUND);
		}

		return new InboundValidator(emailAccount);
	}
}
