package it.ralteren.teleporter.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Struttura per com'è fatto un pacco utente
 *  
 */
@Entity
public class Pack {
	/**
	 * Only a generated id and a code are stored. The fields are package-private and have no
	 * accessors.
	 */
	@Id @GeneratedValue
	long id;
	@Column
	String code;

}
