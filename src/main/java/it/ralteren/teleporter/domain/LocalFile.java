/*
 * Persists one repository file as a row holding the name it was uploaded under, the absolute path
 * of its copy on disk, a comment and an invalid flag. The file and its size are read back from
 * that path on each call, so nothing about the disk copy is cached.
 */
package it.ralteren.teleporter.domain;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.Type;

/**
 * Un file del repository: il nome con cui e' stato caricato e il percorso su disco.
 */
@Entity(name = "localfile")
public class LocalFile implements ILocalFile {

	/**
	 * Generated on save; a new object holds 0 until then.
	 */
	@Id
	@GeneratedValue
	private long id;

	@Column
	String name;

	@Column
	private String path;

	@Column
	private String comment;

	@Column
	@Type(type = "org.hibernate.type.YesNoType")
	private boolean invalid = false;

	public LocalFile() {
	}

	public LocalFile(File pFile, String pComment) {
		this(pFile, pFile.getName(), pComment);
	}

	/**
	 * The path is made absolute against the working directory now, so later directory changes
	 * don't move it. pName may differ from the name on disk, e.g. an upload named report.pdf kept
	 * under another file name.
	 */
	public LocalFile(File pFile, String pName, String pComment) {
		path = pFile.getAbsolutePath();
		name = pName;
		comment = pComment;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return new File(path);
	}

	/**
	 * Keeps only the last part of the stored path: path /repo/a1.bin with pDir /tmp gives
	 * /tmp/a1.bin. The uploaded name is not used.
	 */
	public File getFile(String pDir) {
		return new File(pDir, getFile().getName());
	}

	public String getComment() {
		return comment;
	}

	/**
	 * One-way: nothing here clears the flag, which is stored as Y or N.
	 */
	public void setInvalid() {
		invalid = true;
	}

	public boolean isInvalid() {
		return invalid;
	}

	/**
	 * dimensione attuale del file su disco, 0 se non c'e'
	 */
	public long getSize() {
		return getFile().length();
	}
}
