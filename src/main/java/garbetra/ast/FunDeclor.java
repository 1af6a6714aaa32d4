/*
 * Function declarator made of a plain declarator for the name and an optional parameter list.
 */
package garbetra.ast;

public class FunDeclor extends Declor{
  public PlanDeclor name;
  public Params parameters;

  /**
   * In this form parameters is left null.
   */
  public FunDeclor(PlanDeclor name) {
    this(name, null);
  }

  public FunDeclor(PlanDeclor name, Params parameters) {
    this.name = name;
    this.parameters = parameters;
  }
}
