package it.ralteren.teleporter.service;

/**
 * Holds no tests yet.
 */
public class DeliveryServiceImplTest {
}
