package yu.ac.bg.etf.kdp.klase;

import java.io.Serializable;

/**
 * Klasa predstavlja komandu tekstualne poruke koja se iz klijenta razmenjuje sa serverom ili sa
 * rac. stanicom ili iz servera razmenjuje sa rac. stanicom.
 */
public class MsgTxt implements Msg, Serializable {
    
    private String body;
    
    public MsgTxt() {
        this("");
    }
    
    public MsgTxt(String body) {
        this.body = body;
    }
    
    public Object getBody() {
        return body;
    }
    
    /**
     * A non-String value, including null, is silently ignored, and the previous body stays.
     */
    public void setBody(Object body) {
        if (body instanceof String) {
            this.body = (String) body;
        }
    }
}
