package com.syratec.adminconsole.email;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.MailConnectException;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;

/**
 * This class will use the following JavaMail APIs to:
 * <p>
 * 1. Create a {@link Session} object by using {@link javax.mail.Session#getInstance(Properties, Authenticator)} API.
 * <p>
 * 2. Create a {@link Transport} object by calling {@link Session#getTransport(Address)} method on the {@link Session} object created in step 1.
 * <p>
 * 3. Connect to the specified outbound email server by using the connect method on the {@link Transport} object
 * obtained in step 2. The Java mail API's {@link Transport#connect(String, String)} method either connects
 * to the specified outgoing mail server successfully and returns or throws one of the following exceptions:
 * <p>
 * {@link AuthenticationFailedException} or {@link MailConnectException} and {@link MessagingException} .
 * <p>
 * We analyze these exceptions appropriately and set the result code in the {@link ValidateResult}.
 * <p>
 */

public final class OutboundValidator implements MailValidator {
  private static LoggerI log = Log5jImp.getInstance();
  private final EmailAccount emailAccount;
  /**
   * Prefix for the debug lines that trace one connection test, so they can be found together in
   * the log.
   */
  private static final String TESTING_CONN_OB = "TESTING OUTGOING EMAIL SERVER";
  private static final String TEST_FROM_ADDRESS = "test.sender@mail.example";
  /**
   * The message is never sent, since verify0 only connects, so sender and recipient can share one
   * address.
   */
  private static final String TEST_TO_ADDRESS = "test.sender@mail.example";
  private static final String TEST_FROM_NAME = "Test Sender";

  /**
   * This constructor retrieves a {@link EmailAccount} object and processes it. This object contains the
   * configuration settings (outbound server ip, user name, password metadata) as entered in the configuration UI form
   * by the
   * customer user.
   *
   * @param emailAccount
   */
  public OutboundValidator(EmailAccount emailAccount) {
    this.emailAccount = emailAccount;
  }

  /**
   * Built fresh for each attempt so the current useSSL value decides the security keys.
   * setSessProperties must run last because it removes keys as well as adding them.
   */
  private Properties getOutboundProperties() {
    // Builds the SMTP session properties from the account's outgoing server settings.
    Properties props = new Properties();
    props.put("mail.smtp.user", TEST_FROM_ADDRESS);
    props.put("mail.smtp.host", emailAccount.getSmtpHost());
    props.put("mail.smtp.port", emailAccount.getSmtpPort());
    props.put("mail.smtp.debug", "true");
    props.put("mail.smtp.auth", "true");
    props.put("mail.smtp.sendpartial", "true");
    // JavaMail reads both timeouts in milliseconds, so each is 10 seconds. This bounds how long a
    // stalled server can block the validation request.
    props.put("mail.smtp.timeout", 10000);
    props.put("mail.smtp.connectiontimeout", 10000);
    setSessProperties(props);
    return props;
  }

