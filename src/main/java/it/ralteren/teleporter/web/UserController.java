/*
 * Handles user administration and self-service: password reset requests, admin-only create, edit,
 * delete, profile switch, CSV export and import, plus profile viewing and password change for any
 * logged-in user. Every handler except the forgot-password pair reads the session attributes user
 * and user_profile. Admin pages also need UserType.valueOf(profile).getAdmin() to be true,
 * otherwise they redirect to login, or answer 403 for the export. Changes go through UserService.
 * Export and import share one eight-column CSV layout, so an exported file can be read back.
 */
package it.ralteren.teleporter.web;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import it.ralteren.teleporter.auxes.FileStreamer;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.UserService;
import it.ralteren.teleporter.web.auxes.Dialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.support.StringMultipartFileEditor;

@Controller
public class UserController {

	/**
	 * Relative target of the forgot-password dialog; UserControllerTest checks this exact value.
	 */
	protected static final String NEXT_PAGE = "login.do";

	protected static final String MESSAGE_CODE_OK = "forgot.ok.message";

	@Autowired
	private UserService _user;

	public void setUserService(UserService pUser) {
		_user = pUser;
	}

	@RequestMapping(value = "/forgot.do", method = RequestMethod.GET)
	public void doForgot() {

	}

	@RequestMapping(value = "/forgot.do", method = RequestMethod.POST)
	public String doForgotPost(@RequestParam("email") String pEmail, Model m) {
		// A mail failure is only printed, so the caller sees the same success dialog whether or
		// not the mail went out; UserControllerTest.non_invia relies on this.
		try {
			_user.forgotPassword(pEmail);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return new Dialog(m, MESSAGE_CODE_OK, NEXT_PAGE).redirect();
	}

	@RequestMapping("/deleteuser.do")
	public String deleteUser(@RequestParam("username") String pUsername, HttpSession session) throws Exception {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		// Needs a logged-in user whose stored profile name maps to an admin UserType; valueOf
		// throws IllegalArgumentException if the session holds a name that is not a constant.
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:login.do";
		}
		_user.deleteUser(pUsername);
		return "redirect:reports/users.do";
	}

