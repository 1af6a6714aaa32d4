/*
 * Address-of instruction dest = &src, lowered by gen to one addiu from $gp or $sp. The constructor
 * marks src at once, so the mark holds from construction on, before any pass or gen runs, whether
 * or not the instruction is later kept; def is only dest.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * dest = &src: the address of src's memory slot. src is marked addressed, so it keeps its value
 * in that slot (Temp.inMemory).
 */
public class AssignAddress extends Interm{
    public Temp dest = null;
    public Temp src = null;

    public AssignAddress(Temp dest, Temp src){
        this.dest = dest;
        this.src = src;
        src.addressed = true;
    }

    @Override
    public String toString(){
        return dest + " = &" + src;
    }

    @Override
    public List<Assem> gen(){
        // E.g. src with index 5 gives offset 20: addiu dest, $gp, 20 when it is global (depth 0),
        // addiu dest, $sp, 20 otherwise.
        List<Assem> ret = new ArrayList<>();
        // The slots of Assem.doSpill: 4 * index($gp) for a global, 4 * index($sp) otherwise.
        if(src.level.depth == 0)
            ret.add(new Assem("addiu @, $gp, %", dest, 4*src.index));
        else
            ret.add(new Assem("addiu @, $sp, %", dest, 4*src.index));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(dest);
        return set;
    }

    /**
     * src's value is read later through the address, so it counts as a use and its earlier writes
     * stay live. replaceUseTemp keeps src: another temp's slot would be another address.
     */
    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        set.add(src);
        return set;
    }
}
