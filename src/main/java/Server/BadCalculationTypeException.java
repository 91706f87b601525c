package Server;

/**
 * Izuzetak koji se baca u slučaju da je dobijen neispravan tip operacije
 *
 */
public class BadCalculationTypeException extends Exception { }
