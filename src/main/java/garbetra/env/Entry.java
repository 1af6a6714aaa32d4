/*
 * Environment entry holding a Type; FunEntry extends it for functions.
 */
package garbetra.env;

import garbetra.types.Type;

public class Entry {
  public Type type = null;
  public Entry(Type type) {
    this.type = type;
  }
}
