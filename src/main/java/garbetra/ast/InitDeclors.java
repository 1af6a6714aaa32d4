/*
 * List of a declaration's declarators, which AstWalker visits in list order.
 */
package garbetra.ast;

import java.util.List;

/**
 * Wraps the declarators of one declaration; the reference is kept, not copied.
 */
public class InitDeclors extends Ast {
  public List<InitDeclor> decls = null;
  public InitDeclors(List<InitDeclor> decls) {
    this.decls = decls;
  }
}
