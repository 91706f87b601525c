package Communications;

/**
 * Body text is "host:port", and getBody rebuilds that same form from the parsed fields.
 */
public class AddressMsg extends Msg{
    /*Klasa koja enkapsulira referencu na host (npr naziv masine, lokalna adresa)
     * i broj porta na kojem server osluskuje
     */
    String host;
    int port;
    public AddressMsg(String address){
        this.setBody(address);
    }
    public String host(){
        return this.host;
    }
    public int port(){
        return this.port;
    }
    @Override
    public String getType() {
        return "ADDRESS";
    }

    @Override
    public Object getBody() {
        return this.host + ":" + this.port;
    }

    @Override
    public void setBody(Object body) {
        String sbody = (String)body;
        // The body needs a colon. With no colon or a non-numeric port this throws, and anything
        // after a second colon is dropped.
        String[] c = sbody.split(":");
        this.host = c[0];
        this.port = Integer.parseInt(c[1]);
        if(this.host.startsWith("/"))
            this.host = this.host.substring(1);
    }
    @Override
    public String toString(){
        return (String)getBody();
    }
}
