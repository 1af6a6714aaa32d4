/*
 * Array type: a Pointer that also records a length, kept as an operand in addr or as a constant
 * capacity, which stays -1 while unknown.
 */
package garbetra.types;

import garbetra.translate.Addr;
import garbetra.translate.Const;

public class Array extends Pointer{
    public int capacity = -1;

    // 数组长度的 Addr
    public Addr addr = null;

    public Array(Type elementtype){
        super(elementtype);
    }
    public Array(Type elementtype,int capacity){
        super(elementtype);
        this.capacity = capacity;
    }
    public Array(Type elementtype,Integer capacity){
        super(elementtype);
        if(capacity != null){
            this.capacity = capacity;
        }
    }

    // 长度为常量时同时记入 capacity
    public Array(Type elementtype,Addr addr){
        super(elementtype);
        this.addr = addr;
        if (addr instanceof Const){
            this.capacity = ((Const)addr).value;
        }
    }
    public boolean coerceTo(Type type){
        // Compares the actual() results by reference, so only the same resolved type object
        // matches, not another array with equal contents.
        if (type.actual() == this.actual()){
            return true;
        }else{
            return false;
        }
    }

    public int size(){
        // Capacity times element size, e.g. 10 Int elements of size 1 give 10; an unknown capacity
        // of -1 gives a negative result.
        return this.capacity * this.elementtype.size();
    }
}
