/*
 * Manages user accounts through ApplicationDao, generating passwords with CodeFactory and mailing
 * credentials through MailService. Every public method runs in a Spring transaction from the class
 * annotation, and mail is sent after the DAO save within that transaction. deleteUser clears the
 * user out of links, groups, packs and spot uploads before it removes the row, then records the
 * event in LogService.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.CodeFactory;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.ISpotUpload;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.User;
import it.ralteren.teleporter.domain.UserType;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserServiceImpl implements UserService {
	
	/**
	 * Template key passed to MailService for password reminders; the test checks the mail against
	 * it.
	 */
	protected static final String EMAIL_FORGOT = "forgot";
	private static final Log LOG = LogFactory.getLog(UserServiceImpl.class);
	
	@Autowired
	private ApplicationDao dao;

	@Autowired
	private MailService _mailer;

	@Autowired
	private CodeFactory _codeFactory;

	
	@Autowired
	private LogService log;
	


	public void setLog(LogService log) {
		this.log = log;
	}
	
	
	public void setCodeFactory(CodeFactory pCodeFactory) {
		_codeFactory=pCodeFactory;
	}

	
	public void setDao(ApplicationDao pDao) {
		dao=pDao;
	}

	public void setMailer(MailService pMailer) {
		_mailer=pMailer;
	}


	@Override
	public void saveUser(IUser pUser) {
		dao.saveUser(pUser);
	}
	
	@Override
	public boolean userExists(String pMail) {
		boolean vByUsername = dao.getUser(pMail) != null;
		boolean vByEmail = dao.getUserByEmail(pMail) != null;
		// The same string is tried both as a username and as an email, and a match on either
		// returns true.
		if (!vByEmail && !vByUsername)
			return false;
		return true;
	}

	
	@Override
	public List<IUser> getAllUsers(){
		return dao.getAllUsers();
	}

	@Override
	public void createInternalUser(String pUsername, String pEmail,
			String pName, String pSurname,String pCompany) throws MessagingException {

		String vPwd = "";
		IUser u = dao.newUser(pUsername);
		u.setProfile(UserType.internal);
		u.setName(pName);
		u.setEmail(pEmail);
		u.setSurname(pSurname);
		u.setCompany(pCompany);
		// The generated password is stored on the user and also mailed in plain form together with
		// the username.
		vPwd = _codeFactory.newPassword();
		u.setPassword(vPwd);
		dao.saveUser(u);
		_mailer.send(u.getEmail(), "create", pUsername, vPwd);

	}
	

	@Override
	public void checkAndCreateAdmin() {
		
		// Creates the admin account only when no user named admin exists, so repeated calls leave
		// an existing admin and its password untouched.
		IUser user=getUser("admin");
		if (user==null) {
			User vUser= new User();
			vUser.setUsername("admin");
			vUser.setPassword("admin");
			vUser.setProfile(UserType.admin);
			dao.saveUser(vUser);
		}
	}
	
	
	/**
	 * Spring rolls back by default only on unchecked exceptions, so rollbackFor makes a failed
	 * mail also undo the new user and the link.
	 */
	@Transactional(rollbackFor = MessagingException.class)
	@Override
	public void createNewUser(String pUsername, String pEmail, String pName,String pSurname, 
				String pCompany ) throws MessagingException {
		String vPwd = "";
		boolean newuser=false;

		// pUsername names the creating user, not the new account; the new account is keyed by
		// email.
		IUser me = dao.getUser(pUsername);
		
		IUser u = dao.getUserByEmail(pEmail);
		if (u == null) {
			newuser=true;
			u = dao.newUserByEmail(pEmail);
			u.setProfile(UserType.external);
			u.setName(pName);
			u.setSurname(pSurname);
			u.setCompany(pCompany);
			vPwd = _codeFactory.newPassword();
			u.setPassword(vPwd);
		}
		// The link is added whether the account is new or already existed. Only a new account gets
		// a password and a mail, sent on behalf of the creator with the email as the login.
		me.addLinked(u);
		dao.saveUser(u);
		if (newuser) {
			_mailer.sendFrom(me.getEmail(),me.getCompleteName(), u.getEmail(), "create", pEmail, vPwd);
		}
	}
	
	
	@Override
	public IUser createUser( String pUsername, String pEmail, String pName,
			String pSurname, String pCompany) {
		
		// An existing account with this email is returned as it is, and the other arguments are
		// ignored.
		IUser u = dao.getUserByEmail(pEmail);
		if (u == null) {
			u = dao.newUser(pUsername);
			u.setEmail(pEmail);
			u.setProfile(UserType.external);
			u.setName(pName);
			u.setSurname(pSurname);
			u.setCompany(pCompany);
			dao.saveUser(u);
		}

		return u;
	}

	
	@Transactional(rollbackFor = MessagingException.class)
	@Override
	public void forgotPassword(String pEmail) throws MessagingException {
		IUser u = dao.getUserByEmail(pEmail);
		// An unknown address is silently ignored; otherwise the stored password is mailed as it
		// is.
		if (u != null) {
			String vPwd = u.getPassword();
			_mailer.send(u.getEmail(), EMAIL_FORGOT, u.getUsername(), vPwd);
		}
	}

	@Override
	public boolean isInternal(String pUsername) {
		// isAtLeast compares profile levels, so any profile ranked at or above internal returns
		// true.
		return dao.getUser(pUsername).isAtLeast(UserType.internal);
	}

	
	@Override
	public IUser getUser(String pUsername){
		return dao.getUser(pUsername);
	}
	
	
	@Override
	public void switchProfile(String pUsername) {
		IUser u = getUser(pUsername);
		// Only external and internal are swapped. Other profiles, such as admin, stay as they are
		// but are still saved.
		switch  (u.getProfile()) {
		case external : u.setProfile(UserType.internal);
		break;
		case internal : u.setProfile(UserType.external);
		break;
		default:
			break;
		
		}
		dao.saveUser(u);
	}
	

	
	@Override
	public IUser logUser(String pUsername, String pPassword) {
		return dao.getUser(pUsername, pPassword);
	}
	
	
	/**
	 * Deletes only the user row and skips the reference cleanup that deleteUser performs.
	 */
	@Transactional
	public void deleteUserOld(String pUsername){
		dao.deleteUser(pUsername);
	}
	
	
	@Transactional
	@Override
	public void deleteUser(String pDeletingUsername) throws Exception{

		try{
			LOG.info("Start deleting user ["+pDeletingUsername+"]");
			
			// Loaded before any cleanup because hasLinked, getGroups and the email fallback for
			// packs all need this object.
			IUser vDeadUser = dao.getUser(pDeletingUsername);
			
			//prima cancello per tutti i links
			for (IUser vUser : dao.getAllUsers()) {
				if (vUser.hasUsername(pDeletingUsername))continue;
	
				if(vUser.hasLinked(vDeadUser)){
					String vUsername = vUser.getUsername();
					LOG.info("Removing linking with ["+vUsername+"]");
					vUser.removeLinked(vDeadUser);
					LOG.info("Saving user ["+vUsername+"]");
					dao.saveUser(vUser);
				}
				
			}
			
			//cancello questo user dai gruppi
			for (IGroup vGroup : dao.getAllGroups()) {
				
				// The member list is copied so that removeUser can change the group while its
				// users are being iterated.
				for (IUser vUser :  new ArrayList<IUser>(vGroup.getUsers()) ){
					
					if(vUser.hasUsername(pDeletingUsername)){
						
						LOG.info("Removing user from group ["+vGroup.getName()+"]");
						vGroup.removeUser(vUser);
						LOG.info("Saving group ["+vGroup.getName()+"]");
						dao.save(vGroup);
					}
				}
				
			}
			
			//cancello questo user dai propri gruppi
			for (IGroup vGroup :  new ArrayList<IGroup>(dao.getGroups(vDeadUser) )) {
				
				// Groups that the DAO returns for this user are deleted outright rather than
				// emptied.
				LOG.info("Removing user group ["+vGroup.getName()+"]");
				dao.delete(vGroup);
			}
			
			//cancello questo user da impacchettamenti
			for (IPacco vPacco : dao.getAllPacco()) {
				
				//come mittente
				User vMittente = vPacco.getMittente();
				if(vMittente != null && vMittente.hasUsername(pDeletingUsername)){
					LOG.info("Removing mittente from pacco ["+vPacco.getId()+"]");
					// The sender link is replaced by the user's email string, so the pack still
					// records who sent it.
					vPacco.clearMittenteUser();
					vPacco.setMittente(vDeadUser.getEmail());
				}
				
				//come destinatario
				for (IReceiver vRec : vPacco.getReceivers()) {
					User vUser = vRec.getUser();
					if(vUser != null && vUser.hasUsername(pDeletingUsername)){
						LOG.info("Removing user as receiver from pacco ["+vPacco.getId()+"]");
						// Receiver entries stay on the pack; only their user link is cleared.
						vRec.resetUser();
					}
				}
				
				// Every pack is saved, whether or not it changed.
				dao.savePacco(vPacco);
			}
	
			//cancello questo user da spot upload
			for (ISpotUpload vSpot : dao.getAllSpotUpload()) {
				
				User vDest = vSpot.getDestinatario();
				if(vDest != null && vDest.hasUsername(pDeletingUsername)){
					LOG.info("Removing spot upload ["+vSpot.getId()+"]");
					// Spot uploads addressed to this user are deleted, not reassigned.
					dao.delete(vSpot);
				}
				
			}
			
			
			LOG.info("Removing user ["+pDeletingUsername+"]");
			// The row is removed last, after every reference above has been cleared.
			dao.deleteUser(pDeletingUsername);
			
			log.userDeleted(vDeadUser);
		}
		catch (Exception vExc) {
			LOG.error("Error deleting user ["+pDeletingUsername+"]",vExc);
			// Rethrown after logging so the caller sees the failure and the transaction can roll
			// back.
			throw vExc;
		}
		
	}
	
	@Transactional
	@Override
	public void updateUser(String pUsername, String pName, String pSurname, String pCompany, String pEmail) throws MessagingException {
		IUser vUser=dao.getUser(pUsername);
		vUser.setName(pName);
		vUser.setSurname(pSurname);
		vUser.setCompany(pCompany);
		// Only an email change sends mail: the create template, with the username and current
		// password, goes to the new address.
		if(!vUser.hasEmail(pEmail)){
			vUser.setEmail(pEmail);
			_mailer.send(vUser.getEmail(), "create", vUser.getUsername(), vUser.getPassword());
		}
		dao.saveUser(vUser);
	}
	
	@Transactional
	@Override
	public void changePassword(IUser pUser, String pNew) {
		// The new password is stored as given, with no checks on its value.
		pUser.setPassword(pNew);
		dao.saveUser(pUser);
	}
	
  @Override
  public IUser getLdapUser (String pUsername) {
	  IUser vUser = dao.getUser(pUsername);
	  if (vUser == null) {
		  // strip the domain prefix and its separator, then split "name.surname"
		  final String vCompleteName=pUsername.startsWith("EXAMPLE_CO") ? pUsername.substring(11): pUsername;
		  String[] split = vCompleteName.split("\\.");
		  String name = split.length>0 ? split[0] : "";
		  String surname = split.length>1 ? split[1]:"";
		  
		  // The account keeps the full login, prefix included, as its username and is saved as
		  // internal with the derived email.
		  vUser= dao.newUser(pUsername);
		  vUser.setEmail(vCompleteName+"@exampleco.example");
		  vUser.setProfile(UserType.internal);
		  vUser.setName(name);
		  vUser.setSurname(surname);
		  vUser.setCompany("Example Co s.p.a.");
		  
		  dao.saveUser(vUser);
	  }
	  return vUser;
  }
	
}
