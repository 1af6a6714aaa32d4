/*
 * Environment binding for a variable: Entry keeps the type and this class adds the variable's
 * Temp.
 */
package garbetra.env;

import garbetra.translate.Temp;
import garbetra.types.Type;

/**
 * Variable binding: its type plus the Temp that holds it.
 */
public class VarEntry extends Entry {
  public Temp temp = null;
  public VarEntry(Type type, Temp temp) {
    super(type);
    this.temp = temp;
  }
}
