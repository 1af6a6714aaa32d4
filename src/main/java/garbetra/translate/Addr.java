package garbetra.translate;

/**
 * Common base for operands that instructions name; Const and Label extend it.
 */
public class Addr {
}
