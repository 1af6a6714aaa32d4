package garbetra.ast;

public class Declor extends Ast {
  /**
   * Empty hook; none of the subclasses shown here override it.
   */
  public void addDim(Exp dim) {}
}
