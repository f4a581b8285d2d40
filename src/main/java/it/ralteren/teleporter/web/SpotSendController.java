/*
 * Runs a two-step spot upload: a GET with a spot code prepares a pack and shows the send page,
 * then a POST sends that pack and spends the code. The two requests share state only through the
 * session attributes idp and spotcode, so the GET must come first in the same session.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.service.DeliveryService;
import it.ralteren.teleporter.web.auxes.Dialog;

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
public class SpotSendController {

	protected static final String DEFAULT_COMMENT = "no comment";

	private static final Log log = LogFactory.getLog(SpotSendController.class);

	protected static final boolean DEFAULT_REPORT_TOT = true;

	protected static final boolean DEFAULT_REPORT_PER_FILE = false;

	protected static final int DEFAULT_EXPIRE = 48;

	protected static final String VIEW_SEND_OK = "spotsend/ok";

	protected static final String NEXT_PAGE = "send.do";

	@Autowired
	private DeliveryService _delivery;

	@Autowired
	private ConfigService _config;

	public void setDelivery(DeliveryService pDelivery) {
		_delivery = pDelivery;
	}

	@RequestMapping(value = "/spotsend.do", method = RequestMethod.GET)
	public String index(@RequestParam("code") String pCode, HttpSession session, Model model) {
		// An invalid or already spent code goes to login before any pack is created.
		if (!_delivery.isValidSpotUpload(pCode)) {
			return "redirect:login.do";
		}
		IPacco p = _delivery.createPaccoSpot(pCode);
		// Shows the first receiver of the new pack as the recipient, so createPaccoSpot must give
		// the pack at least one receiver.
		IUser u = p.getReceivers().iterator().next().getUser();
		model.addAttribute("config", _config);
		model.addAttribute("pacco", p);
		model.addAttribute("dest", u);
		model.addAttribute("idp", p.getId());
		// Both values go in the session because the POST carries no parameters and send reads them
		// back from here.
		session.setAttribute("idp", p.getId());
		session.setAttribute("spotcode", pCode);
		log.info("Spot- prepared pack : " + p.getId());
		return "send/spotsend";
	}

	@RequestMapping(value = "/spotsend.do", method = RequestMethod.POST)
	public String send(HttpSession session, Model m) {
		String vCode = (String) session.getAttribute("spotcode");
		Long pid = (Long) session.getAttribute("idp");
		log.info("Spot- sending pack : " + pid);
		try {
			_delivery.send(pid, DEFAULT_EXPIRE, DEFAULT_REPORT_PER_FILE, DEFAULT_REPORT_TOT, null, DEFAULT_COMMENT);
			// The code is invalidated only after send returns, so a mail failure leaves it usable
			// for another try.
			_delivery.invalidateSpot(vCode);
			session.removeAttribute("idp");
		} catch (MessagingException e) {
			m.addAttribute("message", "Error sending mails!");
			e.printStackTrace();
			// On mail failure the message is shown by running index again with the saved code,
			// which calls createPaccoSpot anew and overwrites idp in the session.
			return index(vCode, session, m);
		}
		return new Dialog(m, "send.ok.message").redirect();
	}

}
