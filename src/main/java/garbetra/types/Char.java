/*
 * Character type, one unit in size, that converts to both Int and Char.
 */
package garbetra.types;

public class Char extends Type {

    @Override
    public boolean coerceTo(Type type){
        if ((type.actual() instanceof Int) || (type.actual() instanceof Char)){
            return true;
        }else{
            return false;
        }
    };

    @Override
    public int size(){
        return 1;
    };

}
