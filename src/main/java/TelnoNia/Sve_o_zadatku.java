/*
 * Groups one task's parameters, id and status text for display and sending.
 */
package TelnoNia;

public class Sve_o_zadatku {
	Parametri_zadatka pz;
	int id;
	String stanje;

}
