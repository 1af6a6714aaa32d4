/*
 * Postfix node that carries only a member name symbol.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

public class BelongFix extends Postfix {
  public Symbol name;
  public BelongFix(Symbol name) {
    this.name = name;
  }
}
