/*
 * Writes the word in the temp `source` into memory at `dest` plus a word offset. Both temps are
 * reads, because the write goes to memory rather than to a temp, so use lists both and renaming
 * updates both.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Store extends Interm{
    public Temp dest = null;
    public Const shift = null;
    public Temp source = null;

    public Store(Temp dest, Const shift, Temp source){
        this.dest = dest;
        this.shift = shift;
        this.source = source;
    }

    @Override
    public String toString(){
        return dest + "["+shift+"] = " + source;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // `shift` counts words, so the byte offset is shift*4; for example, shift 3 stores at
        // 12(dest).
        ret.add(new Assem("sw %, %(%)",source, (shift.value*4), dest));
        return ret;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> ret = new HashSet<>();
        ret.add(dest);
        ret.add(source);
        return ret;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        // The two checks are independent, so when `source` and `dest` are the same temp, both are
        // renamed.
        if(source.equals(oldt))
            source = newt;
        if(dest.equals(oldt))
            dest = newt;
    }
}
