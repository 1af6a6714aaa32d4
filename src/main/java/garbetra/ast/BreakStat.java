/*
 * Jump statement node with no fields of its own.
 */
package garbetra.ast;

public class BreakStat extends JumpStat {
  public BreakStat() {}
}
