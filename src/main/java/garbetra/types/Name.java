/*
 * Stands for a struct or union tag that may be used before its body is seen. Once bound, actual
 * and coerceTo pass on to the bound type, so the tag behaves as its record.
 */
package garbetra.types;

import garbetra.symbol.Symbol;

/**
 * The type of a struct or union tag; acttype stays null until the body is seen.
 */
public class Name extends Type {
    public Symbol name;
    // 0 struct, 1 union
    public int recordclass = 0;
    public Type acttype = null;

    public Name(Symbol name){
        this.name = name;
    }

    public void setStruct(){
        this.recordclass = 0;
    }

    public void setUnion(){
        this.recordclass = 1;
    }

    public void bind(Type type){
        this.acttype = type;
    }

    @Override
    public Type actual(){
        if (acttype == null){
            return this;
        }
        return acttype.actual();
    }

    @Override
    public boolean coerceTo(Type type){
        if (acttype == null){
            // An unbound tag converts to nothing, not even to itself.
            return false;
        }
        return acttype.coerceTo(type);
    }
}
