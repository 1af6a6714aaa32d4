/*
 * Function definition node; AstWalker visits only body, so the return type and parameters are
 * never folded or reported as written.
 */
package garbetra.ast;

/**
 * Function definition; the stars of name belong to the return type, parameters is null for "()".
 */
public class FunDecl extends DeclStat {
  public Ty type;
  public PlanDeclor name;
  public Params parameters;
  public CompStat body;

  public FunDecl(Ty type, PlanDeclor name, Params parameters, CompStat body) {
    this.type = type;
    this.name = name;
    this.parameters = parameters;
    this.body = body;
  }
}
