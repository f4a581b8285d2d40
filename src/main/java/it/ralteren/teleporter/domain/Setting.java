/*
 * Keeps one configuration value in a row keyed by its name; the value stays null until setValue is
 * called, and the no-argument constructor is there for the persistence layer.
 */
package it.ralteren.teleporter.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Un parametro di configurazione, salvato per nome.
 */
@Entity(name = "setting")
public class Setting implements ISetting {

	@Id
	private String name;

	@Column
	private String value;

	public Setting() {
	}

	public Setting(String pName) {
		name = pName;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String pValue) {
		value = pValue;
	}
}
