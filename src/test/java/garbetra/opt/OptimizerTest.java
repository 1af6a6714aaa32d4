/*
 * Unit tests for the optimizations. Source programs are parsed with the ANTLR parser and run
 * through the tree passes in the same order, after which the flags on declarators and loops are
 * checked. Copy propagation is tested on hand-built blocks of three interms. The order of passes
 * matters, because the lookup links must exist before constants are judged.
 */
package garbetra.opt;

import static org.junit.Assert.*;

import garbetra.analysis.Block;
import garbetra.ast.*;
import garbetra.interm.*;
import garbetra.syntactic.CTXLexer;
import garbetra.syntactic.CTXParser;
import garbetra.translate.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.Test;

public class OptimizerTest {
	private static Program parse(String src) {
		return new CTXParser(new CommonTokenStream(new CTXLexer(CharStreams.fromString(src)))).program().v;
	}

	// The last function's body, after the checks Main runs on the tree.
	private static CompStat checked(String src) {
		Program tree = parse(src);
		new CstInline_FindVarDec().work(tree);
		new CstInline_Check().work(tree);
		new LoopUnroll_Check().work(tree);
		return ((FunDecl) tree.body.get(tree.body.size() - 1)).body;
	}

	private static List<Boolean> constants(DeclStat decl) {
		List<Boolean> result = new ArrayList<>();
		for (InitDeclor d : ((VarDecl) decl).initdecl.decls) result.add(d.constant);
		return result;
	}

	@Test
	public void constantUnlessAssignedIncrementedOrAddressed() {
		CompStat body = checked("int g = 1; int main() { int a = 1, b = 2, c = 3, d = 4, e = 5, f = e;"
				+ " int *p; a += 1; b++; --c; p = &d; return e + f + g; }");
		// Only e stays constant. a, b, c and d are written by +=, ++, -- and &. f has a
		// non-literal initializer. g is global and not in this list.
		assertEquals(Arrays.asList(false, false, false, false, true, false), constants(body.declors.get(0)));
	}

	@Test
	public void loopWithBreakContinueOrAssignedVariableIsNotUnrolled() {
		List<Stat> stats = checked("int main() { int i; int j; for (i = 0; i < 3; i++) if (i) break;"
				+ " for (i = 0; i < 3; i++) continue; for (i = 0; i < 3; i++) i = 2;"
				+ " for (i = 0; i < 3; i++) for (j = 0; j < 3; j++) break; }").stats;
		assertFalse(((ForStat) stats.get(0)).unrollable);
		assertFalse(((ForStat) stats.get(1)).unrollable);
		assertFalse(((ForStat) stats.get(2)).unrollable);
		// The break belongs to the inner loop.
		assertTrue(((ForStat) stats.get(3)).unrollable);
		assertFalse(((ForStat) ((ForStat) stats.get(3)).body).unrollable);
	}

	// The value the last statement of an unrolled loop gives its variable.
	private static int leftIn(Stat unrolled) {
		List<Stat> stats = ((CompStat) unrolled).stats;
		return ((IntExp) ((AssignExp) ((ExpStat) stats.get(stats.size() - 1)).body).right).value;
	}

	@Test
	public void unrolledLoopLeavesItsVariableAsTheLoopWould() {
		Program tree = parse("int main() { int i; for (i = 0; i < 2; i++) ; for (i = 3; i > 1; i--) ; }");
		new LoopUnroll_Check().work(tree);
		new LoopUnroll_Rewriter().work(tree);
		List<Stat> stats = ((FunDecl) tree.body.get(0)).body.stats;
		// The first loop runs with i at 0 and 1 and leaves 2; the second runs at 3 and 2 and
		// leaves 1.
		assertEquals(2, leftIn(stats.get(0)));
		assertEquals(1, leftIn(stats.get(1)));
	}

	// Runs "move a, b; between; move r, a" and gives what the last move reads.
	private static Temp readAfter(Temp a, Temp b, Interm between) {
		// The reader's dest is a new temp of its own level, apart from a and b.
		Move copy = new Move(a, b), read = new Move(new Level(new Level()).newLocal(), a);
		Block block = new Block(copy);
		block.interms = new ArrayList<>(Arrays.asList(copy, between, read));
		new CopyPropagation().work(block);
		return read.source;
	}

	@Test
	public void copyStopsAtWritesAndAtCallsOrStoresForMemoryTemps() {
		Level fun = new Level(new Level());
		Temp a = fun.newLocal(), b = fun.newLocal(), global = new Level().newLocal();
		CallProc call = new CallProc(new Label(), new ArrayList<>());
		// A call in between keeps the copy when both temps are function locals that were never
		// addressed.
		assertSame(b, readAfter(a, b, call));
		// A write of either side drops the copy, so the read keeps a.
		assertSame(a, readAfter(a, b, new MoveI(b, new Const(1))));
		assertSame(a, readAfter(a, b, new MoveI(a, new Const(1))));
		// A global on either side is in memory, so a call drops the copy; so does a store through
		// a pointer.
		assertSame(a, readAfter(a, global, call));
		assertSame(global, readAfter(global, b, call));
		assertSame(a, readAfter(a, global, new Store(b, new Const(0), b)));
	}
}
