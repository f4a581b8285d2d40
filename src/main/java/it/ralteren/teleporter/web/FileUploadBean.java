package it.ralteren.teleporter.web;

/**
 * Command object dell'import degli utenti: il CSV caricato, come testo.
 */
public class FileUploadBean {

	/**
	 * The whole uploaded CSV is held as one String.
	 */
	private String file;

	public String getFile() {
		return file;
	}

	public void setFile(String pFile) {
		file = pFile;
	}
}
