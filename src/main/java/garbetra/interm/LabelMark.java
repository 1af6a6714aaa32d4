/*
 * Marks a position in the code with `label`, emitting one line that defines that label for the
 * jumps and branches that target it.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelMark extends Interm{
    public Label label;

    public LabelMark(Label label){
        this.label = label;
    }

    @Override
    public String toString(){
        return "Label: "+label;
    }
    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("!%:", label));
        return ret;
    }
}
