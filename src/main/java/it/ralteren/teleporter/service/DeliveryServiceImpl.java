/*
 * Manages a package (pacco) of uploaded files sent to receivers. It builds the package, adds files
 * and recipients, mails access codes, records downloads and failures, and clears out expired or
 * unsent packages. Records go through the DAO, stored files through the repository service, mails
 * through the mail service and audit entries through the log service. A package is loaded or
 * created, filled, then sent: send gives a code to each receiver and each deliverable, and later
 * calls to delivered, deliveredAll, addFailed and addFailedAll find their target by those codes.
 * Spot uploads let an outside address upload to a user through a code made by
 * generateUploadRequest.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.CodeFactory;
import it.ralteren.teleporter.auxes.FileChecker;
import it.ralteren.teleporter.domain.IDeliverable;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.ISpotUpload;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.LocalFile;
import it.ralteren.teleporter.domain.StatoPacco;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.ObjectNotFoundException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction. By default that transaction rolls back only on
 * unchecked exceptions, so methods that must also undo work on a mail error declare rollbackFor
 * themselves.
 */
@Service
@Transactional
public class DeliveryServiceImpl implements DeliveryService {
	/**
	 * Diagnostic logger, separate from _log, which stores audit activities.
	 */
	private static final Log log = LogFactory.getLog(DeliveryServiceImpl.class);
	
	@Autowired
	private ApplicationDao _dao;

	@Autowired
	private MailService _mailer;
	@Autowired
	private CodeFactory _codeFactory;	
	@Autowired
	private RepositoryService _repository;
	@Autowired
	private ConfigService _config;
	@Autowired
	private LogService _log;
	
	public void setCodeFactory(CodeFactory pCodeFactory) {
		_codeFactory = pCodeFactory;
	}

	public void setDao(ApplicationDao pDao) {
		_dao = pDao;
	}

	/**
	 * rollbackFor makes a MessagingException from any receiver's mail undo the codes and sent
	 * state written below. Mails already delivered to earlier receivers stay sent.
	 */
	@Transactional(rollbackFor=MessagingException.class)
	public void send(Long pid, int pExpires, Boolean pRptPerFile, Boolean pRptMultiple, String pPassword, String pComment) throws MessagingException {
		
		IPacco p = loadPacco(pid);
		// Runs before createDeliverables and the code loop, so the receivers it leaves on the
		// package are the ones that get codes and mails.
		p.explodeGroups();
		log.info("Sending pacco : " + p.toString());
		// salva dati globali
		p.setExpires(pExpires);
		p.setReport(pRptPerFile);
		p.setReportMultiple(pRptMultiple);
		p.setPassword(pPassword);
		
		// create deliverables
		p.createDeliverables();
		
		// salva codici di accesso
		for(IReceiver r: p.getReceivers()) {
			// The receiver code goes into the mail and selects all of that receiver's deliverables
			// (deliveredAll, addFailedAll). Each deliverable code selects a single file
			// (delivered, addFailed).
			r.setCode(_codeFactory.newCode());
			for(IDeliverable d: r.getDeliverables()) {
				d.setCode(_codeFactory.newCode());
			}
		}
		// Saved along with the codes. loadOrCreatePacco will not reuse a sent package and starts a
		// new one.
		p.setSent();

		// salva il pacco
		_dao.savePacco(p);
		
		// invia mail
		for(IReceiver s: p.getReceivers()) {
			log.info("sending a message to " + s);
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy");
			// When the package has no sender user, the from address comes from getMailMittente and
			// the display name is empty.
			String vMailMittente = (p.getMittente() != null) ? p.getMittente().getEmail() : p.getMailMittente();
			String vNomeMittente = (p.getMittente() != null) ? p.getMittente().getCompleteName() : "";
			// The receiver code is not appended here. It is passed as a separate parameter, and
			// the "download" template fills positions {0} to {4} with sender name, URL, code,
			// expiry date and comment, in that order.
			String vDownloadUrl = _config.getApplicationUrl() + "/download.do?code=";
			_mailer.sendFrom(vMailMittente, vNomeMittente,
				s.getEmail(), "download", 
				p.getSenderName(),
				vDownloadUrl,
				s.getCode(), 
				sdf.format(p.getExpireDate()), pComment);
		}
	}
	
