/*
 * Base type node whose setClass, addTy, addDecls and setName are empty hooks for subclasses.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

public class Ty extends Ast {
  public void setClass(int recordclass) {}
  public void addTy(Ty ty) {}
  public void addDecls(Declors decls) {}
  public void setName(Symbol name){}
}
