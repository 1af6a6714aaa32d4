/*
 * Postfix node naming a field by symbol, shaped like BelongFix.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

public class FieldFix extends Postfix {
  public Symbol name;

  public FieldFix(Symbol name) {
    this.name = name;
  }
}
