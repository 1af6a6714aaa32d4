/*
 * Integer type, one unit in size like Char, so coerceTo accepts either of the two.
 */
package garbetra.types;

public class Int extends Type {

    // Char 可以放到 int 里面去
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
