/*
 * Type-checks a parsed program tree against an environment of nested type and variable scopes. It
 * prints only the first error message but remembers that any error occurred. checkProgram walks
 * the top-level declarations. Type, variable and function declarations build each declared type
 * from a base type plus its declarator (pointer stars, array dimensions, parameter lists), merged
 * by conbine, and then enter the name into env.typeenv or env.varenv. Function definitions open
 * one scope for parameters and body. Statements and expressions are checked recursively, and
 * expressions return a ValueAndType carrying type, literal value and lvalue-ness. loopcount tracks
 * loop nesting for break and continue, and errorflag is set but never cleared.
 */
package garbetra.semant;

import garbetra.ast.Arguments;
import garbetra.ast.ArrayDeclor;
import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.BelongFix;
import garbetra.ast.BreakStat;
import garbetra.ast.CharExp;
import garbetra.ast.CharTy;
import garbetra.ast.CoerceExp;
import garbetra.ast.CommaExp;
import garbetra.ast.CompStat;
import garbetra.ast.ContinueStat;
import garbetra.ast.DeclStat;
import garbetra.ast.Declor;
import garbetra.ast.Declors;
import garbetra.ast.DuMinusFix;
import garbetra.ast.DuPlusFix;
import garbetra.ast.Exp;
import garbetra.ast.ExpStat;
import garbetra.ast.FieldFix;
import garbetra.ast.ForStat;
import garbetra.ast.FunDecl;
import garbetra.ast.FunDeclor;
import garbetra.ast.FunFix;
import garbetra.ast.InitDeclor;
import garbetra.ast.InitDeclors;
import garbetra.ast.Initer;
import garbetra.ast.Initers;
import garbetra.ast.IntExp;
import garbetra.ast.IntTy;
import garbetra.ast.JumpStat;
import garbetra.ast.NameTy;
import garbetra.ast.OpExp;
import garbetra.ast.Params;
import garbetra.ast.PlanDecl;
import garbetra.ast.PlanDeclor;
import garbetra.ast.Postfix;
import garbetra.ast.PostfixExp;
import garbetra.ast.Program;
import garbetra.ast.RecordTy;
import garbetra.ast.ReturnStat;
import garbetra.ast.SelectStat;
import garbetra.ast.SingleOpExp;
import garbetra.ast.SizeofExp;
import garbetra.ast.Stat;
import garbetra.ast.StringExp;
import garbetra.ast.Ty;
import garbetra.ast.TypeDecl;
import garbetra.ast.VarDecl;
import garbetra.ast.VarExp;
import garbetra.ast.VoidTy;
import garbetra.ast.WhileStat;
import garbetra.env.Entry;
import garbetra.env.Env;
import garbetra.symbol.Symbol;
import garbetra.types.Array;
import garbetra.types.Function;
import garbetra.types.Int;
import garbetra.types.Name;
import garbetra.types.Pointer;
import garbetra.types.Record;
import garbetra.types.Struct;
import garbetra.types.Type;
import garbetra.types.Union;

import java.util.ArrayList;
import java.util.List;

public class Semant {
    private Env env = null;
    
    public Semant() {
        this(new Env());
    }
    
    /**
     * The given Env is stored and used directly, so names already entered by the caller are
     * visible, and entries added while checking remain in it afterwards.
     */
    public Semant(Env env) {
        this.env = env;
    }
    
    /**
     * Once set, stays true for the life of this object; checkProgram does not clear it, so a
     * reused Semant keeps reporting hasError after a failed run.
     */
    private boolean errorflag = false;
    
    /**
     * Only the first message of a run is printed; later calls just keep the flag set. Checking
     * usually continues after an error, so hasError is the way to learn the outcome.
     */
    private void error(String s){
        if (!errorflag) {
            System.out.println(s);
        }
        errorflag = true;
    }
    
    public boolean hasError() {
        return errorflag;
    }
    
    /**
     * Depth of the while/for bodies currently being checked; break and continue are accepted only
     * when it is at least 1.
     */
    private int loopcount = 0;
    
    public void checkProgram(Program n) {
        loopcount = 0;
        for(DeclStat j : n.body) {
            checkDeclStat(j);
        }
    }
    
    /**
     * An unrecognised DeclStat subclass matches no branch and is skipped without an error.
     */
    private void checkDeclStat(DeclStat n) {
        if (n instanceof TypeDecl) checkDeclStat((TypeDecl) n);
        if (n instanceof VarDecl) checkDeclStat((VarDecl) n);
        if (n instanceof FunDecl) checkDeclStat((FunDecl) n);
    }
    
