/*
 * Checks that Pointer.bind descends through nested pointer and array element types and fills only
 * the innermost empty slot, keeping every outer node unchanged.
 */
package garbetra.types;

import static org.junit.Assert.*;

import org.junit.Test;

public class PointerTest {
    @Test
    public void bindFillsInnermostSlotThroughPointersAndArrays() {
        // a pointer to an array of 3 pointers, the innermost slot empty
        Pointer inner = new Pointer(null);
        Array array = new Array(inner, 3);
        Pointer outer = new Pointer(array);
        outer.bind(Type.Int);
        assertSame(array, outer.elementtype);
        assertSame(inner, array.elementtype);
        assertSame(Type.Int, inner.elementtype);
    }
}
