package it.ralteren.teleporter.web.auxes;

import org.springframework.ui.Model;

/**
 * This class can be used to create dialog style message display.
 */
public class Dialog {

	/**
	 * Next page address.
	 */
	public static final String			KEY_NEXTPAGE	= "nextpage";

	/**
	 * Text to show in the next link.
	 */
	public static final String			KEY_NEXTTEXT	= "nexttext";

	/**
	 * Message i18n code.
	 */
	public static final String			KEY_MESSAGECODE	= "messagecode";

	/**
	 * Used to check if there is a next link to show.
	 */
	public static final String			KEY_NEXT		= "next";

	/**
	 * Used to check if there is a next link text to show.
	 */
	public static final String			KEY_SHOWLINK	= "showlink";

	public static final String			DIALOG_OK		= "dialog/ok";

	public static final String			DIALOG_PWD		= "dialog/pwd";

	private final Model					m;

	/**
	 * Used only for .this(...)
	 */
	private static final int			DEFAULT_TIMEOUT	= 5;

	/**
	 * Key to use for message params.
	 */
	private static final String			KEY_MESSAGEPARAM	= "messageParam1";

	/**
	 * Seconds to autoredirect.
	 */
	public static final String			KEY_TIMEOUT		= "timeout";

	/**
	 * Create a Dialog class instance and register it into the given Model.<br/>
	 * This constructor actually call:<br/>
	 * .this(model, message, 5);
	 * @param m Model to register values.
	 * @param pMessageKey I18n key for message. See {@link MessageSource}
	 */
	public Dialog(final Model m, final String pMessageKey)
	{
		// Uses DEFAULT_TIMEOUT, so the page gets "timeout" = 5 with no next link and no link text.
		this(m, pMessageKey, DEFAULT_TIMEOUT);
	}

	/**
	 * No next link or link text: "next" and "showlink" both end up false in the model.
	 */
	public Dialog(final Model m, final String pMessageKey, final int pTimeout)
	{
		this(m, pMessageKey, null, null, pTimeout);
	}

	/**
	 * Create a Dialog class instance and register it into the given Model.<br/>
	 * This constructor actually call:<br/>
	 * .this(model, message, nextLink, 5);
	 * @param m Model to register values.
	 * @param pMessageKey I18n key for message. See {@link MessageSource}
	 * @param pNextLink Next page address
	 */
	public Dialog(final Model m, final String pMessageKey, final String pNextLink)
	{
		this(m, pMessageKey, pNextLink, DEFAULT_TIMEOUT);
	}

	/**
	 * Create a Dialog class instance and register it into the given Model.<br/>
	 * This constructor actually call:<br/>
	 * .this(model, message, nextLink, null, timeout);
	 * @param m Model to register values.
	 * @param pMessageKey I18n key for message. See {@link MessageSource}
	 * @param pNextLink Next page address
	 * @param pTimeout Timeout to automatically redirect.
	 */
	public Dialog(final Model m, final String pMessageKey, final String pNextLink, final int pTimeout)
	{
		this(m, pMessageKey, pNextLink, null, pTimeout);
	}

	/**
	 * Timeout falls back to DEFAULT_TIMEOUT, so for example ("msg", "/home", "Home") stores
	 * next=true, showlink=true, timeout=5.
	 */
	public Dialog(final Model m, final String pMessageKey, final String pNextLink, final String pNextText)
	{
		this(m, pMessageKey, pNextLink, pNextText, DEFAULT_TIMEOUT);
	}

	/**
	 * 
	 * Create a Dialog class instance and register it into the given Model.
	 * @param pModel Model to register values.
	 * @param pMessageKey I18n key for message. See {@link MessageSource}
	 * @param pNextLink Next page address
	 * @param pNextText Text to show as next screen address.
	 * @param pTimeout Timeout to automatically redirect. See {@link Dialog#KEY_TIMEOUT}
	 * @see Dialog#KEY_TIMEOUT
	 */
	public Dialog(final Model pModel, final String pMessageKey, final String pNextLink, final String pNextText,
			final int pTimeout) {
		// The model is kept so addMessageParam can add to the same attributes after construction.
		m = pModel;
		m.addAttribute(KEY_MESSAGECODE, pMessageKey);

		// Exception to manage as boolean.
		m.addAttribute(KEY_NEXT, pNextLink != null);
		// Stored even when null; the view has to test "next" rather than this value.
		m.addAttribute(KEY_NEXTPAGE, pNextLink);
		// Exception to manage as boolean.
		m.addAttribute(KEY_SHOWLINK, pNextText != null);
		// Stored even when null; "showlink" tells the view whether this text is there.
		m.addAttribute(KEY_NEXTTEXT, pNextText);

		// Any int is stored as given; zero or negative values are not checked here.
		m.addAttribute(KEY_TIMEOUT, pTimeout);
	}

	/**
	 * @return Name of redirecting page.
	 */
	public String redirect() {
		// Always the "dialog/ok" view, whatever was put in the model; DIALOG_PWD is never returned
		// here.
		return DIALOG_OK;
	}

	/**
	 * Add a param for message.
	 * @param pParam Value of the message parameter.
	 * @return This dialog.
	 */
	public Dialog addMessageParam(final String pParam ) {
		// Only one parameter key exists, so a second call overwrites the first value.
		m.addAttribute(KEY_MESSAGEPARAM, pParam);
		return this;
	}

}
