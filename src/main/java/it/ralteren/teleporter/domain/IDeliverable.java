package it.ralteren.teleporter.domain;

import java.util.Date;

public interface IDeliverable {
	
	/**
	 * aggiunge un errore alla consegna
	 */
	public void addFailure();
	
	/**
	 * ritorna il codice della consegna
	 */
	public String getCode();
	
	/**
	 * ottiene il file
	 */
	public ILocalFile getFile();
	
	/**
	 * ottiene l'account a cui e' destinata la consegna
	 */
	public IReceiver getReceiver();
	
	/**
	 * ottiene l'account mittente
	 */
	public String getSender();
	
	/**
	 * setta il codice per la consegna
	 */
	public void setCode(String pCode);

	/**
	 * Stays null until setDelivered is called.
	 */
	public Date getDeliveredDate();
	public void setDelivered();
	public boolean isDelivered();
	
}
