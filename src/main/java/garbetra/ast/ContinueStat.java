/*
 * Jump statement node with no fields, a sibling of BreakStat under JumpStat.
 */
package garbetra.ast;

public class ContinueStat extends JumpStat {
  public ContinueStat() {}
}
