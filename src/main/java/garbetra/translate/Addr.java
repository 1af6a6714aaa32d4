package garbetra.translate;

/**
 * Common base for operands that instructions name; Const, Label and Temp extend it.
 */
public class Addr {
}
