/*
 * Integer literal node holding its value.
 */
package garbetra.ast;

public class IntExp extends Exp{
  public int value;
  public IntExp(int value) {
    this.value = value;
  }
}
