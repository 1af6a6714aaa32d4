/*
 * Constant folding over the AST on top of AstWalker. The override of checkExp lets the walker
 * visit the children first and then tries to fold the node, so literals collapse bottom-up: (2 +
 * 3) * 4 becomes 5 * 4 and then 20. Anything with a variable, a call or an increment stays as
 * written.
 */
package garbetra.opt;

import garbetra.ast.CharExp;
import garbetra.ast.Exp;
import garbetra.ast.IntExp;
import garbetra.ast.OpExp;
import garbetra.ast.SingleOpExp;
import garbetra.translate.Translate;

/**
 * Folds each expression whose operands are all literals (IntExp or CharExp) into one IntExp, with
 * the results Translate gives for the same constants. A division or remainder by zero is left as
 * it is. The tree is edited in place.
 */
public class AstReduce extends AstWalker {
	private boolean isLiteral(Exp node) {
		return node instanceof IntExp || node instanceof CharExp;
	}
	private int valueOf(Exp node) {
		if (node instanceof CharExp) return ((CharExp)node).value;
		return ((IntExp)node).value;
	}
	
	// Operands are folded first, so the node that takes this one's place is returned.
	@Override
	protected Exp checkExp(Exp node) {
		// super visits the operands through this override, so they come back already folded.
		node = super.checkExp(node);
		if (node instanceof OpExp) return checkExp((OpExp)node);
		if (node instanceof SingleOpExp) return checkExp((SingleOpExp)node);
		return node;
	}
	
	// Left to right, as Translate folds an OpExp: oplist holds the operator of each gap, or op is
	// used throughout.
	private Exp checkExp(OpExp node) {
		// One non-literal operand keeps the whole node: 1 + 2 + x is not partly folded to 3 + x.
		for (Exp exp : node.explist) if (!isLiteral(exp)) return node;
		int value = valueOf(node.explist.get(0));
		for (int i = 1; i < node.explist.size(); i++) {
			int op = node.oplist == null ? node.op : node.oplist.get(i-1);
			int value2 = valueOf(node.explist.get(i));
			// Checked at each step, so 8 / 2 / 0 returns the original node, not 4 / 0.
			if ((op == OpExp.Div || op == OpExp.Mod) && value2 == 0) return node;
			value = Translate.calculate(op, value, value2);
		}
		return new IntExp(value);
	}
	
	// Unary operators as Translate emits them: +x is x, -x is 0 - x, ~x is x ^ -1, !x is x == 0.
	private Exp checkExp(SingleOpExp node) {
		if (!isLiteral(node.body)) return node;
		int value = valueOf(node.body);
		if (node.op == SingleOpExp.Plus) return new IntExp(value);
		if (node.op == SingleOpExp.Minus) return new IntExp(0 - value);
		if (node.op == SingleOpExp.Swung) return new IntExp(value ^ -1);
		if (node.op == SingleOpExp.Excal) return new IntExp(value == 0 ? 1 : 0);
		// DuPlus, DuMinus, At and Star act on storage rather than on a value, so they are kept.
		return node;
	}
}
