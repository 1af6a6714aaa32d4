/*
 * Expression node that holds a base expression together with the list of postfix nodes attached to
 * it.
 */
package garbetra.ast;

import java.util.List;

public class PostfixExp extends Exp {
  public Exp body;
  public List<Postfix> postfixes = null;

  public PostfixExp(Exp body, List<Postfix> postfixes) {
    this.body = body;
    this.postfixes = postfixes;
  }
}
