/*
 * Assignment expression node that holds a target expression, a right-hand expression, and an op
 * code taken from the static constants below.
 */
package garbetra.ast;

public class AssignExp extends Exp {
  public Exp left;
  public int op;
  public Exp right;

  public AssignExp(Exp left, int op, Exp right) {
    this.left = left;
    this.op = op;
    this.right = right;
  }

  /**
   * Codes stored in op, numbered 0 through 10 in declaration order.
   */
  public static int Assign = 0;
  public static int MultAssign = 1;
  public static int DivAssign = 2;
  public static int ModAssign = 3;
  public static int PlusAssign = 4;
  public static int MinusAssign = 5;
  public static int ShlAssign = 6;
  public static int ShrAssign = 7;
  public static int AndAssign = 8;
  public static int XorAssign = 9;
  public static int OrAssign = 10;
}
