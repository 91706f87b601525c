package TelnoNia;

//Klasa ciji elementi predstavljaju informacije o zadatku.
public class Parametri_zadatka {


    /**
     * A plain holder for one task's data; nothing here checks op or the strings.
     */
    byte op;
    String izvoriste;
    String dodatne_vred;
    String odrediste;

}
