/*
 * Accumulates printed assembly in lines. The Assem overloads print with plain toString, while
 * gen(unit, alloc) expands each intermediate instruction of the unit through its gen, rewrites
 * each Assem with StrengthReduction.work and prints it with alloc's registers. getCode hands out
 * this same list, so later gen calls still change what a caller holds.
 */
package garbetra.assem;

import garbetra.interm.Interm;
import garbetra.opt.StrengthReduction;
import garbetra.regalloc.RegAlloc;
import garbetra.translate.CompUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the printed assembly, a line (or, with spill code, a few lines) per entry.
 */
public class Codegen {
	public List<String> lines = new ArrayList<String>();
	
	public void gen(Assem assem) {
		lines.add(assem.toString());
	}
	
	public void gen(List<Assem> assems) {
		for (Assem assem : assems) 
			gen(assem);
	}
	
	/**
	 * Prints the unit's instructions with the registers alloc gives, after strength reduction.
	 */
	public void gen(CompUnit unit, RegAlloc alloc) {
		for (Interm interm : unit.interms) 
			for (Assem assem : interm.gen()) 
				lines.add(StrengthReduction.work(assem).toString(alloc));
	}
	
	public List<String> getCode() {
		return lines;
	}
}
