/*
 * Lets a signed-in user see the receivers available to them and send an upload request to an
 * address. The GET handler needs a session user and a license that verifies, then loads the user
 * and their receivers from the DAO into the model under "received". The POST handler asks the
 * delivery service to generate the request and shows a confirmation dialog. On a mail failure it
 * re-runs the GET handler with an error message instead.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.license.VerifyFTPLicense;
import it.ralteren.teleporter.service.DeliveryService;
import it.ralteren.teleporter.web.auxes.Dialog;

import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ReceiveController {

	private static final Log log = LogFactory.getLog(ReceiveController.class);
	
	public static final String REDIRECT_LOGIN = LoginController.REDIRECT_LOGIN;
	private static final String ATTR_RECEIVED = "received";

	@Autowired
	private ApplicationDao _dao;

	@Autowired 
	private DeliveryService delivery;

	
	public void setDelivery(DeliveryService delivery) {
		this.delivery = delivery;
	}

	@RequestMapping(value="/receive.do", method=RequestMethod.GET)
	public String doReceive(Model m, HttpSession session ){
        String u =(String) session.getAttribute(LoginController.ATTR_USER);
        if (u==null) return LoginController.REDIRECT_LOGIN;
        
        VerifyFTPLicense vLic=new VerifyFTPLicense(session);
        // Null license content gets its own view rather than the login redirect.
        if (vLic.doit() == null) return "unlicensed";
        
        IUser vUser = _dao.getUser(u);
        List<IReceiver> l = _dao.getAvailableReceiverByUser(vUser );
        m.addAttribute(ATTR_RECEIVED, l);
		return "receive";
	}

	@RequestMapping(value="/receive.do", method=RequestMethod.POST)
	public String doReceivePost(@RequestParam("address") String pAddress,
								@RequestParam("comment") String pComment,
								HttpSession session, Model m ){
        String u =(String) session.getAttribute(LoginController.ATTR_USER);
        if (u==null) return LoginController.REDIRECT_LOGIN;
		try {
			log.info(String.format("Sendin upload request to [%s] at [%s] with [%s]",u, pAddress, pComment));
			// The requester is the session user name, never a form value.
			delivery.generateUploadRequest(u, pAddress, pComment);
		} catch (MessagingException e) {
			m.addAttribute("message", "Error sending mails!");
			e.printStackTrace();
			// Falling back to doReceive repeats its session and license checks and reloads the
			// receiver list, so the error appears on a full receive page.
			return doReceive(m, session);
		}
		Dialog vDialog = new Dialog(m, "receive.ok.message", "receive.do", "receive.ok.backlink");
		return vDialog.addMessageParam(pAddress).redirect();
	}

	
}
