/*
 * Prepares start-up state: creates the preferences file's parent directories and stores the real
 * path of "firstrun" as the servlet context attribute "firstrunfile"; shutdown does nothing.
 */
package it.ralteren.teleporter.web.http;

import it.ralteren.teleporter.license.FilePreferencesFactory;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationListener implements ServletContextListener  {

	public void contextDestroyed(final ServletContextEvent pServletContextEvent) {
	}

	public void contextInitialized(final ServletContextEvent pServletContextEvent) {
		System.out.println("starup!!!");
		final File pre = FilePreferencesFactory.getPreferencesFile();
		pre.getParentFile().mkdirs();
		// getRealPath can return null when the container cannot map the path to disk.
		final String path = pServletContextEvent.getServletContext().getRealPath("firstrun");
		pServletContextEvent.getServletContext().setAttribute("firstrunfile", path);
	}

}
