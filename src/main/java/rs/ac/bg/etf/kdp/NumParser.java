package rs.ac.bg.etf.kdp;

/****************************************************************************
*
* CLASS:             NumParser
*
* DESCRIPTION:       Citanje brojeva iz primljenog teksta: tekst se skracuje,
                     a za null, prazan ili neispravan tekst vraca se 0.
*
*****************************************************************************/
public class NumParser {

    /**
     * Text out of range, such as "3000000000", also gives 0, so a result of 0 is ambiguous.
     */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
