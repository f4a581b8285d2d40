package it.ralteren.teleporter.domain;

/**
 * Pacco stores these by name, so renaming a constant changes the stored values.
 */
public enum StatoPacco {
	unsent, // utente sta componendo
	sent,	// utente ha finito di uppare 
	downloading, // qualcuno sta downloandolo
	expired, // scaduto
	completed; // completato
	
}
