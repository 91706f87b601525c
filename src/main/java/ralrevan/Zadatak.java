/*
 * Holds a received task's client id, task id and operation code.
 */
package ralrevan;

public class Zadatak {
	
	public int id_klijenta;
	public int id_zadatka;
	public byte op;
}
