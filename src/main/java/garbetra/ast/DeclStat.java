/*
 * Base node for declarations, extended by PlanDecl and TypeDecl.
 */
package garbetra.ast;

public class DeclStat extends Ast{
  public DeclStat(){}
}
