/*
 * Groups intermediate instructions into one node of the block-level flow graph: the constructor
 * stores the leader, addInterm appends the rest in order, and addNext and addPre each record one
 * direction only, so linking two blocks takes a call on each.
 */
package garbetra.analysis;

import garbetra.interm.Interm;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A basic block: its leader and the instructions up to the next leader, with its edges in the
 * flow graph and the temps live on entry (IN) and exit (OUT).
 */
public class Block {
	public List<Interm> interms = new ArrayList<Interm>();
	public List<Block> next = new ArrayList<Block>();
	public List<Block> pre = new ArrayList<Block>();
	public Set<Temp> IN = new HashSet<Temp>();
	public Set<Temp> OUT = new HashSet<Temp>();
	
	public Block(Interm leader) {
		interms.add(leader);
	}
	
	public void addInterm(Interm interm) {
		interms.add(interm);
	}
	
	public void addNext(Block block) {
		next.add(block);
	}
	
	public void addPre(Block block) {
		pre.add(block);
	}
	
	/**
	 * Temps read in the block before it writes them.
	 */
	public Set<Temp> use() {
		Set<Temp> result = new HashSet<Temp>();
		Set<Temp> defined = new HashSet<Temp>();
		// Each instruction's uses are checked before its defs are added, so t = t + 1 as the first
		// write of t still puts t in the result.
		for (Interm interm : interms) {
			for (Temp t : interm.use())
				if (!defined.contains(t)) result.add(t);
			defined.addAll(interm.def());
		}
		return result;
	}
	
	/**
	 * Temps written anywhere in the block.
	 */
	public Set<Temp> def() {
		Set<Temp> result = new HashSet<Temp>();
		for (Interm interm : interms)
			result.addAll(interm.def());
		return result;
	}
}
