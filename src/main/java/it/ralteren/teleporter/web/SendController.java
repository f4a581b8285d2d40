/*
 * Spring MVC handlers let a logged-in, licensed user build a pacco and send it. The pacco's id
 * lives in the session under "idp". The GET on send.do loads or creates the pacco through
 * DeliveryService and puts its id into the model, and @SessionAttributes copies it into the
 * session from there. The file and recipient handlers read that id back, change the pacco through
 * the service, and return an HTML fragment. The POST on send.do sends the pacco and then drops the
 * id, so the next GET starts a new pacco.
 */
package it.ralteren.teleporter.web;

import de.schlichtherle.license.LicenseContent;

import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.license.VerifyFTPLicenseFactory;
import it.ralteren.teleporter.license.VerifyFTPLicenseFactoryImpl;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.service.DeliveryService;
import it.ralteren.teleporter.service.LogService;
import it.ralteren.teleporter.web.auxes.Dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@SessionAttributes(value = "idp")
public class SendController {

	private static final Log log = LogFactory.getLog(SendController.class);

	public static final String VIEW_FRAG_LISTA_DESTINATARI = "frag/lista_destinatari";

	public static final String VIEW_FRAG_LISTA_FILES = "frag/lista_files";
	
	public static final String VIEW_SEND = "send";
	
	public static final String VIEW_SEND_JQ = "send_jq";
	
	@Autowired
	private DeliveryService _delivery;
	
	@Autowired
	private ConfigService config;
	
	@Autowired
	private LogService _log;

	/**
	 * Not autowired: it is set through the setter, or created by getLicenseFactory on first use.
	 */
	private VerifyFTPLicenseFactory licenseFactory;

	public void setConfig(ConfigService config) {
		this.config = config;
	}

	public void setDelivery(DeliveryService pDelivery) {
		_delivery = pDelivery;
	}

	public void setLicenseFactory(VerifyFTPLicenseFactory licenseFactory) {
		this.licenseFactory = licenseFactory;
	}
	
	/**
	 * Creates the default VerifyFTPLicenseFactoryImpl lazily, only if no factory was injected
	 * through setLicenseFactory, then keeps it for later calls.
	 */
	public VerifyFTPLicenseFactory getLicenseFactory() {
		if (licenseFactory == null) {
			licenseFactory = new VerifyFTPLicenseFactoryImpl();
		}
		return licenseFactory;
	}

	/**
	 * Checks run in order: a missing "user" redirects to login, and a null LicenseContent from the
	 * verifier gives the "unlicensed" view. Only then is the pacco loaded or created.
	 */
	@RequestMapping(value="/send.do", method=RequestMethod.GET)
	public String doSend(HttpSession session, Model model) {
		String u = (String)session.getAttribute("user");
		if (u == null) return "redirect:login.do";
		LicenseContent lc = getLicenseFactory().getVerifier(session).doit();
		if (lc == null) return "unlicensed";
		// Null on a first visit, or after a successful send removed it. loadOrCreatePacco receives
		// that null together with the user name.
		Long pid = (Long) session.getAttribute("idp");
		IPacco p = _delivery.loadOrCreatePacco(pid,u);
		
		model.addAttribute("config", config);
		model.addAttribute("pacco", p);
		// Uses the id of the pacco the service returned, not pid, so a replacement pacco's id goes
		// into the session. For example, session idp 234 with a returned pacco 2334 stores 2334.
		model.addAttribute("idp",p.getId());
		model.addAttribute("sessionid", session.getId());
		return VIEW_SEND_JQ;
	}

	
	/**
	 * Sends the pacco whose id is in the session. Both an invalid pacco and a mail failure keep
	 * the id in the session, so the user can fix the pacco and try again.
	 */
	@RequestMapping(value="/send.do", method=RequestMethod.POST)
	public String doSendPost(HttpSession session, Model m, SessionStatus pStatus,
			@RequestParam("expires") int pExpires, 
			@RequestParam(value="report1",required=false) Boolean pRptPerFile, 
			@RequestParam(value="report2",required=false) Boolean pRptTotal,
			@RequestParam(value="password",required=false) String pPassword,
			@RequestParam(value="comment",required=false) String pComment
			) {
		Long pid = (Long) session.getAttribute("idp");

	
		if (_delivery.isInvalid(pid)) {
			return new Dialog(m,"send.badfile.message","send.do").redirect();
		}
		// Unchecked report boxes arrive as null. They are turned into false before the log line
		// and send() unbox them, so report2=null is sent as false.
		pRptPerFile = pRptPerFile == null ? false : pRptPerFile;
		pRptTotal = pRptTotal == null ? false : pRptTotal;
		log.info(String.format("exp:%s r1:%s r2:%s", pExpires, pRptPerFile?"s":"n", pRptTotal?"s":"n"));
		try {
			_delivery.send(pid, pExpires, pRptPerFile, pRptTotal, pPassword, pComment);
			// The id must be removed and also marked complete, or the next request would still
			// find the sent pacco.
			session.removeAttribute("idp");
			// @SessionAttributes would store idp again from the model
			pStatus.setComplete();
		} catch (MessagingException e) {
			// When the failure names invalid addresses, only the first one is shown in the
			// message.
			if (e instanceof SendFailedException && !ArrayUtils.isEmpty(((SendFailedException) e).getInvalidAddresses())) {
				SendFailedException sfe = (SendFailedException) e;
					m.addAttribute("message", "Error sending email to invalid address : " + sfe.getInvalidAddresses()[0]);
					e.printStackTrace();
					// Renders the compose page again through doSend, which repeats the login and
					// license checks and reloads the same pacco with the message already in the
					// model.
					return doSend(session, m);
			}
			m.addAttribute("message","Error sending mails!");
			e.printStackTrace();
			return doSend(session, m);
		}
		return new Dialog(m,"send.ok.message","send.do","dialog.ok").redirect();
	}
	
