/*
 * Base type whose defaults make a type its own actual type, convertible to nothing, with size 0;
 * Void, Int, Char and Nil are shared as static instances.
 */
package garbetra.types;

public class Type {
    public Type actual(){
        return this;
    };

    // 检查自己是不是可以转为 type
    public boolean coerceTo(Type type){
        return false;
    }

    // 返回 memory size
    public int size(){
        return 0;
    }

    public static Type Void = new Void();
    public static Type Int = new Int();
    public static Type Char = new Char();
    public static Type Nil = new Nil();

    
}
