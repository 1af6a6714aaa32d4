/*
 * Type node for int, with no fields of its own.
 */
package garbetra.ast;

public class IntTy extends Ty {
  public IntTy () {}
}
