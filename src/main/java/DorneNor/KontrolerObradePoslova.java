package DorneNor;

import GUIRStanica.Pregled;

public class KontrolerObradePoslova {

    private ObradjivacPoslova posao;
    private Pregled myPregled = null;


    public KontrolerObradePoslova() {
        posao = null;
    }

    /**
     * Replaces any earlier handler; call before nadjiSlobodanOP, which dereferences posao.
     */
    public void dodajObraduPosla(ObradjivacPoslova op) {
        posao = op;
    }

    // postoji samo jedan obradjivac, posaoID se ne koristi
    public ObradjivacPoslova nadjiObraduPosla(long posaoID) {
        return posao;
    }

    public ObradjivacPoslova nadjiSlobodanOP() {
        
        // Only one handler exists, so when it is busy no handler is free and the caller receives
        // null.
        if (posao.isBusy()) {
            return null;
        }
        return posao;
    }

    public void setPregled(Pregled p) {
        myPregled = p;
    }
}
//kontroler obrade poslova:
//u metodi dodajObraduPosla se postavlja jedna nit posao (objekat na niti). 
//Metoda nadjiSlobodanOP je tu da se nadje nit posao koja nije zauzeta nekim poslom.
