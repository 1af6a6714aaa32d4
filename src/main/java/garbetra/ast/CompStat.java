/*
 * Braced block node; AstWalker visits every declaration before any statement and needs both lists
 * non-null.
 */
package garbetra.ast;

import java.util.List;

/**
 * Block: its declarations come before its statements; both lists are kept by reference.
 */
public class CompStat extends Stat {
  public List<DeclStat> declors = null;
  public List<Stat> stats = null;
  public CompStat(List<DeclStat> declors, List<Stat> stats) {
    this.declors = declors;
    this.stats = stats;
  }
}
