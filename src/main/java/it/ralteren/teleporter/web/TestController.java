/*
 * Maps fixed test URLs to the three Dialog constructor variants, each with the forgot-password
 * message code, plus one mapping that returns an empty view name.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.web.auxes.Dialog;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class TestController {

	protected static final String NEXT_PAGE = "/login.do";
	protected static final String MESSAGE_CODE_OK = "forgot.ok.message";

	@RequestMapping("/test/dialog.do")
	public String doDialog(Model m) {
		// Passes a null next page; dialog2 adds a link text to a page, and dialog3 gives only the
		// page.
		return new Dialog(m, MESSAGE_CODE_OK, null).redirect();
	}

	@RequestMapping("/test/dialog2.do")
	public String doDialogLink(Model m) {
		return new Dialog(m, MESSAGE_CODE_OK, "/login.do", "dialog.ok").redirect();
	}

	@RequestMapping("/test/dialog3.do")
	public String doDialogTimer(Model m) {
		return new Dialog(m, MESSAGE_CODE_OK, "/login.do").redirect();
	}

	@RequestMapping("/test/jsp.do")
	public String doJsp() {
		return "";
	}

}
