/*
 * Comma expression node; AstWalker visits each element in order and may replace it in place.
 */
package garbetra.ast;

import java.util.List;

/**
 * Expressions joined by commas; the value is the last one's.
 */
public class CommaExp extends Exp {
  public List<Exp> exps = null;
  public CommaExp(List<Exp> exps) {
    this.exps = exps;
  }
}
