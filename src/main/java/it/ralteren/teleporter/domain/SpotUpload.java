/*
 * Persists an upload slot: a code, the registered user it is addressed to, a free-text sender and
 * a validity flag. created is stamped at construction and only read afterwards. setDestinatario
 * takes the interface but casts it to User, so other implementations fail with a
 * ClassCastException.
 */
package it.ralteren.teleporter.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;

@Entity
public class SpotUpload implements ISpotUpload {
	
	@Id @GeneratedValue
	private long id;

	@Column
	private Date created = new Date();

	@Column
	private String code;
	
	@ManyToOne
	private User destinatario;
	
	@Column
	private String mittente;
	
	/**
	 * New uploads start valid until setValid(false).
	 */
	@Column
	@Type(type="org.hibernate.type.YesNoType") 
	private boolean valid = true;


	@Override
	public String getCode() {
		return this.code;
	}

	@Override
	public void setCode(String pCode) {
		this.code = pCode;
	}

	@Override
	public User getDestinatario() {
		return destinatario;
	}

	@Override
	public void setDestinatario(IUser pDestinatario) {
		this.destinatario = (User) pDestinatario;
	}

	@Override
	public String getMittente() {
		return mittente;
	}

	@Override
	public void setMittente(String pMittente) {
		mittente = pMittente;
	}

	public long getId() {
		return id;
	}

	@Override
	public Date getCreated() {
		return created;
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public void setValid(boolean pValid) {
		this.valid = pValid;
	}

}
