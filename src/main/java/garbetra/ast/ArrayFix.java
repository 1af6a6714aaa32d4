/*
 * Postfix node for an array subscript, holding the index expression in body.
 */
package garbetra.ast;

public class ArrayFix extends Postfix {
  public Exp body;
  public ArrayFix (Exp body) {
    this.body = body;
  }
}
