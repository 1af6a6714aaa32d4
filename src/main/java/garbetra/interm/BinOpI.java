package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.ast.OpExp;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * dest = left op constant. The " #I" ending is a comment to SPIM; StrengthReduction matches the
 * format by it.
 */
public class BinOpI extends Interm{
    public Temp dest = null;
    public int op;
    public Temp left = null;
    public Const right = null;

    /**
     * Indexed by OpExp codes, e.g. assemStr[OpExp.Plus] is "addu". Comma, || and && have none:
     * Translate turns them into jumps.
     */
    public static String[] assemStr = new String[]{
        null, null, null,
        "or", "xor", "and",
        "seq", "sne",
        "slt", "sgt",
        "sle", "sge",
        "sll", "sra",
        "addu", "subu",
        "mul", "div", "rem"
    };

    public BinOpI(Temp dest, int op, Temp left, Const right){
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
        // assemStr positions 0 to 2 are null, so op must be 3 to 18 here, as in BinOp; an entry
        // change affects both forms.
        ret.add(new Assem("% @, %, % #I", assemStr[op], dest, left, right));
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
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        if(left.equals(oldt))
            left = newt;
    }
}
