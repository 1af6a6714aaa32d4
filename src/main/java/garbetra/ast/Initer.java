/*
 * Initializer node; anotherbody's body holds nested Initers, which AstWalker walks recursively
 * down to single expressions.
 */
package garbetra.ast;

/**
 * Exactly one of body and anotherbody (a braced list) is set.
 */
public class Initer extends Ast {
  public Exp body = null;
  public Initers anotherbody = null;

  public Initer(Exp body) {
    this.body = body;
  }

  public Initer(Initers anotherbody) {
    this.anotherbody = anotherbody;
  }
}
