/*
 * When an HTTP session ends, deletes the package whose id the session holds as "idp", inside a
 * transaction from the Spring web context. DeliveryService removes it first, then ApplicationDao;
 * any failure is logged and rolled back, not propagated.
 */
package it.ralteren.teleporter.web.http;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.service.DeliveryService;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.WebApplicationContext;

public class SessionListener implements HttpSessionListener {

	public void sessionCreated(final HttpSessionEvent pSessionEvent) {
		System.out.println("inizio sessione");
	}

	/**
	 * Delete the package bound to the destroyed session.
	 */
	public void sessionDestroyed(final HttpSessionEvent pSessionEvent) {
		
		HttpSession vSession = pSessionEvent.getSession();
		if (vSession == null) {
			System.out.println("no session");
			return;
		}
		// A missing attribute leaves pid null, and it is still passed to loadPacco.
		Long pid = (Long)vSession.getAttribute("idp");
		
		ServletContext vServletContext = vSession.getServletContext();
		// This is the attribute FrameworkServlet uses for a servlet named springapp; without it
		// nothing is deleted.
		final WebApplicationContext appCtx = (WebApplicationContext) vServletContext.getAttribute(
		    "org.springframework.web.servlet.FrameworkServlet.CONTEXT.springapp");
		if (appCtx == null) {
			return;
		}
		final HibernateTransactionManager txman = (HibernateTransactionManager)appCtx.getBean("transactionManager");
		final DefaultTransactionDefinition def = new DefaultTransactionDefinition(
		    TransactionDefinition.PROPAGATION_REQUIRED);
		final TransactionStatus status = txman.getTransaction(def);
		
		try {
			DeliveryService d = (DeliveryService) getBean(appCtx, DeliveryService.class);
			final ApplicationDao dao = (ApplicationDao) getBean(appCtx, ApplicationDao.class);
			IPacco p = dao.loadPacco(pid);
			System.out.println("Elimino il pacco : "+pid);
			d.deletePacco(p);
			dao.deletePacco(p);
		} catch (Exception ex) {
			System.out.println("Pacco "+pid+" non eliminato : "+ex);
			// The rollback completes the status, so the commit below throws
			// IllegalTransactionStateException, which is caught and logged.
			txman.rollback(status); 
		}
		try {
			txman.commit(status);
		} catch (IllegalTransactionStateException ex) {
			System.out.println("Eccezione gestita di commit : "+ex.getMessage());
		}
	}

	private Object getBean(final WebApplicationContext appCtx, final Class c) {
		// Uses the first bean name for the type; with none, the index fails and the caller rolls
		// back.
		String name = appCtx.getBeanNamesForType(c)[0];
		return appCtx.getBean(name);
	}
}
