/*
 * Constant load dest = value, lowered to li, which SPIM expands when the value needs more than 16
 * bits. It keeps Interm's empty use and no-op replaceUseTemp, so liveness sees only the write to
 * dest.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads a constant; reads no temp.
 */
public class MoveI extends Interm{
    public Temp dest = null;
    public Const value = null;

    public MoveI(Temp dest, Const value){
        this.dest = dest;
        this.value = value;
    }

    @Override
    public String toString(){
        return dest + " = " + value;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("li @, %", dest, value));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(dest);
        return set;
    }
}