    /**
     * Pairs a declarator's name with its partial type: null when the declarator adds nothing to
     * the base type, otherwise a Pointer, Array or Function that still lacks the base type until
     * conbine supplies it.
     */
    private class NameAndType {
        public Symbol name;
        public Type type;
        public NameAndType(Symbol name,Type type) {
            this.name = name;
            this.type = type;
        }
        public void setType(Type newType) {
            type = newType;
        }
    }
    
    // Puts s into the innermost slot of a declarator's function/pointer type, or uses s itself
    private Type conbine(Type target, Type s) {
        // Example: for `int x` the declarator type is null, so Int itself is returned. For `int
        // *p` the declarator gives a Pointer, bind is called on it with Int, and the Pointer is
        // returned. A target whose actual type is neither Function nor Pointer is returned as is.
        Type result = target;
        if (result == null) {
            result = s;
        } else if (result.actual() instanceof Function) {
            ((Function) result.actual()).setReturnType(s);
        } else if (result.actual() instanceof Pointer) {
            ((Pointer) result.actual()).bind(s);
        }
        return result;
    }
    
    /**
     * Each declarator name becomes a type alias. For `typedef int *ip, n;` ip maps to a Pointer
     * bound with Int and n maps to Int. A same-level redeclaration stops the loop, but names
     * entered before it stay in typeenv.
     */
    private void checkDeclStat(TypeDecl n) {
        Type type = checkTy(n.type);
        List<NameAndType> symlist = checkDeclors(n.decls);
        for(int i = 0; i < symlist.size(); i++) {
            Type temp = conbine(symlist.get(i).type, type);
            if (env.typeenv.redeclAtSameLevel(symlist.get(i).name)) {
                error("Type redeclaration!"); return;
            }
            env.typeenv.put(symlist.get(i).name, temp);
        }
    }
    
    /**
     * Names are compared by Symbol reference. On a duplicate the empty list is returned, so
     * callers enter none of the names from that declaration.
     */
    private List<NameAndType> checkDeclors(Declors n) {
        List<NameAndType> result = new ArrayList<>();
        for(Declor d : n.body) {
            result.add(checkDeclor(d));
        }
        for(int i = 0; i < result.size(); i++) {
            for(int j = i+1; j < result.size(); j++) {
                if (result.get(i).name == result.get(j).name) {
                    error("Same names in one sentence!"); return new ArrayList<>();
                }
            }
        }
        return result;
    }
    
    private NameAndType checkDeclor(Declor n) {
        if (n instanceof FunDeclor) return checkDeclor((FunDeclor) n);
        if (n instanceof ArrayDeclor) return checkDeclor((ArrayDeclor) n);
        // Any other Declor kind yields null.
        return null;
    }
    
    /**
     * The type built from the name's stars becomes the Function's return type slot; conbine later
     * calls setReturnType on this Function with the base type.
     */
    private NameAndType checkDeclor(FunDeclor n) {
        NameAndType result = checkPlanDeclor(n.name);
        Record parameters = checkParams(n.parameters);
        result.setType(new Function(parameters, result.type));
        return result;
    }
    
