/*
 * Type node for char, with no fields of its own.
 */
package garbetra.ast;

public class CharTy extends Ty {
  public CharTy () {}
}
