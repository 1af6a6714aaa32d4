/*
 * Loop statement node holding a condition expression and a body statement.
 */
package garbetra.ast;

public class WhileStat extends Stat {
  public Exp condition;
  public Stat body;
  public WhileStat(Exp condition, Stat body) {
    this.condition = condition;
    this.body = body;
  }
}
