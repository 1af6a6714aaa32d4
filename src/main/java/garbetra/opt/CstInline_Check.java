/*
 * Decides, per declarator, whether an initialized int or char variable may be replaced by its
 * literal. checkDeclStat sets the flag at the declaration. The inherited walker calls written on
 * each written expression, which clears the flag through the dec link.
 */
package garbetra.opt;

import garbetra.ast.ArrayDeclor;
import garbetra.ast.CharExp;
import garbetra.ast.CharTy;
import garbetra.ast.DeclStat;
import garbetra.ast.Exp;
import garbetra.ast.InitDeclor;
import garbetra.ast.IntExp;
import garbetra.ast.IntTy;
import garbetra.ast.VarDecl;
import garbetra.ast.VarExp;

/**
 * Marks as constant each int or char variable that has a literal initializer and that nothing
 * writes: no assignment of any kind, no ++ or --, and no &x (scanf or a pointer could write
 * through it). It relies on the VarExp.dec links of CstInline_FindVarDec. A use always follows
 * its declaration, so one pass in program order decides every variable.
 */
public class CstInline_Check extends AstWalker {
	@Override
	protected void checkDeclStat(DeclStat node) {
		if (node instanceof VarDecl && ((VarDecl)node).initdecl != null) {
			VarDecl var = (VarDecl)node;
			boolean scalar = var.type instanceof IntTy || var.type instanceof CharTy;
			for (InitDeclor decl : var.initdecl.decls) {
				// Only "x = literal": no stars, no dimensions, no braced list.
				decl.constant = scalar && decl.name instanceof ArrayDeclor
					&& ((ArrayDeclor)decl.name).name.stars == 0 && ((ArrayDeclor)decl.name).dim.size() == 0
					&& decl.init != null && decl.init.anotherbody == null
					&& (decl.init.body instanceof IntExp || decl.init.body instanceof CharExp);
			}
		}
		// All flags of the declaration are set before the walk goes on, so a write in a later
		// initializer, as in "int a = 1, b = a++;", still clears a.
		super.checkDeclStat(node);
	}
	
	@Override
	protected void written(Exp node) {
		// A VarExp with dec null names a parameter, function or built-in, and none of those
		// carries the flag.
		if (node instanceof VarExp && ((VarExp)node).dec != null) ((VarExp)node).dec.constant = false;
	}
}
