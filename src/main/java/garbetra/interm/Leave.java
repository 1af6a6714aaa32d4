/*
 * Builds a function epilogue that mirrors Enter in reverse. It restores the saved registers,
 * raises the stack pointer back by the frame size, reloads the return address and jumps to it.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;
import garbetra.translate.Level;

import java.util.ArrayList;
import java.util.List;

public class Leave extends Interm{
    public Label label = null;
    public Level level = null;

    public Leave(Label label, Level level){
        this.label = label;
        this.level = level;
    }

    @Override
    public String toString(){
        return "leave "+label;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        int size = level.frameSize();
        //back fp, sv, tp, a
        ret.addAll(level.loadRegs());
        ret.add(new Assem("addiu $sp, $sp, %", size));
        // After $sp is restored, -4($sp) is the same slot where Enter pushed $ra.
        ret.add(new Assem("lw $ra, %($sp)", -4));
        ret.add(new Assem("jr $ra"));
        return ret;
    }
}
