/*
 * Maps packs and their receivers onto files under the configured repository directory, with one
 * subdirectory per pack id. The DAO resolves codes to deliverables and receivers, and the service
 * returns their files. addFile only builds LocalFile objects and touches no disk. prepareForPacco
 * and the two remove methods create or delete directories and files, and the removals are recorded
 * through LogService.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IDeliverable;
import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepositoryServiceImpl implements RepositoryService {

	/**
	 * Commons logging for plain messages; removals are recorded separately through the LogService
	 * in _log.
	 */
	private static final Log log = LogFactory.getLog(RepositoryServiceImpl.class);

	@Autowired
	private ConfigService _config;
	
	@Autowired
	private ApplicationDao _dao;
	
	@Autowired
	private LogService _log;

	

	public void setConfig(ConfigService pConfig) {
		_config=pConfig;
	}
	
	public void setDao(ApplicationDao pDao) {
		_dao=pDao;
	}

	@Override
	public ILocalFile getFile(String pCode) {
		IDeliverable vDeliverableByCode = _dao.getDeliverableByCode(pCode);
		return vDeliverableByCode.getFile();
	}

	@Override
	public List<File> getFiles(String pCode) {
		IReceiver r = _dao.getReceiverByCode(pCode);
		List<File> vRet= new ArrayList<>();

		// Unwraps each deliverable's LocalFile to its java.io.File, in the order the receiver
		// returns its deliverables.
		for (IDeliverable d : r.getDeliverables()) vRet.add(d.getFile().getFile());
		return vRet;
	}

	@Override
	public IReceiver isValid(String pCode) {
		return _dao.getReceiverByCode(pCode);
		
	}

	@Override
	public LocalFile addFile(IPacco p, String pName, String pComment) {
		// Path is repositoryDir, then pack id, then name: pack 7 with name a.txt gives
		// repositoryDir/7/a.txt.
		File f= new File(_config.getRepositoryDir() +File.separatorChar+ p.getId()+File.separatorChar + pName);
		log.info("Adding file "+pName+ " to pack "+p.getId());
		log.info("Creating localfile "+f.getAbsolutePath());
		return new LocalFile (f,  pComment);
	}

	@Override
	public LocalFile addFile(IPacco p, File f, String pName, String pComment) {
		log.info("Adding file "+pName+ " to pack "+p.getId());
		log.info("Creating localfile "+f.getAbsolutePath());
		return new LocalFile(f, pName,  pComment);
	}

	@Override
	public void prepareForPacco(IPacco pPacco) {
		File f= new File(_config.getRepositoryDir());
		// mkdirs also creates the repository directory itself if it is missing; its boolean result
		// is not checked.
		new File(f, ""+pPacco.getId()).mkdirs();
	}

	@Override
	public void removeDir(IPacco pPacco) {
		File f= new File(_config.getRepositoryDir());
		File f2= new File (f, ""+pPacco.getId());
		// File.delete removes a directory only when it is empty; the removal is logged whatever
		// delete returns.
		f2.delete();
		_log.removedDirectory(""+pPacco.getId());
	}

	@Override
	public void removeFile(ILocalFile pFile) {
		File f = pFile.getFile();
		// The path is read before deleting, so the log entry is written even when the file was
		// already gone.
		String vPath=f.getAbsolutePath();
		if(f.exists()) f.delete();
		_log.removedFile(vPath);
	}

	
	
}
