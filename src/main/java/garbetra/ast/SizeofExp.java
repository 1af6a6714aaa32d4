/*
 * Sizeof node for either an expression operand or a type with a stars count, where the unused side
 * is null and stars is 0 for the expression form.
 */
package garbetra.ast;

public class SizeofExp extends Exp {
  public Exp body;
  public Ty type;
  public int stars;

  public SizeofExp (Exp body) {
    this.body = body;
    this.type = null;
    this.stars = 0;
  }

  public SizeofExp(Ty type, int stars) {
    this.body = null;
    this.stars = stars;
    this.type = type;
  }
}
