/*
 * Copy propagation inside one basic block, walking its interms in order with a map of the copies
 * still in force. Each interm first has its reads rewritten through the map. Copies it makes stale
 * are then dropped. If the interm is itself a move, it is recorded last.
 */
package garbetra.opt;

import garbetra.analysis.Block;
import garbetra.interm.CallProc;
import garbetra.interm.Interm;
import garbetra.interm.Move;
import garbetra.interm.Store;
import garbetra.interm.StoreC;
import garbetra.translate.Temp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CopyPropagation {
	/**
	 * After "move a, b", later reads of a in the block read b, until a or b is written again. A
	 * temp that stays in memory may change behind a call or a store through a pointer, so a copy
	 * holding one is dropped there.
	 */
	public void work(Block block) {
		// dest -> source of each copy still valid. A source is never also a dest here: the move
		// that would make it one defines it and so drops the copy first.
		Map<Temp, Temp> copies = new HashMap<>();
		for (Interm interm : block.interms) {
			// Reads are replaced before the kill step, so an interm that both reads and writes a
			// still reads b's value.
			for (Map.Entry<Temp, Temp> copy : copies.entrySet())
				interm.replaceUseTemp(copy.getKey(), copy.getValue());
			
			boolean pointed = interm instanceof CallProc || interm instanceof Store || interm instanceof StoreC;
			Set<Temp> def = interm.def();
			for (Iterator<Map.Entry<Temp, Temp>> iter = copies.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Temp, Temp> copy = iter.next();
				if (pointed && (copy.getKey().inMemory() || copy.getValue().inMemory()))
					iter.remove();
				else if (def.contains(copy.getKey()) || def.contains(copy.getValue()))
					iter.remove();
			}
			
			// A move of a temp to itself copies nothing and would map a temp to itself.
			if (interm instanceof Move && !((Move)interm).dest.equals(((Move)interm).source))
				copies.put(((Move)interm).dest, ((Move)interm).source);
		}
	}
}
