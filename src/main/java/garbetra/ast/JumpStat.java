/*
 * Base for statement nodes with no fields, such as BreakStat and ContinueStat.
 */
package garbetra.ast;

public class JumpStat extends Stat {
  public JumpStat() {}
}
