/*
 * Prints the current date and time, from a default-zone Gregorian calendar, to standard output.
 */
package Misc;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TestTime {
    public static void main(String[] args) {
        Calendar calendar = new GregorianCalendar();
        System.out.println(""+calendar.getTime());
    }
}
