/*
 * Call arguments node; FunFix holds it, and AstWalker writes replacements back into argus by
 * index.
 */
package garbetra.ast;

import java.util.List;

/**
 * The argument expressions of a call, in order; the reference is kept, not copied.
 */
public class Arguments extends Ast {
  public List<Exp> argus = null;
  public Arguments(List<Exp> argus) {
    this.argus = argus;
  }
}