	/**
	 * Finds one deliverable by its own code, records one more failure and saves it.
	 */
	public void addFailed(String pCode) {
		IDeliverable d =_dao.getDeliverableByCode(pCode);
		d.addFailure();
		_dao.save(d);
	}
	
	/**
	 * Uses a receiver code and records a failure on every deliverable of that receiver.
	 */
	public void addFailedAll(String pCode) {
		IReceiver r = _dao.getReceiverByCode(pCode);
		for(IDeliverable d : r.getDeliverables()) {
			d.addFailure();
			_dao.save(d);
		}
	}

	public void delivered(String pCode) {
		IDeliverable d =_dao.getDeliverableByCode(pCode);
		manageDelivery(d);
	}
	
	/**
	 * Applies the full delivery handling to every deliverable of the receiver, one after another.
	 */
	public void deliveredAll(String pCode) {
		IReceiver r = _dao.getReceiverByCode(pCode);
		for(IDeliverable d : r.getDeliverables()) {
			manageDelivery(d);
		}
	}
	
	/**
	 * Marks the deliverable delivered and saves it before the package checks below run. The state
	 * becomes downloading and is changed to completed only when isComplete holds. Example with two
	 * receivers of one file: the first call keeps the file in the downloading state; the second
	 * call removes the file and completes the package.
	 */
	private void manageDelivery(IDeliverable d) {
		d.setDelivered();
		_dao.save(d);
		_log.downloadedFile(d.getReceiver(), d.getFile());
		IPacco p = d.getReceiver().getPacco();
		p.setState(StatoPacco.downloading);
		// Report mail errors are caught and only logged, so they neither roll back the delivery
		// record nor stop the cleanup below.
		try {
			if (p.isReport())
				_mailer.send(p.getMailMittente(), "report", 
					d.getReceiver().getName(), d.getFile().getFile().getName());
			// The summary mail goes only once the package is complete, with its sent date as "dd
			// MMM yy".
			if (p.isReportmultiple())
				if (p.isComplete())
					_mailer.send(p.getMailMittente(), "reportmultiplo", 
							new SimpleDateFormat("dd MMM yy").format(p.getSentDate()));
		} catch (MessagingException ex) {
			log.error("Error notifying user");
		}
		// A stored file is removed from the repository only after every receiver of it has
		// downloaded it.
		if (p.getAllHaveDownloaded(d.getFile()))
			_repository.removeFile(d.getFile());
		if (p.isComplete()) {
			p.setState(StatoPacco.completed);
			_repository.removeDir(p);
		}
	}
	
	/**
	 * The repository creates the stored file for this package. It is then attached and saved with
	 * the package.
	 */
	public ILocalFile addFile(Long pId, String pName, String pComment) {
		log.info("Added to pacco " + pId + " file " +  pName );
		IPacco p = _dao.loadPacco(pId);
		LocalFile f = _repository.addFile(p, pName, pComment);

		p.addFile(f);
		_dao.savePacco(p);
		return f;
	}
	
	/**
	 * Same as the other overload, but the repository starts from an existing File instead of only
	 * a name.
	 */
	public ILocalFile addFile(Long pId, File pFile, String pName, String pComment) {
		log.info("Added to pacco " + pId + " file " +  pName );
		IPacco p = _dao.loadPacco(pId);
		LocalFile f = _repository.addFile(p, pFile, pName, pComment);

		p.addFile(f);
		_dao.savePacco(p);
		return f;
	}

	/**
	 * A new package is made when the id is null, when the DAO load throws ObjectNotFoundException,
	 * or when the package was already sent. Otherwise the user's unsent draft is returned
	 * unchanged. A new package gets its storage prepared and a fresh code.
	 */
	public IPacco loadOrCreatePacco(Long pPid, String pUsername) {
		IUser u = _dao.getUser(pUsername);
		IPacco p;
		try {
			p = (pPid == null) ? null : _dao.loadPacco(pPid.longValue());
		} catch (ObjectNotFoundException x) {
			p = null;
		}
		if (p == null || p.isSent()) {
			p = _dao.newPacco(u);
			_repository.prepareForPacco(p);
			p.setCode(_codeFactory.newCode());
		}
		return p;
	}
	
