package garbetra.opt;

import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.BreakStat;
import garbetra.ast.CoerceExp;
import garbetra.ast.CommaExp;
import garbetra.ast.CompStat;
import garbetra.ast.ContinueStat;
import garbetra.ast.DeclStat;
import garbetra.ast.DuMinusFix;
import garbetra.ast.DuPlusFix;
import garbetra.ast.Exp;
import garbetra.ast.ExpStat;
import garbetra.ast.ForStat;
import garbetra.ast.FunDecl;
import garbetra.ast.FunFix;
import garbetra.ast.InitDeclor;
import garbetra.ast.Initer;
import garbetra.ast.OpExp;
import garbetra.ast.Postfix;
import garbetra.ast.PostfixExp;
import garbetra.ast.Program;
import garbetra.ast.ReturnStat;
import garbetra.ast.SelectStat;
import garbetra.ast.SingleOpExp;
import garbetra.ast.SizeofExp;
import garbetra.ast.Stat;
import garbetra.ast.VarDecl;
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
	
	private boolean assigns(Stat node, Symbol vari) {
		if (node instanceof CompStat) {
			for (DeclStat decl : ((CompStat)node).declors) {
				if (decl instanceof VarDecl && ((VarDecl)decl).initdecl != null)
					for (InitDeclor initdecl : ((VarDecl)decl).initdecl.decls)
						if (assigns(initdecl.init, vari)) return true;
			}
			for (Stat stat : ((CompStat)node).stats) if (assigns(stat, vari)) return true;
			return false;
		} else if (node instanceof ExpStat) return assigns(((ExpStat)node).body, vari);
		else if (node instanceof SelectStat) {
			SelectStat select = (SelectStat)node;
			return assigns(select.condition, vari) || assigns(select.thenclause, vari)
				|| (select.elseclause != null && assigns(select.elseclause, vari));
		} else if (node instanceof WhileStat) {
			return assigns(((WhileStat)node).condition, vari) || assigns(((WhileStat)node).body, vari);
		} else if (node instanceof ForStat) {
			ForStat loop = (ForStat)node;
			return assigns(loop.firstcond, vari) || assigns(loop.secondcond, vari)
				|| assigns(loop.thirdcond, vari) || assigns(loop.body, vari);
		} else if (node instanceof ReturnStat) return assigns(((ReturnStat)node).result, vari);
		return false;
	}
	private boolean assigns(Initer node, Symbol vari) {
		if (node == null) return false;
		if (node.anotherbody == null) return assigns(node.body, vari);
		for (Initer initer : node.anotherbody.body) if (assigns(initer, vari)) return true;
		return false;
	}
	
	private boolean isVar(Exp node, Symbol vari) {
		return node instanceof VarExp && ((VarExp)node).name == vari;
	}
	
	// Any kind of assignment, and ++ or -- before or after the variable.
	private boolean assigns(Exp node, Symbol vari) {
		if (node == null) return false;
		if (node instanceof CommaExp) {
			for (Exp exp : ((CommaExp)node).exps) if (assigns(exp, vari)) return true;
		} else if (node instanceof AssignExp) {
			AssignExp assign = (AssignExp)node;
			return isVar(assign.left, vari) || assigns(assign.left, vari) || assigns(assign.right, vari);
		} else if (node instanceof OpExp) {
			for (Exp exp : ((OpExp)node).explist) if (assigns(exp, vari)) return true;
		} else if (node instanceof CoerceExp) return assigns(((CoerceExp)node).body, vari);
		else if (node instanceof SingleOpExp) {
			SingleOpExp single = (SingleOpExp)node;
			return ((single.op == SingleOpExp.DuPlus || single.op == SingleOpExp.DuMinus) && isVar(single.body, vari))
				|| assigns(single.body, vari);
		} else if (node instanceof SizeofExp) return assigns(((SizeofExp)node).body, vari);
		else if (node instanceof PostfixExp) {
			PostfixExp postfixexp = (PostfixExp)node;
			if (assigns(postfixexp.body, vari)) return true;
			for (Postfix postfix : postfixexp.postfixes) {
				if ((postfix instanceof DuPlusFix || postfix instanceof DuMinusFix) && isVar(postfixexp.body, vari)) return true;
				if (postfix instanceof ArrayFix && assigns(((ArrayFix)postfix).body, vari)) return true;
				if (postfix instanceof FunFix && ((FunFix)postfix).argus != null)
					for (Exp exp : ((FunFix)postfix).argus.argus) if (assigns(exp, vari)) return true;
			}
		}
		return false;
	}
}
