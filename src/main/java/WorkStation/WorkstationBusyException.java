package WorkStation;

/**
 * Obavestava pozivaoca da je radna stanica zauzeta i da ne moze prihvatiti
 * novi posao.
 */
public class WorkstationBusyException extends Exception{
}
