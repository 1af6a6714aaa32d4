/*
 * Walks each function body through compound, if, while and for statements. It replaces each
 * qualifying for loop with a compound statement that holds one copy of the body per iteration.
 * Each replacement is written back into the parent's field or list slot, and rewrited records
 * whether work replaced any loop.
 */
package garbetra.opt;

import garbetra.ast.AssignExp;
import garbetra.ast.CompStat;
import garbetra.ast.DeclStat;
import garbetra.ast.DuMinusFix;
import garbetra.ast.DuPlusFix;
import garbetra.ast.ExpStat;
import garbetra.ast.ForStat;
import garbetra.ast.FunDecl;
import garbetra.ast.IntExp;
import garbetra.ast.OpExp;
import garbetra.ast.PostfixExp;
import garbetra.ast.Program;
import garbetra.ast.SelectStat;
import garbetra.ast.Stat;
import garbetra.ast.VarExp;
import garbetra.ast.WhileStat;

import java.util.ArrayList;
import java.util.List;

public class LoopUnroll_Rewriter {		
	/**
	 * Largest allowed distance between the first and last loop values; 500 allows up to 501 copies
	 * of the body.
	 */
	private int looplimit = 500;
	
	private Boolean rewrited= false;
	
	public void work(Program tree) {
		rewrited = false;
		checkProgram(tree);
	}
	
	public void checkProgram(Program node) {
		for (DeclStat decl : node.body) checkDeclStat(decl);
	}
	
