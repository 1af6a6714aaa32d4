/*
 * Address load dest = label, lowered to la. It keeps Interm's empty use, no-op replaceUseTemp and
 * the label defaults, so getLabel reports no jump target and replaceLabel leaves label as it is.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the address of a label, such as a string literal's; reads no temp.
 */
public class MoveL extends Interm{
    public Temp dest = null;
    public Label label = null;

    public MoveL(Temp dest, Label label){
        this.dest = dest;
        this.label = label;
    }

    @Override
    public String toString(){
        return dest + " = " + label;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("la @, %", dest, label));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(dest);
        return set;
    }
}
