package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;

/**
 * Interfejs koji sve komande objekata razmene podataka treba da implementiraju
 */
public interface Msg extends Serializable {
  
  /**
   * Ova metoda postavlja vrednost body objekta poruke.
   * @param body - objekat koji metoda dobija kao svoj parametar i postavlja vrednost ovog parametra
   * za vrednost body objekta poruke nad kojim je pozvana.
   */
  void setBody(Object body);
  
  /**
   * Ova metoda vraca cim traziocu vrednost body objekta poruke.
   * @return - vrednost body objekta poruke nad kojim je pozvana.
   */
  Object getBody();
}
