/*
 * Declaration node pairing a type with a single declarator.
 */
package garbetra.ast;

public class PlanDecl extends DeclStat {
    public Ty type;
    public Declor decl;
    public PlanDecl(Ty type, Declor decl) {
        this.type = type;
        this.decl = decl;
    }
}
