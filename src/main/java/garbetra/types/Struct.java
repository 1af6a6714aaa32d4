/*
 * Record variant that adds nothing of its own to Record.
 */
package garbetra.types;

public class Struct extends Record {

}
