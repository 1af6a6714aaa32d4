/*
 * Coercion node holding a target type, a stars count and the operand expression.
 */
package garbetra.ast;

public class CoerceExp extends Exp {
  public Ty type;
  public int stars;
  public Exp body;

  public CoerceExp (Ty type, int stars, Exp body) {
    this.type = type;
    this.stars = stars;
    this.body = body;
  }
}
