/*
 * The pointer type. Its element type may start as null and be filled later by bind; its coercion
 * rule and size are the same for every pointer.
 */
package garbetra.types;

public class Pointer extends Type {
    // null until conbine fills it
    public Type elementtype = null;

    public Pointer(Type elementtype){
        this.elementtype = elementtype;
    }

    /**
     * Puts type into the innermost empty element slot, going down through nested pointers and
     * arrays: Pointer(Array(null, 3)) becomes Pointer(Array(type, 3)).
     */
    public void bind(Type type){
        if (this.elementtype == null){
            this.elementtype = type;
        }else if (this.elementtype instanceof Pointer){
            ((Pointer) this.elementtype).bind(type);
        }
    }

    @Override
    public boolean coerceTo(Type type){
        // Any pointer goes to any pointer (malloc's void *, "abc" to char *), and to int for p != 0.
        if ((type.actual() instanceof Pointer) || (type.actual() instanceof Int)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int size(){
        return 1;
    }
}