	/**
	 * "[comment]" is treated as an empty comment. The fragment receives the pacco object that was
	 * loaded before addFile was called.
	 */
	@RequestMapping("/file_add.do")
	public ModelAndView doFileAdd(
			@RequestParam("name") String pName, 
			@RequestParam("comment") String pComment,
			HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		
		if (pComment.equals("[comment]")) {
			pComment = "";
		}
		IPacco p = _delivery.loadPacco(pid);
		_delivery.addFile(pid, pName, pComment);
		_log.uploadedFile(p.getSender(), pName);
		return new ModelAndView(VIEW_FRAG_LISTA_FILES, "pacco", p);
	}
	
	
	/**
	 * Accepts a multipart upload only for the pacco id held in this session. Any other id, or no
	 * idp in the session, gets 403. The content is stored as repositoryDir/idpacco/<random UUID>,
	 * registered with the pacco under the client's file name, and the response body "1" signals
	 * success.
	 */
	@RequestMapping("/file_upload.do")
	public void doFileUpload(HttpServletRequest pReq, HttpServletResponse pRes,
			@RequestParam("idpacco") Long pIdPacco) {
		ILocalFile f;
		// only into the pacco that this session composes (send.do or spotsend.do)
		if (!pIdPacco.equals(pReq.getSession().getAttribute("idp"))) {
			pRes.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		try {
			ServletFileUpload upload = new ServletFileUpload();
			File vDest = new File(config.getRepositoryDir()+File.separator+pIdPacco);
			String filename = UUID.randomUUID().toString();
			// Stays "noname" when the request has no file part. addFile is still called in that
			// case, with a file that may not exist.
			String vRealName = "noname";
			File vFile = new File(vDest, filename);
			// Creates repositoryDir/idpacco before any part is streamed into it.
			vFile.getParentFile().mkdirs();
			
			// Streaming API: each part must be read before next() is called. Every file part is
			// written to the same vFile, so after several parts only the last one's content and
			// name remain.
			FileItemIterator iter = upload.getItemIterator(pReq);
			while (iter.hasNext()) {
		        FileItemStream item = iter.next();
		        if (!item.isFormField()) {
		        	vRealName = item.getName();
		        	FileOutputStream fileOutputStream = new FileOutputStream( vFile );
		        	try {
		        		IOUtils.copy(item.openStream(), fileOutputStream);
		        	} finally {
		        		fileOutputStream.close();
		        	}
		        }
			}
			
			IPacco p = _delivery.loadPacco(pIdPacco);
			f = _delivery.addFile(pIdPacco, vFile, vRealName, "");
			f.getFile().getParentFile().mkdirs();
			_log.uploadedFile(p.getSender(), vRealName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (FileUploadException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			pRes.getWriter().append('1');
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	
	
	/**
	 * Unlike the recipient handlers, this redirects to the full compose page instead of returning
	 * a fragment.
	 */
	@RequestMapping("/file_del.do")
	public String delFile(@RequestParam("id") Long pFileId, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		_delivery.removeFile(pid, pFileId);
		return "redirect:/send.do";
	}

	/**
	 * Each recipient handler takes the session pacco id, lets DeliveryService change the
	 * recipients, and renders the recipient-list fragment with the pacco the service returned.
	 */
	@RequestMapping("/user_add.do")
	public ModelAndView addUser(@RequestParam("user") String pUsername, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		log.info("addUser ("+pid+","+pUsername+")"); 
		IPacco p = _delivery.addUser(pid, pUsername);
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI, "pacco", p);
	}
	
	
	@RequestMapping("/group_add.do")
	public ModelAndView addGroup(@RequestParam("group") Long pGroupId, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		log.info("addGroup ("+pid+","+pGroupId+")"); 
		IPacco p = _delivery.addGroup(pid, pGroupId);
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI, "pacco", p);
	}
	
	
	
	@RequestMapping("/address_add.do")
	public ModelAndView addAddress(@RequestParam("address") String pAddress, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		IPacco p = _delivery.addAddress(pid, pAddress);
		log.info("addAddress ("+pid+","+pAddress+")");
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI, "pacco", p);
	}
	
	@RequestMapping("/user_del.do")
	public ModelAndView delUser(@RequestParam("user") String pDest, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		IPacco p = _delivery.delUser(pid, pDest);
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI,"pacco", p);
	}

	@RequestMapping("/group_del.do")
	public ModelAndView delGroup(@RequestParam("grp") Long pDest, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		IPacco p = _delivery.delGroup(pid, pDest);
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI, "pacco", p);
	}
	
	/**
	 * The address to remove comes in the request parameter named "user", the same name that
	 * user_del.do uses.
	 */
	@RequestMapping("/address_del.do")
	public ModelAndView delAddress(@RequestParam("user") String pDest, HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		IPacco p = _delivery.delAddress(pid, pDest);
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI, "pacco", p);
	}
	
	/**
	 * Renders the recipient-list fragment again without changing the pacco.
	 */
	@RequestMapping("/user_list.do")
	public ModelAndView list(HttpSession session) {
		Long pid = (Long) session.getAttribute("idp");
		IPacco p = _delivery.loadPacco(pid);
		return new ModelAndView(VIEW_FRAG_LISTA_DESTINATARI,"pacco", p);
	}
}
