package Server;

import java.io.Serializable;

/**
 * Statusi koje može poprimiti operacija tijekom svog trajanja.
 *
 */
public enum CalculationStatus implements Serializable {
    
    /**
     * Posao je spreman za izvođenje na radne stanice
     */
    READY,
    /**
     * Posao je poslan bar na jednu radnu stanicu
     */
    SCHEDULED,
    /**
     * Posao se izvodi na radnim stanicama
     */
    RUNNING,
    /**
     * Posao je uspješno obavljen i dohvaćeni su rezultati
     */
    DONE,
    /**
     * Posao je propao - nedostaje implementacija
     */
    FAILED,
    /**
     * Posao je prekinut
     */
    ABORTED
}
