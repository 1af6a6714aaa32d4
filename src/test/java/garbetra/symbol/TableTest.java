/*
 * Checks the scoped symbol table. A binding made after beginScope hides the outer one until
 * endScope removes it, and redeclAtSameLevel reports whether a symbol is bound in the current
 * scope only.
 */
package garbetra.symbol;

import static org.junit.Assert.*;

import org.junit.Test;

public class TableTest {
    private final Symbol x = Symbol.symbol("x");

    @Test
    public void innerBindingShadowsAndEndScopeUncoversOuter() {
        Table t = new Table();
        t.put(x, "outer");
        t.beginScope();
        t.put(x, "inner");
        assertEquals("inner", t.get(x));
        t.endScope();
        assertEquals("outer", t.get(x));
        t.beginScope();
        t.put(Symbol.symbol("y"), "local");
        t.endScope();
        // y was bound only inside the closed scope, so the lookup yields null.
        assertNull(t.get(Symbol.symbol("y")));
    }

    @Test
    public void redeclAtSameLevelOnlyForBindingsOfTheCurrentScope() {
        Table t = new Table();
        assertFalse(t.redeclAtSameLevel(x));
        t.put(x, "outer");
        assertTrue(t.redeclAtSameLevel(x));
        t.beginScope();
        // x is bound, but only in the enclosing scope, so the new scope reports no redeclaration.
        assertFalse(t.redeclAtSameLevel(x));
        t.put(x, "inner");
        assertTrue(t.redeclAtSameLevel(x));
        t.endScope();
        // After endScope, x's outer binding is the current one again.
        assertTrue(t.redeclAtSameLevel(x));
    }
}
