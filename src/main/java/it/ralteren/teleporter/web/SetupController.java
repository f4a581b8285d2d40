/*
 * Provides first-run creation of an account named "admin" and the admin-only settings page.
 * doSetup adds that account only when no user "admin" exists yet. The settings GET copies
 * ConfigService values into the model, can send a test mail, and stores in the session whether the
 * configuration is complete. The settings POST normalises the application URL and writes each
 * submitted field back to ConfigService. Both settings handlers redirect to login unless testUser
 * accepts the session.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.User;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.service.MailService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class SetupController {

	static final String REDIRECT_SETTINGS = "redirect:settings.do";
	static final String PAGE_SETTINGS = "settings";
	
	@Autowired
	private ApplicationDao dao;
	
	@Autowired
	private ConfigService config;

    @Autowired
	private MailService mail;
	
	
	public void setMail(MailService mail) {
		this.mail = mail;
	}
	
	public void setConfig(ConfigService config) {
		this.config = config;
	}
	
	public void setDao(ApplicationDao dao) {
		this.dao = dao;
	}
	
	@RequestMapping("/setup.do")
	@Transactional
	public String doSetup() {
		// Once the admin account exists, every later call redirects to login, so the account is
		// created only once.
		if (dao.getUser("admin") != null) return "redirect:login.do";
		User vUser = new User();
		vUser.setUsername("admin");
		vUser.setPassword("admin");
		vUser.setProfile(UserType.admin);
		dao.saveUser(vUser);
		
		return "setup";
	}
	
	
	/**
	 * Sends a test mail to the application email only when the request carries a "testemail"
	 * parameter. mail_ok and mail_ko start as false, so the view always has both flags.
	 */
	@RequestMapping(value="/settings.do",method=RequestMethod.GET)
	@Transactional
	public String doSettings(HttpServletRequest pReq, Model m, HttpSession session) {
		if (!testUser(session)) return "redirect:login.do";
		m.addAttribute("notallowed", config.getNotAllowedPatternString());
		m.addAttribute("app_email", config.getApplicationEmail());
		m.addAttribute("app_email_empty", StringUtils.isEmpty(config.getApplicationEmail()));
		
		m.addAttribute("app_name", config.getApplicationName());
		m.addAttribute("app_name_empty", StringUtils.isEmpty(config.getApplicationName()));

		m.addAttribute("repository_dir", config.getRepositoryDir());
		m.addAttribute("mail_password", config.getMailPassword());
		m.addAttribute("mail_smtp", config.getMailSmtp());
		m.addAttribute("mail_smtp_empty",StringUtils.isEmpty(config.getMailSmtp()));
		m.addAttribute("mail_smtp_port", config.getMailSmtpPort());
		m.addAttribute("mail_user",config.getMailUser());
		m.addAttribute("mail_ssl", config.getMailSsl());
		m.addAttribute("app_url", config.getApplicationUrl());
		m.addAttribute("app_url_empty",StringUtils.isEmpty(config.getApplicationUrl()));
		m.addAttribute("repository_exists",config.existsRepositoryDir());
		m.addAttribute("mail_ok", false);
		m.addAttribute("mail_ko", false);
		if (pReq.getParameter("testemail") != null) {
			try {
				mail.send(config.getApplicationEmail(), "testemail");
				m.addAttribute("mail_ok", true);
				// Marked only after send() returns without throwing. Any exception instead shows
				// its message through mail_ko_message.
				config.setMailTested();
			} catch (Exception x) {
				m.addAttribute("mail_ko", true);
				m.addAttribute("mail_ko_message", x.getMessage());
			}
		}
		// Read after the optional test, so a success on this request already shows here.
		m.addAttribute("mail_tested",config.isMailTested());
		// Recomputed on every GET, so the session flag follows the latest saved settings.
		session.setAttribute("configured", config.isConfigComplete());
		return PAGE_SETTINGS;
	}

	/**
	 * Both "user" and "user_profile" must be present, and the profile must equal the enum name of
	 * UserType.admin.
	 */
	private boolean testUser(HttpSession session) {
		String vUser = (String) session.getAttribute("user");
		String vProfile = (String) session.getAttribute("user_profile");
		if (vUser != null && vProfile != null) {
			if (vProfile.equals(UserType.admin.name())) return true;
		}
		return false;
	}
	
	/**
	 * Writes every submitted field into ConfigService, then redirects to the GET so the page is
	 * rebuilt from the stored values.
	 */
	@RequestMapping(value="/settings.do",method=RequestMethod.POST)
	@Transactional
	public String doSettingsPost(
			@RequestParam("notallowed") String pNotAllowed,
			@RequestParam("app_url") String pAppUrl, 
			@RequestParam("app_name") String pAppName,
			@RequestParam("app_email") String pAppEmail,
			@RequestParam("repository_dir") String pRepositoryDir,
			@RequestParam("mail_smtp") String pMailSmtp, 
			@RequestParam("mail_smtp_port") String pMailSmtpPort,
			@RequestParam("mail_user") String pMailUser, 
			@RequestParam("mail_password") String pMailPassword,
			@RequestParam(required=false,value="mail_ssl") Boolean pMailSsl,
			HttpSession session) {
		if (!testUser(session)) return "redirect:login.do";

		
		
		if (!"http://".equals(pAppUrl)) {
			pAppUrl = pAppUrl.startsWith("http://") || pAppUrl.startsWith("https://") ? pAppUrl : "http://" + pAppUrl;

			if (pAppUrl.endsWith("/")) {
				pAppUrl = pAppUrl.substring(0,pAppUrl.length()-1);
			}
		}
		config.setRepositoryDir(pRepositoryDir);

		config.setApplicationUrl(pAppUrl);
		config.setApplicationEmail(pAppEmail);
		config.setApplicationName(pAppName);

		config.setMailSmtp(pMailSmtp);
		config.setMailSmtpPort(pMailSmtpPort);
		config.setMailUser(pMailUser);
		
		
		config.setMailPassword(pMailPassword);
		// A missing checkbox arrives as null and turns SSL off. Any bound value turns it on.
		config.setMailSsl(pMailSsl != null);
		config.setNotAllowedPatternString(pNotAllowed);
		return REDIRECT_SETTINGS;
	}
}
