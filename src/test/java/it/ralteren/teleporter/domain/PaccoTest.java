package it.ralteren.teleporter.domain;

import org.junit.Test;

public class PaccoTest {

	public PaccoTest() {
		
	}

	@Test
	public void testGetDeliverables() {
	}
	
}
