/*
 * Writes one byte from the temp `source` into memory at `dest` plus a byte offset. Both temps are
 * reads, with no temp defined, so use lists both and renaming updates both. Its printed form is
 * the same as Store's, so the two cannot be told apart by toString.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreC extends Interm{
    public Temp dest = null;
    public Const shift = null;
    public Temp source = null;

    public StoreC(Temp dest, Const shift, Temp source){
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
        // The offset is not scaled here, unlike in Store; for example, shift 3 stores the byte at
        // 3(dest).
        ret.add(new Assem("sb %, %(%)",source, shift.value, dest));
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
        // The checks are independent, so a temp used as both `source` and `dest` is renamed in
        // both places.
        if(source.equals(oldt))
            source = newt;
        if(dest.equals(oldt))
            dest = newt;
    }
}
