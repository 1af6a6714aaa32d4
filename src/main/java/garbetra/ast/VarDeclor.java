/*
 * Variable declarator wrapping the plain declarator that carries its name.
 */
package garbetra.ast;

public class VarDeclor extends Declor {
  public PlanDeclor name;

  public VarDeclor(PlanDeclor name) {
    this.name = name;
  }
}
