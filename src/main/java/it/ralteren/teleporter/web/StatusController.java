/*
 * Builds the status page by measuring the repository directory on disk and summing the file sizes
 * of every pack the DAO reports as present. It also records in the session whether the
 * configuration is complete.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.service.ConfigService;

import java.io.File;
import java.util.Collection;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class StatusController {

	@Autowired
	private ApplicationDao _dao;

	@Autowired
	private ConfigService _config;

	public void setDao(ApplicationDao pDao) {
		_dao = pDao;
	}

	@RequestMapping("/status.do")
	public void index(Model model, HttpSession session) {
		File f = new File(_config.getRepositoryDir());
		model.addAttribute("dirsize", size(f));
		Collection<IPacco> vPacchi = _dao.getAllPresentPacco();
		long paccosize = 0;
		for (IPacco p : vPacchi) {
			paccosize += p.getFilesSize();
		}
		model.addAttribute("pacchi", vPacchi);
		model.addAttribute("pacchisize", paccosize);
		session.setAttribute("configured", _config.isConfigComplete());
	}

	/**
	 * Returns the byte size of a file, or of a directory by recursing into its entries; a folder
	 * with files of 100 and 250 bytes plus a subfolder holding 50 bytes gives 400.
	 */
	public long size(File pFile) {
		if (pFile.isFile()) {
			return pFile.length();
		}
		File[] vFiles = pFile.listFiles();
		long size = 0;
		// listFiles returns null for a path that is missing or is not a readable directory, which
		// then counts as 0.
		if (vFiles != null) {
			for (File f : vFiles) {
				size += size(f);
			}
		}
		return size;
	}
}
