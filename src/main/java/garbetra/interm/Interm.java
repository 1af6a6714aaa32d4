/*
 * Base of every intermediate instruction. Subclasses supply gen and override use, def,
 * replaceUseTemp, replaceLabel and getLabel as far as they read, write or jump, and the defaults
 * fit an instruction that does none of these. The flow-graph and liveness fields are filled from
 * outside, and clearAll resets them so they can be built again.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instruction of the intermediate code. IN and OUT are the temps live before and after it,
 * next its successors in the flow graph, and leader marks the first instruction of a block.
 */
public abstract class Interm {
    public Set<Temp> IN = new HashSet<>();
    public Set<Temp> OUT = new HashSet<>();
    public List<Interm> next = new ArrayList<>();
    public boolean leader = false;

    /**
     * Forgets the flow graph and liveness; fresh sets, since OUT may be another instruction's IN.
     */
    public void clearAll(){
        IN = new HashSet<>();
        OUT = new HashSet<>();
        next = new ArrayList<>();
        leader = false;
    }

    public void addNext(Interm interm){
        next.add(interm);
    }

    public void setLeader(){
        leader = true;
    }

    /**
     * Temps read; none unless a subclass says so.
     */
    public Set<Temp> use(){
        // A fresh set on every call, so a caller may add to it without changing the instruction.
        return new HashSet<>();
    }

    /**
     * Temps written; none unless a subclass says so.
     */
    public Set<Temp> def(){
        return new HashSet<>();
    }

    /**
     * No-op here: a subclass that reads temps must override it, or renaming passes over its
     * operands.
     */
    public void replaceUseTemp(Temp oldt, Temp newt){
    }

    public void replaceLabel(Label oldl, Label newl){
    }

    /**
     * The label jumped to, or null for an instruction that does not jump.
     */
    public Label getLabel(){
        return null;
    }

    public abstract List<Assem> gen();
}
