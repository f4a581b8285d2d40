/*
 * Implements the persistence contract with Hibernate; every method works on the SessionFactory's
 * current session, so a session must be bound to the calling context, and writes reach the
 * database only when that session is flushed or its transaction is committed. Most reads are
 * Criteria queries on the mapped entity classes, restricted by simple properties such as code,
 * state, sent or owner; code lookups use uniqueResult and primary-key reads use get, and both
 * yield null when nothing matches. The two parcel-history methods fetch sent parcels first and
 * then filter them in memory by sender or receiver. Deleting a group or a spot upload first clears
 * an association and saves the entity, and only then removes it.
 */
package it.ralteren.teleporter;

import it.ralteren.teleporter.domain.Activity;
import it.ralteren.teleporter.domain.Deliverable;
import it.ralteren.teleporter.domain.Group;
import it.ralteren.teleporter.domain.IActivity;
import it.ralteren.teleporter.domain.IDeliverable;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.ISpotUpload;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.Pacco;
import it.ralteren.teleporter.domain.Receiver;
import it.ralteren.teleporter.domain.Setting;
import it.ralteren.teleporter.domain.SpotUpload;
import it.ralteren.teleporter.domain.StatoPacco;
import it.ralteren.teleporter.domain.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DaoHibernateImpl implements ApplicationDao {

	private static final Log LOG = LogFactory.getLog(DaoHibernateImpl.class);
	
	/**
	 * Injected by Spring or set through setFactory; every method takes the current session from
	 * it.
	 */
	@Autowired
	private SessionFactory factory;
	
	
	public void setFactory(SessionFactory pFactory) {
		this.factory = pFactory;
		
	}
	
	/**
	 * The transaction belongs to the current session, and the other methods use that same session
	 * until the caller commits or rolls back.
	 */
	public Transaction startTransaction() {
		return this.factory.getCurrentSession().beginTransaction();
	}
	
	public void savePacco(IPacco pPacco) {
		this.factory.getCurrentSession().save(pPacco);
	}

	@Override
	public IPacco newPacco(IUser pUser) {
		// The cast requires the concrete User entity; any other IUser implementation throws
		// ClassCastException.
		Pacco vPacco = new Pacco((User) pUser);
		// save makes the new parcel persistent in the current session, so later changes to the
		// returned object are tracked.
		this.factory.getCurrentSession().save(vPacco);
		return vPacco;
	}

	@Override
	public void saveDeliverables(List<IDeliverable> pDel) {
		
		for (IDeliverable d : pDel) {
			this.factory.getCurrentSession().save(d);
		}
	}

	@Override
	public List<IDeliverable> getDeliverablesByUser(IUser pUser) {
		
		// On deliverables the sender is stored as an e-mail string, so the match uses
		// pUser.getEmail() rather than the user entity.
		return this.factory.getCurrentSession()
				.createCriteria(Deliverable.class)
				.add(Restrictions.eq("sender", pUser.getEmail()))
				.list();
	}

	@Override
	public List<IPacco> getPaccoByUser(IUser pUser) {
		// Here mittente is an entity reference, so the user object itself is the restriction
		// value.
		return this.factory.getCurrentSession().createCriteria(Pacco.class).add(Restrictions.eq("mittente", pUser)).list();
	}

	
	@Override
	public List<IPacco> getAllPacco() {
		return this.factory.getCurrentSession().createCriteria(Pacco.class).addOrder(Order.desc("sent")).list();
	}
	
	
	
	@Override
	public List<IPacco> getAllUnsentPacco() {
		return this.factory.getCurrentSession().createCriteria(Pacco.class).add(Restrictions.isNull("sent")).addOrder(Order.desc("sent")).list();
	}

	
	@Override
	public List<IPacco> getAllPresentPacco() {
		return this.factory.getCurrentSession().createCriteria(Pacco.class)
				.add(Restrictions.in("state", new Object[] {StatoPacco.unsent, StatoPacco.sent, StatoPacco.downloading}))
				.addOrder(Order.desc("created"))
				.list();
	}
	
	
	
	@Override
	public Collection<IPacco> getAllExpiredPacco() {
		// Expiry is checked against the server clock at call time; a parcel past its date that is
		// already in the expired state is not returned again.
		return this.factory.getCurrentSession().createCriteria(Pacco.class)
				.add(Restrictions.lt("expireDate", new Date()))
				.add(Restrictions.ne("state", StatoPacco.expired))
				.list();
	}
	
	@Override
	public List<IPacco> getPaccoHistoryByUser(IUser pUser) {
		// Loads every sent parcel, newest first, and filters in memory, so the cost grows with all
		// sent parcels and not only with this user's.
		List<IPacco> vList = this.factory.getCurrentSession().createCriteria(Pacco.class)
				.add(Restrictions.isNotNull("sent"))
				.addOrder(Order.desc("sent"))
				.list();
		
		List<IPacco> vRet = new ArrayList<IPacco>();
		
		for (IPacco p : vList) {
			// A parcel is kept when the user is its sender; otherwise it is added once for each
			// receiver entry that points at the user, and the query order is preserved.
			if (pUser.equals(p.getMittente())) {
				vRet.add(p);
			} else {
				for (IReceiver r : p.getReceivers()) {
					if (pUser.equals(r.getUser())) {
						vRet.add(p);
					}
				}
			}
		}
		return vRet;
	}
	
	
	
	@Override 
	public List<IPacco> getPaccoHistoryByUserInMonth(IUser pUser, int pMonthsAgo) {
		Calendar vInstance = Calendar.getInstance();
		// pMonthsAgo is added to the zero-based current month, and GregorianCalendar is lenient,
		// so out-of-range months roll over: in January (0) with -1, m is -1, c becomes 1 December
		// of the previous year and c2 becomes 1 January.
		int m = vInstance.get(Calendar.MONTH) + pMonthsAgo;
		int y = vInstance.get(Calendar.YEAR);
		
		Calendar c = new GregorianCalendar(y, m, 1);
		// c2 is the first day of the following month, so the window is [c, c2) and each timestamp
		// falls into exactly one month.
		Calendar c2 = new GregorianCalendar(y, m+1, 1);
		
		Criteria vCrit = this.factory.getCurrentSession().createCriteria(Pacco.class);
				vCrit.add(Restrictions.isNotNull("sent"));
				vCrit.add(Restrictions.ge("sent", c.getTime()));
				vCrit.add(Restrictions.lt("sent", c2.getTime()));
				vCrit.addOrder(Order.desc("sent"));
		
		List<IPacco> vList = vCrit.list();
		
		List<IPacco> vRet = new ArrayList<IPacco>();
		
		for (IPacco p : vList) {
			// Applies the same sender-or-receiver filter as getPaccoHistoryByUser, but only to the
			// parcels sent in that month.
			if (pUser.equals(p.getMittente())) {
				vRet.add(p);
			} else {
				for (IReceiver r : p.getReceivers()) {
					if (pUser.equals(r.getUser())) {
						vRet.add(p);
					}
				}
			}
		}
		return vRet;
	}
	
	@Override
	public List<IDeliverable> getDeliverablesByReceiver(IUser pUser) {
		// Receivers on deliverables are matched by e-mail string as well.
		return this.factory.getCurrentSession().createCriteria(Deliverable.class).add(Restrictions.eq("receiver", pUser.getEmail())).list();
	}

	
	
	
	@Override
	public List<IReceiver> getAvailableReceiverByUser(IUser pUser) {
		Criteria vCreateCriteria = this.factory.getCurrentSession().createCriteria(Receiver.class);
		// The sub-criteria joins each receiver to its parcel, so state, sent and the ordering all
		// refer to the parcel; setMaxResults keeps at most the ten most recently sent.
		vCreateCriteria
							.add(Restrictions.eq("user", pUser))
							.createCriteria("pacco")
							.add(Restrictions.in("state", new Object[] {StatoPacco.sent, StatoPacco.downloading}))
							.add(Restrictions.isNotNull("sent"))
							.addOrder(Order.desc("sent"))
							.setMaxResults(10)
						;
		return vCreateCriteria.list();
	}

	
	
	
	@Override
	public IDeliverable getDeliverableByCode(String pCode) {
		// uniqueResult returns null when no row matches and throws if more than one deliverable
		// shares the code; the two lookups below behave the same way.
		return (IDeliverable) this.factory.getCurrentSession().createCriteria(Deliverable.class)
				.add(Restrictions.eq("code", pCode)).uniqueResult();
	}

	@Override
	public IPacco getPaccoByCode(String pCode) {
		return (IPacco) this.factory.getCurrentSession().createCriteria(Pacco.class)
				.add(Restrictions.eq("code", pCode)).uniqueResult();
	}

	@Override
	public IReceiver getReceiverByCode(String pCode) {
		return (IReceiver) this.factory.getCurrentSession().createCriteria(Receiver.class)
				.add(Restrictions.eq("code", pCode)).uniqueResult();
	}

	@Override
	public void save(IDeliverable pD) {
		this.factory.getCurrentSession().save(pD);
	}

	@Override
	public void save(ILocalFile pF) {
		this.factory.getCurrentSession().save(pF);
	}

	@Override
	public Pacco loadPacco(long id) {
		// get reads by primary key and returns null for an unknown id; the return type is narrowed
		// to Pacco.
		return (Pacco) this.factory.getCurrentSession().get(Pacco.class, id);
	}
	
	@Override
	public List<IUser> searchUser(String pKey) {
		
		// racchiudiamo tra caratteri jolly %
		String vKey = String.format("%%%s%%", pKey);
		
		
		// cerchiamo nelle colonne username, name, surname, company se cè una parola
		
		Session vSession = this.factory.getCurrentSession();
		
		// ilike compares case-insensitively, any % or _ in pKey also acts as a wildcard, and an
		// empty key becomes "%%", which matches every non-null value; users flagged as deleted are
		// always excluded.
		Criteria vCreateCriteria = vSession.createCriteria(User.class);
		vCreateCriteria
				.add(
						Restrictions.disjunction()
							.add(Restrictions.ilike("username", vKey))
							.add(Restrictions.ilike("name", vKey))
							.add(Restrictions.ilike("surname", vKey))
							.add(Restrictions.ilike("company", vKey))
				   )
				.add(
						Restrictions.eq("deleted", false)
				   )
				;
		return vCreateCriteria.list();
		
	}
	
	@Override
	//quelli con cui sono già associato
	public List<IUser> searchUserLinkedTo(String pMe, String pKey) {
		
		// racchiudiamo tra caratteri jolly %
		String vKey = String.format("%%%s%%", pKey);
		
		
		// cerchiamo nelle colonne username, name, surname, company se cè una parola
		
		Session vSession = this.factory.getCurrentSession();
		
		Criteria vCreateCriteria = vSession.createCriteria(User.class);
		// Applies the same filters as searchUser, then joins the user's linked collection and
		// keeps only users that have a linked entry whose username equals pMe.
		vCreateCriteria
				.add(
						Restrictions.disjunction()
							.add(Restrictions.ilike("username", vKey))
							.add(Restrictions.ilike("name", vKey))
							.add(Restrictions.ilike("surname", vKey))
							.add(Restrictions.ilike("company", vKey))
				   )
				.add(
						Restrictions.eq("deleted", false)
				   )
				.createCriteria("linked")
				.add(
					Restrictions.eq("username", pMe)
			   )
				;
		
		return vCreateCriteria.list();
		
	}

	
	
	
	@Override
	public List<IGroup> getAllGroups() {
		Session vSession = this.factory.getCurrentSession();
		Criteria vCrit = vSession.createCriteria(Group.class);
		return vCrit.list();
	}
	
	
	@Override
	public List<IGroup> searchGroups(String me, String key) {
		// racchiudiamo tra caratteri jolly %
		String vKey = String.format("%%%s%%", key);
		
		Session vSession = this.factory.getCurrentSession();
		
		Criteria vCrit = vSession.createCriteria(Group.class);
		// Matches only reserved groups owned by me whose name contains key; owner.username needs
		// no alias because username is User's identifier, as the get calls by username show.
		vCrit.add(Restrictions.ilike("name", vKey));
		vCrit.add(Restrictions.eq("owner.username", me));
		vCrit.add(Restrictions.eq("reserved", true));
		// DISTINCT_ROOT_ENTITY removes repeated Group instances that joined rows can produce in
		// the result list.
		vCrit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return vCrit.list();
 		
	}
	
	@Override
	public List<IGroup> searchPublicGroups(String key) {
		// racchiudiamo tra caratteri jolly %
		String vKey = String.format("%%%s%%", key);
		
		
		// cerchiamo nelle colonne name
		
		Session vSession = this.factory.getCurrentSession();
		
		Criteria vCreateCriteria = vSession.createCriteria(Group.class);
		// This is the reserved == false side of searchGroups, with no owner filter.
		vCreateCriteria
				.add(Restrictions.ilike("name", vKey))
				.add(Restrictions.eq("reserved", false))
				;
		return vCreateCriteria.list();
	}

	
	
	@Override
	public IUser getUser(String pUsername, String pPassword) {
		// Reads by primary key; an unknown user, a wrong password and a deleted account all give
		// the same null, so callers cannot tell these cases apart.
		IUser u = (User) this.factory.getCurrentSession().get(User.class, pUsername);
		if (u != null) {
			if (u.hasPassword(pPassword) && !u.getDeleted()) {
				return u;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	
	
	
	
	@Override
	public void saveUser(IUser pUser) {
		this.factory.getCurrentSession().save(pUser);
	}

	@Override
	public IUser getUser(String pUsername) {
		// Logs a warning and returns null for an unknown username; users flagged as deleted are
		// still returned here.
		User vRet = (User) factory.getCurrentSession().get(User.class, pUsername);
		if (vRet ==null) {
			LOG.warn("Cannot find user with username : [" + pUsername + "]");
		}
		return vRet;
	}



	





	@Override
	public IUser newUserByEmail(String pEmail) {
		// The e-mail doubles as the username, which is the primary key; the object is not saved
		// here.
		User vRet = new User();
		vRet.setUsername(pEmail);
		vRet.setEmail(pEmail);
		return vRet;
	}

	@Override
	public IUser newUser(String pUsername) {
		User vRet = new User();
		vRet.setUsername(pUsername);
		return vRet;
	}

	
	
	
	@Override
	public List<IUser> getAllUsers() {
		return factory.getCurrentSession().createCriteria(User.class).list();
	}

	@Override
	public List<IUser> getAllUsersByCompany() {
		Criteria vCreateCriteria = factory.getCurrentSession().createCriteria(User.class);
		// Sorts by company, then by surname within each company, both ascending.
		vCreateCriteria.addOrder(Order.asc("company"));
		vCreateCriteria.addOrder(Order.asc("surname"));
		return vCreateCriteria.list();
		
	}

	@Override
	public List<IUser> getAllUsersSortBy(String pSort, Boolean pAsc) {
		Criteria vCreateCriteria = factory.getCurrentSession().createCriteria(User.class);
		// pSort must name a mapped User property; pAsc is unboxed, so a null value throws
		// NullPointerException.
		vCreateCriteria.addOrder(pAsc ? Order.asc(pSort) : Order.desc(pSort));
		
		return vCreateCriteria.list();
	}

	
	@Override
	public ISpotUpload getSpotUpload(String pCode) {
		return (ISpotUpload) this.factory.getCurrentSession().createCriteria(SpotUpload.class)
				.add(Restrictions.eq("code", pCode)).uniqueResult();
	}

	@Override
	public List<ISpotUpload> getAllSpotUpload() {
		return this.factory.getCurrentSession().createCriteria(SpotUpload.class).list();
	}

	@Override
	public ISpotUpload newSpotUpload() {
		SpotUpload vRet = new SpotUpload();
		// The new spot upload is saved before it is returned, so callers receive a persistent
		// instance.
		this.factory.getCurrentSession().save(vRet);
		return vRet;
	}

	@Override
	public void save(ISpotUpload pSu) {
		this.factory.getCurrentSession().save(pSu);
	}

	@Override
	public IUser getUserByEmail(String pEmail) {
		// Returns null when no user has this e-mail and throws if two users share it.
		return (IUser) factory.getCurrentSession().createCriteria(User.class).add(Restrictions.eq("email", pEmail)).uniqueResult();
	}

	@Override
	public List<IActivity> getAllActivities(int pMonthsAgo) {
		Calendar vInstance = Calendar.getInstance();
		// Builds the same month window as getPaccoHistoryByUserInMonth, here applied to activity
		// dates and ordered newest first.
		int m = vInstance.get(Calendar.MONTH) + pMonthsAgo;
		int y = vInstance.get(Calendar.YEAR);
		
		Calendar c = new GregorianCalendar(y, m, 1);
		Calendar c2 = new GregorianCalendar(y, m+1, 1);
		
		Criteria vCrit = this.factory.getCurrentSession().createCriteria(Activity.class);
		vCrit.addOrder(Order.desc("date"));
		vCrit.add(Restrictions.ge("date", c.getTime()));
		vCrit.add(Restrictions.lt("date", c2.getTime()));
				
		
		
		return vCrit.list();
		
	}

	@Override
	public void storeActivity(Activity pAct) {
		if (pAct == null) {
			LOG.warn("Cannot store activity null.");
		} else {
			// A null activity is only logged and ignored; otherwise it is made persistent with
			// persist.
			this.factory.getCurrentSession().persist(pAct);
		}
	}

	@Override
	public void deletePacco(IPacco pPacco) {
		// A null parcel is logged and skipped rather than passed to Hibernate.
		if (pPacco == null) {
			LOG.warn("Cannot delete pacco null.");
		} else {
			this.factory.getCurrentSession().delete(pPacco);
		}
	}

	@Override
	public void deleteUser(String pUsername) {
		// Reuses getUser(String), so a missing username logs two warnings, one there and one here.
		IUser vUser = getUser(pUsername);
		if (vUser == null) {
			LOG.warn("Cannot delete user with username ["+pUsername+"]. Does not exists.");
		} else {
			this.factory.getCurrentSession().delete(vUser);
		}
	}

	
	@Override
	public void save(IGroup pG) {
		this.factory.getCurrentSession().save(pG);
	}

	@Override
	public List<IGroup> getGroups(IUser pUser) {
		Criteria vCrit = this.factory.getCurrentSession().createCriteria(Group.class);
		vCrit.add(Restrictions.eq("owner", pUser));
		vCrit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return vCrit.list();
	}

	@Override
	public List<IGroup> getPublicGroups() {
		Criteria vCrit = this.factory.getCurrentSession().createCriteria(Group.class);
		vCrit.add(Restrictions.eq("reserved", false));
		vCrit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return vCrit.list();
	}
	
	@Override
	public void delete(IGroup pG) {
		// Emptying the member collection and saving first means the group no longer references any
		// user when it is deleted.
		pG.getUsers().clear();
		this.factory.getCurrentSession().save(pG);
		this.factory.getCurrentSession().delete(pG);
	}

	@Override
	public void delete(ISpotUpload pSpot) {
		//rimuove la associazione
		pSpot.setDestinatario(null);
		this.factory.getCurrentSession().save(pSpot);
		
		this.factory.getCurrentSession().delete(pSpot);
		
	}
	
	
	@Override
	public Group getGroup(Long pId) {
		// Returns null for an unknown id; the return type is narrowed to Group.
		return (Group) this.factory.getCurrentSession().get(Group.class, pId);
	}

	
	
	
	@Override
	public String getSetting(String pKey, String pDefault) {
		String vRet = pDefault;
		// A missing key makes get return null, which fails the instanceof check, so pDefault is
		// returned; a stored setting whose value is null returns null.
		Object vSet = factory.getCurrentSession().get(Setting.class, pKey);
		if (vSet instanceof Setting) {
			vRet = ((Setting) vSet).getValue();
		}
		return vRet;
	}

	
	@Override
	public void setSetting(String pKey, String pValue) {
		// Updates the stored setting or creates one for a new key; saveOrUpdate then handles both
		// cases.
		Setting vSet = (Setting) factory.getCurrentSession().get(Setting.class, pKey);
		if (vSet == null) {
			vSet = new Setting(pKey);
			vSet.setValue(pValue);
		} else {
			vSet.setValue(pValue);
		}
		factory.getCurrentSession().saveOrUpdate(vSet);
	}
	
}
