/*
 * Command strings that travel as the body of a StringMsg. Readers match a received body against
 * these with equals, so both ends must use identical text. Parameters such as a job ID travel
 * separately, in the message's argument array.
 */
package Communications;

public class ControlMessages {
    /* Kontrolne poruke koje se salju kao tijelo StringMsg poruke
     */
    public static String GET_RESULT = "GET_RESULT";
    public static String JOB_SEND = "JOB_SEND";
    public static String ABORT_JOB = "ABORT_JOB";
    public static String JOB_STATUS = "JOB_STATUS";
    public static String JOB_RESULT = "JOB_RESULT";
    public static String STATUS_UPDATE = "STATUS_UPDATE";
    public static String JOB_RESET = "JOB_RESET";
    public static String PING = "PING";
    public static String PONG = "PONG";
    public static String RESET_JOB = "RESET_JOB";
    public static String MAX_CONN = "MAX_CONN";
    public static String JOB_STATUS_UPDATE = "JOB_STATUS_UPDATE";
    public static String WORKSTATION_LIST_UPDATE = "WORKSTATION_LIST_UPDATE";
}
