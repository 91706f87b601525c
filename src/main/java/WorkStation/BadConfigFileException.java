package WorkStation;

/**
 * Izuzetak za los format konfiguracionog fajla.
 * @see Workstation
 */
class BadConfigFileException extends Exception {
}
