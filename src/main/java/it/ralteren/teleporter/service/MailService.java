/*
 * Sends templated mails. send uses the application's own sender, and sendFrom a given address and
 * name. The subject argument is a template code, and params fill the template.
 */
package it.ralteren.teleporter.service;

import javax.mail.MessagingException;

/**
 * interfaccia per il mailer
 */
public interface MailService {
	public void send(String pEmail,String subject, String... params) throws MessagingException;
	public void sendFrom(String pFromEmail, String pFromDesc, String pEmail,String subject, String... params) throws MessagingException;
}
