/*
 * Variable declaration node; AstWalker skips it entirely when initdecl is null.
 */
package garbetra.ast;

/**
 * initdecl is null for a declaration of a struct or union alone.
 */
public class VarDecl extends DeclStat {
  public Ty type;
  public InitDeclors initdecl;
  public VarDecl(Ty type, InitDeclors initdecl) {
    this.type = type;
    this.initdecl = initdecl;
  }
}
