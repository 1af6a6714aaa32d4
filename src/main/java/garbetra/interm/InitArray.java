/*
 * Fixed-size allocation: the byte count is wrapped in a Const and passed to Malloc, which does all
 * the work, so only toString differs.
 */
package garbetra.interm;

import garbetra.translate.Const;
import garbetra.translate.Temp;

/**
 * Storage of a size known at compile time, taken from the heap as Malloc takes it.
 */
public class InitArray extends Malloc{
    public InitArray(Temp addr, int bytes){
        super(addr, new Const(bytes));
    }

    @Override
    public String toString(){
        return addr + " = initarray(" + size + ")";
    }
}
