/*
 * Operator expression node with two shapes. One is a chain of operands with a list of operator
 * codes, and the other is an operand list with a single op code. ops maps each code to its token
 * text by index. isCompare reports whether the node's operator is one of the four relational
 * codes, and it picks the shape by whether oplist is null.
 */
package garbetra.ast;

import java.util.List;

public class OpExp extends Exp {

  public List<Exp> explist = null;
  public List<Integer> oplist = null;
  public int op;

  /**
   * Chain form: op is never set, so it keeps its default of 0 (Comma), and isCompare reads oplist
   * instead.
   */
  public OpExp(List<Exp> explist, List<Integer> oplist) {
    this.explist = explist;
    this.oplist = oplist;
  }

  /**
   * Single-operator form: oplist stays null, which is how isCompare tells this shape from the
   * chain.
   */
  public OpExp(List<Exp> explist, int op) {
    this.explist = explist;
    this.op = op;
  }

  /**
   * Each index matches the code constants below, so ops[Plus] is "+" at index 14 and ops[Mod] is
   * "%" at index 18.
   */
  public static String[] ops = {",",
                                "||",
                                "&&",
                                "|",
                                "^",
                                "&",
                                "==",
                                "!=",
                                "<",
                                ">",
                                "<=",
                                ">=",
                                "<<",
                                ">>",
                                "+",
                                "-",
                                "*",
                                "/",
                                "%"
                                };


  /**
   * True only for codes 8 through 11 (Less, Greater, LessOrEqual, GreaterOrEqual), so Equal (6)
   * and NotEqual (7) give false. In chain form only the first operator counts: oplist [8, 14]
   * gives true and [14, 8] gives false.
   */
  public Boolean isCompare() {
    if (this.oplist == null) {
      if ((this.op >= Less) && (this.op <= GreaterOrEqual)) {
        return true;
      } else {
        return false;
      }
    } else{
      // get(0) needs a non-empty oplist, and an empty list throws IndexOutOfBoundsException.
      if ((this.oplist.get(0) >= Less) && (this.oplist.get(0) <= GreaterOrEqual)) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Codes run 0 through 18 in the same order as the entries of ops.
   */
  public static int Comma = 0;
  public static int LogicalOr = 1;
  public static int LogicalAnd = 2;
  public static int Or = 3;
  public static int Xor = 4;
  public static int And = 5;
  public static int Equal = 6;
  public static int NotEqual = 7;
  public static int Less = 8;
  public static int Greater = 9;
  public static int LessOrEqual = 10;
  public static int GreaterOrEqual = 11;
  public static int Shl = 12;
  public static int Shr = 13;
  public static int Plus = 14;
  public static int Minus = 15;
  public static int Mult = 16;
  public static int Div = 17;
  public static int Mod = 18;
}
