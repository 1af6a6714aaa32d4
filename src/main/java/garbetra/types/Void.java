/*
 * Void type, taking up no memory, so its size is 0.
 */
package garbetra.types;

public class Void extends Type{
    
    @Override
    public int size(){
        return 0;
    };
}
