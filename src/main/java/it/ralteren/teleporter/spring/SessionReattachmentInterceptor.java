/*
 * Spring MVC interceptor run before each mapped handler: it looks up the request's existing HTTP
 * session without creating one, then lets handling go on. It holds a Hibernate SessionFactory,
 * filled by autowiring or through the setter.
 */
package it.ralteren.teleporter.spring;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SessionReattachmentInterceptor extends HandlerInterceptorAdapter {

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		// looks up the current session without creating a new one
		request.getSession(false);
		// The adapter's default returns true, so the handler always runs after this.
		return super.preHandle(request, response, handler);
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

}
