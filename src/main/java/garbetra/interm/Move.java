/*
 * Register copy dest = source, lowered to one move. use is source and def is dest, and
 * replaceUseTemp renames only source, so for t2 = t1 with t1 renamed to t0 the result is t2 = t0
 * and the written side never changes.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Move extends Interm{
    public Temp dest = null;
    public Temp source = null;

    public Move(Temp dest, Temp source){
        this.dest = dest;
        this.source = source;
    }

    @Override
    public String toString(){
        return dest + " = " + source;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("move @, %", dest, source));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(dest);
        return set;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        set.add(source);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        if(source.equals(oldt))
            source = newt;
    }
}