	/**
	 * Reuses a package that already has this spot code. Otherwise it builds one with no owner
	 * user, using the spot code as its code. The requesting user becomes the recipient and the
	 * outside address the sender. The package is saved before its storage is prepared.
	 */
	public IPacco createPaccoSpot(String pCode) {
		IPacco p = _dao.getPaccoByCode(pCode);
		if (p == null) {
			p = _dao.newPacco(null);
			p.setCode(pCode);
			ISpotUpload su = _dao.getSpotUpload(pCode);
			p.addDestinatario(su.getDestinatario());
			p.setMittente(su.getMittente());
			_dao.savePacco(p);
			_repository.prepareForPacco(p);
		}
		return p;
	}

	/* (non-Javadoc)
	 * @see DeliveryService#isValidSpotUpload(java.lang.String)
	 */
	public boolean isValidSpotUpload(String pCode) {
		// An unknown code, an invalidated spot, or one created more than 7 days ago is refused.
		// Example: created 8 days ago is earlier than now minus 7 days, so vToolate is true and
		// the result is false.
		ISpotUpload vSpotUpload = _dao.getSpotUpload(pCode);
		if (vSpotUpload == null) {return false;}
		Calendar vInstance = GregorianCalendar.getInstance();
		vInstance.add(Calendar.DAY_OF_MONTH, -7);
		boolean vToolate = vSpotUpload.getCreated().getTime() < vInstance.getTimeInMillis();
		if (vSpotUpload.isValid() && !vToolate) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see DeliveryService#generateUploadRequest(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Transactional(rollbackFor = MessagingException.class)
	public void generateUploadRequest(String pUsername, String pAddress, String pComment) throws MessagingException {
		// The spot record is saved before the mail. Through rollbackFor, a mail failure removes it
		// again. The mail goes from the user to the outside address, with the user's name, the
		// upload URL, the code and the comment as parameters.
		IUser vUser = _dao.getUser(pUsername);
		ISpotUpload su = _dao.newSpotUpload();
		su.setCode(_codeFactory.newCode());
		su.setDestinatario(vUser);
		su.setMittente(pAddress);
		_dao.save(su);
		String vSpotUploadUrl = _config.getApplicationUrl() + "/spotsend.do?code=";
		_mailer.sendFrom(vUser.getEmail(), vUser.getCompleteName(),
				pAddress, "spotupload", vUser.getCompleteName(), vSpotUploadUrl, su.getCode(), pComment);
	}

	/* (non-Javadoc)
	 * @see DeliveryService#loadPacco(java.lang.Long)
	 */
	public IPacco loadPacco(Long pPid) {
		return _dao.loadPacco(pPid);
	}
	
	/* (non-Javadoc)
	 * @see DeliveryService#removeFile(java.lang.Long, java.lang.Long)
	 */
	public void removeFile(Long pPaccoId, Long pFileId) {
		// Only the package record is changed here. No repository call is made.
		IPacco p = _dao.loadPacco(pPaccoId);
		p.delFile(pFileId);
		_dao.savePacco(p);
	}

	/* (non-Javadoc)
	 * @see DeliveryService#addUser(java.lang.Long, java.lang.String)
	 */
	public IPacco addUser(Long pPaccoId, String pUsername) {
		
		// An unknown username is logged, and the package is still saved and returned without
		// change.
		IPacco p = _dao.loadPacco(pPaccoId);
		IUser u = _dao.getUser(pUsername);
		if (u != null) {
			p.addDestinatario(u);
		} else {
			log.warn("not fount user [" + pUsername + "] in database");
		}
		_dao.savePacco(p);
		return p;
	}
	
	/* (non-Javadoc)
	 * @see DeliveryService#addGroup(java.lang.Long, java.lang.Long)
	 */
	public IPacco addGroup(Long pPaccoId, Long pGroupId) {
		IPacco p = _dao.loadPacco(pPaccoId);
		IGroup g = _dao.getGroup(pGroupId);
		if (g!=null) {
			p.addDestinatario(g);
		} else {
			log.warn("not fount groupr [" + pGroupId + "] in database");
		}
		_dao.savePacco(p);
		return p;
	}
	
	/* (non-Javadoc)
	 * @see DeliveryService#addAddress(java.lang.Long, java.lang.String)
	 */
	public IPacco addAddress(Long pPaccoId, String pAddress) {
		// An address that matches a registered user is added as that user. Any other address is
		// added as a plain address.
		IPacco p = _dao.loadPacco(pPaccoId);
		IUser u = _dao.getUserByEmail(pAddress);
		if (u == null) {
			p.addDestinatario(pAddress);
		} else {
			p.addDestinatario(u);
		}
		_dao.savePacco(p);
		return p;
	}

	/* (non-Javadoc)
	 * @see DeliveryService#delAddress(java.lang.Long, java.lang.String)
	 */
	public IPacco delAddress(Long pPid, String pDest) {
		IPacco p = _dao.loadPacco(pPid);
		p.removeDestinatario(pDest);
		_dao.savePacco(p);
		return p;
	}

	/* (non-Javadoc)
	 * @see DeliveryService#delUser(java.lang.Long, java.lang.String)
	 */
	public IPacco delUser(Long pPaccoId, String pDest) {
		IPacco p = _dao.loadPacco(pPaccoId);
		IUser u = _dao.getUser(pDest);
		p.removeDestinatario(u);
		_dao.savePacco(p);
		return p;
	}
	
	/* (non-Javadoc)
	 * @see DeliveryService#delGroup(java.lang.Long, java.lang.Long)
	 */
	public IPacco delGroup(Long pPaccoId, Long pDest) {
		IPacco p = _dao.loadPacco(pPaccoId);
		IGroup g = _dao.getGroup(pDest);
		p.removeDestinatario(g);
		_dao.savePacco(p);
		return p;
	}

	/* (non-Javadoc)
	 * @see DeliveryService#isInvalid(java.lang.Long)
	 */
	public boolean isInvalid(Long pPid) {
		// Returns true for a missing package or when any file matches a disallowed pattern. It
		// checks every file, so each match is marked invalid, not only the first one.
		boolean vRet = false;
		IPacco p = _dao.loadPacco(pPid);
		if (p == null) { return true;}
		List<String> vPatterns = _config.getNotAllowedPattern();
		FileChecker fc = new FileChecker(vPatterns);
		for(LocalFile f: p.getFiles()) {
			if (fc.isInvalid(f))  {
				f.setInvalid();
				vRet=true;
			}
		}
		return vRet;
	}

	/* (non-Javadoc)
	 * @see DeliveryService#getReceiverByCode(java.lang.String)
	 */
	public IReceiver getReceiverByCode(String pCode) {
		return _dao.getReceiverByCode(pCode);
	}

	/* (non-Javadoc)
	 * @see DeliveryService#deletePacco(IPacco)
	 */
	@Transactional
	public void deletePacco(IPacco pPacco) {
		// Removes only the stored files and the package directory; the database row is left for
		// the caller. Expired packages are kept and marked expired, while unsent ones are deleted.
		for(ILocalFile f: pPacco.getFiles()) {
			_repository.removeFile(f);
		}
		_repository.removeDir(pPacco);
	}
	
	/* (non-Javadoc)
	 * @see DeliveryService#deleteExpiredPacco()
	 */
	public void deleteExpiredPacco() {
		Collection<IPacco> l = _dao.getAllExpiredPacco();
		for(IPacco p: l) {
			log.info("delete expired pacco : " + p);
			deletePacco(p);
			// The state is set after the files are gone and saved, so the package row remains as a
			// record.
			p.setState(StatoPacco.expired);
			_dao.savePacco(p);
		}
	}

	/* (non-Javadoc)
	 * @see DeliveryService#deleteUnsentPacco()
	 */
	public void deleteUnsentPacco() {
		Collection<IPacco> l = _dao.getAllUnsentPacco();
		for(IPacco p: l) {
			log.info("delete unsent pacco : " + p);
			deletePacco(p);
			// Unlike expired packages, unsent ones lose their database row too.
			_dao.deletePacco(p);
		}
	}

	/* (non-Javadoc)
	 * @see DeliveryService#invalidateSpot(java.lang.String)
	 */
	@Transactional
	public void invalidateSpot(String pCode) {
		// An unknown code does nothing. After this call, isValidSpotUpload returns false for the
		// code.
		ISpotUpload vSpotUpload = _dao.getSpotUpload(pCode);
		if (vSpotUpload != null) {
			vSpotUpload.setValid(false);
			_dao.save(vSpotUpload);
		}
	}
}
