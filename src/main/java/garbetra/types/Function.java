/*
 * The type of a function: a Record of argument types and a return type, which a declarator may
 * fill in steps through setReturnType.
 */
package garbetra.types;

public class Function extends Type {
    public Record argumenttype = null;
    public Type returntype = null;
    // set once a body has been seen
    public boolean defined = false;

    public Function(Record argumenttype, Type returntype){
        this.argumenttype = argumenttype;
        this.returntype = returntype;
    }

    /**
     * Fills the innermost empty slot of the return type, or sets it when it is still null.
     */
    public void setReturnType(Type type){
        // A return type that is set and is not a Pointer is left as it is.
        if (this.returntype == null){
            this.returntype = type;
        }else if (this.returntype instanceof Pointer){
            ((Pointer) this.returntype).bind(type);
        }
    }
}
