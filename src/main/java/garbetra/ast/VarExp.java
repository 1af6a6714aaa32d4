/*
 * Variable reference node holding a name symbol and a dec link that starts null.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

public class VarExp extends Exp {
  public Symbol name;
  public InitDeclor dec = null;

  public VarExp(Symbol name) {
    this.name = name;
  }
}
