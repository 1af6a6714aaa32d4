package garbetra.semant;

/**
 * Main.pathOf finds resources beside this class (package garbetra.semant).
 */
public class SementText {
}
