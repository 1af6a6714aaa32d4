/*
 * Named declarator with a stars count, used as the name inside FunDeclor and VarDeclor.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

public class PlanDeclor extends Declor {
  public Symbol name;
  public int stars;

  public PlanDeclor(Symbol name,int stars) {
    this.name = name;
    this.stars = stars;
  }
}
