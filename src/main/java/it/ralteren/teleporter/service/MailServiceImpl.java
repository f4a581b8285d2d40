/*
 * Builds and sends plain-text mails whose subject and body come from the Spring MessageSource,
 * keyed by a mail code and filled with positional parameters in the Italian locale. send passes
 * the application's address and name to sendFrom. sendFrom resolves the texts and hands them to
 * sendMail, which opens a JavaMail session from ConfigService settings and sends over SMTPS or
 * through the default transport.
 */
package it.ralteren.teleporter.service;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;

@Service("mailer")
public class MailServiceImpl implements MailService{
	private final Log log = LogFactory.getLog(MailServiceImpl.class);

	@Autowired
	private ConfigService _config;
	
	@Autowired
	private MessageSource _msgSource;
	
	
	public void setConfig(ConfigService pConfig) {
		this._config = pConfig;
	}
	/**
	 * A null or empty address fails at once with a MessagingException; sendFrom repeats the same
	 * check.
	 */
	public void send(String email, String mailcode, String ... params) throws javax.mail.MessagingException {
		if (email == null || "".equals(email))
			throw new MessagingException("Invalid address");
		sendFrom(_config.getApplicationEmail(), _config.getApplicationName(), email, mailcode, params);
	}

	/**
	 * invia una mail
	 * @param pFromEmail mittente della mail
	 * @param pFromDesc nome del mittente
	 * @param email destinatario
	 * @param mailcode codice d'uso
	 * @param params parametri della mail
	 * @throws MessagingException in caso di errore
	 */
	public void sendFrom(String pFromEmail, String pFromDesc, String email, String mailcode, String ... params) throws MessagingException {
		if (email == null || "".equals(email))
			throw new MessagingException("Invalid address");
		// Keys are the code plus ".subject" and ".text", so "download" reads "download.subject"
		// and "download.text", with params filling {0}, {1} and so on in order.
		String subject = _msgSource.getMessage(mailcode + ".subject", params, Locale.ITALY);
		String message = _msgSource.getMessage(mailcode + ".text", params, Locale.ITALY);
		sendMail(pFromEmail,pFromDesc,email, subject, message);
	}

	
	private void sendMail(String pFromEmail, String pFromDesc, String pTo, String pSubject, String pText) throws javax.mail.MessagingException {
		try {
			Session session = getSession();
			MimeMessage m = new MimeMessage(session);
			m.setSubject(pSubject);
			m.setText(pText);
			Address from = new InternetAddress(pFromEmail,pFromDesc);
			Address to = new InternetAddress(pTo);
			m.setFrom(from);
			m.addRecipient(Message.RecipientType.TO, to);
			// Every mail also goes as BCC to the application address.
			m.addRecipient(Message.RecipientType.BCC, new InternetAddress(_config.getApplicationEmail()));
			if (_config.getMailSsl()) {
				 // In SSL mode the smtps transport is connected explicitly, with credentials from
				 // the session's Authenticator. finally closes it even when sending fails.
				 Transport transport  = session.getTransport("smtps");
				 try {
					 transport.connect();
					 transport.sendMessage(m, m.getAllRecipients());
				 } finally {
					 transport.close();
				 }
				 log.debug("Mail sent to ["+pTo+"] subj ["+pSubject+"] body [" + pText + "]");
			} else {
				Transport.send(m);
				log.debug("Mail sent to ["+pTo+"] subj ["+pSubject+"] body [" + pText + "]");
			}
		} catch (javax.mail.MessagingException e) {
			log.error(e);
			throw e;
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
	}

	/**
	 * Builds a new session for each mail from the current configuration. One port value serves
	 * both smtp and smtps. mail.smtps.auth only affects the smtps transport.
	 */
	private Session getSession() {
		String vHost = _config.getMailSmtp();
		final String vUser = _config.getMailUser();
		final String vPassword = _config.getMailPassword();
		if (log.isDebugEnabled())
			log.debug("Mail server parameters ["+vUser+"]@["+vHost+"]");
		Properties p = new Properties();
		p.put("mail.host", vHost);
		p.put("mail.smtp.port", _config.getMailSmtpPort());
		p.put("mail.smtps.port", _config.getMailSmtpPort());
		// Properties extends Hashtable, which throws on null values, so a missing user or password
		// is simply left out.
		if (vUser != null) { // evita punti di ingresso null
			p.put("mail.user", vUser);
		}
		if (vPassword != null) { // evita punti di ingresso null
			p.put("mail.password", vPassword);
		}
		p.put("mail.smtps.auth", "true");
		Session returnSession;
		// Only SSL mode attaches an Authenticator; plain mode relies on the session properties
		// alone.
		if (_config.getMailSsl()) {
			 returnSession = Session.getInstance(p,
					new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(vUser, vPassword);
						}
					});
		} else
			returnSession = Session.getInstance(p);
		return returnSession;
	}	
}