    /**
     * Null Params yields an empty Record with no fields. Fields are added in declaration order. A
     * duplicate name yields an error and an empty Record. With bdc set, a trailing "..." field
     * typed Type.Nil is added, which checkArguments treats as the variadic marker. Example: `(int
     * a, char *b, ...)` gives a:Int, b:Pointer to Char, then "...":Nil.
     */
    private Record checkParams(Params n) {
        if (n == null) return new Record();
        List<NameAndType> list = new ArrayList<>();
        for (PlanDecl j : n.parameters) {
            list.add(checkPlanDecl(j));
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = i+1; j < list.size(); j++) {
                if (list.get(i).name == list.get(j).name) {
                    error("Same name in one parameter declaration!"); return new Record();
                }
            }
        }
        Record result = new Record();
        for (int i = 0; i < list.size(); i++) {
            result.addField(list.get(i).name, list.get(i).type);
        }
        if (n.bdc) {
            result.addField(Symbol.symbol("..."), Type.Nil);
        }
        return result;
    }
    
    /**
     * Checks one parameter: the base type is merged into its declarator with conbine, the same way
     * as for variables.
     */
    private NameAndType checkPlanDecl(PlanDecl n) {
        Type type = checkTy(n.type);
        NameAndType result = checkDeclor(n.decl);
        result.type = conbine(result.type, type);
        return result;
    }
    
    /**
     * value is filled only for char and int literals; lvalue starts false and the expression kinds
     * that yield an lvalue set it.
     */
    private class ValueAndType {
        public Integer value = null;
        public Type type = null;
        public boolean lvalue;
        public ValueAndType(Integer value, Type type) {
            this.value = value;
            this.type = type;
            lvalue = false;
        }
    }
    
    /**
     * Dimensions are walked from last to first, so the first written dimension becomes the
     * outermost Array. For `a[2][3]`, Array(null,3) is built first, then Array(that,2). size.value
     * is non-null only when the dimension's ValueAndType carries a literal value, so only literal
     * sizes can be tested for being negative.
     */
    private NameAndType checkDeclor(ArrayDeclor n) {
        NameAndType result = checkPlanDeclor(n.name);
        if (n.dim.size() == 0) return result;
        Type array = null;
        for (int i = n.dim.size()-1; i >= 0; i--) {
            ValueAndType size = checkExp(n.dim.get(i));
            if (!checkInt(size.type)) {
                error("Array size must be int!"); return new NameAndType(null, Type.Void);
            }
            if (size.value != null && size.value.intValue() < 0) {
                error("No negative array size!"); return new NameAndType(null, Type.Void);
            }
            array = new Array(array,size.value);
        }
        // With no stars the array is the whole declarator type; with stars the pointer is bound
        // with the array.
        if (result.type == null) {
            result.setType(array);
        } else if (result.type instanceof Pointer) {
            ((Pointer) result.type).bind(array);
        }
        return result;
    }
    
    /**
     * Being int means whatever Type.coerceTo accepts as convertible to Int, not only Int itself.
     */
    private boolean checkInt(Type type) {
        return type.coerceTo(Type.Int);
    }
    
    /**
     * Each star wraps one more Pointer around the previous one, starting from null. So `**p` gives
     * Pointer(Pointer(null)), and zero stars gives a null type, meaning the base type is used as
     * is.
     */
    private NameAndType checkPlanDeclor(PlanDeclor n) {
        Pointer result = null;
        for (int i=0; i<n.stars; i++) {
            result = new Pointer(result);
        }
        return new NameAndType(n.name,result);
    }
    
    /**
     * VoidTy, CharTy and IntTy map to shared Type constants; any unrecognised Ty yields Type.Nil
     * with no error.
     */
    private Type checkTy(Ty n) {
        if (n instanceof VoidTy) return Type.Void;
        if (n instanceof CharTy) return Type.Char;
        if (n instanceof IntTy)  return Type.Int;
        if (n instanceof NameTy) return checkTy((NameTy) n);
        if (n instanceof RecordTy) return checkTy((RecordTy) n);
        return Type.Nil;
    }
    
    /**
     * The alias found in typeenv is resolved with actual(), so callers see the underlying type
     * rather than the stored entry.
     */
    private Type checkTy(NameTy n) {
        Type result = (Type) env.typeenv.get(n.name);
        if (result == null) {
            error("Unknown type!"); return Type.Nil;
        }
        return result.actual();
    }
    
    /**
     * struct_union uses the same coding as RecordTy.recordclass (0 builds a Struct, anything else
     * a Union). True only when the tag is already bound to a Name of that class, which lets the
     * caller reject `union S` after `struct S` and the reverse.
     */
    private boolean checkRecordType(Symbol name, int struct_union) {
        Type temp = (Type) env.typeenv.get(name);
        if (temp instanceof Name && ((Name) temp).recordclass == struct_union) {
            return true;
        }
        return false;
    }
    
    /**
     * n.types and n.decls are parallel lists: one base type per member declaration, paired with
     * that declaration's declarators. Names are checked against the whole record, not just one
     * member line. On a duplicate the partly filled record is returned.
     */
    private Record checkRecordField(RecordTy n) {
        Record result = null;
        if (n.recordclass == 0) {
            result = new Struct();
        } else {
            result = new Union();
        }
        Type fieldtype = null;
        List<NameAndType> symlist = null;
        for (int i = 0; i < n.types.size(); i++) {
            fieldtype = checkTy(n.types.get(i));
            symlist = checkDeclors(n.decls.get(i));
            for (int j = 0; j < symlist.size(); j++) {
                Type temp = conbine(symlist.get(j).type,fieldtype);
                if (result.hasField(symlist.get(j).name)) {
                    error("Same name in one record!"); return result;
                }
                result.addField(symlist.get(j).name, temp);
            }
        }
        return result;
    }
    
    /**
     * An anonymous record gets a fresh Struct or Union on each use. A tagged one is first checked
     * against a tag of the other kind, then handled either as a reference without a body or as a
     * definition.
     */
    private Type checkTy(RecordTy n) {
        if (n.name == null) {
            return checkRecordField(n);
        }
        Name result = new Name(n.name);
        if (n.recordclass == 0) {
            if (checkRecordType(n.name,1)) {
                error("Record should be struct!"); return Type.Nil;
            }
            result.setStruct();
        } else {
            if (checkRecordType(n.name,0)) {
                error("Record should be union!"); return Type.Nil;
            }
            result.setUnion();
        }
        // Without a body, an existing entry from any scope is reused. Otherwise a Name with no
        // fields (acttype null) is entered, so a later definition at this level can bind it.
        // Variable and function declarations whose base type is such an unbound Name are rejected.
        if (n.types == null && n.decls == null) {
            Type anotherresult = (Type) env.typeenv.get(n.name);
            if (anotherresult == null) {
                env.typeenv.put(n.name, result);
                return result;
            } else return anotherresult;
        }
        Type temp = (Type) env.typeenv.get(n.name);
        // A same-level entry counts as a redeclaration only if it already has fields; a same-level
        // forward declaration may still be completed here.
        if (env.typeenv.redeclAtSameLevel(n.name) && ((Name) temp).acttype != null) {
            error("Record type redeclaration"); return Type.Nil;
        }
        // The tag is entered before its fields are checked, so a field can refer to this same tag,
        // as in a pointer to its own struct. A tag of an outer scope is hidden by a new entry.
        if (temp == null || !env.typeenv.redeclAtSameLevel(n.name)) {
            env.typeenv.put(n.name, result);
        }
        Record field = checkRecordField(n);
        // Re-fetch the stored Name instead of binding the local one, so an earlier forward
        // declaration of this tag at this level, and every type already pointing at it, receives
        // the fields.
        result = (Name)env.typeenv.get(n.name);
        result.bind(field);
        env.typeenv.setLevel(n.name);
        return result;
    }
    
    /**
     * The incomplete-record test looks at the base type before any declarator is applied.
     */
    private void checkDeclStat(VarDecl n) {
        Type type = checkTy(n.type);
        if (type instanceof Name && ((Name) type).acttype == null) {
            error("Name is not defined!");
            return;
        }
        checkInitDeclors(n.initdecl, type);
    }
    
    /**
     * Null means the declaration has no declarators, for example a bare record definition, and
     * nothing is entered into varenv.
     */
    private void checkInitDeclors(InitDeclors n, Type elementtype) {
        if (n == null) return;
        List<NameAndType> result = new ArrayList<>();
        for (InitDeclor d : n.decls) {
            result.add(checkInitDeclor(d, elementtype));
        }
        for (int i = 0; i < result.size(); i++) {
            for(int j = i+1; j < result.size(); j++) {
                if (result.get(i).name == result.get(j).name) {
                    error("Same name in one sentence!"); return;
                }
            }
        }
    }
    
    /**
     * The variable is entered before its initializer is checked, so the initializer can already
     * refer to the name being declared. A same-level redeclaration yields a nameless Void
     * placeholder, and no entry or initializer check happens.
     */
    private NameAndType checkInitDeclor(InitDeclor n, Type elementtype) {
        NameAndType result = checkDeclor(n.name);
        result.type = conbine(result.type, elementtype);
        if (env.varenv.redeclAtSameLevel(result.name)) {
            error("Var redeclaration!"); return new NameAndType(null, Type.Void);
        }
        env.varenv.put(result.name, new Entry(result.type));
        checkIniter(n.init, result.type);
        return result;
    }

    /**
     * A plain expression must coerce to the declared type. A brace list is allowed only for arrays
     * and records. Array elements are each checked against the element type. Record initializers
     * are matched by position against the field types. Example: `struct {int a; char b;} s = {1,
     * 'x'};` checks 1 against Int and 'x' against Char. A brace list for a scalar reports an
     * error.
     */
    private void checkIniter(Initer n, Type elementtype) {
        if (n == null) return;
        if (elementtype == null || elementtype.actual() instanceof Function) {
            error("Init type can't be function!"); return;
        }
        if (n.anotherbody == null) {
            ValueAndType value = checkExp(n.body);
            if (!value.type.coerceTo(elementtype)) {
                error("Init type can't match!");
            }
            return;
        } else if (elementtype.actual() instanceof Array || elementtype.actual() instanceof Record){
            if (elementtype.actual() instanceof Array) {
                checkIniters(n.anotherbody, ((Array) elementtype.actual()).elementtype);
            } if (elementtype.actual() instanceof Record) {
                checkIniters(n.anotherbody, ((Record) elementtype.actual()).getFieldsType());
            }
            return;
        } else {
            error("Uncanny error!"); return;
        }
    }
    
    /**
     * Positional record form: the count must equal the number of field types exactly, with no
     * shorter list allowed. Each initializer may itself be a nested brace list.
     */
    private void checkIniters(Initers n, List<Type> elementtypes) {
        if (elementtypes.size() != n.body.size()) {
            error("Record field size match!"); return;
        }
        for (int i = 0; i < n.body.size(); i++) {
            checkIniter(n.body.get(i), elementtypes.get(i));
        }
    }
    
    /**
     * Array form: any number of initializers is accepted, each checked against the one element
     * type. A null element type, as at the innermost level of an Array chain built from
     * dimensions, reports an error.
     */
    private void checkIniters(Initers n, Type elementtype) {
        if (elementtype == null) {
            error("Init type can't match!"); return;
        }
        for (Initer i : n.body) {
            checkIniter(i, elementtype);
        }
    }
    
    /**
     * The return type is built from the base type plus the name's stars. The definition is
     * validated against any earlier same-level declaration, then marked defined so that a second
     * definition of the same name fails checkFunDefValid.
     */
    private void checkDeclStat(FunDecl n) {
        Type returntype = checkTy(n.type);
        if (returntype instanceof Name && ((Name) returntype).acttype == null) {
            error("Name is not defined!");
            return;
        }
        NameAndType declor = checkPlanDeclor(n.name);
        declor.type = conbine(declor.type, returntype);
        Record parameters = checkParams(n.parameters);
        Function fun = new Function(parameters,declor.type);
        if (!checkFunDefValid(fun, declor.name)) {
            error("Wrong function defination!"); return;
        }
        ((Function) ((Entry) env.varenv.get(declor.name)).type).defined = true;
        // Parameters and the body's own declarations share one scope, opened here and closed after
        // the body.
        env.beginScope();
        if (parameters != null) {
            for(Record.RecordField p : parameters.fields) {
                env.varenv.put(p.name, new Entry(p.type));
            }
        }
        // The CompStat overload is called directly rather than through checkStat(Stat), which
        // would open a second scope. So body declarations are checked by redeclAtSameLevel against
        // the parameters, and return statements are checked against declor.type.
        checkStat(n.body,declor.type);
        env.endScope();
    }
    
    /**
     * With an earlier same-level entry, the new definition is accepted only if that entry is an
     * undefined Function, its return type coerces to the new one, and parameter counts match (a
     * "..." field counts as one). Each old parameter type must coerce to the new one at the same
     * position, and names are not compared. Otherwise the new Function is entered and accepted.
     */
    private boolean checkFunDefValid(Function fun, Symbol name) {
        if (env.varenv.redeclAtSameLevel(name)) {
            Type oldfun =  ((Entry) env.varenv.get(name)).type;
            if (!(oldfun.actual() instanceof Function)) return false;
            if (((Function) oldfun).defined) return false;
            if (!((Function) oldfun).returntype.coerceTo(fun.returntype)) return false;
            List<Type> oldargu = ((Function) oldfun).argumenttype.getFieldsType();
            List<Type> newargu = fun.argumenttype.getFieldsType();
            if (oldargu.size() != newargu.size()) return false;
            for (int i = 0; i < oldargu.size(); i++) {
                if (!oldargu.get(i).coerceTo(newargu.get(i))) return false;
            }
            return true;
        }
        env.varenv.put(name, new Entry(fun));
        return true;
    }
    
    /**
     * All declarations are checked before any statement, following the AST's split. No scope is
     * opened here; the caller opens one.
     */
    private void checkStat(CompStat n, Type returntype) {
        for(DeclStat d : n.declors) {
            checkDeclStat(d);
        }
        for(Stat t : n.stats) {
            checkStat(t,returntype);
        }
    }
    
    /**
     * Only compound statements open a scope here; each ends it again after its contents are
     * checked.
     */
    private void checkStat(Stat n, Type returntype) {
        if (n instanceof ExpStat) checkStat((ExpStat) n, returntype);
        if (n instanceof CompStat) {
            env.beginScope();
            checkStat((CompStat) n, returntype);
            env.endScope();
        }
        if (n instanceof SelectStat) checkStat((SelectStat) n, returntype);
        if (n instanceof WhileStat) checkStat((WhileStat) n, returntype);
        if (n instanceof ForStat) checkStat((ForStat) n, returntype);
        if (n instanceof JumpStat) checkStat((JumpStat) n, returntype);
    }
    
    private void checkStat(ExpStat n, Type returntype) {
        if (n.body != null)
            checkExp(n.body);
    }

    /**
     * When the condition fails, neither branch is checked.
     */
    private void checkStat(SelectStat n, Type returntype) {
        ValueAndType cond = checkExp(n.condition);
        if (!checkInt(cond.type)) {
            error("If condition must be int!"); return;
        }
        checkStat(n.thenclause, returntype);
        if (n.elseclause != null)
            checkStat(n.elseclause, returntype);
    }
    
    /**
     * loopcount is raised only around the body, so a break inside the condition expression would
     * not count as inside the loop.
     */
    private void checkStat(WhileStat n, Type returntype) {
        ValueAndType cond = checkExp(n.condition);
        if (!checkInt(cond.type)) {
            error("While condition must be int!"); return;
        }
        loopcount++;
        checkStat(n.body, returntype);
        loopcount--;
    }
    
    /**
     * Each of the three clauses is optional, and each present one must be int-coercible, including
     * the first and third. A failing clause returns before the body is checked.
     */
    private void checkStat(ForStat n, Type returntype) {
        if (n.firstcond != null) {
            ValueAndType cond = checkExp(n.firstcond);
            if (!checkInt(cond.type)) {
                error("For first condition must be int!"); return;
            }
        }
        if (n.secondcond != null) {
            ValueAndType cond = checkExp(n.secondcond);
            if (!checkInt(cond.type)) {
                error("For second condition must be int!"); return;
            }
        }
        if (n.thirdcond != null) {
            ValueAndType cond = checkExp(n.thirdcond);
            if (!checkInt(cond.type)) {
                error("For third condition must be int!"); return;
            }
        }
        loopcount++;
        checkStat(n.body, returntype);
        loopcount--;
    }
    
    /**
     * A return with a value must coerce to the enclosing function's return type. A bare return is
     * not compared with that type.
     */
    private void checkStat(JumpStat n, Type returntype) {
        if (n instanceof ContinueStat || n instanceof BreakStat){
            if (!(loopcount >= 1)) {
                error("Jump must be in a loop!"); return;
            }
        }
        if (n instanceof ReturnStat && ((ReturnStat) n).result != null) {
            ValueAndType returnvalue = checkExp(((ReturnStat) n).result);
            if (!returnvalue.type.coerceTo(returntype)) {
                error("Return type can't match!"); return;
            }
        }
    }
    
    /**
     * Any unrecognised Exp kind yields null.
     */
    private ValueAndType checkExp(Exp n) {
        if (n instanceof CommaExp) return checkExp((CommaExp) n);
        if (n instanceof AssignExp) return checkExp((AssignExp) n);
        if (n instanceof OpExp) return checkExp((OpExp) n);
        if (n instanceof CoerceExp) return checkExp((CoerceExp) n);
        if (n instanceof SingleOpExp) return checkExp((SingleOpExp) n);
        if (n instanceof SizeofExp) return checkExp((SizeofExp) n);
        if (n instanceof PostfixExp) return checkExp((PostfixExp) n);
        if (n instanceof VarExp) return checkExp((VarExp) n);
        if (n instanceof StringExp) return checkExp((StringExp) n);
        if (n instanceof IntExp) return checkExp((IntExp) n);
        if (n instanceof CharExp) return checkExp((CharExp) n);
        return null;
    }
    
    /**
     * Literal values are kept so that array dimensions written as literals can be tested for sign
     * in checkDeclor(ArrayDeclor).
     */
    private ValueAndType checkExp(CharExp n) {
        return new ValueAndType(new Integer(n.value),Type.Char);
    }
    
    private ValueAndType checkExp(IntExp n) {
        return new ValueAndType(new Integer(n.value),Type.Int);
    }
    
    /**
     * A string literal is typed as a pointer to char, with no value and not an lvalue.
     */
    private ValueAndType checkExp(StringExp n) {
        return new ValueAndType(null, new Pointer(Type.Char));
    }
    
    /**
     * The lookup searches through all enclosing scopes. A known variable is always an lvalue. For
     * an unknown one, the name is printed on every occurrence, even after the first error, and the
     * result is Void.
     */
    private ValueAndType checkExp(VarExp n) {
        Entry var = (Entry) env.varenv.get(n.name);
        if (var == null) {
            System.out.println(n.name);
            error("Unknown var!"); return new ValueAndType(null, Type.Void);
        }
        ValueAndType result = new ValueAndType(null,var.type);
        result.lvalue = true;
        return result;
    }
    
    /**
     * Postfixes are applied left to right, updating head in place. Example: for `p->x++`,
     * BelongFix needs p to be a pointer to a record with field x and yields x's type as an lvalue;
     * DuPlusFix then needs an lvalue that is not a record and clears lvalue. Indexing needs a
     * Pointer and yields its element type as an lvalue. A call yields the return type and is never
     * an lvalue.
     */
    private ValueAndType checkExp(PostfixExp n) {
        ValueAndType head = checkExp(n.body);
        for(Postfix p : n.postfixes) {
            if (p instanceof ArrayFix) {
                if (!(head.type.actual() instanceof Pointer)) {
                    error("Here must be an array type!"); return new ValueAndType(null, Type.Void);
                }
                ValueAndType exp = checkExp(((ArrayFix) p).body);
                if (!checkInt(exp.type)) {
                    error("Array index must be an int!"); return new ValueAndType(null, Type.Void);
                }
                head.type = ((Pointer)head.type.actual()).elementtype;
                head.lvalue = true;
            } else if (p instanceof FunFix) {
                if (!(head.type.actual() instanceof Function)) {
                    error("Here must be a function type!"); return new ValueAndType(null, Type.Void);
                }
                checkArguments((Function) head.type.actual(), ((FunFix) p).argus);
                head.type = ((Function)head.type).returntype;
                head.lvalue = false;
            } else if (p instanceof FieldFix) {
                if (!(head.type.actual() instanceof Record)) {
                    error("Here must be a record type!"); return new ValueAndType(null, Type.Void);
                }
                Record rec = (Record) head.type.actual();
                if (!rec.hasField(((FieldFix) p).name)) {
                    error("Field name wrong!"); return new ValueAndType(null,Type.Void);
                }
                head.type = rec.getField(((FieldFix) p).name);
                head.lvalue = true;
            } else if (p instanceof BelongFix) {
                if (!(head.type.actual() instanceof Pointer)) {
                    error("Here must be a pointer!"); return new ValueAndType(null, Type.Void);
                }
                if (!(((Pointer)head.type.actual()).elementtype.actual() instanceof Record)) {
                    error("Here must be a pointer of record!"); return new ValueAndType(null, Type.Void);
                }
                Record rec = (Record)((Pointer)head.type.actual()).elementtype.actual();
                if (!rec.hasField(((BelongFix) p).name)) {
                    error("(pointer) field name wrong!"); return new ValueAndType(null,Type.Void);
                }
                head.type = rec.getField(((BelongFix) p).name);
                head.lvalue = true;
            } else if (p instanceof DuPlusFix || p instanceof DuMinusFix) {
                if (!head.lvalue || (head.type.actual() instanceof Record)) {
                    error("++/-- must be with a lvalue!"); return new ValueAndType(null, Type.Void);
                }
                head.lvalue = false;
            }
        }
        return head;
    }
    
    /**
     * Arguments are matched by position. More arguments than parameters reports (2). Reaching the
     * "..." field stops checking, so the remaining arguments are not type-checked at all. Example:
     * for f(int a, ...), the call f(1, 'x') checks 1 against Int, then stops at index 1. A call
     * with no argument list is accepted only when there are no parameters or the first one is
     * "...".
     */
    private void checkArguments(Function fun, Arguments argus) {
        List<Record.RecordField> validargus = fun.argumenttype.fields;
        if (argus != null) {
            for (int i = 0; i < argus.argus.size(); i++) {
                if (validargus.size() <= i) {
                    error("Arguments can't match!(2)"); return;
                }
                // A Nil-typed field marks "...": the remaining arguments are not checked
                if (validargus.get(i).type == Type.Nil) {
                    return;
                }
                ValueAndType exp = checkExp(argus.argus.get(i));
                if (!exp.type.coerceTo(validargus.get(i).type)) {
                    error("Arguments can't match!(3)"); return;
                }
            }
        } else {
            if (validargus.size() != 0 && validargus.get(0).type != Type.Nil) {
                error("Arguments can't match!(1)");
            }
        }
    }
    
    /**
     * Exactly one of type or body is expected to be set. It is checked only for errors, and the
     * result is always Int with no literal value.
     */
    private ValueAndType checkExp(SizeofExp n) {
        if (n.body == null) checkTy(n.type);
        if (n.type == null) checkExp(n.body);
        return new ValueAndType(null, Type.Int);
    }
    
    /**
     * Arrays, records and functions are rejected for every unary operator. ++/-- need an Int or
     * Pointer lvalue, and the result is not an lvalue. Star needs a Pointer and yields its element
     * type as an lvalue. @ needs an lvalue, wraps its type in a Pointer, and the result is not an
     * lvalue. ! needs Int or Pointer. Any other operator returns the operand's ValueAndType
     * unchanged, lvalue and value included.
     */
    private ValueAndType checkExp(SingleOpExp n) {
        ValueAndType exp = checkExp(n.body);
        if ((exp.type.actual() instanceof Array) || (exp.type.actual() instanceof Record) || (exp.type.actual() instanceof Function)) {
            error("SingleOp must be with a int/pointer!");  return new ValueAndType(null, Type.Void);
        }
        if ((n.op == SingleOpExp.DuPlus) || (n.op == SingleOpExp.DuMinus)) {
            if (!exp.lvalue) {
                error("lvalue needed following ++/--!"); return new ValueAndType(null, Type.Void);
            }
            if ((exp.type.actual() instanceof Int) || (exp.type.actual() instanceof Pointer)) {
                exp.lvalue = false;
            } else {
                error("Int needed following ++/--!"); return new ValueAndType(null, Type.Void);
            }
        } else if (n.op == SingleOpExp.Star) {
            if (exp.type.actual() instanceof Pointer) {
                exp.type = ((Pointer)exp.type).elementtype;
            } else {
                error("Pointer needed following star!"); return new ValueAndType(null, Type.Void);
            }
            exp.lvalue = true;
        } else if (n.op == SingleOpExp.At) {
            if (exp.lvalue) {
                exp.type = new Pointer(exp.type);
            } else {
                error("lvalue needed following @!"); return new ValueAndType(null, Type.Void);
            }
            exp.lvalue = false;
        } else if (n.op == SingleOpExp.Excal) {
            if (!(exp.type.actual() instanceof Int) && !(exp.type.actual() instanceof Pointer)) {
                error("Int/Pointer needed following !"); return new ValueAndType(null, Type.Void);
            }
            exp.lvalue = false;
        }
        return exp;
    }
    
    /**
     * Each expression is checked in order, and the last one's ValueAndType is the result. With
     * more than one expression it loses its lvalue, while a single expression passes through
     * unchanged. An empty list yields null.
     */
    private ValueAndType checkExp(CommaExp n) {
        ValueAndType result = null;
        for(Exp o : n.exps) {
            result = checkExp(o);
        }
        if (n.exps.size()>1){
            result.lvalue = false;
        }
        return result;
    }
    
    /**
     * Both sides are checked before the lvalue test, so errors inside the right side are reported
     * first. The result is the right side's ValueAndType marked as not an lvalue, so `a = b = 1`
     * needs b to be an lvalue, not the inner assignment.
     */
    private ValueAndType checkExp(AssignExp n) {
        ValueAndType left = checkExp(n.left);
        ValueAndType right = checkExp(n.right);
        if (!left.lvalue) {
            error("Assign expression left must be lvalue!"); return new ValueAndType(null, Type.Void);
        }
        if (!checkAssign(left.type, right.type)) {
            error("Assign expression must has same type!"); return new ValueAndType(null, Type.Void);
        }
        if (!(left.type.actual() instanceof Function) && !(left.type.actual() instanceof Array)) {
            right.lvalue = false;
            return right;
        } else {
            error("Array can't assign!"); return new ValueAndType(null, Type.Void);
        }
    }
    
    /**
     * The right side must coerce to the left, or the pair must be a Pointer and an Int in either
     * order. Both tests use the types as given, without calling actual().
     */
    private boolean checkAssign(Type type, Type type2) {
        if (type2.coerceTo(type)) return true;
        if ((type instanceof Pointer) && (type2 instanceof Int)) return true;
        if ((type2 instanceof Pointer) && (type instanceof Int)) return true;
        return false;
    }
            
    /**
     * A single operand passes through unchanged, lvalue included. Otherwise the first operand must
     * coerce to each later one, and its result is returned without lvalue.
     */
    private ValueAndType checkExp(OpExp n) {
        if (n.explist.size() == 1) {
            return checkExp(n.explist.get(0));
        }
        ValueAndType exp = checkExp(n.explist.get(0));
        // Only arrays and records are rejected here; function operands reach checkCalValid.
        if ((exp.type.actual() instanceof Array) || (exp.type.actual() instanceof Record)) {
            error("Array/Function can't calculate!"); return new ValueAndType(null, Type.Void);
        }
        for (int i = 1; i < n.explist.size(); i++) {
            ValueAndType exp2 = checkExp(n.explist.get(i));
            if ((exp2.type.actual() instanceof Array) || (exp2.type.actual() instanceof Record) || !checkCalValid(exp.type, exp2.type)) {
                error("Calculate types wrong!"); return new ValueAndType(null, Type.Void);
            }
        }
        // The result keeps the first operand's type, so mixed operands take the left one's type,
        // and the first operand's value object is carried along.
        exp.lvalue = false;
        return exp;
    }
    
    /**
     * One-directional: the left operand must coerce to the right one, not the reverse.
     */
    private boolean checkCalValid(Type type, Type type2) {
        if (type.coerceTo(type2)) return true;
        return false;
    }
    
    /**
     * The cast target is the base type wrapped in one Pointer per star. Array and function targets
     * are rejected. The source must coerce to the target, and the result takes the target's actual
     * type, is not an lvalue, and keeps the source's value.
     */
    private ValueAndType checkExp(CoerceExp n) {
        Type goal = checkTy(n.type);
        for (int i = 0; i < n.stars; i++) {
            goal = new Pointer(goal);
        }
        if ((goal.actual() instanceof Array) || (goal.actual() instanceof Function)) {
            error("Cast type wrong!"); return new ValueAndType(null, Type.Void);
        }
        ValueAndType source = checkExp(n.body);
        if (!source.type.coerceTo(goal)) {
            error("Cast type can't match!"); return new ValueAndType(null, Type.Void);
        }
        source.lvalue = false;
        source.type = goal.actual();
        return source;
    }

}
