/*
 * Implements ConfigService by storing every setting except the blocked-file extensions as a string
 * key/value pair through ApplicationDao, with defaults applied on read. The blocked extensions
 * live in config.xml, which is loaded in the constructor and saved on change. Each mail setter
 * compares the new value with the stored one and, on a change, clears the mail-tested flag.
 * isConfigComplete needs that flag to be true, and only setMailTested sets it again.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.ApplicationDao;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigServiceImpl implements ConfigService {

	private static final String KEY_REPOSITORY_DIR = "repository.dir";
	
	private static final String KEY_MAIL_USER = "mail.user";
	private static final String KEY_MAIL_SERVER = "mail.server";
	private static final String KEY_MAIL_SERVER_PORT = "mail.server.port";
	private static final String KEY_MAIL_PASSWORD = "mail.password";
	private static final String KEY_MAIL_SSL = "mail.ssl";
	private static final String KEY_MAIL_TESTED = "mail.tested";
	
	private static final String KEY_APP_NAME = "app.name";
	private static final String KEY_MAIL_ADDRESS = "mail.address";
	private static  final String KEY_APP_URL="app.url";
	
	
	
	/**
	 * Holds every setting apart from the blocked extensions; setDao lets it be replaced outside
	 * Spring injection.
	 */
	@Autowired
	private ApplicationDao _dao;
	
	/**
	 * Used only for the "repository.badfile.ext" key.
	 */
	private final Configuration _cfg;
	
	public void setDao(final ApplicationDao pDao) {
		this._dao=pDao;
	}

	/**
	 * @throws ConfigurationException
	 * 
	 */
	public ConfigServiceImpl() throws ConfigurationException {
		super();
		// Reads config.xml when the bean is created; if it cannot be loaded, the bean is never
		// created. A value set later is saved back to the file it was read from.
		XMLConfiguration vCfg=new XMLConfiguration("config.xml");
		vCfg.setAutoSave(true);
		_cfg=vCfg;
	}

	/* (non-Javadoc)
	 * @see ConfigService#getMailPassword()
	 */
	@Override
	public String getMailPassword(){
		return _dao.getSetting(KEY_MAIL_PASSWORD,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setMailPassword(java.lang.String)
	 */
	@Override
	public void setMailPassword(final String pValue){
		// The old value is read before setSetting overwrites it, so only a real change clears the
		// tested flag. For example, saving the same password again keeps a passed test.
		if (!getMailPassword().equals(pValue))
			resetMailTested();
		_dao.setSetting(KEY_MAIL_PASSWORD,pValue);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getMailSmtp()
	 */
	@Override
	public String getMailSmtp(){
		return _dao.getSetting(KEY_MAIL_SERVER,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setMailSmtp(java.lang.String)
	 */
	@Override
	public void setMailSmtp(final String pValue){
		if (!getMailSmtp().equals(pValue))
			resetMailTested();
		_dao.setSetting(KEY_MAIL_SERVER,pValue);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getMailSmtpPort()
	 */
	@Override
	public String getMailSmtpPort(){
		// An unset port reads as "25", so setting "25" on a fresh install leaves the tested flag
		// alone.
		return _dao.getSetting(KEY_MAIL_SERVER_PORT,"25");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setMailSmtpPort(java.lang.String)
	 */
	@Override
	public void setMailSmtpPort(final String pValue){
		if (!getMailSmtpPort().equals(pValue))
			resetMailTested();
		_dao.setSetting(KEY_MAIL_SERVER_PORT,pValue);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getMailUser()
	 */
	@Override
	public String getMailUser(){
		return _dao.getSetting(KEY_MAIL_USER,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setMailUser(java.lang.String)
	 */
	@Override
	public void setMailUser(final String pValue){
		if (!getMailUser().equals(pValue))
			resetMailTested();
		_dao.setSetting(KEY_MAIL_USER,pValue);
	}

	/* (non-Javadoc)
	 * @see ConfigService#getMailSsl()
	 */
	@Override
	public Boolean getMailSsl(){
		// Only the exact string "true" counts; an unset value or any other value reads as false.
		return _dao.getSetting(KEY_MAIL_SSL,"").equals("true");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setMailSsl(java.lang.Boolean)
	 */
	@Override
	public void setMailSsl(final Boolean pValue){
		// pValue must not be null, because the ternary below unboxes it.
		if (!getMailSsl().equals(pValue))
			resetMailTested();
		_dao.setSetting(KEY_MAIL_SSL,pValue?"true":"false");
	}

	
	/* (non-Javadoc)
	 * @see ConfigService#getRepositoryDir()
	 */
	@Override
	public String getRepositoryDir(){
		return _dao.getSetting(KEY_REPOSITORY_DIR,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#existsRepositoryDir()
	 */
	@Override
	public boolean existsRepositoryDir(){
		// Checks the stored path on disk on every call, so the result can change without any
		// setting changing.
		File vRepositoryDir=new File(getRepositoryDir());
		return vRepositoryDir.exists();
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setRepositoryDir(java.lang.String)
	 */
	@Override
	public void setRepositoryDir(final String pDir){
		// Appends the platform separator unless it is already there, so a file name can be
		// appended directly. On Unix, "/data/repo" is stored as "/data/repo/", and "/data/repo/"
		// is stored unchanged. A null pDir throws here.
		String vVal=pDir+(pDir.endsWith(File.separator)?"":File.separator);
		_dao.setSetting(KEY_REPOSITORY_DIR, vVal);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getApplicationUrl()
	 */
	@Override
	public String getApplicationUrl(){
		return _dao.getSetting(KEY_APP_URL,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setApplicationUrl(java.lang.String)
	 */
	@Override
	public void setApplicationUrl(final String pValue){
		_dao.setSetting(KEY_APP_URL,pValue);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getApplicationEmail()
	 */
	@Override
	public String getApplicationEmail(){
		return _dao.getSetting(KEY_MAIL_ADDRESS,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setApplicationEmail(java.lang.String)
	 */
	@Override
	public void setApplicationEmail(final String pValue){
		_dao.setSetting(KEY_MAIL_ADDRESS,pValue);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getApplicationName()
	 */
	@Override
	public String getApplicationName(){
		return _dao.getSetting(KEY_APP_NAME,"");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setApplicationName(java.lang.String)
	 */
	@Override
	public void setApplicationName(final String pValue){
		_dao.setSetting(KEY_APP_NAME,pValue);
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#getNotAllowedPatternString()
	 */
	@Override
	public String getNotAllowedPatternString(){
		// Read from config.xml rather than the DAO; gives an empty string when the key is missing.
		return _cfg.getString("repository.badfile.ext","");
	}

	/* (non-Javadoc)
	 * @see ConfigService#setNotAllowedPatternString(java.lang.String)
	 */
	@Override
	public void setNotAllowedPatternString(final String pNa){
		// Saved to config.xml at once (auto save).
		_cfg.setProperty("repository.badfile.ext",pNa);
	}

	/* (non-Javadoc)
	 * @see ConfigService#getNotAllowedPattern()
	 */
	@Override
	public List<String> getNotAllowedPattern(){
		// Splits on single spaces: "exe bat" gives [exe, bat], while "exe  bat" gives an empty
		// middle entry. Arrays.asList returns a fixed-size list, so callers cannot add or remove
		// entries.
		String extensions = _cfg.getString("repository.badfile.ext");
		return Arrays.asList(extensions.split(" "));
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#isConfigComplete()
	 */
	@Override
	public Boolean isConfigComplete(){
		// Complete means five settings are non-empty and the mail test has passed; the mail user,
		// password, port and SSL are not checked. The &= form calls every getter instead of
		// stopping at the first failure.
		boolean vRet=true;
		vRet&=StringUtils.isNotEmpty(getMailSmtp());
		vRet&=StringUtils.isNotEmpty(getApplicationEmail());
		vRet&=StringUtils.isNotEmpty(getApplicationName());
		vRet&=StringUtils.isNotEmpty(getRepositoryDir());
		vRet&=StringUtils.isNotEmpty(getApplicationUrl());
		vRet&=isMailTested();
		return vRet;
	}

	/* (non-Javadoc)
	 * @see ConfigService#isMailTested()
	 */
	@Override
	public Boolean isMailTested(){
		// Any stored value other than "true", including the "false" default, reads as untested.
		String vRet=_dao.getSetting(KEY_MAIL_TESTED,"false");
		return "true".equals(vRet);
	}

	/**
	 * Called by each mail setter on a change, so a test has to pass again after any mail setting
	 * changes.
	 */
	private void resetMailTested() {
		_dao.setSetting(KEY_MAIL_TESTED, "false");
	}
	
	/* (non-Javadoc)
	 * @see ConfigService#setMailTested()
	 */
	@Override
	public void setMailTested(){
		// Only records the flag; this class sends no mail.
		_dao.setSetting(KEY_MAIL_TESTED, "true");
	}
}
