/*
 * Drops intermediate instructions whose results are never used, then simplifies the instructions
 * that remain, and stores the list back with setInterms. The OUT sets must be current, so Main
 * recomputes liveness before each call. Removing one instruction can make another dead, and Main's
 * repeat loop catches that.
 */
package garbetra.opt;

import garbetra.ast.OpExp;
import garbetra.interm.AssignAddress;
import garbetra.interm.BinOp;
import garbetra.interm.BinOpI;
import garbetra.interm.Interm;
import garbetra.interm.Load;
import garbetra.interm.Move;
import garbetra.interm.MoveI;
import garbetra.interm.MoveL;
import garbetra.translate.CompUnit;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeadCodeElimination {
	public void work(CompUnit unit) {
		List<Interm> result = new ArrayList<>();
		for (Interm interm : unit.interms) {
			// Only these value-producing kinds may be dropped; every other instruction is kept.
			if (!(interm instanceof AssignAddress
				|| interm instanceof BinOp || interm instanceof BinOpI
				|| interm instanceof Load || interm instanceof Move
				|| interm instanceof MoveI || interm instanceof MoveL)
			) {
					result.add(interm);
					continue;
			}
			
			Set<Temp> set = new HashSet<>(interm.def());
			Boolean definesInMemory = false;
			for (Temp temp : set) {
				// A definition of a temp kept in memory (global or addressed) is kept regardless of liveness.
				if (temp.inMemory()) definesInMemory = true;
			}
			if (definesInMemory) result.add(interm);
			else {
				// This keeps only the defined temps that are live afterwards. For example, with t3
				// = t1 + t2 and t3 absent from OUT, the set becomes empty and the instruction is
				// dropped.
				set.retainAll(interm.OUT);
				
				if (set.size() != 0) result.add(interm);
			}
		}
		
		List<Interm> kept = new ArrayList<>(result);
		result = new ArrayList<>();
		for (Interm interm : kept) {
			if (interm instanceof BinOpI) {
				BinOpI binopi = (BinOpI)interm;
				// x + 0, x - 0, x * 1 and x / 1 become moves, and x * 0 becomes loading 0.
				if (binopi.op == OpExp.Plus && binopi.right.value == 0) result.add(new Move(binopi.dest, binopi.left));
				else if (binopi.op == OpExp.Mult && binopi.right.value == 1) result.add(new Move(binopi.dest, binopi.left));
				else if (binopi.op == OpExp.Mult && binopi.right.value == 0) result.add(new MoveI(binopi.dest, new Const(0)));
				else if (binopi.op == OpExp.Div && binopi.right.value == 1) result.add(new Move(binopi.dest, binopi.left));
				else if (binopi.op == OpExp.Minus && binopi.right.value == 0) result.add(new Move(binopi.dest, binopi.left));
				else result.add(interm);
			} else if (interm instanceof Move) {
				Move move = (Move) interm;
				// A move onto the same temp does nothing and is dropped.
				if (!move.dest.equals(move.source)) {
					result.add(interm);
				}
			} else result.add(interm);
		}
		unit.setInterms(result);
	}
}
