/*
 * Register-register operation dest = left op right, lowered by gen to one instruction with the
 * mnemonic BinOpI.assemStr[op], so op must index a non-null entry there, 3 to 18. use reports both
 * operands; replaceUseTemp checks each on its own, so in t = a + a renaming a to b gives t = b +
 * b, and dest is never renamed.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.ast.OpExp;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * dest = left op right, op an OpExp code; the mnemonic comes from BinOpI.assemStr, whose entries
 * SPIM takes with a register as well as with an immediate.
 */
public class BinOp extends Interm{
    public Temp dest = null;
    public int op;
    public Temp left = null;
    public Temp right = null;

    public BinOp(Temp dest, int op, Temp left, Temp right){
        this.dest = dest;
        this.op = op;
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString(){
        return dest + " = " + left + " " + OpExp.ops[op] + " " + right;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("% @, %, %", BinOpI.assemStr[op], dest, left, right));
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
        set.add(left);
        set.add(right);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        // Both checks run, as left and right may be the same temp.
        if(left.equals(oldt))
            left = newt;
        if(right.equals(oldt))
            right = newt;
    }
}
