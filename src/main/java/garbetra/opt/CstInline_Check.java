package garbetra.opt;

import garbetra.ast.ArrayDeclor;
import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.CharExp;
import garbetra.ast.CharTy;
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
import garbetra.ast.IntExp;
import garbetra.ast.IntTy;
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

/**
 * Marks as constant each int or char variable that has a literal initializer and that nothing
 * writes: no assignment of any kind, no ++ or --, and no &x (scanf or a pointer could write
 * through it). It relies on the VarExp.dec links of CstInline_FindVarDec. A use always follows
 * its declaration, so one pass in program order decides every variable.
 */
public class CstInline_Check {
	public void work(Program tree) {
		for (DeclStat decl : tree.body) checkDeclStat(decl);
	}
	
	private void checkDeclStat(DeclStat node) {
		if (node instanceof VarDecl) checkDeclStat((VarDecl)node);
		else if (node instanceof FunDecl) checkStat(((FunDecl)node).body);
	}
	private void checkDeclStat(VarDecl node) {
		if (node.initdecl == null) return;
		boolean scalar = node.type instanceof IntTy || node.type instanceof CharTy;
		for (InitDeclor decl : node.initdecl.decls) {
			// Only "x = literal": no stars, no dimensions, no braced list.
			decl.constant = scalar && decl.name instanceof ArrayDeclor
				&& ((ArrayDeclor)decl.name).name.stars == 0 && ((ArrayDeclor)decl.name).dim.size() == 0
				&& decl.init != null && decl.init.anotherbody == null
				&& (decl.init.body instanceof IntExp || decl.init.body instanceof CharExp);
			checkIniter(decl.init);
		}
	}
	private void checkIniter(Initer node) {
		if (node == null) return;
		if (node.anotherbody == null) checkExp(node.body);
		else for (Initer initer : node.anotherbody.body) checkIniter(initer);
	}
	
	private void checkStat(Stat node) {
		if (node instanceof CompStat) {
			for (DeclStat decl : ((CompStat)node).declors) checkDeclStat(decl);
			for (Stat stat : ((CompStat)node).stats) checkStat(stat);
		} else if (node instanceof ExpStat) checkExp(((ExpStat)node).body);
		else if (node instanceof SelectStat) {
			SelectStat select = (SelectStat)node;
			checkExp(select.condition);
			checkStat(select.thenclause);
			if (select.elseclause != null) checkStat(select.elseclause);
		} else if (node instanceof WhileStat) {
			checkExp(((WhileStat)node).condition);
			checkStat(((WhileStat)node).body);
		} else if (node instanceof ForStat) {
			ForStat loop = (ForStat)node;
			checkExp(loop.firstcond);
			checkExp(loop.secondcond);
			checkExp(loop.thirdcond);
			checkStat(loop.body);
		} else if (node instanceof ReturnStat) checkExp(((ReturnStat)node).result);
	}
	
	private void written(Exp node) {
		if (node instanceof VarExp && ((VarExp)node).dec != null) ((VarExp)node).dec.constant = false;
	}
	
	private void checkExp(Exp node) {
		if (node == null) return;
		if (node instanceof CommaExp) {
			for (Exp exp : ((CommaExp)node).exps) checkExp(exp);
		} else if (node instanceof AssignExp) {
			written(((AssignExp)node).left);
			checkExp(((AssignExp)node).left);
			checkExp(((AssignExp)node).right);
		} else if (node instanceof OpExp) {
			for (Exp exp : ((OpExp)node).explist) checkExp(exp);
		} else if (node instanceof CoerceExp) checkExp(((CoerceExp)node).body);
		else if (node instanceof SingleOpExp) {
			int op = ((SingleOpExp)node).op;
			if (op == SingleOpExp.DuPlus || op == SingleOpExp.DuMinus || op == SingleOpExp.At)
				written(((SingleOpExp)node).body);
			checkExp(((SingleOpExp)node).body);
		} else if (node instanceof SizeofExp) checkExp(((SizeofExp)node).body);
		else if (node instanceof PostfixExp) {
			PostfixExp postfixexp = (PostfixExp)node;
			checkExp(postfixexp.body);
			for (Postfix postfix : postfixexp.postfixes) {
				if (postfix instanceof DuPlusFix || postfix instanceof DuMinusFix) written(postfixexp.body);
				else if (postfix instanceof ArrayFix) checkExp(((ArrayFix)postfix).body);
				else if (postfix instanceof FunFix && ((FunFix)postfix).argus != null)
					for (Exp exp : ((FunFix)postfix).argus.argus) checkExp(exp);
			}
		}
	}
}
