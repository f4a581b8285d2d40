/*
 * Lets a receiver fetch delivered files by code. download.do resolves the code through
 * RepositoryService and picks a dialog or the download page; the password dialog's pwd.do stores
 * the typed password in the session and sends the browser back to download.do. getfile.do streams
 * one deliverable and getzip.do all the receiver's files as a zip; both repeat the download.do
 * checks through isOpen, then report success or failure to DeliveryService.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.auxes.FileStreamer;
import it.ralteren.teleporter.domain.IDeliverable;
import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.service.DeliveryService;
import it.ralteren.teleporter.service.RepositoryService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class DownloadController {

	static final String ATTR_MESSAGECODE = "messagecode";
	static final String DOWNLOAD_RECEIVER_EXPIRED = "download.receiver.expired";
	static final String DOWNLOAD_RECEIVER_COMPLETE = "download.receiver.complete";
	static final String PAGE_DOWNLOAD = "download";
	private static final Log log = LogFactory.getLog(DownloadController.class);
	/**
	 * Session key for the last password typed in pwd.do; verifyCode and isOpen read it, so it is
	 * checked again on each request without asking twice.
	 */
	static final String ATTR_PWD = "app_pwd";
	private static final String ATTR_CODE = "app_code";
	@Autowired
	private RepositoryService _repository;
	@Autowired
	private DeliveryService _delivery;
	@Autowired
	private ApplicationDao _dao;

	
	
	public DownloadController() {
	}
	
	
	public void setDelivery(final DeliveryService pDelivery) {
		_delivery = pDelivery;
	}

	public void setRepository(final RepositoryService pRepository) {
		_repository = pRepository;
	}

	/**
	 * 
	 * Verifica il codice di download
	 * 
     * @param pCode il codice di download
     * @param map il model della vista
     * @param pSession la sessione HTTP, con l'eventuale password già inserita
	 * @return la vista da mostrare
	 */
	@RequestMapping(value = "/download.do")
	public String verifyCode(	@RequestParam("code")	String pCode, 
								final Model map,
								final HttpSession pSession) {
	
		IReceiver r = _repository.isValid(pCode);
		// An unknown code (null receiver) and a completed receiver both get the complete message;
		// expiry is checked before the password, so an expired package never asks for one.
		if (r != null && !r.isComplete()) {
			if (r.getPacco().isExpired()) {
				map.addAttribute(ATTR_MESSAGECODE, DOWNLOAD_RECEIVER_EXPIRED);
				return "dialog/ok";
			}
			// pwd is null until pwd.do has run in this session; isAccessible decides whether that
			// opens the package.
			final String pwd = (String) pSession.getAttribute(ATTR_PWD);
			if (!r.getPacco().isAccessible(pwd)){ 
				pSession.setAttribute(ATTR_CODE, pCode);
				return "dialog/pwd"; // password richiesta
			}
			map.addAttribute("receiver", r);
			return PAGE_DOWNLOAD;
		} else {
			map.addAttribute(ATTR_MESSAGECODE, DOWNLOAD_RECEIVER_COMPLETE);
			return "dialog/ok";
		}
		
	}
	
	@RequestMapping(value = "/pwd.do")
	public String pwdVerify(@RequestParam("code") final String pCode,
							@RequestParam("pwd") final String pPassword,
							final HttpSession pSession) {
		// Stored unchecked, replacing any earlier password; the redirect to download.do performs
		// the check and shows the password dialog again if it fails.
		pSession.setAttribute(ATTR_PWD, pPassword);
		return "redirect:download.do?code=" + pCode;
	}
	
	
	@RequestMapping(value = "/getfile.do")
	public void getFile(@RequestParam("code") final String pCode, final HttpServletResponse res,
						final HttpSession pSession) throws IOException {
		IDeliverable vDeliverable = _dao.getDeliverableByCode(pCode);
		IReceiver vReceiver = vDeliverable.getReceiver();
		// getfile.do takes a deliverable code, so the redirect uses the receiver's own code, the
		// one download.do expects.
		if (!isOpen(vReceiver, pSession)) {
			res.sendRedirect("download.do?code=" + vReceiver.getCode());
			return;
		}
		ILocalFile f = vDeliverable.getFile();
		FileStreamer streamer = new FileStreamer(res);
		// streamFile reports with a boolean: true marks this deliverable delivered, false records
		// a failed attempt.
		boolean ok = streamer.streamFile(f);
		if (ok) {
			log.info("Delivered : " +pCode);
			_delivery.delivered(pCode); 
		} else {
			log.info("Failed : " +pCode);
			_delivery.addFailed(pCode);
		}
	}
	
	
	@RequestMapping(value = "/getzip.do")
	public void getZip(@RequestParam("code") final String pCode, final HttpServletResponse res,
						final HttpSession pSession) throws IOException {
		// Here the code is a receiver code, so on failure it goes to download.do unchanged.
		IReceiver vReceiver = _delivery.getReceiverByCode(pCode);
		if (!isOpen(vReceiver, pSession)) {
			res.sendRedirect("download.do?code=" + pCode);
			return;
		}
		List<File> vFiles = _repository.getFiles(pCode);
		FileStreamer streamer = new FileStreamer(res);
		// The zip is labelled with the sender's name; success and failure are then recorded for
		// all the receiver's files at once.
		boolean ok = streamer.streamAndZip("Files from " + vReceiver.getPacco().getSenderName(), vFiles);
		
		if (ok) {
			log.info("Delivered all : " +pCode);
			_delivery.deliveredAll(pCode);
		} else {
			log.info("Failed all : " +pCode);
			_delivery.addFailedAll(pCode);
		}
	}

	/**
	 * The checks of download.do: a receiver who has not downloaded everything yet, of a pacco not
	 * expired, whose password this session gave.
	 */
	private boolean isOpen(final IReceiver r, final HttpSession pSession) {
		// Any failed check just redirects to download.do, which re-runs the checks and shows the
		// matching dialog.
		return r != null && !r.isComplete() && !r.getPacco().isExpired()
				&& r.getPacco().isAccessible((String) pSession.getAttribute(ATTR_PWD));
	}
}
