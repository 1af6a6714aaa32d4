package garbetra.ast;

import garbetra.translate.Addr;

/**
 * Root of every node; addr starts null on each node.
 */
abstract public class Ast {
  /* each ast can be used with a addr */
  public Addr addr;
}
