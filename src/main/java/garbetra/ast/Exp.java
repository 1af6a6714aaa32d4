/*
 * Base expression node whose type starts null and whose addPostfix is an empty hook.
 */
package garbetra.ast;

import garbetra.types.Type;

public class Exp extends Ast {
  public Type type = null;
  public void addPostfix(Postfix postfix) {}
}
