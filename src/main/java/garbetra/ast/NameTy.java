/*
 * Type node that refers to a type by its symbol name.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

public class NameTy extends Ty {
  public Symbol name;

  public NameTy(Symbol name) {
    this.name = name;
  }
}
