package garbetra.opt;

import garbetra.assem.Assem;
import garbetra.ast.OpExp;
import garbetra.interm.BinOpI;
import garbetra.translate.Const;

public class StrengthReduction {
	static public Assem work(Assem assem) {
		// This handles only binary ops with an immediate: params[0] is the opcode, [1] the
		// destination, [2] the source and [3] the constant.
		if (assem.format.equals("% @, %, % #I")) {
			if (assem.params[0].equals(BinOpI.assemStr[OpExp.Mult])) {
				int v = ((Const)assem.params[3]).value;
				if (v == 1) {
					return new Assem("move @, %", assem.params[1], assem.params[2]);
				} else {
					int shift = 0;
					// This strips factors of two. If v reaches 1 the constant was a power of two.
					// For example, 8 gives shift = 3, which becomes a shift by 3. Any other value
					// leaves the instruction unchanged.
					while (v > 1 && v % 2 == 0) {
						v /= 2;
						shift++;
					}
					if (v == 1) {
						return new Assem("sll @, %, %", assem.params[1], assem.params[2], shift);
					} else return assem;
				}
			} else if (assem.params[0].equals(BinOpI.assemStr[OpExp.Div])) {
				int v = ((Const)assem.params[3]).value;
				if (v == 1) {
					return new Assem("move @, %", assem.params[1], assem.params[2]);
				}
				// A power of two is not turned into sra: the shift rounds a negative x toward
				// minus infinity (-7 >> 2 is -2) where division rounds toward zero (-7 / 4 is -1).
			}
		} 
		return assem;
	}
}
