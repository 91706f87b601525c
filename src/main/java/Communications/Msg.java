package Communications;

import java.io.Serializable;

/* Osnovna serijalizabilna poruka koja se salje preko soketa
 */
public abstract class Msg implements Serializable{
    
    /**
     * Each subclass returns a fixed type tag. All subclass fields must be serializable.
     */
    public abstract String getType();
    public abstract Object getBody();
    public abstract void setBody(Object body);
    public abstract String toString();
}
