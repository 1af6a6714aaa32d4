/*
 * Walks each function body's statements and, for every for loop met, tests its body twice. jumps
 * looks for a break or continue outside nested loops. assigns runs an AstWalker over the body and
 * notes any write of the loop variable. The loop's body is then walked too, so inner loops get
 * their own verdict. A loop's flag is only ever cleared here, never set, so its starting value
 * comes from ForStat.
 */
package garbetra.opt;

import garbetra.ast.AssignExp;
import garbetra.ast.BreakStat;
import garbetra.ast.CompStat;
import garbetra.ast.ContinueStat;
import garbetra.ast.DeclStat;
import garbetra.ast.Exp;
import garbetra.ast.ForStat;
import garbetra.ast.FunDecl;
import garbetra.ast.Program;
import garbetra.ast.SelectStat;
import garbetra.ast.Stat;
import garbetra.ast.VarExp;
import garbetra.ast.WhileStat;
import garbetra.symbol.Symbol;

/**
 * Sets unrollable to false on each for loop whose body holds a break or a continue of that loop
 * (an unrolled copy would lose its loop) or assigns the loop variable, the variable that the first
 * part of the header assigns.
 */
public class LoopUnroll_Check {
	public void work(Program tree) {
		for (DeclStat decl : tree.body)
			if (decl instanceof FunDecl) checkStat(((FunDecl)decl).body);
	}
	
	private void checkStat(Stat node) {
		if (node instanceof CompStat) {
			for (Stat stat : ((CompStat)node).stats) checkStat(stat);
		} else if (node instanceof SelectStat) {
			checkStat(((SelectStat)node).thenclause);
			if (((SelectStat)node).elseclause != null) checkStat(((SelectStat)node).elseclause);
		} else if (node instanceof WhileStat) checkStat(((WhileStat)node).body);
		else if (node instanceof ForStat) {
			ForStat loop = (ForStat)node;
			Symbol vari = null;
			// Only a first part of the form "x = ..." names a loop variable. With any other header
			// vari stays null and only the jump test applies.
			if (loop.firstcond instanceof AssignExp && ((AssignExp)loop.firstcond).left instanceof VarExp)
				vari = ((VarExp)((AssignExp)loop.firstcond).left).name;
			if (jumps(loop.body) || (vari != null && assigns(loop.body, vari))) loop.unrollable = false;
			checkStat(loop.body);
		}
	}
	
	// A break or continue inside a nested loop belongs to that loop, so nested loops are skipped.
	private boolean jumps(Stat node) {
		if (node instanceof BreakStat || node instanceof ContinueStat) return true;
		if (node instanceof CompStat) {
			for (Stat stat : ((CompStat)node).stats) if (jumps(stat)) return true;
		} else if (node instanceof SelectStat) {
			SelectStat select = (SelectStat)node;
			return jumps(select.thenclause) || (select.elseclause != null && jumps(select.elseclause));
		}
		return false;
	}
	
	// Any kind of assignment, ++ or -- before or after the variable, or &x, through which it may
	// be written.
	private boolean assigns(Stat node, Symbol vari) {
		boolean[] found = {false};
		new AstWalker() {
			@Override
			protected void written(Exp node) {
				// Symbols are compared with ==, as Record does for field names.
				if (node instanceof VarExp && ((VarExp)node).name == vari) found[0] = true;
			}
		}.checkStat(node);
		return found[0];
	}
}
