package garbetra.opt;

import garbetra.ast.ArrayDeclor;
import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.CoerceExp;
import garbetra.ast.CommaExp;
import garbetra.ast.CompStat;
import garbetra.ast.DeclStat;
import garbetra.ast.Exp;
import garbetra.ast.ExpStat;
import garbetra.ast.ForStat;
import garbetra.ast.FunDecl;
import garbetra.ast.FunDeclor;
import garbetra.ast.FunFix;
import garbetra.ast.InitDeclor;
import garbetra.ast.Initer;
import garbetra.ast.OpExp;
import garbetra.ast.PlanDecl;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Links every VarExp to the InitDeclor that declares it where it is used. Parameters and
 * functions are entered with null, so a VarExp naming them gets dec null, as does a built-in.
 */
public class CstInline_FindVarDec {
	// Innermost scope first.
	private LinkedList<Map<Symbol, InitDeclor>> scopes = new LinkedList<>();
	
	public void work(Program tree) {
		scopes.clear();
		scopes.push(new HashMap<>());
		for (DeclStat decl : tree.body) checkDeclStat(decl);
	}
	
	private void checkDeclStat(DeclStat node) {
		if (node instanceof VarDecl) checkDeclStat((VarDecl)node);
		else if (node instanceof FunDecl) checkDeclStat((FunDecl)node);
	}
	private void checkDeclStat(VarDecl node) {
		if (node.initdecl == null) return;
		// As in the checker, the name is entered before its initializer is visited.
		for (InitDeclor decl : node.initdecl.decls) {
			if (decl.name instanceof ArrayDeclor) scopes.peek().put(((ArrayDeclor)decl.name).name.name, decl);
			else if (decl.name instanceof FunDeclor) scopes.peek().put(((FunDeclor)decl.name).name.name, null);
			checkIniter(decl.init);
		}
	}
	private void checkIniter(Initer node) {
		if (node == null) return;
		if (node.anotherbody == null) checkExp(node.body);
		else for (Initer initer : node.anotherbody.body) checkIniter(initer);
	}
	// The parameters and the body's own declarations share one scope, as in the checker.
	private void checkDeclStat(FunDecl node) {
		scopes.peek().put(node.name.name, null);
		scopes.push(new HashMap<>());
		if (node.parameters != null)
			for (PlanDecl param : node.parameters.parameters) {
				if (param.decl instanceof ArrayDeclor) scopes.peek().put(((ArrayDeclor)param.decl).name.name, null);
			}
		checkCompStat(node.body);
		scopes.pop();
	}
	private void checkCompStat(CompStat node) {
		for (DeclStat decl : node.declors) checkDeclStat(decl);
		for (Stat stat : node.stats) checkStat(stat);
	}
	private void checkStat(Stat node) {
		if (node instanceof CompStat) {
			scopes.push(new HashMap<>());
			checkCompStat((CompStat)node);
			scopes.pop();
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
	
	private void checkExp(Exp node) {
		if (node == null) return;
		if (node instanceof VarExp) {
			VarExp var = (VarExp)node;
			var.dec = null;
			for (Map<Symbol, InitDeclor> scope : scopes) {
				if (scope.containsKey(var.name)) {
					var.dec = scope.get(var.name);
					break;
				}
			}
		} else if (node instanceof CommaExp) {
			for (Exp exp : ((CommaExp)node).exps) checkExp(exp);
		} else if (node instanceof AssignExp) {
			checkExp(((AssignExp)node).left);
			checkExp(((AssignExp)node).right);
		} else if (node instanceof OpExp) {
			for (Exp exp : ((OpExp)node).explist) checkExp(exp);
		} else if (node instanceof CoerceExp) checkExp(((CoerceExp)node).body);
		else if (node instanceof SingleOpExp) checkExp(((SingleOpExp)node).body);
		else if (node instanceof SizeofExp) checkExp(((SizeofExp)node).body);
		else if (node instanceof PostfixExp) {
			checkExp(((PostfixExp)node).body);
			for (Postfix postfix : ((PostfixExp)node).postfixes) {
				if (postfix instanceof ArrayFix) checkExp(((ArrayFix)postfix).body);
				else if (postfix instanceof FunFix && ((FunFix)postfix).argus != null)
					for (Exp exp : ((FunFix)postfix).argus.argus) checkExp(exp);
			}
		}
	}
}
