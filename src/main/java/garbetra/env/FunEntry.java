/*
 * Entry for a function that stores the label and level it is given alongside the inherited type,
 * as Env does for each built-in function.
 */
package garbetra.env;

import garbetra.translate.Label;
import garbetra.translate.Level;
import garbetra.types.Type;

public class FunEntry extends Entry {
  public Label label = null;
  public Level level = null;
  public FunEntry(Type type, Label label, Level level) {
    super(type);
    this.label = label;
    this.level = level;
  }

}
