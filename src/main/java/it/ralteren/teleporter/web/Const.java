package it.ralteren.teleporter.web;

public interface Const {

	/**
	 * A leading slash is resolved from the context root, while "send.do" in REDIRECT_SEND is
	 * resolved from the current request path.
	 */
	public static final String REDIRECT_USERS = "redirect:/reports/users.do";
	public static final String REDIRECT_SEND_VER = "redirect:/send.do";
	/**
	 * Constante per l'utilizzo del redirect
	 */
	public static final String REDIRECT_SEND = "redirect:send.do";

	/**
	 * Attributo in sessione che indica il pacco inviato che si vuole rilavorare
	 */
	public static final String ATTR_ID_PACCO = "idp";

	/**
	 * Commento DEFAULT 
	 */
	public static final String DEFAULT_COMMENT = "[comment]";
	public static final String MESSAGE_SEND_OK = "send.ok.message";
	public static final String MESSAGE_DIALOG_OK = "dialog.ok";
	
	public static final String VERSION_MAJOR = "1";

	public static final String VERSION_MINOR = "0";

	/**
	 * With the values above this gives "1.0".
	 */
	public static final String VERSION = VERSION_MAJOR+"."+VERSION_MINOR;

	/**
	 * The %s takes one argument, e.g. String.format(UPDATE_URL, VERSION) ends in "?version=1.0".
	 */
	public static final String UPDATE_URL = "http://www.teleporter-updates.example/teleporter/latest?version=%s";
	/**
	 * Variabile con messageCode
	 */
	public static final String VAR_MESSAGE_CODE = "messageCode";
}
