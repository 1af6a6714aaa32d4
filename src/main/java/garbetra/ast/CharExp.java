/*
 * Character literal node; AstReduce folds it like an integer literal of the same value.
 */
package garbetra.ast;

/**
 * value is the character's code with escapes decoded, so '\n' is 10.
 */
public class CharExp extends Exp {
  public int value;
  public CharExp(int value) {
    this.value = value;
  }
}
