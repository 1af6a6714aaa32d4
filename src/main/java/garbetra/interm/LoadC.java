/*
 * Byte load: everything but gen comes from Load, and gen emits lb with shift as a byte offset,
 * e.g. shift 3 reads 3(src); lb sign-extends the byte into dest.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte load; prints the same as Load, so the printed form does not show the width.
 */
public class LoadC extends Load{
    public LoadC(Temp dest, Temp src, Const shift){
        super(dest, src, shift);
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // shift is a byte offset with no scaling, as in StoreC.
        ret.add(new Assem("lb @, %(%)", dest, shift.value, src));
        return ret;
    }
}
