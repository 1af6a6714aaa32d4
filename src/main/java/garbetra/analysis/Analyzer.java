package garbetra.analysis;

import garbetra.ast.OpExp;
import garbetra.interm.BinOp;
import garbetra.interm.BinOpI;
import garbetra.interm.Branch;
import garbetra.interm.Goto;
import garbetra.interm.IfFalse;
import garbetra.interm.Interm;
import garbetra.interm.LabelMark;
import garbetra.interm.Leave;
import garbetra.translate.CompUnit;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// control-flow analysis
// liveness analysis
public class Analyzer {
	/*
	 * Merges adjacent labels and removes labels that are never referenced
	 */
	public void lableEliminate(CompUnit unit) {
		// Repeats until a full pass changes nothing. Each removal restarts the scan, because the
		// indices after the removed element shift.
		boolean changeflag = true;
		while (changeflag) {
			changeflag = false;
			List<Interm> interms = unit.interms;
			for (int i = 0; i < interms.size() - 1; i++) {
				// find some labels beside to each other
				if (interms.get(i) instanceof LabelMark
					&& interms.get(i + 1) instanceof LabelMark) {
					// change used label in instructions
					Label oldl = ((LabelMark) interms.get(i + 1)).label;
					Label newl = ((LabelMark) interms.get(i)).label;
					// Every jump to the second label is redirected to the first before the second
					// is deleted, so no instruction points at a removed label.
					for (Interm interm : interms) {
						interm.replaceLabel(oldl, newl);
					}
					// remove latter label
					interms.remove(i + 1);
					changeflag = true;
				}
				if (changeflag) break;
			}
			// Merging finishes before any unused labels are removed, so a label is judged only
			// after all references to it have been redirected.
			if (changeflag) continue;

			// scan all instructions, if label not used, remove it
			for (int i = 0; i < interms.size(); i++) {
				// get a label
				if (interms.get(i) instanceof LabelMark) {
					Label label = ((LabelMark) interms.get(i)).label;
					// let this label not a function entrance
					if (label.forfun) continue;
					int j = 0;
					// if the label is never referenced, j reaches the size
					for (j = 0; j < interms.size(); j++) {
						// A label counts as used when any instruction returns it from getLabel.
						if (label.equals(interms.get(j).getLabel())) break;
					}
					// no matching label, remove!
					if (j >= interms.size()) {
						changeflag = true;
						interms.remove(i);
						break;
					}
				}
			}
		}
	}
	
	/*
	 * CMPLT #4, cond, another
	 * IF cond ELSE Label，true: PC++  false: PC = Label
	 * 
	 * =>
	 * BRANCH Label, a, b, cond
	 */
	public void findBranch(CompUnit unit) {
		List<Interm> interms = unit.interms;
		for (int i = 1; i < interms.size(); i++) {
			if (interms.get(i) instanceof IfFalse) {
				if (interms.get(i - 1) instanceof BinOp) {
					IfFalse ifFalse = (IfFalse) interms.get(i);
					// who is the former BinOp
					BinOp binop = (BinOp) interms.get(i-1);
					
					// the comparison result must be the tested condition
					if (ifFalse.cond.equals(binop.dest)
						&& binop.op >= OpExp.Equal 
						&& binop.op <= OpExp.GreaterOrEqual) {

						// op - OpExp.Equal gives a zero-based comparison index, which relies on
						// the codes from Equal to GreaterOrEqual being consecutive. Equal maps to
						// 0. The pair is fused only when the IfFalse tests exactly this
						// comparison's result.
						interms.set(i, new Branch(binop.left, binop.right, binop.op-OpExp.Equal, ifFalse.label));
						// The set runs before the remove so that index i still names the IfFalse.
						// After the remove, the Branch sits at i - 1.
						interms.remove(i - 1);
					}
				} else if (interms.get(i - 1) instanceof BinOpI) {
					IfFalse ifFalse = (IfFalse) interms.get(i);
					BinOpI binop = (BinOpI) interms.get(i - 1);
					if (ifFalse.cond.equals(binop.dest)
						&& binop.op >= OpExp.Equal 
						&& binop.op <= OpExp.GreaterOrEqual) {

						interms.set(i, new Branch(binop.left, binop.right,binop.op-OpExp.Equal, ifFalse.label));
						interms.remove(i - 1);
					}
				}
			}
		}
	}
	
