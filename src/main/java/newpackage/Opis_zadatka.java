/*
 * Plain holder pairing a client id with a task id, used as a queue entry.
 */
package newpackage;

public class Opis_zadatka {
    public int id_klijenta, id_zadatka;
}
