/*
 * Parameter list node; AstWalker never visits it, so nothing in it is folded.
 */
package garbetra.ast;

import java.util.List;

/**
 * bdc is true when the list ends with ", ...".
 */
public class Params extends Ast {
  public List<PlanDecl> parameters = null;
  public boolean bdc;
  public Params(List<PlanDecl> parameters, boolean bdc) {
    this.parameters = parameters;
    this.bdc = bdc;
  }
}
