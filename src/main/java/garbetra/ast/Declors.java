/*
 * Node that wraps a list of declarators, stored as body.
 */
package garbetra.ast;

import java.util.List;

public class Declors extends Ast {
  public List<Declor> body = null;
  public Declors(List<Declor> body) {
    this.body = body;
  }
}
