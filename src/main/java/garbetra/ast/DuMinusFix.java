/*
 * Postfix node with no fields, identified only by its class.
 */
package garbetra.ast;

public class DuMinusFix extends Postfix {
  public DuMinusFix() {}
}
