/*
 * Type node for void, with no fields of its own.
 */
package garbetra.ast;

public class VoidTy extends Ty{
  public VoidTy() {}
}