	/*
	 * Divide code into Blocks
	 */
	public void findBlocks(CompUnit unit) {
		List<Interm> interms = unit.interms;

		// reset previous control flow information
		for (int i = 0; i < interms.size(); i++) {
			interms.get(i).clearAll(); 
		}
		
		// build main control flow graph
		for (int i = 0; i < interms.size() - 1; i++) {
			// The last instruction gets no fall-through successor, because this loop stops one
			// short of the end.
			Interm interm = interms.get(i);
			// fall through to the next instruction unless it is a goto or leave
			if (!(interm instanceof Goto) && !(interm instanceof Leave))  {
				interm.addNext(interms.get(i + 1));
			}
		}
		// first instruction and the one at index 2 start blocks
		interms.get(0).setLeader();
		// This needs at least three instructions; with fewer, get throws
		// IndexOutOfBoundsException.
		interms.get(2).setLeader();
		
		// every leave starts a block
		for (Interm interm : interms) 
			if (interm instanceof Leave) 
				interm.setLeader();
		
		// find all jumping begins and ends, all in LABEL
		for (int i = 0; i < interms.size() - 1; i++) {
			Interm interm = interms.get(i);
			Label target = null;
			if (interm instanceof Branch) {
				target = ((Branch) interm).label;
			}
			else if (interm instanceof Goto) 
				target = ((Goto) interm).label;
			else if (interm instanceof IfFalse) 
				target = ((IfFalse) interm).label;
			
			if (target != null) {
				// find the label mark of the jump target
				for (Interm mark : interms) {
					// A jump gets an edge to every LabelMark that carries its target label.
					if (mark instanceof LabelMark && ((LabelMark) mark).label.equals(target)) {
						mark.setLeader();
						interm.addNext(mark);
					}
				}
				// The instruction after a jump starts a new block, so a jump always ends its
				// block.
				interms.get(i + 1).setLeader();
			}
		}
		
		// extend the leader to contain the following code
		List<Block> blocks = new ArrayList<Block>();
		for (int i = 0; i < interms.size(); i++) {
			Interm interm = interms.get(i);
			if (interm.leader) {
				Block block = new Block(interm);
				// A block runs from its leader up to, but not including, the next leader.
				for (int j = i + 1; j < interms.size(); j++) {
					if (!interms.get(j).leader) block.addInterm(interms.get(j));
					else break;
				}
				blocks.add(block);
			}
		}
		
		// establish control flow relationship between blocks
		for (Block block : blocks) {
			Interm last = block.interms.get(block.interms.size() - 1);
			for (Interm next : last.next) {
				// find the block starting with next
				int i = 0;
				// Each successor must be the first instruction of some block. Otherwise i equals
				// blocks.size() and get throws.
				for (i = 0; i < blocks.size(); i++) {
					if (blocks.get(i).interms.get(0).equals(next)) {
						break;
					}
				}
				block.addNext(blocks.get(i));
				blocks.get(i).addPre(block);
			}
		}
		unit.setBlocks(blocks);
	}
	
	/*
	 * Live Variable Analysis, Dataflow
	 * from bottom to up
	 */
	public void findLiveness(CompUnit unit) {
		List<Block> blocks = unit.blocks;
		
		// initialize to prepare
		for (Block block : blocks) {
			block.IN.clear();
			block.OUT.clear();
			for (Interm interm : block.interms) {
				interm.IN.clear();
				interm.OUT.clear();
			}
		}
		// iterate until fixed point
		// outB = U_{S in SUCC(B)} inS
		// inB = use U (outB /- def )
		boolean changeflag = true;
		while (changeflag) {
			changeflag = false;
			// the last block is skipped
			for (int i = blocks.size() - 2; i >= 0; i--) {
				Block block = blocks.get(i);
				
				// Calculate OUT
				block.OUT.clear();
				// OUT is rebuilt each pass from the successors' IN. Walking the blocks in reverse
				// lets changes travel backward in fewer passes.
				for (Block succ : block.next)
					block.OUT.addAll(succ.IN);
				
				// Calculate IN
				Set<Temp> oldIN = new HashSet<Temp>(block.IN);
				block.IN.clear();
				block.IN.addAll(block.OUT);
				block.IN.removeAll(block.def());
				block.IN.addAll(block.use());
				
				// repeat while any IN set still changes
				if (!oldIN.equals(block.IN))
					changeflag = true;
			}
		}
		
		// range all Interms in Block
		for (Block block : blocks) {
			for (int i = block.interms.size() - 1; i >= 0; i--) {
				Interm interm = block.interms.get(i);

				// calculate OUT in Block
				if (i == block.interms.size() - 1) 
					interm.OUT = block.OUT;
				else 
					interm.OUT = block.interms.get(i + 1).IN;
				
				// IN = use U (out - def)
				// Same formula, backwards as above
				interm.IN.addAll(interm.OUT);
				interm.IN.removeAll(interm.def());
				interm.IN.addAll(interm.use());
			}
		}
	}
	
	/* 
	 * Computes the live interval of every temp, sorted by start point
	 */
	public void findLiveIntervals(CompUnit unit) {
		// enumerate in forward, extending each temp's interval by instruction number
		HashMap<Temp, LiveInterval> intervals = new HashMap<Temp, LiveInterval>();
		// Instructions are numbered from 1 in list order, so positions follow the list, not the
		// block graph.
		int count = 0;
		for (Interm interm : unit.interms) {
			count++;
			for (Temp t : interm.IN) {
				// For example, a temp live into instruction 3 and used at 7 gets [3, 7]. put with
				// the same key replaces the entry, so each temp appears once.
				t.expandInterval(count);
				intervals.put(t, t.getLiveInterval());
			}
			for (Temp t : interm.OUT) {
				t.expandInterval(count);
				intervals.put(t, t.getLiveInterval());
			}
			for (Temp t : interm.use()) {
				t.expandInterval(count);
				intervals.put(t, t.getLiveInterval());
			}
			for (Temp t : interm.def()) {
				t.expandInterval(count);
				intervals.put(t, t.getLiveInterval());
			}
		}
		
		// all global, make it really not released
		for (Temp temp : intervals.keySet()) {
			// Depth-0 temps are stretched from 1 to count, so they cover the whole unit.
			if (temp.level.depth == 0) {
				temp.expandInterval(1);
				temp.expandInterval(count);
				intervals.put(temp, temp.getLiveInterval());
			}
		}

		// ascending Sort, growing
		unit.intervals = new ArrayList<LiveInterval>(intervals.values());
		// Sorted by start point through LiveInterval.compareTo.
		Collections.sort(unit.intervals);
	}
}
