/*
 * Recursive visitor over the whole AST: work walks the top-level declarations, declarations lead
 * to initializers or function bodies, and statements lead to their expressions and nested
 * statements. Every expression slot is overwritten with what checkExp returns, so a subclass that
 * replaces a node needs no other bookkeeping. Edits happen in place and the same Program comes
 * back.
 */
package garbetra.opt;

import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.CoerceExp;
import garbetra.ast.CommaExp;
import garbetra.ast.CompStat;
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
import garbetra.ast.WhileStat;

import java.util.List;

/**
 * Visits a program's declarations, statements and expressions in program order, the base of the
 * tree optimizers. checkExp returns the node that takes the visited one's place, so a subclass
 * can replace an expression; here it visits the operands and keeps the node. written is told of
 * each operand that is assigned, incremented, decremented or has its address taken.
 */
public class AstWalker {
	public Program work(Program tree) {
		for (DeclStat decl : tree.body) checkDeclStat(decl);
		return tree;
	}
	
	protected void checkDeclStat(DeclStat node) {
		// A VarDecl with null initdecl, and any DeclStat that is neither kind, is skipped.
		if (node instanceof VarDecl && ((VarDecl)node).initdecl != null) {
			for (InitDeclor decl : ((VarDecl)node).initdecl.decls) checkInitDeclor(decl);
		} else if (node instanceof FunDecl) checkStat(((FunDecl)node).body);
	}
	protected void checkInitDeclor(InitDeclor node) {
		checkIniter(node.init);
	}
	private void checkIniter(Initer node) {
		if (node == null) return;
		// A braced list recurses per element, so {1, {2, 3}} visits 1, 2 and 3 in order; a single
		// expression is replaced in place.
		if (node.anotherbody == null) node.body = checkExp(node.body);
		else for (Initer initer : node.anotherbody.body) checkIniter(initer);
	}
	
	/**
	 * Any statement kind not tested below is skipped.
	 */
	protected void checkStat(Stat node) {
		// Every declaration is visited before any statement; neither list may be null.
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
			// checkExp gives null for null, so an omitted part of for(;;) stays null.
			loop.firstcond = checkExp(loop.firstcond);
			loop.secondcond = checkExp(loop.secondcond);
			loop.thirdcond = checkExp(loop.thirdcond);
			checkStat(loop.body);
		} else if (node instanceof ReturnStat) ((ReturnStat)node).result = checkExp(((ReturnStat)node).result);
	}
	
	protected void checkExps(List<Exp> list) {
		// Results are set back by index, so replacements land in the list the node holds.
		for (int i = 0; i < list.size(); i++) list.set(i, checkExp(list.get(i)));
	}
	
	/**
	 * No-op hook; a subclass can override it to collect every expression the program may modify.
	 */
	protected void written(Exp node) {
	}
	
	protected Exp checkExp(Exp node) {
		if (node == null) return null;
		if (node instanceof CommaExp) checkExps(((CommaExp)node).exps);
		else if (node instanceof AssignExp) {
			// written gets the target before checkExp can replace it, so an override sees the
			// original node.
			written(((AssignExp)node).left);
			((AssignExp)node).left = checkExp(((AssignExp)node).left);
			((AssignExp)node).right = checkExp(((AssignExp)node).right);
		} else if (node instanceof OpExp) checkExps(((OpExp)node).explist);
		else if (node instanceof CoerceExp) ((CoerceExp)node).body = checkExp(((CoerceExp)node).body);
		else if (node instanceof SingleOpExp) {
			int op = ((SingleOpExp)node).op;
			// Only ++x, --x and &x count; *p = v reaches written through AssignExp with the whole
			// *p as target.
			if (op == SingleOpExp.DuPlus || op == SingleOpExp.DuMinus || op == SingleOpExp.At)
				written(((SingleOpExp)node).body);
			((SingleOpExp)node).body = checkExp(((SingleOpExp)node).body);
		} else if (node instanceof SizeofExp) ((SizeofExp)node).body = checkExp(((SizeofExp)node).body);
		else if (node instanceof PostfixExp) {
			PostfixExp postfixexp = (PostfixExp)node;
			// Unlike the prefix case, the body is rewritten first, so written receives the node
			// checkExp returned for it.
			postfixexp.body = checkExp(postfixexp.body);
			for (Postfix postfix : postfixexp.postfixes) {
				// Every ++ or -- in the chain reports the same body: for a[i]++ written gets a,
				// not a[i].
				if (postfix instanceof DuPlusFix || postfix instanceof DuMinusFix) written(postfixexp.body);
				else if (postfix instanceof ArrayFix) ((ArrayFix)postfix).body = checkExp(((ArrayFix)postfix).body);
				else if (postfix instanceof FunFix && ((FunFix)postfix).argus != null)
					checkExps(((FunFix)postfix).argus.argus);
			}
		}
		// Always the same node here; only its fields may have changed.
		return node;
	}
}
