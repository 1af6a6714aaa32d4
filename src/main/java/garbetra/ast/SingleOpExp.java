/*
 * Prefix operator node. AstWalker reports body as written for DuPlus, DuMinus and At, and
 * AstReduce folds only Plus, Minus, Swung and Excal over a literal body.
 */
package garbetra.ast;

/**
 * Prefix operator op, one of the codes below, applied to body.
 */
public class SingleOpExp extends Exp {
  public int op;
  public Exp body;

  public SingleOpExp(int op, Exp body) {
    this.op = op;
    this.body = body;
  }

  public static int DuPlus = 0;
  public static int DuMinus = 1;
  public static int At = 2;
  public static int Star = 3;
  public static int Plus = 4;
  public static int Minus = 5;
  public static int Swung = 6;
  public static int Excal = 7;
}
