/*
 * Parses C-like source with the generated CTXLexer and CTXParser and checks the resulting AST
 * shapes. It covers for-loop headers, per-level operator grouping, single operands, assignment
 * associativity and typedef names. Helpers wrap the code under test in int main() and unwrap its
 * first statement or expression.
 */
package garbetra.syntactic;

import static org.junit.Assert.*;

import garbetra.ast.*;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.Test;

public class ParserTest {
  private static Program parse(String src) {
    return new CTXParser(new CommonTokenStream(new CTXLexer(CharStreams.fromString(src)))).program().v;
  }

  private static List<Stat> stats(String body) {
    // body.get(0) is main, because main is the only top-level declaration.
    return ((FunDecl) parse("int main() { " + body + " }").body.get(0)).body.stats;
  }

  private static Exp exp(String e) {
    // The appended semicolon makes the expression an expression statement.
    return ((ExpStat) stats(e + ";").get(0)).body;
  }

  @Test
  public void forHeaderHasTheShapesLoopUnrollingReads() {
    ForStat f = (ForStat) stats("for (i = 0; i < 10; i++) ;").get(0);
    assertTrue(f.firstcond instanceof AssignExp);
    OpExp cond = (OpExp) f.secondcond;
    // OpExp keeps parallel lists: here two operands and one operator.
    assertTrue(cond.explist.get(0) instanceof VarExp && cond.explist.get(1) instanceof IntExp);
    assertEquals(2, cond.explist.size());
    assertEquals(Arrays.asList(OpExp.Less), cond.oplist);
    PostfixExp step = (PostfixExp) f.thirdcond;
    assertTrue(step.body instanceof VarExp && step.postfixes.get(0) instanceof DuPlusFix);
  }

  @Test
  public void operatorsGroupOneLevelAtATime() {
    OpExp sum = (OpExp) exp("a + b * c - d");
    assertEquals(Arrays.asList(OpExp.Plus, OpExp.Minus), sum.oplist);
    // + and - share one flat OpExp, while the higher-precedence b * c nests as its second operand.
    assertEquals(Arrays.asList(OpExp.Mult), ((OpExp) sum.explist.get(1)).oplist);
    OpExp and = (OpExp) exp("a && b && c");
    // A chain of && is stored as a single op with three operands, leaving oplist null.
    assertNull(and.oplist);
    assertEquals(OpExp.LogicalAnd, and.op);
    assertEquals(3, and.explist.size());
  }

  @Test
  public void singleOperandsPassThrough() {
    assertTrue(exp("x") instanceof VarExp);
    assertTrue(exp("(7)") instanceof IntExp);
    // The escape '\n' yields character value 10.
    assertEquals(10, ((CharExp) exp("'\\n'")).value);
    // A call with no arguments leaves argus null.
    assertNull(((FunFix) ((PostfixExp) exp("f()")).postfixes.get(0)).argus);
  }

  @Test
  public void assignmentIsRightAssociative() {
    AssignExp a = (AssignExp) exp("a = b += c");
    assertTrue(a.left instanceof VarExp);
    assertEquals(AssignExp.PlusAssign, ((AssignExp) a.right).op);
  }

  @Test
  public void typedefNameIsATypeFromThenOn() {
    // The typedef is the first declaration, so main is body.get(1). After the typedef, pt * b
    // declares a pointer and (pt) - b is a cast, while (b) - 1 subtracts because b is not a type.
    CompStat body = ((FunDecl) parse("typedef int pt; int main() { pt * b; (pt) - b; (b) - 1; }")
        .body.get(1)).body;
    assertTrue(((VarDecl) body.declors.get(0)).type instanceof NameTy);
    assertTrue(((ExpStat) body.stats.get(0)).body instanceof CoerceExp);
    assertTrue(((ExpStat) body.stats.get(1)).body instanceof OpExp);
  }
}
