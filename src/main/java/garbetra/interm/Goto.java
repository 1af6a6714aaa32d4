/*
 * An unconditional jump to `label`, emitted as one `j` instruction; its target can be read and
 * redirected by label rewriting.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;

import java.util.ArrayList;
import java.util.List;

public class Goto extends Interm{

    public Label label = null;

    public Goto(Label label){
        this.label = label;
    }

    @Override
    public String toString(){
        return "goto "+label;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("j %", label));
        return ret;
    }

    @Override
    public void replaceLabel(Label oldl, Label newl){
        // Retargets only when the current target equals `oldl`.
        if(label.equals(oldl))
            label = newl;
    }

    @Override
    public Label getLabel(){
        return label;
    }
}
