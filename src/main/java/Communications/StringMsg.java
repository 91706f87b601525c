/*
 * Command message: body holds a ControlMessages string or a reply text, and the optional arguments
 * array carries parameters, for example a job ID as its first element. The constructor leaves
 * arguments null until setArguments is called.
 */
package Communications;

public class StringMsg extends Msg {
    //saljemo komande, mogu imati i argumente

    public String body;//komanda
    public String[] arguments;

    public StringMsg(String body) {
        this.body = body;
        this.arguments = null;
    }

    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    public String[] getArguments() {
        return arguments;
    }

    @Override
    public String getType() {
        return "STRING";
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public void setBody(Object body) {
        this.body = (String)body;
    }

    @Override
    public String toString() {
        return this.body;
    }
}
