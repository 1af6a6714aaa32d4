/*
 * Represents a conditional jump that compares the temp `left` against `right` and jumps to `label`
 * when the test selected by `op` holds. toString gives a readable form, and gen turns the node
 * into a single assembly line. The other methods let label rewriting and temp renaming inspect and
 * change its operands in place. A constant zero on the right switches both the printed and the
 * generated form to the one-operand variant.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Addr;
import garbetra.translate.Const;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Branch extends Interm{
    public Temp left=null;
    public Addr right=null;
    public Label label=null;

    //0: bne
    //1: beq
    //2: bge
    //3: ble
    //4: bgt
    //5: blt
    public int op;

    /**
     * Indexed by `op`, so `op` must be in 0..5, matching the list above; any other value throws
     * ArrayIndexOutOfBoundsException in toString and gen.
     */
    public static String OpStr[] = new String[]{
        "bne", "beq", "bge", "ble", "bgt", "blt"
    };

    public Branch(Temp left, Addr right, int op, Label label){
        this.left = left;
        this.right = right;
        this.op = op;
        this.label = label;
    }

    @Override
    public String toString(){
        // With a zero constant, "z" is appended to the mnemonic and `right` is dropped; for
        // example op 1 with right = 0 prints "beqz t goto L".
        if((right instanceof Const) && ((Const)right).value == 0)
            return OpStr[op]+"z " + left + " goto " + label;
        else
            return OpStr[op]+" " + left + " " + right + " goto " + label;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // Same test as toString, so op 2 with a constant 0 emits "bgez" with two operands, while
        // any other right operand keeps the three-operand form.
        if((right instanceof Const) && ((Const)right).value == 0)
            ret.add(new Assem("%z %, %", OpStr[op], left, label));
        else
            ret.add(new Assem("% %, %, %", OpStr[op], left, right, label));
        return ret;
    }

    @Override
    public void replaceLabel(Label oldl, Label newl){
        // Only the target is compared; a branch to any other label is left as it is.
        if(label.equals(oldl))
            label = newl;
    }

    @Override
    public Label getLabel(){
        return label;
    }

    @Override
    public Set<Temp> use(){
        // `left` is always read; `right` counts as a use only when it is a Temp, because a Const
        // occupies no register.
        Set<Temp> set = new HashSet<>();
        set.add(left);
        if(right instanceof Temp)
            set.add((Temp)right);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        if(left.equals(oldt))
            left = newt;
        // The instanceof check keeps a Const on the right from being swapped for a temp, even if
        // it equals `oldt`.
        if((right instanceof Temp) && right.equals(oldt))
            right = newt;
    }
}
