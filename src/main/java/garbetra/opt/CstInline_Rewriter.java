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
import garbetra.ast.VarExp;
import garbetra.ast.WhileStat;

import java.util.List;

/**
 * Replaces each read of a variable that CstInline_Check marked constant with a fresh copy of its
 * literal initializer. The declaration itself stays. The tree is edited in place.
 */
public class CstInline_Rewriter {
	private Boolean rewrited = false;
	
	public Program work(Program tree) {
		rewrited = false;
		for (DeclStat decl : tree.body) checkDeclStat(decl);
		return tree;
	}
	
	public Boolean isRewrited() {
		return rewrited;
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
	
	// Returns the node that takes this one's place.
	private Exp checkExp(Exp node) {
		if (node == null) return null;
		if (node instanceof VarExp) {
			InitDeclor dec = ((VarExp)node).dec;
			if (dec == null || !dec.constant) return node;
			rewrited = true;
			if (dec.init.body instanceof CharExp) return new CharExp(((CharExp)dec.init.body).value);
			return new IntExp(((IntExp)dec.init.body).value);
		} else if (node instanceof CommaExp) checkExps(((CommaExp)node).exps);
		else if (node instanceof AssignExp) {
			// A constant is never assigned, so the left side holds only reads of constants.
			((AssignExp)node).left = checkExp(((AssignExp)node).left);
			((AssignExp)node).right = checkExp(((AssignExp)node).right);
		} else if (node instanceof OpExp) checkExps(((OpExp)node).explist);
		else if (node instanceof CoerceExp) ((CoerceExp)node).body = checkExp(((CoerceExp)node).body);
		else if (node instanceof SingleOpExp) ((SingleOpExp)node).body = checkExp(((SingleOpExp)node).body);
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
}
