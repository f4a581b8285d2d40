/*
 * File record with a name, comment and invalid flag, resolvable to a java.io.File.
 */
package it.ralteren.teleporter.domain;

import java.io.File;

public interface ILocalFile {
	
	public File getFile(String pDir);
	
	public File getFile();
	
	public String getComment();
	
	public void setInvalid();
	public boolean isInvalid();
	public String getName();
}
