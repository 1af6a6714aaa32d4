/*
 * Return statement node; AstWalker hands result to checkExp, which returns null for null.
 */
package garbetra.ast;

/**
 * result is null for "return;".
 */
public class ReturnStat extends JumpStat {
  public Exp result;
  public ReturnStat(Exp result) {
    this.result = result;
  }
}
