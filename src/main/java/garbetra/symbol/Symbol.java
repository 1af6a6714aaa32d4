/*
 * Interns names: symbol() returns one shared Symbol per distinct string, creating and caching it
 * in a static table on first request.
 */
package garbetra.symbol;

import java.util.Dictionary;
import java.util.Hashtable;

public class Symbol {
    public String name;
    private Symbol(String n) {name=n;}
    private static Dictionary<String,Symbol> dict = new Hashtable<String,Symbol>();

    public static Symbol symbol(String n) {
        String u = n.intern();
        Symbol s = dict.get(u);
        if (s==null) {
            s = new Symbol(u);
            dict.put(u,s);
        }
        return s;
    }

    @Override
    public String toString() {return name;}
}
