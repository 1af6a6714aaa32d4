/*
 * Resolves each variable use to its declarator by walking the tree with a stack of scope maps: the
 * global one, one per function for its parameters, and one per compound statement. Names are
 * entered as the walk reaches them, so a use sees only earlier declarations, and an inner name
 * hides an outer one. CstInline_Check reads the links this sets, so this pass must run first, and
 * again over cloned trees.
 */
package garbetra.opt;

import garbetra.ast.ArrayDeclor;
import garbetra.ast.CompStat;
import garbetra.ast.DeclStat;
import garbetra.ast.Exp;
import garbetra.ast.FunDecl;
import garbetra.ast.FunDeclor;
import garbetra.ast.InitDeclor;
import garbetra.ast.PlanDecl;
import garbetra.ast.Program;
import garbetra.ast.Stat;
import garbetra.ast.VarExp;
import garbetra.symbol.Symbol;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Links every VarExp to the InitDeclor that declares it where it is used. Parameters and
 * functions are entered with null, so a VarExp naming them gets dec null, as does a built-in.
 */
public class CstInline_FindVarDec extends AstWalker {
	// Innermost scope first.
	private LinkedList<Map<Symbol, InitDeclor>> scopes = new LinkedList<>();
	
	@Override
	public Program work(Program tree) {
		// The reset keeps the globals of an earlier run from resolving names in this tree.
		scopes.clear();
		scopes.push(new HashMap<>());
		return super.work(tree);
	}
	
	// As in the checker, the name is entered before its initializer is visited.
	@Override
	protected void checkInitDeclor(InitDeclor node) {
		if (node.name instanceof ArrayDeclor) scopes.peek().put(((ArrayDeclor)node.name).name.name, node);
		else if (node.name instanceof FunDeclor) scopes.peek().put(((FunDeclor)node.name).name.name, null);
		super.checkInitDeclor(node);
	}
	
	// The parameters get a scope around the body's own.
	@Override
	protected void checkDeclStat(DeclStat node) {
		if (!(node instanceof FunDecl)) {
			super.checkDeclStat(node);
			return;
		}
		FunDecl fun = (FunDecl)node;
		// The function's own name goes into the enclosing scope first, so a call to it in its body
		// resolves to null rather than to an outer variable of that name.
		scopes.peek().put(fun.name.name, null);
		scopes.push(new HashMap<>());
		if (fun.parameters != null)
			for (PlanDecl param : fun.parameters.parameters) {
				if (param.decl instanceof ArrayDeclor) scopes.peek().put(((ArrayDeclor)param.decl).name.name, null);
			}
		super.checkDeclStat(node);
		scopes.pop();
	}
	
	@Override
	protected void checkStat(Stat node) {
		if (node instanceof CompStat) scopes.push(new HashMap<>());
		super.checkStat(node);
		if (node instanceof CompStat) scopes.pop();
	}
	
	@Override
	protected Exp checkExp(Exp node) {
		if (!(node instanceof VarExp)) return super.checkExp(node);
		VarExp var = (VarExp)node;
		// Cleared first so that a link left by an earlier run never survives when no scope holds
		// the name.
		var.dec = null;
		for (Map<Symbol, InitDeclor> scope : scopes) {
			// The test is containsKey rather than get, because a null entry for a parameter must
			// still hide an outer variable of the same name.
			if (scope.containsKey(var.name)) {
				var.dec = scope.get(var.name);
				break;
			}
		}
		return node;
	}
}
