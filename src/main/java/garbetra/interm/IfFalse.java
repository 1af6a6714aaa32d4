/*
 * Jumps to `label` when the temp `cond` is zero, that is false, and otherwise falls through to the
 * next instruction. It reads `cond` as its only temp, and both the target label and the condition
 * temp can be swapped in place.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IfFalse extends Interm{
    public Temp cond = null;
    public Label label = null;

    public IfFalse(Temp cond, Label label){
        this.cond = cond;
        this.label = label;
    }

    @Override
    public String toString(){
        return "if " + cond +" false goto "+label;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // beqz branches on zero, so a nonzero `cond` counts as true and continues straight on.
        ret.add(new Assem("beqz %, %", cond, label));
        return ret;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        set.add(cond);
        return set;
    }

    @Override
    public void replaceLabel(Label oldl, Label newl){
        if(label.equals(oldl))
            label = newl;
    }
    
    @Override
    public Label getLabel(){
        return label;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        // Only `cond` is read, so it is the only operand that renaming touches.
        if(cond.equals(oldt))
            cond = newt;
    }
}
