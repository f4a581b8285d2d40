/*
 * Lets an admin view the installed license and upload a new one. Both handlers first require user
 * and profile names in the session and an admin profile, otherwise redirecting to login.do. GET
 * asks a VerifyFTPLicense built on the session for the current license content and shows it. POST
 * streams the multipart body into a temp file, hands that file to a new verifier to install, then
 * renders the license view again.
 */
package it.ralteren.teleporter.web;

import de.schlichtherle.license.LicenseContent;

import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.license.VerifyFTPLicense;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.support.StringMultipartFileEditor;

@Controller
public class LicenseController {

	private final Log log = LogFactory.getLog(LicenseController.class);
	

	@RequestMapping(value="/license.do", method=RequestMethod.GET)
	public String doLicense(HttpSession session, Model m){
        String u =(String) session.getAttribute("user");
        String pr =(String) session.getAttribute("user_profile");
        if (u==null || pr==null) return "redirect:login.do";
        // UserType.valueOf throws IllegalArgumentException if the stored profile name matches no
        // constant.
        if (!UserType.valueOf(pr).getAdmin()) return "redirect:login.do";

        // Whatever doit returns, null included, goes into the model under "license".
        LicenseContent vLic = new VerifyFTPLicense(session).doit();
		m.addAttribute("license", vLic );
		return "user/license";
	}

	@RequestMapping(value="/license.do", method=RequestMethod.POST)
	public String doLicensePost(HttpSession session, Model m, HttpServletRequest pReq){
        String u =(String) session.getAttribute("user");
        String pr =(String) session.getAttribute("user_profile");
        if (u==null || pr==null) return "redirect:login.do";
        if (!UserType.valueOf(pr).getAdmin()) return "redirect:login.do";
        
		try {
			
			ServletFileUpload upload = new ServletFileUpload();
			// The temp file already exists, empty, before parsing starts, so install receives an
			// empty file when the request carries no file part.
			File pDest = File.createTempFile("teleporter", ".lic");
			FileItemIterator iter = upload.getItemIterator(pReq);
			while (iter.hasNext()) {
			    FileItemStream item = iter.next();
			    if (!item.isFormField()) {
			        // Each file part reopens and truncates the same temp file, so with several
			        // file parts only the last one's bytes remain.
			        FileOutputStream fileOutputStream = new FileOutputStream(pDest);
			        IOUtils.copy(item.openStream(),fileOutputStream);
			        fileOutputStream.close();
			    }
			}

			// Reached only when parsing and copying threw nothing; any caught exception skips
			// installation but still returns the license view, which gets no "license" attribute
			// on this path.
			new VerifyFTPLicense(session).install(pDest);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//TODO: aggiungere messaggio
		} catch (FileUploadException e) {
			e.printStackTrace();
			//TODO: aggiungere messaggio

		} catch (IOException e) {
			e.printStackTrace();
			//TODO: aggiungere messaggio
		}

		return "user/license";
		
	}
	

	
	@InitBinder
	protected void initBinder(HttpServletRequest request,
	                            ServletRequestDataBinder binder) throws ServletException {
	    // Lets multipart file fields bind to String properties as their text content.
	    binder.registerCustomEditor(String.class, 
	                                new StringMultipartFileEditor());
	}
}
