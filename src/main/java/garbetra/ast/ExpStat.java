/*
 * Statement node wrapping a single expression as body.
 */
package garbetra.ast;

public class ExpStat extends Stat {
  public Exp body;
  public ExpStat(Exp body) {
    this.body = body;
  }
}
