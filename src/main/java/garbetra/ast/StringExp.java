/*
 * String literal node holding its text in body.
 */
package garbetra.ast;

public class StringExp extends Exp {
  public String body;
  public StringExp (String body) {
    this.body = body;
  }
}
