package garbetra.ast;

public class Declor extends Ast {
  /**
   * Empty hook; ArrayDeclor overrides it to append a dimension.
   */
  public void addDim(Exp dim) {}
}
