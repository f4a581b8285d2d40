/*
 * Interface with no methods; Activity implements it.
 */
package it.ralteren.teleporter.domain;

public interface IActivity {
}
