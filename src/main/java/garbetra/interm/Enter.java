/*
 * Builds a function prologue: it saves the return address, lowers the stack pointer by the frame
 * size, saves registers through the Level, and then copies incoming arguments into the parameter
 * temps. def reports every parameter as defined here, so later passes see them as set on entry.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.main.RegConst;
import garbetra.translate.Label;
import garbetra.translate.Level;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Enter extends Interm{
    public Label label = null;
    public Level level = null;
    public List<Temp> params = null;

    public Enter(Label label, Level level, List<Temp> params){
        this.label = label;
        this.level = level;
        this.params = params;
    }

    @Override
    public String toString(){
        return "enter " + label + ", params are "+params;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        int size = level.frameSize();
        // Stored at -4 from the caller's $sp before $sp moves, which is the same slot that Leave
        // reads back after it restores $sp.
        ret.add(new Assem("sw $ra, %($sp)", -4));//push ra pointer
        ret.add(new Assem("addiu $sp, $sp, -%", size));//move stack pointer
        //store fp, sv, tp, a
        ret.addAll(level.saveRegs());
        // Arguments are copied last, after saveRegs, so that the saved register values are
        // captured before the parameter temps are written.
        ret.addAll(loadArgus());
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.addAll(params);
        return set;
    }

    /**
     * The first four parameters come from RegNames[4] through RegNames[7]. Any further parameters
     * are read from the caller's area above this frame. For example, with frame size 32, parameter
     * 4 loads from 32($sp) and parameter 5 loads from 36($sp).
     */
    public List<Assem> loadArgus(){
        List<Assem> ret = new ArrayList<>();
        int size = level.frameSize();
        int i = 0;
        for(;i < 4 && i < params.size();++i)
            ret.add(new Assem("move @, $%", params.get(i), RegConst.RegNames[4+i]));
        if(i < params.size()){
            for(;i < params.size();++i){
                ret.add(new Assem("lw @, %($sp)", params.get(i), size+(i-4)*4));
            }
        }
        return ret;
    }
}
