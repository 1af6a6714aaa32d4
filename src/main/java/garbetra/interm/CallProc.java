/*
 * Call with its arguments passed by convention: gen moves the first four params into registers,
 * stores the rest below the current $sp, lowers $sp over them for the jal and restores it after.
 * use lists every param, so each stays live up to the call, and replaceUseTemp renames every
 * occurrence of a temp in the list.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.main.RegConst;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Call with no result.
 */
public class CallProc extends Interm{
    public Label label = null;
    public List<Temp> params = null;

    public CallProc(Label label, List<Temp> params){
        this.label = label;
        this.params = params;
    }

    @Override
    public String toString(){
        return "call " + label + ", params are " + params;
    }

    /**
     * Params 0 to 3 go to RegNames[4] to [7]. Param i >= 4 goes to (i - 4) * 4 of the $sp the
     * callee starts with, which is lowered by 4 per such param around the jal; they are stored
     * before $sp moves, so a spilled param still loads from its own slot.
     */
    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        int i = 0;
        // i ends at 4 or at params.size(), whichever is smaller, so with four or fewer params size
        // is 0 and both $sp adjustments are skipped.
        for(;i < 4 && i < params.size();++i)
            ret.add(new Assem("move $%, %", RegConst.RegNames[4+i], params.get(i)));
        // E.g. six params: size is 8, param 4 is stored at -8($sp) and param 5 at -4($sp), which
        // after $sp drops by 8 are 0 and 4 of the callee's $sp.
        int size = (params.size()-i)*4;
        for(;i < params.size();++i)
            ret.add(new Assem("sw %, %($sp)", params.get(i), (i-4)*4-size));
        if(size > 0)
            ret.add(new Assem("addiu $sp, $sp, -%", size));
        ret.add(new Assem("jal %", label));
        if(size > 0)
            ret.add(new Assem("addiu $sp, $sp, %", size));
        return ret;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        set.addAll(params);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        for(int i = 0;i < params.size();++i)
            if(params.get(i).equals(oldt))
                params.set(i, newt);
    }
}
