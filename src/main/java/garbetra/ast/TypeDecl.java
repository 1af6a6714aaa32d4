/*
 * Declaration node pairing a type with a group of declarators.
 */
package garbetra.ast;

public class TypeDecl extends DeclStat {
  public Ty type;
  public Declors decls;
  public TypeDecl(Ty type, Declors decls) {
    this.type = type;
    this.decls = decls;
  }
}
