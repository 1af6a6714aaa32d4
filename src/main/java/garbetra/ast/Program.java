/*
 * Root node; AstWalker.work visits each declaration in body and returns this same object.
 */
package garbetra.ast;

import java.util.List;

/**
 * Root of the tree: the top-level declarations in source order.
 */
public class Program extends Ast {
  public List<DeclStat> body = null;
  public Program(List<DeclStat> body) {
    this.body = body;
  }
}
