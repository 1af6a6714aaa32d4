/*
 * One declarator with its initializer; AstWalker passes init to checkIniter, which returns at once
 * on null.
 */
package garbetra.ast;

/**
 * init is null when no initializer is written; constant is set by the constant inliner.
 */
public class InitDeclor extends Ast {
  public Declor name;
  public Initer init;
  public boolean constant = false;

  public InitDeclor(Declor name, Initer init) {
    this.name = name;
    this.init = init;
  }
}
