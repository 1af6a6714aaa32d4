/*
 * Nil type whose size reports -1 rather than a memory size.
 */
package garbetra.types;

public class Nil extends Type {
    @Override
    public int size(){
        return -1;
    };
}
