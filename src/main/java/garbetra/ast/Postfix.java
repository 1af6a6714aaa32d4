/*
 * Base for postfix nodes; because it extends Exp, each postfix is also an expression node.
 */
package garbetra.ast;

public class Postfix extends Exp {
  public Postfix() {}
}