	private void checkDeclStat(DeclStat node) {
		// Only function declarations hold statements to search; other declarations are left alone.
		if (node instanceof FunDecl) checkDeclStat((FunDecl)node);
	}
	private void checkDeclStat(FunDecl node) {
		node.body = checkStat(node.body);
	}
	private CompStat checkStat(CompStat node) {
		for (DeclStat decl : node.declors) {
			checkDeclStat(decl);
		}
		// Each slot is reassigned because a for loop may come back as a new CompStat.
		for (int i = 0; i < node.stats.size(); i++) {
			node.stats.set(i, checkStat(node.stats.get(i)));
		}
		return node;
	}
	private Stat checkStat(Stat node) {
		if (node instanceof CompStat) return checkStat((CompStat)node);
		else if (node instanceof SelectStat) return checkStat((SelectStat)node);
		else if (node instanceof WhileStat) return checkStat((WhileStat)node);
		else if (node instanceof ForStat) return checkStat((ForStat)node);
		else return node;
	}
	private Stat checkStat(SelectStat node) {
		node.thenclause = checkStat(node.thenclause);
		if (node.elseclause != null) node.elseclause = checkStat(node.elseclause);
		return node;
	}
	private Stat checkStat(WhileStat node) {
		node.body = checkStat(node.body);
		return node;
	}
	// unrolls loops of the form: for (i = C1; i op C2; i++ / i--)
	private Stat checkStat(ForStat node) {
		// This class only reads the unrollable flag; a loop marked false is kept, but its body is
		// still searched.
		if (node.unrollable == false) {
			node.body = checkStat(node.body);
			return node;
		}
		
		// The body is handled first, so inner loops are unrolled before the outer loop is copied.
		node.body = checkStat(node.body);
		
		if (node.firstcond == null || !(node.firstcond instanceof AssignExp) 
				|| node.secondcond == null || !(node.secondcond instanceof OpExp) 
				|| node.thirdcond == null) {
			return node;
		}
		
		AssignExp firstcond = (AssignExp)node.firstcond;
		if (!(firstcond.right instanceof IntExp && firstcond.left instanceof VarExp)) return node;
		VarExp vari = (VarExp)firstcond.left;
		String varname = vari.name.name;
		int begin = ((IntExp)firstcond.right).value;
		
		OpExp secondcond = (OpExp)node.secondcond;
		if (secondcond.explist.size() != 2 || !(secondcond.explist.get(0) instanceof VarExp)
				|| !(secondcond.explist.get(1) instanceof IntExp)
				|| !secondcond.isCompare()) {
			return node;
		}
		VarExp secondleft = (VarExp)secondcond.explist.get(0);
		IntExp secondright = (IntExp)secondcond.explist.get(1);
		if (!secondleft.name.name.equals(varname)) return node;
		
		// end is the last value the body sees: i < 10 gives 9, i > 0 gives 1, and <= or >= keep
		// the literal. Any other comparison leaves the loop intact.
		int end = 0;
		Boolean increase;
		int op = secondcond.oplist.get(0);
		if (op == OpExp.Greater) {
			end = secondright.value + 1;
			increase = false;
		} else if (op == OpExp.Less){ 
			end = secondright.value - 1;
			increase = true;
		} else if (op == OpExp.GreaterOrEqual) {
			end = secondright.value;
			increase = false;
		} else if (op == OpExp.LessOrEqual) {
			end = secondright.value;
			increase = true;
		} else return node;
		
		if (!(node.thirdcond instanceof PostfixExp)) return node;
		PostfixExp thirdcond = (PostfixExp)node.thirdcond;
		if (!(thirdcond.body instanceof VarExp) || 
				thirdcond.postfixes.size() != 1 || !(thirdcond.postfixes.get(0) instanceof DuPlusFix
				|| thirdcond.postfixes.get(0) instanceof DuMinusFix)) return node;
		VarExp thirdcondbody = (VarExp) thirdcond.body;
		if (!thirdcondbody.name.name.equals(varname)) {
			return node;
		}
		
		// The step must move toward end: ++ only with < or <=, and -- only with > or >=.
		if (thirdcond.postfixes.get(0) instanceof DuPlusFix && increase == false) {
			return node;
		} else if (thirdcond.postfixes.get(0) instanceof DuMinusFix && increase) {
			return node;
		}
		
		// A loop that would not run even once stays as written, for example begin 5 with i < 3,
		// giving end 2. So does one spanning more than looplimit steps.
		if (increase && (begin > end || end - begin > looplimit)) {
			return node;
		} else if (increase == false && (begin < end || begin - end > looplimit)) {
			return node;
		}
		
		rewrited = true;
		// Each iteration becomes "i = j;" followed by a fresh clone of the body, and i ends with the
		// value the loop leaves it. For example, for (i = 0; i < 3; i++) becomes i = 0; body;
		// i = 1; body; i = 2; body; i = 3.
		if (increase) {
			List<Stat> stats = new ArrayList<>();
			TreeClone clone = new TreeClone();
			// Each iteration gets its own clone so the copies share no body nodes, while every
			// assignment reuses the same vari node as its target.
			for (int j = begin; j <= end; j++) {
				AssignExp assign = new AssignExp(vari, AssignExp.Assign, new IntExp(j));
				stats.add(new ExpStat(assign));
				stats.add(clone.cloneStat(node.body));
			}
			stats.add(new ExpStat(new AssignExp(vari, AssignExp.Assign, new IntExp(end + 1))));
			return new CompStat(new ArrayList<>(), stats);
		} else {
			List<Stat> stats = new ArrayList<>();
			TreeClone clone = new TreeClone();
			for (int j = begin; j >= end; j--) {
				AssignExp assign = new AssignExp(vari, AssignExp.Assign, new IntExp(j));
				stats.add(new ExpStat(assign));
				stats.add(clone.cloneStat(node.body));
			}
			// Counting down leaves i one below end: for (i = 5; i >= 3; i--) yields 5, 4, 3 and
			// then i = 2.
			stats.add(new ExpStat(new AssignExp(vari, AssignExp.Assign, new IntExp(end - 1))));
			return new CompStat(new ArrayList<>(), stats);
		}
	}
	
	public Boolean isRewrited() {
		return rewrited;
	}
}
