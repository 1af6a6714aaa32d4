/*
 * Record type node holding an optional name, a recordclass code, and lists of member types and
 * declarator groups.
 */
package garbetra.ast;

import garbetra.symbol.Symbol;

import java.util.List;

public class RecordTy extends Ty{
  public Symbol name;
  public int recordclass;
  public List<Ty> types = null;
  public List<Declors> decls = null;

  /**
   * Anonymous form: name is null.
   */
  public RecordTy(int recordclass, List<Ty> types, List<Declors> decls) {
    this(null, recordclass, types, decls);
  }

  /**
   * Name-only form: both lists are null.
   */
  public RecordTy(Symbol name, int recordclass) {
    this(name, recordclass, null, null);
  }

  public RecordTy(Symbol name, int recordclass, List<Ty> types, List<Declors> decls) {
    this.name = name;
    this.recordclass = recordclass;
    this.types = types;
    this.decls = decls;
  }
}
