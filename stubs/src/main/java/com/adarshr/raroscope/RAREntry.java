/*
 * Stand-in for com.adarshr.raroscope.RAREntry, a library that no package registry serves.
 * Only what the application calls is here.
 */
package com.adarshr.raroscope;

/**
 * One entry of a RAR archive, known by its name.
 */
public class RAREntry {

	private final String name;

	RAREntry(String pName) {
		name = pName;
	}

	public String getName() {
		return name;
	}
}
