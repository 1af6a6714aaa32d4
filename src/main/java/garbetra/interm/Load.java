/*
 * Word load dest = src[shift], lowered to one lw whose displacement is the word index times 4.
 * Only dest and src are temps, so use, def and replaceUseTemp deal with them alone and the Const
 * offset is never renamed; LoadC reuses all of this but gen.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Load extends Interm{
    public Temp dest = null;
    public Temp src = null;
    public Const shift = null;

    public Load(Temp dest, Temp src, Const shift){
        this.dest = dest;
        this.src = src;
        this.shift = shift;
    }

    @Override
    public String toString(){
        return dest + " = " + src + "[" + shift + "]";
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // shift counts words, as in Store: shift 3 loads from 12(src).
        ret.add(new Assem("lw @, %(%)", dest, (shift.value*4), src));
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
        set.add(src);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        // Only the base is renamed; dest is a def.
        if(src.equals(oldt))
            src = newt;
    }
}
