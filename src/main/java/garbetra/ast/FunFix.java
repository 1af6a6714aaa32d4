/*
 * Call postfix node; AstWalker visits the arguments only when argus is not null.
 */
package garbetra.ast;

/**
 * Call postfix; argus is null for "f()".
 */
public class FunFix extends Postfix {
  public Arguments argus;
  public FunFix(Arguments argus) {
    this.argus = argus;
  }
}
