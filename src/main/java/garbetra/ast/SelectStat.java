/*
 * If statement node; AstWalker rewrites condition in place, then visits thenclause, which must not
 * be null, and elseclause only when set.
 */
package garbetra.ast;

/**
 * If statement; elseclause is null without else.
 */
public class SelectStat extends Stat {
  public Exp condition;
  public Stat thenclause;
  public Stat elseclause;
  public SelectStat(Exp condition, Stat thenclause, Stat elseclause) {
    this.condition = condition;
    this.thenclause = thenclause;
    this.elseclause = elseclause;
  }
}
