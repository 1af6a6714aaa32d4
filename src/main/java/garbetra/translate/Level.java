/*
 * Hands out numbered temps for one level and records the registers a function uses. It then sizes
 * the frame and emits the stores and loads that save and restore those registers. All temps must
 * exist before frameSize, saveRegs or loadRegs is used, since the register words sit just above
 * the last temp slot.
 */
package garbetra.translate;

import garbetra.assem.Assem;
import garbetra.main.RegConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The global level (depth 0) or a function's. A function's frame holds, from $sp up, the slots of
 * its temps, the registers it uses, and $ra in the top word.
 */
public class Level {
    public int depth = 0;
    // temps given out so far; temp i has the slot 4 * i
    private int count = 0;
    private Set<Integer> registers = new TreeSet<>();

    public Level(){
    }

    public Level(Level parent){
        this.depth = parent.depth + 1;
    }

    public Temp newLocal(){
        return new Temp(this, count++);
    }

    public void useRegister(int reg){
        registers.add(reg);
    }

    /**
     * Bytes of the frame: a slot per temp, a word per used register and the $ra word.
     */
    public int frameSize(){
        // For example, 3 temps and two used registers give 4 * (3 + 2 + 1) = 24 bytes, with $ra at
        // 20($sp).
        return 4 * (count + registers.size() + 1);
    }

    public List<Assem> saveRegs(){
        List<Assem> ret = new ArrayList<>();
        int offset = 4 * count;
        // TreeSet order is the same in both methods, so each register is loaded from the slot it
        // was saved to. With 3 temps the first register goes to 12($sp).
        for (int reg : registers) {
            ret.add(new Assem("sw $%, %($sp)", RegConst.RegNames[reg], offset));
            offset += 4;
        }
        return ret;
    }

    public List<Assem> loadRegs(){
        List<Assem> ret = new ArrayList<>();
        int offset = 4 * count;
        for (int reg : registers) {
            ret.add(new Assem("lw $%, %($sp)", RegConst.RegNames[reg], offset));
            offset += 4;
        }
        return ret;
    }
}
