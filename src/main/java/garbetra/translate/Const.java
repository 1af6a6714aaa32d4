/*
 * Integer constant operand; toString prints the value, e.g. 5 gives "5".
 */
package garbetra.translate;

public class Const extends Addr {
    public int value;
    public Const(int value){
        this.value = value;
    }

    public String toString(){
        return value+"";
    }
}
