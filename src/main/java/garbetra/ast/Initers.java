/*
 * Node that wraps a list of initializers, stored as body.
 */
package garbetra.ast;

import java.util.List;

public class Initers extends Ast{
  public List<Initer> body = null;
  public Initers(List<Initer> body) {
    this.body = body;
  }
}
