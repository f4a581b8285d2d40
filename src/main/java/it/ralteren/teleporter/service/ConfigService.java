/*
 * Application settings: mail server credentials and options, the repository directory, blocked
 * file extensions, and the application name, email and URL. Beyond getters and setters, it reports
 * whether setup is complete, whether the mail settings have been tested and whether the repository
 * directory exists.
 */
package it.ralteren.teleporter.service;

import java.util.List;

public interface ConfigService {

	String getMailPassword();

	void setMailPassword(String pValue);

	String getMailSmtp();

	void setMailSmtp(String pValue);

	String getMailUser();

	void setMailUser(String pValue);

	String getRepositoryDir();

	void setRepositoryDir(String pDir);

	List<String> getNotAllowedPattern();

	void setNotAllowedPatternString(String pNa);

	String getNotAllowedPatternString();
	
	String getApplicationName();

	void setApplicationName(String pValue);

	String getApplicationEmail();

	void setApplicationEmail(String pValue);

	String getApplicationUrl();

	void setApplicationUrl(String pValue);

	void setMailSsl(Boolean pValue);

	Boolean getMailSsl();

	Boolean isConfigComplete();

	Boolean isMailTested();

	void setMailTested();

	String getMailSmtpPort();

	void setMailSmtpPort(String pValue);

	boolean existsRepositoryDir();

}
