/*
 * Last step of constant inlining: a walk that swaps reads of constants for literals and records
 * whether any swap happened, which isRewrited reports after work returns.
 */
package garbetra.opt;

import garbetra.ast.CharExp;
import garbetra.ast.Exp;
import garbetra.ast.InitDeclor;
import garbetra.ast.IntExp;
import garbetra.ast.Program;
import garbetra.ast.VarExp;

/**
 * Replaces each read of a variable that CstInline_Check marked constant with a fresh copy of its
 * literal initializer. The declaration itself stays. The tree is edited in place; a constant is
 * never assigned, so every VarExp reached is a read.
 */
public class CstInline_Rewriter extends AstWalker {
	private Boolean rewrited = false;
	
	@Override
	public Program work(Program tree) {
		// Reset per run so that the flag speaks only of this tree.
		rewrited = false;
		return super.work(tree);
	}
	
	public Boolean isRewrited() {
		return rewrited;
	}
	
	@Override
	protected Exp checkExp(Exp node) {
		if (!(node instanceof VarExp)) return super.checkExp(node);
		InitDeclor dec = ((VarExp)node).dec;
		if (dec == null || !dec.constant) return node;
		rewrited = true;
		if (dec.init.body instanceof CharExp) return new CharExp(((CharExp)dec.init.body).value);
		return new IntExp(((IntExp)dec.init.body).value);
	}
}
