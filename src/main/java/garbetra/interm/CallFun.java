/*
 * Call that keeps its result: gen takes CallProc's sequence and appends a move from $v0 right
 * after it, once $sp is restored, before any later instruction can change $v0. use and
 * replaceUseTemp are inherited, so only the arguments are read, and def adds dest.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Call whose result, left in $v0 by the callee, goes to dest; the call itself is CallProc's.
 */
public class CallFun extends CallProc{
    public Temp dest = null;

    public CallFun(Temp dest, Label label, List<Temp> params){
        super(label, params);
        this.dest = dest;
    }

    @Override
    public String toString(){
        return dest + " = " + super.toString();
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = super.gen();
        ret.add(new Assem("move @, $v0", dest));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(dest);
        return set;
    }
}
