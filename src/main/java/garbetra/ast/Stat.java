/*
 * Base for statement nodes, with no fields of its own.
 */
package garbetra.ast;

public class Stat extends Ast {
  public Stat() {}

}
