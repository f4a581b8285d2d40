/*
 * Declares file storage for packages: adding a file by name or from an existing File, finding a
 * file or receiver by code, listing files for a code, preparing a package's storage, and removing
 * a file or a package's directory.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.LocalFile;

import java.io.File;
import java.util.List;

public interface RepositoryService {

	public abstract LocalFile addFile(IPacco pPacco, String pName,
			String pComment);
	
	public abstract LocalFile addFile(IPacco pPacco, File pFile,
			String pName, String pComment);


	public abstract ILocalFile getFile(String pCode);

	public abstract IReceiver isValid(String pCode);

	public abstract void prepareForPacco(IPacco pacco);
	
	public abstract List<File> getFiles(String pCode);

	public abstract void removeFile(ILocalFile pF);

	public abstract void removeDir(IPacco pPacco);

}
