/*
 * Handles login, logout and the login page. The GET page redirects an already signed-in session by
 * its profile. Otherwise it makes sure an admin user exists, works out how many days the license
 * has left and whether it has expired, and records whether configuration is complete. The POST
 * checks credentials through the user service and, on success, rotates the session id and stores
 * the two session keys that the other controllers read to decide who is signed in and whether they
 * are admin.
 */
package it.ralteren.teleporter.web;

import de.schlichtherle.license.LicenseContent;

import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.license.VerifyFTPLicense;
import it.ralteren.teleporter.license.VerifyFTPLicenseFactory;
import it.ralteren.teleporter.license.VerifyFTPLicenseFactoryImpl;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.service.LogService;
import it.ralteren.teleporter.service.UserService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
@SessionAttributes
public class LoginController {

    private final Log LOG = LogFactory.getLog(LoginController.class);
    
    /**
     * Milliseconds in a day, 86,400,000, used to turn a millisecond gap into whole days.
     */
    private static final int ONE_DAY = (24*60*60*1000);

    public static final String ATTR_USER = "user";

    public static final String ATTR_USER_PROFILE = "user_profile";

    public static final String REDIRECT_LOGIN = "redirect:login.do";

    public static final String REDIRECT_LOGIN_PARENT = "redirect:../login.do";

    @Autowired 
    private UserService users;

    @Autowired
    private ConfigService config;

    @Autowired
    private LogService log;

    private VerifyFTPLicenseFactory licenseFactory;

    /**
     * Creates the default factory lazily, so a factory injected through the setter beforehand, as
     * the tests do, is kept.
     */
    public VerifyFTPLicenseFactory getLicenseFactory() {
    	if (licenseFactory==null){
    		licenseFactory=new VerifyFTPLicenseFactoryImpl();
    	}
		return licenseFactory;
	}

	public void setLicenseFactory(VerifyFTPLicenseFactory licenseFactory) {
		this.licenseFactory = licenseFactory;
	}

	@RequestMapping(value="/login.do", method=RequestMethod.GET)
    public String doLogin(HttpSession pSession, HttpServletRequest pRequest, Model pModel){
		String user = (String) pSession.getAttribute(ATTR_USER);
		String profile = (String) pSession.getAttribute(ATTR_USER_PROFILE);
        if (user!=null && profile != null){
            // Here only the exact profile name "admin" goes to status.do, whereas the POST handler
            // decides by the profile's admin flag.
            if (UserType.admin.name().equals(profile)) return "redirect:status.do";
            else return "redirect:send.do";
        }  else {
            // se non sono loggato e non esiste l'admin lo devo creare.
           users.checkAndCreateAdmin();
        }

    	// The license is checked only for sessions that are not yet signed in, since the branch
    	// above returns first.
    	VerifyFTPLicenseFactory vLicFact = getLicenseFactory();
		VerifyFTPLicense vVerifier = vLicFact.getVerifier(pSession);
        LicenseContent vLicense = vVerifier.doit();
        long diff;
        if (vLicense!=null){
		  Date vExpire = vLicense.getNotAfter();
		  if (vExpire==null) {
			  // A license with no end date is shown as 300 days left and never as expired.
			  diff = 300;
			  LOG.info("No expire date. expire set to "+diff);
		  } else {
			  Date vNow = new Date();
			  // Integer division truncates toward zero. An expiry 36 hours away gives 1 day, and
			  // one 12 hours past gives 0, which still counts as not expired until a full day has
			  // passed.
			  diff = (vExpire.getTime()-vNow.getTime())/ONE_DAY;
		  }
        } else {
        	// No license content yields -1, so expired is true.
        	diff = -1;
        }
        pModel.addAttribute("expired", diff<0);
        long vDaysLeft = diff;
        LOG.info("License days left : "+vDaysLeft);
        pModel.addAttribute("daysleft", vDaysLeft);
		pSession.setAttribute("configured", config.isConfigComplete());
        return "login";
       
    }

    @RequestMapping(value="/login.do", method=RequestMethod.POST)
    public String doLoginPost(@RequestParam("username") String pUsername,
                              @RequestParam("password") String pPassword,
                              HttpSession pSession,
                              Model m,
                              HttpServletRequest request){
        String vView;
        IUser u = users.logUser(pUsername, pPassword);
        if (u!=null){
        	// a new session id, so that one known before the login is worth nothing after it
        	request.changeSessionId();
        	log.userLogin(u);
        	pSession.setAttribute(ATTR_USER, u.getUsername());
        	pSession.setAttribute(ATTR_USER_PROFILE, u.getProfile().name());
        	vView = u.getProfile().getAdmin() ? "redirect:status.do" : "redirect:send.do";
        } else {
        	log.loginError(pUsername, pPassword, request.getRemoteHost());
        	m.addAttribute("error", "login.error");
        	vView = "login";
        }
		return vView;
    }

    @RequestMapping("/logout.do")
    public String doLogout(HttpSession session){
    	session.removeAttribute(ATTR_USER);
    	// invalidate discards every session attribute, so any later request starts out signed out.
    	session.invalidate();
    	return REDIRECT_LOGIN;
    }

	public void setUserService(UserService user) {
		users = user;
	}

	public void setConfig(ConfigService config) {
		this.config = config;
	}
}