  /**
   * This method configures a {@link Session} object using the outbound configuration settings specified in the
   * email account.
   *
   * @return -- return session object.
   */
  private Session getEmailSession() {
    final String username = emailAccount.getSmtpusername();
    final String password = emailAccount.getSmtppassword();

    // Returns a new instance of Session with the specified Properties object. The Authenticator object is used to prompt
    // user for authentication information when required.
    Properties props = getOutboundProperties();
    // getInstance, unlike getDefaultInstance, returns a new Session every call. Each retry
    // therefore uses its own properties instead of a cached session from an earlier attempt.
    Session session = Session.getInstance(props, new Authenticator() {
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
      }
    });
    return session;
  }

  /**
   * This method generates a {@link MimeMessage} object that is subsequently used for determining the correct email
   * account
   * configuration. This mime message similates a message that is sent by a user. Therefore a Mime message object
   * containing
   * a structure such as addresses in <b>TO</b>, <b>FROM</b> and <b>CC</b> (<i>which we don't use currently
   * </i>) fields
   * has to be created.
   *
   * @return - returns a {@link MimeMessage} comprised of the address fields in the <b>TO</b> and <b>FROM</b> fields
   */
  private Message createSmtpMessage() {
    // Any failure here returns null, which verify0 turns into error code 0 without a retry.
    Message message = null;
    try {
      // This session object will be used to generate the email message in this method
      Session session = getEmailSession();

      // generates an instance of the Mime message object as discussed earlier
      message = new MimeMessage(session);

      // this method populates the source name and source address fields within the mime message
      message.setFrom(new InternetAddress(TEST_FROM_ADDRESS, TEST_FROM_NAME));
      message.setSubject("Testing Connection...");
      // populates the destination email address
      message.addRecipient(Message.RecipientType.TO, new InternetAddress(TEST_TO_ADDRESS));
      // validate the created mime message object
      Address[] addresses = message.getAllRecipients();
      // verify0 reads addresses[0] without a check, so this guard is what keeps that index valid.
      if ((addresses == null) || (addresses.length == 0)) {
        String noRecipientErr = String.format(
            "Exception - no recipient addresses for tenantId[%s] userName[%s] to[%s]",
            emailAccount.getTenantId(), emailAccount.getSmtpusername(), TEST_TO_ADDRESS);

        throw new SendFailedException(noRecipientErr);
      }
    } catch (Exception ex) {
      log.exception(ex, "Exception in preparing SMTP message for %s", emailAccount.getLogString());
      return null;
    }
    return message;
  }

  /**
   * This is the main method of class. It verifies the existence
   * of
   * a correct configuration for the outbound mail server provide by the customer in the configuration UI form. We
   * actually attempt to connect to the server using the JavaMail APIs and analyze the error types and exceptions (if
   * any) we
   * get back. Please read class header of {@link OutboundValidator} for more infoirmation.
   * <p>
   * We also validate the case where we may be connecting to a SSL enabled SMTP server or just a plain insecure SMTP
   * server.
   * <p>
   *
   * @return This method returns a {@link ValidateResult} object that comprises
   * an integer code indicating successful and unsuccessful connection conditions.
   */
  @Override
  public ValidateResult verify() {
    ValidateResult result = null;
    // Picks the first mode from the port: 587 starts with STARTTLS (1), any other port with an SSL
    // socket (2). This writes to the shared emailAccount, so the caller sees the mode that was
    // tried last.
    if (emailAccount.getSmtpPort() == 587) {
      emailAccount.setUseSSL(1); // STARTTLS for port 587
    } else {
      emailAccount.setUseSSL(2); // SSL socket for any port except 587
    }
    result = verify0();

    // if the first connection test fails with an unsupported secure protocol error (-2), we try the other
    // alternative
    // to see if the connection succeeds:
    // Since we don't know if the error is genuine or not, we retry with
    // an alternative to determine if the outgoing email server can be connected to.
    if (result.getErrorCode() == -2) {
      // Only -2 triggers a retry; codes 0, 5 and 6 end the check at once. For example, port 465
      // tries 2, then 1 after a -2, then 0 after a second -2.
      if (emailAccount.getUseSSL() == 1) {
        emailAccount.setUseSSL(2); // switch to SSL socket
      } else {
        emailAccount.setUseSSL(1); // switch to STARTTLS
      }

      // connect with the alternative...
      result = verify0();
      // Plain SMTP (0) is tried last, and only when both secure modes gave -2.
      if (result.getErrorCode() == -2) {
        emailAccount.setUseSSL(0);
        // connect without TLS or SSL...
        result = verify0();
      }
    }
    return result;
  }

  /**
   * Checks if the transport supports authentication.
   *
   * @param transport transport to be checked
   * @return {@code true} if transport supports authentication, {@code false} otherwise
   */
  private boolean isAuthenticationSupported(final Transport transport) {
    // A transport that is not an SMTPTransport cannot be asked for extensions. Treating it as
    // supporting auth keeps a working connection from being reported as -2.
    if (!(transport instanceof SMTPTransport)) {
      log.error("Unsupported transport type: {}. Transport implementation class is: {}", transport,
          transport.getClass());
      return true;
    }
    final SMTPTransport smtpTransport = (SMTPTransport) transport;

    // supportsExtension looks at the EHLO reply of the connection just opened, so this must run
    // while connected.
    return smtpTransport.supportsExtension("AUTH") || smtpTransport.supportsExtension("AUTH=LOGIN");
  }

  /**
   * This method is a helper function for {@link OutboundValidator#verify()} and simply attempts to connect
   * to the outgoing server to get back the error code (if any) indicating a successful or unsuccessful connection to the
   * outbound email
   * server.
   *
   * @return return value contains the error code and the exception, if any.
   */
  private ValidateResult verify0() {
    // Code 0 is the default. It is returned unchanged when the message cannot be built or the
    // transport never connects.
    ValidateResult result = new ValidateResult(false, 0, null);

    Message message = createSmtpMessage();
    if (message == null) {
      return result;
    }
    Session s = message.getSession();
    if (s == null) {
      s = Session.getDefaultInstance(System.getProperties(), null);
    }
    Transport transport = null;

    try {
      Address[] addresses = message.getAllRecipients();

      for (int i = 0; i < addresses.length; i++) {
        log.debug("address type: %s", addresses[i].getType());
      }

      transport = s.getTransport(addresses[0]);

      // now, connect to the outgoing server...
      String username = emailAccount.getSmtpusername();
      String password = emailAccount.getSmtppassword();

      try {
        log.debug("%s: Connecting to %s...", TESTING_CONN_OB, emailAccount.getLogString());
        // Host, port and security come from the session properties; only the credentials are
        // passed here.
        transport.connect(username, password);

      }
      // if the outgoing server authentication fails, we set the corresponding error code:
      catch (AuthenticationFailedException ex) {
        log.debug("%s - EXCEPTION: Authentication FAILED for %s: %s", TESTING_CONN_OB, emailAccount.getLogString(),
            ex);
        result.setErrorCode(5);
        result.setException(ex);

        return result;
      } catch (MessagingException ex) {
        // connection to server failed...
        String errMsg = ex.getMessage();
        log.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_OB, emailAccount.getLogString(),
            errMsg);

        // MailConnectException (6) means the host or port could not be reached, and verify does
        // not retry it. Any other messaging error becomes -2, which makes verify try the next
        // security mode.
        if (ex instanceof MailConnectException) {
          result.setErrorCode(6);
        } else {
          result.setErrorCode(-2);
        }
        result.setException(ex);

        return result;
      }

      if (transport != null && transport.isConnected()) {
        // Credentials were given but the server advertises no AUTH. This returns -2 so verify
        // retries in another mode instead of reporting success.
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password) &&
            !isAuthenticationSupported(transport)) {
          log.debug("%s - Server does not support authentication: %s", TESTING_CONN_OB,
              emailAccount.getLogString());

          result.setErrorCode(-2);
        } else {
          log.debug("%s - SUCCESSFUL: %s", TESTING_CONN_OB, emailAccount.getLogString());
          result.setErrorCode(1);
        }
      }

    } catch (Exception ex) {
      // connection attempt failed...
      log.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_OB, emailAccount.getLogString(), ex);
      // Failures outside connect, such as getTransport, give 0 and are not retried.
      result.setErrorCode(0);
      result.setException(ex);
      return result;
    } finally {
      // The finally block also runs after the early returns above, so every opened transport is
      // closed. An error while closing is ignored so it cannot replace the result.
      if (transport != null) {
        try {
          transport.close();
        } catch (MessagingException ex) {
        }
        transport = null;
      }
    }
    return result;
  }

  /**
   * This method sets up the secure connection configuration for the
   * {@link
   * Session}
   * properties generated in the
   * {@link OutboundValidator#getOutboundProperties()} method
   *
   * @param props - Session properties created based on the outbound email account settings.
   */
  public void setSessProperties(Properties props) {
    // 1 selects STARTTLS, 2 an SSL socket on the SMTP port itself, and anything else plain SMTP.
    // Each branch removes the other mode's keys so a reused Properties object never carries both.
    switch (emailAccount.getUseSSL()) {
      case 1:
        props.put("mail.smtp.starttls.enable", "true");
        props.remove("mail.smtp.socketFactory.port");
        props.remove("mail.smtp.socketFactory.class");
        break;
      case 2:
        props.put("mail.smtp.socketFactory.port", emailAccount.getSmtpPort());
        props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.remove("mail.smtp.starttls.enable");

        break;
      default:
        props.remove("mail.smtp.starttls.enable");
        props.remove("mail.smtp.socketFactory.port");
        props.remove("mail.smtp.socketFactory.class");
        break;
    }
  }

  /**
   * Outbound only email account mode.
   *
   * @return Return the outbound constant
   * @see MailValidator#getMode()
   */
  @Override
  public EmailAccount.EmailMode getMode() {
    return EmailAccount.EmailMode.OUTBOUND;
  }
}