	@RequestMapping(value = "/users/edit.do", method = RequestMethod.GET)
	public String doEditUser(@RequestParam("username") String pUsername, HttpSession session, Model m) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:login.do";
		}
		IUser vUser = _user.getUser(pUsername);
		m.addAttribute("u", vUser);
		return "user/edit";
	}

	@RequestMapping(value = "/users/edit.do", method = RequestMethod.POST)
	public String doEditUserPost(@RequestParam("username") String pUsername, @RequestParam("name") String pName, @RequestParam("surname") String pSurname, @RequestParam("company") String pCompany, @RequestParam("email") String pEmail, HttpSession session, Model m) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:login.do";
		}
		try {
			_user.updateUser(pUsername, pName, pSurname, pCompany, pEmail);
			return "redirect:/reports/users.do";
		} catch (MessagingException e) {
			m.addAttribute("error", "Error sending email");
			return "reports/edituser";
		}
	}

	@RequestMapping(value = "/createuser.do", method = RequestMethod.GET)
	public String doCreateUser(HttpSession session, Model m) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:login.do";
		}
		return "user/create";
	}

	@RequestMapping(value = "/createuser.do", method = RequestMethod.POST)
	public String doCreateUserPost(@RequestParam("username") String pUsername, @RequestParam("email") String pEmail, @RequestParam("name") String pName, @RequestParam("surname") String pSurname,
	        @RequestParam("company") String pCompany, HttpSession session, Model m) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:login.do";
		}
		try {
			// An existing username is reported on the form, and the check runs before
			// createInternalUser, so that call, which can throw MessagingException, is not
			// reached.
			IUser vOld = _user.getUser(pUsername);
			if (vOld != null) {
				m.addAttribute("error", "User already exists");
				return "user/create";
			}
			_user.createInternalUser(pUsername, pEmail, pName, pSurname, pCompany);
			return "redirect:reports/users.do";
		} catch (MessagingException e) {
			m.addAttribute("error", "Errore sending email");
			return "user/create";
		}
	}

	@RequestMapping(value = "/switchuser.do", method = RequestMethod.GET)
	public String doSwitchUser(@RequestParam("username") String pUsername, HttpSession session, Model m) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:login.do";
		}
		_user.switchProfile(pUsername);
		return "redirect:reports/users.do";
	}

	@RequestMapping(value = "/profile.do", method = RequestMethod.GET)
	public String doProfile(HttpSession session, Model m) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		// Only a login is needed here, not an admin profile.
		if ((u == null) || (pr == null)) {
			return "redirect:login.do";
		}
		return "user/profile";
	}

	@RequestMapping(value = "/changepassword.do", method = RequestMethod.POST)
	public String doChangePasswordPost(HttpSession session, Model m, @RequestParam("old") String pOld, @RequestParam("new") String pNew, @RequestParam("new2") String pNew2) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null)) {
			return "redirect:login.do";
		}
		// Loaded by the session username, so only the logged-in user's own password can change.
		IUser user = _user.getUser(u);
		// The checks run in a fixed order: a blank new password (after trim, so "   " counts) is
		// refused before the two new entries are compared, and the old password is checked only
		// when they match; new " " with new2 "x" reports the empty-password message, not the
		// mismatch.
		if (pNew.trim().equals("")) {
			m.addAttribute("message", "Empty password not allowed");
		} else if (pNew.equals(pNew2)) {
			if (user.hasPassword(pOld)) {
				_user.changePassword(user, pNew);
				m.addAttribute("message", "Password changed");
			} else {
				m.addAttribute("message", "old password is wrong");
			}
		} else {
			m.addAttribute("message", "new passwords mismatches");
		}
		return "user/profile";
	}

	@RequestMapping(value = "/users/export.do", method = RequestMethod.GET)
	public void doExportUsers(HttpServletResponse pRes, HttpSession session) {
		String vFileName;
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			// Export answers with a bare 403 status instead of a login redirect.
			pRes.setStatus(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		try {
			// Rows go to a temporary file that is streamed afterwards; the writer is closed first
			// so all buffered rows are written to disk.
			File vFile = File.createTempFile("teleporter", "users.csv");
			CSVWriter vWrt = new CSVWriter(new FileWriter(vFile));
			List<IUser> vUsers = _user.getAllUsers();
			for (IUser vUser : vUsers) {
				// Column layout, read back by doImportUsers in the same order: username, stored
				// password, email, name, surname, company, profile enum name, and "deleted" or an
				// empty string.
				String[] vData = new String[8];
				vData[0] = vUser.getUsername();
				vData[1] = vUser.getPassword();
				vData[2] = vUser.getEmail();
				vData[3] = vUser.getName();
				vData[4] = vUser.getSurname();
				vData[5] = vUser.getCompany();
				vData[6] = vUser.getProfile().name();
				vData[7] = vUser.getDeleted() ? "deleted" : "";
				vWrt.writeNext(vData);
			}
			vWrt.close();
			// The download name carries the export time to the minute, as
			// teleporter-user-export-yyyyMMdd-HHmm.csv.
			String vDate = new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date());
			vFileName = "teleporter-user-export-" + vDate + ".csv";
			new FileStreamer(pRes).streamFile(vFileName, vFile);
			// Deletion runs after streaming returns; an IOException jumps straight to the 500
			// status.
			vFile.delete();
		} catch (IOException e) {
			//TODO: visualizzare messaggio di errore
			pRes.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@RequestMapping(value = "/users/import.do", method = RequestMethod.POST)
	public String doImportUsers(HttpServletRequest pReq, HttpServletResponse pRes, FileUploadBean command, Model m, HttpSession session) {
		String u = (String) session.getAttribute("user");
		String pr = (String) session.getAttribute("user_profile");
		if ((u == null) || (pr == null) || !UserType.valueOf(pr).getAdmin()) {
			return "redirect:/login.do";
		}
		try {
			// The file arrives as a String through the editor registered in initBinder, so an
			// empty upload is an empty string and just returns to the report.
			if (command.getFile().isEmpty()) {
				return "redirect:/reports/users.do";
			}
			CSVReader vCsv = new CSVReader(new StringReader(command.getFile()));
			List<String[]> vLines = vCsv.readAll();
			// Rows are handled one by one and a rejected row is skipped without notice, so one
			// import can add only part of the file.
			for (String[] vUserData : vLines) {
				if (vUserData.length < 8) { // riga incompleta
					continue;
				}
				if (_user.userExists(vUserData[2])) { // email già presente
					// TODO: elencare gli utenti saltati
					continue;
				}
				if (_user.getUser(vUserData[0]) != null) { // controllo su username già utilizzato
					// TODO: elencare gli utenti saltati
					continue;
				}
				UserType vProfile;
				try {
					vProfile = UserType.valueOf(vUserData[6]);
				} catch (IllegalArgumentException e) { // profilo sconosciuto
					continue;
				}
				// createUser receives username, email, name, surname and company (columns 0, 2, 3,
				// 4, 5); the remaining fields are set on the returned object, which is stored only
				// by the saveUser call below.
				IUser vUser = _user.createUser(vUserData[0], vUserData[2], vUserData[3], vUserData[4], vUserData[5]);
				// si mantiene la password esportata
				vUser.setPassword(vUserData[1]);
				vUser.setProfile(vProfile);
				// Any value other than exactly "deleted", including the empty string the export
				// writes, sets deleted to false.
				vUser.setDeleted(vUserData[7].equals("deleted"));
				_user.saveUser(vUser);
			}
			vCsv.close();
			// Reached after all rows, so the success dialog appears even when every row was
			// skipped.
			return new Dialog(m, "reports.users.import.message.ok", "/reports/users.do").redirect();
		} catch (IOException e) {
			//TODO: qualche segnalazione di errore in caso sorgano problemi
			e.printStackTrace();
			return "redirect:/reports/users.do";
		}
	}

	/**
	 * Binds uploaded multipart file content to String.
	 *
	 * @param request
	 * @param binder
	 * @throws ServletException
	 */
	@InitBinder
	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws ServletException {
		// Covers every String bound in this controller's requests, which lets doImportUsers read
		// getFile() as CSV text.
		binder.registerCustomEditor(String.class, new StringMultipartFileEditor());
	}

}
