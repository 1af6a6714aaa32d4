package garbetra.opt;

import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.CharExp;
import garbetra.ast.CoerceExp;
import garbetra.ast.CommaExp;
import garbetra.ast.CompStat;
import garbetra.ast.DeclStat;
import garbetra.ast.Exp;
import garbetra.ast.ExpStat;
import garbetra.ast.ForStat;
import garbetra.ast.FunDecl;
import garbetra.ast.FunFix;
import garbetra.ast.InitDeclor;
import garbetra.ast.Initer;
import garbetra.ast.IntExp;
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
import garbetra.ast.WhileStat;
import garbetra.translate.Translate;

import java.util.List;

/**
 * Folds each expression whose operands are all literals (IntExp or CharExp) into one IntExp, with
 * the results Translate gives for the same constants. A division or remainder by zero is left as
 * it is. The tree is edited in place.
 */
public class AstReduce {
	public Program work(Program tree) {
		for (DeclStat decl : tree.body) checkDeclStat(decl);
		return tree;
	}
	
	private void checkDeclStat(DeclStat node) {
		if (node instanceof VarDecl && ((VarDecl)node).initdecl != null) {
			for (InitDeclor decl : ((VarDecl)node).initdecl.decls) checkIniter(decl.init);
		} else if (node instanceof FunDecl) checkStat(((FunDecl)node).body);
	}
	private void checkIniter(Initer node) {
		if (node == null) return;
		if (node.anotherbody == null) node.body = checkExp(node.body);
		else for (Initer initer : node.anotherbody.body) checkIniter(initer);
	}
	
	private void checkStat(Stat node) {
		if (node instanceof CompStat) {
			for (DeclStat decl : ((CompStat)node).declors) checkDeclStat(decl);
			for (Stat stat : ((CompStat)node).stats) checkStat(stat);
		} else if (node instanceof ExpStat) ((ExpStat)node).body = checkExp(((ExpStat)node).body);
		else if (node instanceof SelectStat) {
			SelectStat select = (SelectStat)node;
			select.condition = checkExp(select.condition);
			checkStat(select.thenclause);
			if (select.elseclause != null) checkStat(select.elseclause);
		} else if (node instanceof WhileStat) {
			((WhileStat)node).condition = checkExp(((WhileStat)node).condition);
			checkStat(((WhileStat)node).body);
		} else if (node instanceof ForStat) {
			ForStat loop = (ForStat)node;
			loop.firstcond = checkExp(loop.firstcond);
			loop.secondcond = checkExp(loop.secondcond);
			loop.thirdcond = checkExp(loop.thirdcond);
			checkStat(loop.body);
		} else if (node instanceof ReturnStat) ((ReturnStat)node).result = checkExp(((ReturnStat)node).result);
	}
	
	private void checkExps(List<Exp> list) {
		for (int i = 0; i < list.size(); i++) list.set(i, checkExp(list.get(i)));
	}
	
	private boolean isLiteral(Exp node) {
		return node instanceof IntExp || node instanceof CharExp;
	}
	private int valueOf(Exp node) {
		if (node instanceof CharExp) return ((CharExp)node).value;
		return ((IntExp)node).value;
	}
	
	// Operands are folded first, so the node that takes this one's place is returned.
	private Exp checkExp(Exp node) {
		if (node == null) return null;
		if (node instanceof CommaExp) checkExps(((CommaExp)node).exps);
		else if (node instanceof AssignExp) {
			((AssignExp)node).left = checkExp(((AssignExp)node).left);
			((AssignExp)node).right = checkExp(((AssignExp)node).right);
		} else if (node instanceof OpExp) return checkExp((OpExp)node);
		else if (node instanceof CoerceExp) ((CoerceExp)node).body = checkExp(((CoerceExp)node).body);
		else if (node instanceof SingleOpExp) return checkExp((SingleOpExp)node);
		else if (node instanceof SizeofExp) ((SizeofExp)node).body = checkExp(((SizeofExp)node).body);
		else if (node instanceof PostfixExp) {
			((PostfixExp)node).body = checkExp(((PostfixExp)node).body);
			for (Postfix postfix : ((PostfixExp)node).postfixes) {
				if (postfix instanceof ArrayFix) ((ArrayFix)postfix).body = checkExp(((ArrayFix)postfix).body);
				else if (postfix instanceof FunFix && ((FunFix)postfix).argus != null)
					checkExps(((FunFix)postfix).argus.argus);
			}
		}
		return node;
	}
	
	// Left to right, as Translate folds an OpExp: oplist holds the operator of each gap, or op is
	// used throughout.
	private Exp checkExp(OpExp node) {
		checkExps(node.explist);
		for (Exp exp : node.explist) if (!isLiteral(exp)) return node;
		int value = valueOf(node.explist.get(0));
		for (int i = 1; i < node.explist.size(); i++) {
			int op = node.oplist == null ? node.op : node.oplist.get(i-1);
			int value2 = valueOf(node.explist.get(i));
			if ((op == OpExp.Div || op == OpExp.Mod) && value2 == 0) return node;
			value = Translate.calculate(op, value, value2);
		}
		return new IntExp(value);
	}
	
	// Unary operators as Translate emits them: +x is x, -x is 0 - x, ~x is x ^ -1, !x is x == 0.
	private Exp checkExp(SingleOpExp node) {
		node.body = checkExp(node.body);
		if (!isLiteral(node.body)) return node;
		int value = valueOf(node.body);
		if (node.op == SingleOpExp.Plus) return new IntExp(value);
		if (node.op == SingleOpExp.Minus) return new IntExp(0 - value);
		if (node.op == SingleOpExp.Swung) return new IntExp(value ^ -1);
		if (node.op == SingleOpExp.Excal) return new IntExp(value == 0 ? 1 : 0);
		return node;
	}
}
