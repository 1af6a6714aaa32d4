/*
 * Holds two symbol tables, one for types and one for variables. The constructor fills them with
 * the built-in types int, char and void and the functions scanf, printf and malloc. beginScope and
 * endScope always act on both tables together, so the two tables enter and leave scopes in step.
 */
package garbetra.env;

import garbetra.symbol.Symbol;
import garbetra.symbol.Table;
import garbetra.translate.Label;
import garbetra.translate.Level;
import garbetra.types.Function;
import garbetra.types.Pointer;
import garbetra.types.Record;
import garbetra.types.Type;

public class Env {
  public Table typeenv = null;
  public Table varenv = null;

  public Env() {
    initTypeEnv();
    initVarEnv();
  }

  private void initVarEnv() {
    this.varenv = new Table();
    // A single Level object is shared by all three built-in function entries.
    Level level = new Level();
    Record temprec;

    /** void scanf(char* s, ...)*/
    temprec = new Record(Symbol.symbol("s"), new Pointer(Type.Char));
    // The variadic tail is modeled as an extra record field named "..." with type Nil, after the
    // named parameter s.
    temprec.addField(Symbol.symbol("..."), Type.Nil);
    this.varenv.put(Symbol.symbol("scanf"), new FunEntry(new Function(temprec, Type.Void), Label.forFun(Symbol.symbol("scanf")), level));

    /** void printf(char* s, ...)*/
    temprec = new Record(Symbol.symbol("s"), new Pointer(Type.Char));
    temprec.addField(Symbol.symbol("..."), Type.Nil);
    this.varenv.put(Symbol.symbol("printf"), new FunEntry(new Function(temprec, Type.Void), Label.forFun(Symbol.symbol("printf")), level));

    /** void* malloc(int bytes)*/
    temprec = new Record(Symbol.symbol("bytes"), Type.Int);
    // malloc takes one int parameter and returns a pointer to void, while scanf and printf return
    // void.
    this.varenv.put(Symbol.symbol("malloc"), new FunEntry(new Function(temprec, new Pointer(Type.Void)), Label.forFun(Symbol.symbol("malloc")), level));
  }

  private void initTypeEnv() {
    this.typeenv = new Table();
    this.typeenv.put(Symbol.symbol("int"), Type.Int);
    this.typeenv.put(Symbol.symbol("char"), Type.Char);
    this.typeenv.put(Symbol.symbol("void"), Type.Void);
  }

  public void beginScope() {
    this.typeenv.beginScope();
    this.varenv.beginScope();
  }

  public void endScope() {
    this.typeenv.endScope();
    this.varenv.endScope();
  }

}
