/*
 * Upload slot with a code, a recipient user, a sender given as a string, a creation date and a
 * validity flag that can be switched.
 */
package it.ralteren.teleporter.domain;

import java.util.Date;

public interface ISpotUpload {

	public String getCode();

	public void setCode(final String pCode);

	public User getDestinatario();

	public void setDestinatario(final IUser pDestinatario);

	public String getMittente();

	public void setMittente(final String pMittente);

	public long getId();

	public Date getCreated();

	public boolean isValid();

	public void setValid(final boolean pValid);
}
