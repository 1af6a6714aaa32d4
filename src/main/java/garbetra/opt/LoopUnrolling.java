/*
 * Runs a fresh LoopUnroll_Check, then a fresh LoopUnroll_Rewriter that edits the tree in place,
 * and keeps whether that rewrite replaced any loop.
 */
package garbetra.opt;

import garbetra.ast.Program;

public class LoopUnrolling {
	public void check(Program tree) {
		new LoopUnroll_Check().work(tree);
	}
	public void rewrite(Program tree) {
		LoopUnroll_Rewriter rewriter = new LoopUnroll_Rewriter();
		rewriter.work(tree);
		rewrited = rewriter.isRewrited();
	}
	
	Boolean rewrited = false;
	public Boolean isRewrited() {
		return rewrited;
	}
}
