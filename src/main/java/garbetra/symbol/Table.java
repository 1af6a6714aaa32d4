/*
 * Symbol table for nested scopes. put pushes a binding onto the key's chain and logs the key.
 * beginScope logs a null marker and raises the level. endScope pops the log back to that marker,
 * popping one binding per logged key. Calls must nest, with each endScope matching an earlier
 * beginScope.
 */
package garbetra.symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scoped table: each symbol keeps a chain of bindings, innermost first, each with the scope
 * level it was made at.
 */
public class Table {
    private static class Binder {
        public Object value;
        public int level;
        public Binder tail;
        public Binder(Object value, int level, Binder tail) {
            this.value = value;
            this.level = level;
            this.tail = tail;
        }
    }

    private Map<Symbol, Binder> dict = new HashMap<>();
    // Symbols in the order they were bound; null marks a beginScope.
    private List<Symbol> undo = new ArrayList<>();
    private int level = 0;

    public Object get(Symbol key) {
        Binder b = dict.get(key);
        if (b == null) return null;
        return b.value;
    }

    public void put(Symbol key, Object value) {
        // The old chain becomes the tail, so a second put hides the earlier binding rather than
        // replacing it. A duplicate in one scope is logged twice and so popped twice.
        dict.put(key, new Binder(value, level, dict.get(key)));
        undo.add(key);
    }

    public void beginScope() {
        undo.add(null);
        level++;
    }

    /**
     * Drops the bindings made since the matching beginScope, uncovering the outer ones.
     */
    public void endScope() {
        Symbol key = undo.remove(undo.size() - 1);
        while (key != null) {
            Binder b = dict.get(key);
            // Removing the key once its chain runs out makes get return null again.
            if (b.tail == null) dict.remove(key);
            else dict.put(key, b.tail);
            key = undo.remove(undo.size() - 1);
        }
        level--;
    }

    /**
     * True when the innermost binding of key was made in the current scope.
     */
    public boolean redeclAtSameLevel(Symbol key) {
        Binder b = dict.get(key);
        return b != null && b.level == level;
    }

    // Marks the innermost binding of key as made in the current scope.
    public void setLevel(Symbol key) {
        dict.get(key).level = level;
    }
}
