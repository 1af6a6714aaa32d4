/*
 * Holds one function's intermediate instructions together with its label and level, plus the
 * blocks and live intervals used later. After setBlocks, updateInterms rebuilds the instruction
 * list by concatenating each block's instructions in list order.
 */
package garbetra.translate;

import garbetra.analysis.Block;
import garbetra.analysis.LiveInterval;
import garbetra.interm.Interm;

import java.util.ArrayList;
import java.util.List;

/**
 * 在目标代码优化时，
 * - interms将被块化，存入blocks字段
*/
public class CompUnit {
    
    public List<Interm> interms = null;
    public Label label = null;
    public Level level =null;
    
    public List<Block> blocks = new ArrayList<Block>();
    public CompUnit(List<Interm> interms,Label label,Level level){
        this.interms = interms;
        this.label = label;
        this.level = level;
    }
    public void setBlocks(List<Block> blocks){
        this.blocks = blocks;
    }
    
    public List<LiveInterval> intervals = new ArrayList<LiveInterval>();

    public void setInterms(List<Interm> interms) {
        this.interms = interms;
    }

    /**
     * Replaces interms wholesale; if blocks is still the initial empty list, interms ends up
     * empty.
     */
    public void updateInterms() {
        this.interms = new ArrayList<Interm>();
        for(Block b: blocks){
            interms.addAll(b.interms);
        }
    }
    
    
}
