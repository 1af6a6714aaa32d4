package garbetra.translate;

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
import garbetra.env.FunEntry;
import garbetra.env.VarEntry;
import garbetra.interm.AssignAddress;
import garbetra.interm.BinOp;
import garbetra.interm.BinOpI;
import garbetra.interm.CallFun;
import garbetra.interm.CallProc;
import garbetra.interm.Enter;
import garbetra.interm.Goto;
import garbetra.interm.IfFalse;
import garbetra.interm.InitArray;
import garbetra.interm.Interm;
import garbetra.interm.LabelMark;
import garbetra.interm.Leave;
import garbetra.interm.Load;
import garbetra.interm.LoadC;
import garbetra.interm.Malloc;
import garbetra.interm.Move;
import garbetra.interm.MoveI;
import garbetra.interm.MoveL;
import garbetra.interm.Return;
import garbetra.interm.Store;
import garbetra.interm.StoreC;
import garbetra.symbol.Symbol;
import garbetra.types.Array;
import garbetra.types.Char;
import garbetra.types.Function;
import garbetra.types.Name;
import garbetra.types.Pointer;
import garbetra.types.Record;
import garbetra.types.Struct;
import garbetra.types.Type;
import garbetra.types.Union;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Walks the AST and emits intermediate code. Each function body becomes a CompUnit in units,
 * string literals become DataFrags in frags, and top-level instructions stay in intermlist.
 */
public class Translate {

    /**
     * Indexed by OpExp op code, in the same order as the results array in calculate. Entry k is
     * the op that gives the same result when the two operands are swapped. Symmetric ops map to
     * themselves, comparisons map to their mirror, and -1 marks ops with no swapped form.
     */
    public static final int opInverted[] = {
        -1, -1, -1,                         // null, ||, &&
        OpExp.Or, OpExp.Xor, OpExp.And,     //  | , ^, &
        OpExp.Equal, OpExp.NotEqual,        //  ==, !=
        OpExp.Greater, OpExp.Less,          //  <, >
        OpExp.GreaterOrEqual, OpExp.LessOrEqual,    //  <=, >=
        -1, -1,                             // <<, >>
        OpExp.Plus, -1,                     //  +, -
        OpExp.Mult, -1, -1                  //  *, /, %
    };
    
    /**
     * Must agree entry for entry with opInverted. makeBinOp swaps operands only where this is
     * true, so a true entry next to a -1 in opInverted would index the tables with -1.
     */
    public static final boolean isInvertable[] = {
        false, false, false,                //  null, ||, &&
        true, true, true,                   //  |, ^, &
        true, true,                         //  ==, !=
        true, true,                         //  <, >
        true, true,                         //  <=, >=
        false, false,                       //  <<, >>
        true, false,                        //  +, -
        true, false, false,                 //  *, /, %
    };
    
    public Env env = null;
    
    public Translate() {
        env = new Env();
    }
    
    public Translate(Env env) {
        this.env = env;
    }
    
    private Level level = new Level();
    private Label returnlabel = null;
    private Stack<Label> breaklabel = new Stack<>();
    private Stack<Label> contlabel = new Stack<>();
    
    public List<Interm> intermlist = new ArrayList<>();
    public List<CompUnit> units = new ArrayList<>();
    public List<DataFrag> frags = new ArrayList<>();
    
    private void emit(Interm ins) {
        intermlist.add(ins);
    }
    
    private void emit(DataFrag dat) {
        frags.add(dat);
    }
    
    private void emit(CompUnit unit) {
        units.add(unit);
    }
    
    /**
     * A declared name with the type its declarator builds. The type is null when the declarator
     * adds no pointer, array or function shape.
     */
    private class NameAndType {
        public Symbol name = null;
        public Type type = null;
        public NameAndType(Symbol name, Type type) {
            this.name = name; this.type = type;
        }
        public void setType(Type type) {
            this.type = type;
        }
    }
    
    /**
     * Prints the reason and exits with status 1, so the first error stops translation.
     */
    private void error(String reason) {
        System.out.println(reason);
        System.exit(1);
    }
    
    /**
     * Declarators build their shape (pointer chain, array, function) with the innermost part left
     * empty, and conbine plugs the base type in. With no shape, the base type itself is the
     * result.
     */
    private Type conbine(Type target, Type source) {      
        Type result = target;
        if (result == null) result = source;
        else if (result.actual() instanceof Function)
            ((Function) result.actual()).setReturnType(source);
        else if (result.actual() instanceof Pointer)
            ((Pointer) result.actual()).bind(source);
        return result;
    }
    
    public void transProg(Program node) {
        for (DeclStat decl : node.body)
            transDeclStat(decl);
    }
    
    private void transDeclStat(DeclStat node) {
        if (node instanceof TypeDecl) transDeclStat((TypeDecl) node);
        if (node instanceof VarDecl) transDeclStat((VarDecl) node);
        if (node instanceof FunDecl) transDeclStat((FunDecl) node);
    }
    
    /**
     * Each declared name is bound in typeenv to its declarator shape filled with the base type.
     */
    private void transDeclStat(TypeDecl node) {
        Type type = transTy(node.type);     
        List<NameAndType> symlist = transDeclors(node.decls);
        for (int i = 0; i < symlist.size(); i++) {
            Type newtype = conbine(symlist.get(i).type, type);
            env.typeenv.put(symlist.get(i).name, newtype);
        }
    }

    private List<NameAndType> transDeclors(Declors node) {
        List<NameAndType> result = new ArrayList<>();
        for (Declor decl : node.body) {
            result.add(transDeclor(decl));
        }
        return result;
    }
    
    private NameAndType transDeclor(Declor node) {
        if (node instanceof FunDeclor) return transDeclor((FunDeclor) node);
        if (node instanceof ArrayDeclor) return transDeclor((ArrayDeclor) node);
        return null;
    }
    
    private NameAndType transDeclor(FunDeclor node) {
        NameAndType result = transPlanDeclor(node.name);
        Record parameters = transParams(node.parameters);  
        result.setType(new Function(parameters, result.type));
        return result;
    }
    
    /**
     * A missing parameter list yields an empty Record.
     */
    private Record transParams(Params node) {        
        if (node == null) return new Record();
        List<NameAndType> list = new ArrayList<>();
        for (PlanDecl decl : node.parameters)
            list.add(transPlanDecl(decl));
        Record result = new Record();
        for (int i = 0; i < list.size(); i++)
            result.addField(list.get(i).name, list.get(i).type);
        // A variadic list is marked by a trailing field named "..." of type Nil.
        if (node.bdc) result.addField(Symbol.symbol("..."), Type.Nil);
        return result;
    }
    
    private NameAndType transPlanDecl(PlanDecl node) {
        Type type = transTy(node.type);  
        NameAndType result = transDeclor(node.decl);
        result.type = conbine(result.type, type);    
        return result;
    }
    
    /**
     * stars = 2 gives Pointer(Pointer(null)); with no stars the type stays null for conbine to
     * fill.
     */
    private NameAndType transPlanDeclor(PlanDeclor node) {
        Type result = null;
        
        for (int i = 0; i < node.stars; i++) {
            result = new Pointer(result);
        }
        
        return new NameAndType(node.name, result);
    }
    
    private NameAndType transDeclor(ArrayDeclor node) {
                
        NameAndType result = transPlanDeclor(node.name);
        if (node.dim.size() == 0) return result;
                
        Type array = null;
        // Dimensions are wrapped from last to first so the first dimension is outermost: a[2][3]
        // becomes Array(Array(null, 3), 2).
        for (int i = node.dim.size()-1; i >= 0; i--) {
            Exp size = node.dim.get(i);
            transExp(size);
            array = new Array(array, size.addr);
        }
        
        if (result.type == null)
            result.setType(array);
        else if (result.type instanceof Pointer)
            ((Pointer) result.type).bind(array);
        
        return result;
    }
    
    private Type transTy(Ty node) {
        if (node instanceof VoidTy) return Type.Void;
        if (node instanceof CharTy) return Type.Char;
        if (node instanceof IntTy) return Type.Int;
        if (node instanceof NameTy)     // this name must have been defined before
            return (Type) env.typeenv.get(((NameTy) node).name);  
        if (node instanceof RecordTy) return transTy((RecordTy) node);       
        return Type.Nil;    // error
    }
    
    /**
     * An anonymous record yields a bare Struct or Union. A named one is entered in typeenv as a
     * Name, so later references by tag, including from its own fields, resolve to the same entry.
     */
    private Type transTy(RecordTy node) {
        if (node.name == null) return transRecordField(node);
         
        Name result = new Name(node.name);
        
        if (node.recordclass == 0) result.setStruct();
        else result.setUnion();
        
        if (node.types == null && node.decls == null) {
            Type anotherresult = (Type) env.typeenv.get(node.name);
            if (anotherresult == null) env.typeenv.put(node.name, result);
            else return anotherresult;
        } else {
            Type t = (Type) env.typeenv.get(node.name);
            // solve the recursive def; a tag of an outer scope is hidden by a new entry
            if (t == null || !env.typeenv.redeclAtSameLevel(node.name)) env.typeenv.put(node.name, result);
            Record record = transRecordField(node);
            // Re-read from typeenv, so that when the tag was declared earlier at this level, the
            // body is bound into that earlier Name rather than the new one.
            result = (Name) env.typeenv.get(node.name);            
            result.bind(record);
            env.typeenv.setLevel(node.name);              
         }
         
        return result;
    }
    
    private Record transRecordField(RecordTy node) {
        Record result = null;
        
        if (node.recordclass == 0) result = new Struct();
        else result = new Union();
        
        Type fieldtype = null;
        List<NameAndType> symlist = null;
        
        // types and decls are parallel lists: types[i] is the base type of every declarator in
        // decls[i].
        for (int i = 0; i < node.types.size(); i++) {
            fieldtype = transTy(node.types.get(i));
            symlist = transDeclors(node.decls.get(i));
            for (int j = 0; j < symlist.size(); j++)
                result.addField(symlist.get(j).name, conbine(symlist.get(j).type, fieldtype));
        }
        
        return result;
    }
    
    private void transDeclStat(VarDecl node) {
        Type type = transTy(node.type);
        // A declaration with no declarators only has its type translated, which registers a struct
        // or union tag.
        if (node.initdecl != null)
            transInitDeclors(node.initdecl, type);
    }
    
    private void transInitDeclors(InitDeclors node, Type type) {
        for (InitDeclor decl : node.decls)
            transInitDeclor(decl, type);
    }
    
    /**
     * Every variable gets a fresh local temp. Array storage is emitted before the initializer,
     * which writes into that temp. A function prototype gets a FunEntry with its label and no
     * storage.
     */
    private void transInitDeclor(InitDeclor node, Type type) {
        NameAndType var = transDeclor(node.name);
        var.type = conbine(var.type, type);
        if (var.type.actual() instanceof Function) {
            env.varenv.put(var.name, new FunEntry(var.type, Label.forFun(var.name), level));
            return;
        }
        Temp temp = level.newLocal();
        if (var.type.actual() instanceof Array || var.type.actual() instanceof Record) {
            allocArray(temp, var.type.actual());
        }    
        env.varenv.put(var.name, new VarEntry(var.type, temp));
        if (node.init != null)
            transIniter(node.init, temp, true, var.type.actual());
    }
    
    private void allocArray(Temp addr, Type type) {
        if (type instanceof Array) allocArray(addr, (Array) type);
        else if (type instanceof Struct) allocArray(addr, (Struct) type);
        else if (type instanceof Union) allocArray(addr, (Union) type);        
    }
    
    /**
     * A fully fixed array gets one InitArray of its byte size, and each record kept inline gets
     * its fields' storage. Otherwise the outer level is allocated at run time: each slot is then
     * filled with a separately allocated sub-array, and records are kept inline, each getting its
     * fields' storage.
     */
    private void allocArray(Temp addr, Array type) {
        int bytes = getMultArraySize(type);
        Type elementtype = type.elementtype.actual();
        if (bytes != -1) {
            emit(new InitArray(addr, bytes));
            while (elementtype instanceof Array) elementtype = ((Array) elementtype).elementtype.actual();
            if (elementtype instanceof Record) {
                int words = elementtype instanceof Struct ? ((Struct) elementtype).fields.size() : 1;
                for (int slot = 0; slot < bytes / 4; slot += words)
                    allocFields(addr, slot, (Record) elementtype);
            }
            return;
        }
        
        // addr first holds the byte count (dimension value * the element's size, 4 but for a
        // struct); Malloc then replaces it with the block's address.
        int step = elementtype instanceof Struct ? 4 * ((Struct) elementtype).fields.size() : 4;
        emit(makeBinOp(addr, OpExp.Mult, type.addr, new Const(step)));
        emit(new Malloc(addr, addr));                
        if (elementtype instanceof Array || elementtype instanceof Record) {
            Temp tempaddr = level.newLocal();
            // The element count is known here, so the per-slot allocation is unrolled, storing
            // each sub-block's address into slot i. tempaddr is reused because each store copies
            // it out before the next allocation.
            if (type.capacity != -1) {
                for (int i = 0; i < type.capacity; i++) {
                    allocArray(tempaddr, elementtype);
                    emit(new Store(addr, new Const(i), tempaddr));
                }
            } else {                                              
                Temp i = level.newLocal();
                Temp cmp = level.newLocal();
                Label begin = new Label();
                Label next = new Label();

                // Runtime loop: i starts at the last element (addr + n*step - step) and steps down
                // step bytes until it passes addr. With n = 3 and step 4 it visits addr+8, addr+4
                // and addr.
                emit(makeBinOp(i, OpExp.Mult, type.addr, new Const(step)));
                emit(makeBinOp(i, OpExp.Plus, addr, i));
                emit(makeBinOp(i, OpExp.Minus, i, new Const(step)));
                emit(new LabelMark(begin));
                emit(makeBinOp(cmp, OpExp.GreaterOrEqual, i, addr));
                emit(new IfFalse(cmp, next));
                if (elementtype instanceof Record) {
                    allocFields(i, 0, (Record) elementtype);
                } else {
                    allocArray(tempaddr, elementtype);
                    emit(new Store(i, new Const(0), tempaddr));
                }
                emit(makeBinOp(i, OpExp.Minus, i, new Const(step)));
                emit(new Goto(begin));
                emit(new LabelMark(next));                  
            }
        }
    }
    
    /**
     * Total byte size when every dimension has a fixed capacity, with 4 bytes per element (a struct
     * element takes 4 bytes a field, as it is kept inline), or -1
     * if any dimension is only known at run time. For example, [3][5] gives 4*5 = 20 for the inner
     * array and 20*3 = 60 in all.
     */
    private int getMultArraySize(Array type) {
        if (type.capacity == -1) return -1;
        int result = -1;
        if (type.elementtype.actual() instanceof Array)
            result = getMultArraySize((Array) type.elementtype.actual());
        else if (type.elementtype.actual() instanceof Struct)
            result = 4 * ((Struct) type.elementtype.actual()).fields.size();
        else result = 4;
        if (result == -1) return -1;
        else return result * type.capacity;
    }
    
    private void allocArray(Temp addr, Struct type) {
        emit(new InitArray(addr, 4 * type.fields.size()));
        allocFields(addr, 0, type);
    }
    
    private void allocArray(Temp addr, Union type) {
        emit(new InitArray(addr, 4));
        allocFields(addr, 0, type);
    }
    
    /**
     * Each field of array or record type gets its own storage, and its address is stored in the
     * field's slot. The record starts at word slot of addr, which is more than 0 for a record
     * kept inline in an array.
     */
    private void allocFields(Temp addr, int slot, Record type) {
        for (Record.RecordField field : type.fields) {
            Type fieldtype = field.type.actual();
            if (fieldtype instanceof Array || fieldtype instanceof Record) {
                Temp tempaddr = level.newLocal();
                allocArray(tempaddr, fieldtype);
                emit(new Store(addr, new Const(slot + type.getFieldIndex(field.name)), tempaddr));
            }
        }
    }
    
    /**
     * Emits code that leaves the array's byte size in a temp. Each outer dimension multiplies the
     * inner size by its count, so [n] of int yields 4*n, and a fixed [5] yields the constant 20.
     */
    private Temp getSize(Array type) {
        Temp size = null;
        if (type.elementtype.actual() instanceof Array) {
            size = getSize((Array) type.elementtype.actual());
            emit(makeBinOp(size, OpExp.Mult, size, type.addr));
        } else if (type.elementtype.actual() instanceof Struct) {
            size = getSize((Struct) type.elementtype.actual());
            emit(makeBinOp(size, OpExp.Mult, size, type.addr));
        } else if (type.elementtype.actual() instanceof Union) {
            size = getSize((Union) type.elementtype.actual());
            emit(makeBinOp(size, OpExp.Mult, size, type.addr));
        } else {
            if (type.capacity == -1) {
                size = makeTemp(new Const(4));
                emit(makeBinOp(size, OpExp.Mult, size, type.addr));
            } else {
                size = makeTemp(new Const(4 * type.capacity));
            }
        }
        return size;
    }
    
    /**
     * Every field takes one 4-byte slot; a struct with 3 fields gives 12.
     */
    private Temp getSize(Struct type) {
        return makeTemp(new Const(4 * type.fields.size()));
    }
    
    /**
     * All members of a union share a single 4-byte slot.
     */
    private Temp getSize(Union type) {
        return makeTemp(new Const(4));
    }
    
    /**
     * single is true only for a top-level scalar, which is moved into the variable's temp. Nested
     * elements are written with a Store at offset 0 of the temp they are given, or a StoreC when
     * it is flagged ischar. type is the type being initialized.
     */
    private void transIniter(Initer node, Temp temp, boolean single, Type type) {
        if (node.anotherbody == null) {
            transExp(node.body);
            if (single)
                emit(makeMove(temp, node.body.addr));
            else if (temp.ischar)
                emit(new StoreC(temp, new Const(0), makeTemp(node.body.addr)));
            else
                emit(new Store(temp, new Const(0), makeTemp(node.body.addr)));
        }
        else transIniters(node.anotherbody, temp, type);
    }
    
    /**
     * The address of item i, i * the size of one element past the start, goes into a fresh temp,
     * and the i-th initializer writes through it. A row of a fixed array or a struct kept inline
     * takes its whole size, a char element 1 byte (its address flagged ischar), anything else (a
     * struct's fields too) 4 bytes: in int g[2][3], row 1 starts 12 bytes in. A record's field of
     * array or record type is written through the address held in its slot.
     */
    private void transIniters(Initers node, Temp temp, Type type) {
        Type elementtype = Type.Int;
        if (type instanceof Array) elementtype = ((Array) type).elementtype.actual();
        int step = 4;
        if (elementtype instanceof Array) step = getMultArraySize((Array) elementtype);
        else if (elementtype instanceof Struct) step = 4 * ((Struct) elementtype).fields.size();
        else if (elementtype instanceof Char) step = 1;
        for (int i = 0; i < node.body.size(); i++) {
            Initer initer = node.body.get(i);
            Type itemtype = type instanceof Record ? ((Record) type).fields.get(i).type.actual() : elementtype;
            Temp temp2 = level.newLocal();
            emit(makeBinOp(temp2, OpExp.Plus, temp, new Const(step * i)));
            temp2.ischar = step == 1;
            if (type instanceof Record && (itemtype instanceof Array || itemtype instanceof Record))
                emit(new Load(temp2, temp2, new Const(0)));
            transIniter(initer, temp2, false, itemtype);
        }
    }
    
    /**
     * Each function's code is collected into its own CompUnit under a fresh Level. The outer level
     * and instruction list are restored afterwards.
     */
    private void transDeclStat(FunDecl node) {
        
        Type returntype = transTy(node.type);
        NameAndType name = transPlanDeclor(node.name);
        name.type = conbine(name.type, returntype);
        
        Record parameters = transParams(node.parameters);
        Function fun = new Function(parameters, name.type);  
                
        Label funlabel = Label.forFun(name.name);
        Level funlevel = new Level(level);
        Level templevel = level;
        level = funlevel; 
        
        // The entry is added before the body is translated, so recursive calls resolve to
        // funlabel. If the name was already declared at this level by a prototype, that entry is
        // kept and its label marks this body, so every call jumps to the one body.
        if (!env.varenv.redeclAtSameLevel(name.name)) {
            env.varenv.put(name.name, new FunEntry(fun, funlabel, level));
        } else funlabel = ((FunEntry) env.varenv.get(name.name)).label;

        // Instructions emitted while translating the body go to the new list; the outer list is
        // put back at the end.
        List<Interm> templist = intermlist;
        intermlist = new ArrayList<>();
        
        env.beginScope();
        
        emit(new LabelMark(funlabel));
        // Every return jumps here, so the Leave is emitted once per function.
        returnlabel = new Label();
        List<Temp> params = new ArrayList<>();
        // Each parameter, including a "..." marker, gets a local temp in declaration order. Enter
        // receives them in that same order.
        if (parameters != null)
            for (Record.RecordField field : parameters.fields) {
                Temp t = level.newLocal();
                params.add(t);
                env.varenv.put(field.name, new VarEntry(field.type, t));
            }
           
        emit(new Enter(funlabel, level, params));

        transStat(node.body);
        emit(new LabelMark(returnlabel));
        emit(new Leave(funlabel, level));
        
        emit(new CompUnit(intermlist, funlabel, level));
        env.endScope();
        
        level = templevel;
        intermlist = templist;
    }
    
    private void transStat(CompStat node) {
        for (DeclStat decl : node.declors)
            transDeclStat(decl);
        for (Stat stat : node.stats)
            transStat(stat);
    }
    
    private void transStat(Stat node) {
        if (node instanceof ExpStat) transStat((ExpStat) node);
        if (node instanceof CompStat) {
            env.beginScope();
            transStat((CompStat) node);
            env.endScope();
        }
        if (node instanceof SelectStat) transStat((SelectStat) node);
        if (node instanceof WhileStat) transStat((WhileStat) node);
        if (node instanceof ForStat) transStat((ForStat) node);
        if (node instanceof JumpStat) transStat((JumpStat) node);
    }
    
    private void transStat(ExpStat node) {
        if (node.body != null) transExp(node.body);
    }
    
    private void transStat(SelectStat node) {
        Label next = new Label();
        transExp(node.condition);    
        if (node.elseclause != null) {
            Label other = new Label();
            emit(new IfFalse(makeTemp(node.condition.addr), other));
            transStat(node.thenclause);
            emit(new Goto(next));
            emit(new LabelMark(other));
            transStat(node.elseclause);
        } else {
            emit(new IfFalse(makeTemp(node.condition.addr), next));
            transStat(node.thenclause);
        }        
        emit(new LabelMark(next));
    }
    
    /**
     * Returns addr itself when it is already a Temp, so the caller may get a variable's own temp;
     * constants and labels are first moved into a fresh one.
     */
    private Temp makeTemp(Addr addr) {
        if (addr instanceof Temp) return (Temp) addr;
        Temp temp = level.newLocal();
        emit(makeMove(temp, addr));
        return temp;
    }
    
    /**
     * Only Temp, Const and Label addresses can be moved; anything else ends the process through
     * error.
     */
    private Interm makeMove(Temp dest, Addr addr) {
        if (addr instanceof Temp) return new Move(dest, (Temp) addr);
        if (addr instanceof Const) return new MoveI(dest, (Const) addr);
        if (addr instanceof Label) return new MoveL(dest, (Label) addr);
        error("uncanny error!");
        return null;
    }
    
    private void transStat(WhileStat node) {
        Label begin = new Label();
        Label next = new Label();
        emit(new LabelMark(begin));
        transExp(node.condition);
        emit(new IfFalse(makeTemp(node.condition.addr), next));
        // Pushed only around the body, so a break or continue inside it targets the innermost
        // loop.
        breaklabel.push(next);
        contlabel.push(begin);
        transStat(node.body);
        breaklabel.pop();
        contlabel.pop();
        emit(new Goto(begin));
        emit(new LabelMark(next));
    }
    
    private void transStat(ForStat node) {
        if (node.firstcond != null) transExp(node.firstcond);
        Label begin = new Label();
        Label next = new Label();
        emit(new LabelMark(begin)); 
        // Without a second condition there is no exit test; the loop is left only by break or
        // return.
        if (node.secondcond != null) {
            transExp(node.secondcond);
            emit(new IfFalse(makeTemp(node.secondcond.addr), next));
        }
        Label third = new Label();
        breaklabel.push(next);
        contlabel.push(third);
        transStat(node.body);
        breaklabel.pop();
        contlabel.pop();
        emit(new LabelMark(third));
        if (node.thirdcond != null) transExp(node.thirdcond);
        emit(new Goto(begin));
        emit(new LabelMark(next));
    }
    
    private void transStat(JumpStat node) {
        if (node instanceof BreakStat)
            emit(new Goto(breaklabel.peek()));
        else if (node instanceof ContinueStat)
            emit(new Goto(contlabel.peek()));
        else if (node instanceof ReturnStat) {
            Exp result = ((ReturnStat) node).result;
            // Records the return value, if any, then jumps to the shared exit so Leave runs. A
            // literal's label is moved into a temp first, as Return only loads a Const or a temp.
            if (result != null) {
                transExp(result);
                emit(new Return(level, result.addr instanceof Label ? makeTemp(result.addr) : result.addr));
            }
            emit(new Goto(returnlabel));
        }    
    }
    
    private Type transExp(Exp node) {
        return transExp(node, false);
    }
    
    private Type transExp(Exp node, boolean lv) {
        if (node instanceof CommaExp) return transExp((CommaExp) node, lv);
        if (node instanceof AssignExp) return transExp((AssignExp) node, lv);
        if (node instanceof OpExp) return transExp((OpExp) node, lv);
        if (node instanceof CoerceExp) return transExp((CoerceExp) node, lv);
        if (node instanceof SingleOpExp) return transExp((SingleOpExp) node, lv);
        if (node instanceof SizeofExp) return transExp((SizeofExp) node, lv);
        if (node instanceof PostfixExp) return transExp((PostfixExp) node, lv);
        if (node instanceof VarExp) return transExp((VarExp) node, lv);
        if (node instanceof StringExp) return transExp((StringExp) node, lv);
        if (node instanceof IntExp) return transExp((IntExp) node, lv);
        if (node instanceof CharExp) return transExp((CharExp) node, lv);
        return Type.Nil;
    }
   
    private Type transExp(CharExp node, boolean lv) {
        node.addr = new Const(node.value);
        return Type.Char;
    }
    
    private Type transExp(IntExp node, boolean lv) {
        node.addr = new Const(node.value);
        return Type.Int;
    }
    
    private Type transExp(StringExp node, boolean lv) {
        // Drops the first and last characters, the surrounding quotes, so "abc" is stored as abc.
        node.addr = findFragLabel(node.body.substring(1, node.body.length()-1));
        return new Pointer(Type.Char);
    }
    
    /**
     * Identical literals share one DataFrag and label; the search is a linear scan of frags.
     */
    private Label findFragLabel(String string) {
        Iterator<DataFrag> iterator = frags.iterator();
        while (iterator.hasNext()) {
            DataFrag frag = iterator.next();
            if (string.equals(frag.value))
                return frag.label;
        }
        Label label = new Label();
        emit(new DataFrag(label, string));
        return label;
    }
   
    /**
     * Variables evaluate to their temp and functions to their label. A name with neither kind of
     * entry ends the process.
     */
    private Type transExp(VarExp node, boolean lv) {
        Entry var = (Entry) env.varenv.get(node.name);
        if (var instanceof VarEntry)
            node.addr = ((VarEntry) var).temp;
        else if (var instanceof FunEntry)
            node.addr = ((FunEntry) var).label;
        else {
            error("Unknown Entry in varenv! ");
            return null;
        }
        
        return var.type;
    }
    
    private Type transExp(PostfixExp node, boolean lv) {
        if (node.postfixes.size() == 0) {
            Type type = transExp(node.body, lv);      
            node.addr = node.body.addr;
            return type;
        } else {
            Postfix firstfix = node.postfixes.get(0);
            // Before ++ or --, the body is translated as an lvalue, so (*c)++ can store through c.
            Type type = transExp(node.body, lv || firstfix instanceof DuPlusFix ||
                firstfix instanceof DuMinusFix);
            // A Label body means a function name, so the first postfix is treated as the call's
            // argument list.
            if (node.body.addr instanceof Label) {
                node.addr = node.body.addr;          
                List<Temp> params = transArguments(((FunFix) firstfix).argus);
                if (node.addr instanceof Label) {
                    // Void functions are emitted as CallProc with no result temp; node.addr then
                    // stays the label.
                    if (((Function) type).returntype == Type.Void) {
                        emit(new CallProc((Label) node.addr, params));                   
                    } else {
                        Temp temp = level.newLocal();
                        emit(new CallFun(temp, (Label) node.addr, params));
                        node.addr = temp;
                    }
                } else error("FunEntry needed!");
                type = ((Function) type).returntype;
                return type;
            } 
            else if (firstfix instanceof DuPlusFix) {
                // x++ on a plain variable keeps the old value in a fresh temp and increments the
                // variable's own temp in place; through an address, as in (*c)++, it steps the
                // value stored there. The expression's value is the old copy.
                node.addr = node.body.addr;
                if (((Temp) node.addr).isaddress) {
                    node.addr = stepAt((Temp) node.addr, OpExp.Plus);
                    return type;
                }
                Temp temp = level.newLocal();
                emit(makeMove(temp, node.addr));
                emit(makeBinOp((Temp)node.addr, OpExp.Plus, node.addr, new Const(1)));                
                node.addr = temp;
                return type;
            }
            else if (firstfix instanceof DuMinusFix) {
                node.addr = node.body.addr;
                if (((Temp) node.addr).isaddress) {
                    node.addr = stepAt((Temp) node.addr, OpExp.Minus);
                    return type;
                }
                Temp temp = level.newLocal();
                emit(makeMove(temp, node.addr));
                emit(makeBinOp((Temp)node.addr, OpExp.Minus, node.addr, new Const(1)));                
                node.addr = temp;
                return type;
            }
            else if (type.actual() instanceof Array && 
                getMultArraySize((Array)type.actual()) != -1 && 
                ((Array)type.actual()).elementtype.actual() instanceof Array && 
                node.postfixes.size() == 2 && 
                node.postfixes.get(0) instanceof ArrayFix && 
                node.postfixes.get(1) instanceof ArrayFix){
                // Fast path for a[i][j] on an array whose every dimension is fixed (its rows kept
                // inline) and whose elements are arrays. The address is base + i * row bytes +
                // j * 4. For [3][5] ints, a[1][2] is base + 20 + 8 = base + 28. A char element is
                // addressed by byte (j unscaled), flagged ischar and read with LoadC; a row steps j
                // by its size.
                Temp result = level.newLocal();
                emit(makeMove(result, node.body.addr));
                ArrayFix arrayfix = (ArrayFix) node.postfixes.get(0);
                transExp(arrayfix.body);
                type = ((Array) type.actual()).elementtype.actual();
                Temp offset = level.newLocal();
                emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, getSize((Array)type)));
                emit(makeBinOp(result, OpExp.Plus, result, offset));
                arrayfix = (ArrayFix) node.postfixes.get(1);
                transExp(arrayfix.body);
                type = ((Array) type.actual()).elementtype.actual();
                result.ischar = type instanceof Char;
                emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, type instanceof Array ?
                    getSize((Array) type) : new Const(result.ischar ? 1 : 4)));
                emit(makeBinOp(result, OpExp.Plus, result, offset));
                // As an lvalue, the computed address is kept and flagged isaddress, so an
                // assignment stores through it instead of moving into it. A row (of a 3-D array)
                // is used through that address.
                if (!lv && !(type instanceof Array))
                    emit(result.ischar ? new LoadC(result, result, new Const(0))
                                       : new Load(result, result, new Const(0)));
                node.addr = result;
                if (lv) result.isaddress = true;
                return type;             
            }
            else {
                // General chain such as p[i].f->g. Every postfix but the last is applied as a
                // read; the last is handled below according to lv.
                Temp result = level.newLocal();
                emit(makeMove(result, node.body.addr));
                int i;
                for (i = 0; i < node.postfixes.size()-1; i ++) {
                    Postfix postfix = node.postfixes.get(i);
                    // When ++ or -- follows an index or a field, only the element's or field's
                    // address is formed here, not its value, so the increment below can load and
                    // store through it.
                    boolean stepped = node.postfixes.get(i+1) instanceof DuPlusFix ||
                        node.postfixes.get(i+1) instanceof DuMinusFix;
                    if (postfix instanceof ArrayFix) {
                        if (stepped) {
                            ArrayFix arrayfix = (ArrayFix) postfix;      
                            transExp(arrayfix.body);
                            type = ((Pointer) type.actual()).elementtype.actual();                            
                            // A constant index is scaled at compile time: index 3 adds 12 bytes.
                            // A char element is addressed by byte and flagged ischar, as in the
                            // lvalue branch below.
                            result.ischar = type instanceof Char;
                            if (arrayfix.body.addr instanceof Const) {
                                int value = ((Const) arrayfix.body.addr).value;
                                emit(makeBinOp(result, OpExp.Plus, result,
                                    new Const(result.ischar ? value : value * 4)));
                            } else if (result.ischar) {
                                emit(makeBinOp(result, OpExp.Plus, result, arrayfix.body.addr));
                            } else {
                                Temp offset = level.newLocal();
                                emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, new Const(4)));
                                emit(makeBinOp(result, OpExp.Plus, result, offset));           
                            } 
                        }
                        else if (node.postfixes.get(i+1) instanceof FieldFix) {
                            ArrayFix arrayfix = (ArrayFix) postfix;      
                            transExp(arrayfix.body);
                            type = ((Pointer) type.actual()).elementtype.actual();              
                            Temp size = null;
                            if (type instanceof Struct) 
                                size = getSize((Struct)type);
                            if (type instanceof Union)
                                size = getSize((Union)type);
                            if (arrayfix.body.addr instanceof Const) {
                                int value = ((Const) arrayfix.body.addr).value;
                                emit(makeBinOp(size, OpExp.Mult, size, new Const(value)));
                                emit(makeBinOp(result, OpExp.Plus, result, size));
                            } else { 
                                emit(makeBinOp(size, OpExp.Mult, arrayfix.body.addr, size));           
                                emit(makeBinOp(result, OpExp.Plus, result, size));
                            } 
                        } 
                        else {
                            ArrayFix arrayfix = (ArrayFix) postfix;
                            transExp(arrayfix.body);
                            Type arraytype = type.actual();
                            type = ((Pointer) type.actual()).elementtype.actual();
                            // A row of a fully fixed array, or one a pointer to an array points
                            // at, is kept inline, so its address is formed: in int c[2][2][2],
                            // c[1] starts 16 bytes in.
                            if (inlineRow(arraytype, type)) {
                                Temp offset = level.newLocal();
                                emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, getSize((Array) type)));
                                emit(makeBinOp(result, OpExp.Plus, result, offset));
                            }
                            // A constant offset passed to Load is used as a slot index, while a
                            // temp index is scaled by 4 and added to the address first.
                            else if (arrayfix.body.addr instanceof Const)
                                emit(new Load(result, result, (Const)arrayfix.body.addr));
                            else {
                                Temp offset = level.newLocal();
                                Temp address = level.newLocal();
                                emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, new Const(4)));
                                emit(makeBinOp(address, OpExp.Plus, result, offset));
                                emit(new Load(result, address, new Const(0)));
                            }                      
                        }
                    }
                    else if (postfix instanceof FieldFix) {
                        // For a record value, the field's position in the record is the slot
                        // loaded.
                        Record rec = (Record) type.actual();
                        int index = rec.getFieldIndex(((FieldFix) postfix).name);
                        if (stepped)
                            emit(makeBinOp(result, OpExp.Plus, result, new Const(index * 4)));
                        else
                            emit(new Load(result, result, new Const(index)));
                        type = rec.getField(((FieldFix) postfix).name);
                    } else if (postfix instanceof BelongFix) {
                        Record rec = (Record) ((Pointer) type.actual()).elementtype.actual();
                        int index = rec.getFieldIndex(((BelongFix) postfix).name);
                        // For ->, the field slot is loaded from where the pointer points.
                        if (stepped)
                            emit(makeBinOp(result, OpExp.Plus, result, new Const(index * 4)));
                        else
                            emit(new Load(result, result, new Const(index)));
                        type = rec.getField(((BelongFix) postfix).name);
                    }
                }
                // Lvalue: only the final address is computed and flagged isaddress; no final load
                // happens.
                if (lv) {
                    Postfix postfix = node.postfixes.get(node.postfixes.size()-1);
                    Temp offset = level.newLocal();
                    if (postfix instanceof ArrayFix) {
                        ArrayFix arrayfix = (ArrayFix) postfix;
                        transExp(arrayfix.body);
                        type = ((Pointer) type.actual()).elementtype.actual();
                        // char elements are addressed by byte, so the index is added unscaled:
                        // p[3] is base+3, while an int element would be base+12.
                        if (type instanceof Char) {
                            if (arrayfix.body.addr instanceof Const) {
                                int value = ((Const) arrayfix.body.addr).value;
                                emit(makeBinOp(result, OpExp.Plus, result, new Const(value)));
                            } else {
                                emit(makeBinOp(result, OpExp.Plus, result, arrayfix.body.addr));
                            }
                            // Tells the assignment code to use StoreC for this address.
                            result.ischar = true;
                        }
                        else {
                            if (arrayfix.body.addr instanceof Const) {
                                int value = ((Const) arrayfix.body.addr).value;
                                emit(makeBinOp(result, OpExp.Plus, result, new Const(value * 4)));
                            } else {
                                emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, new Const(4)));
                                emit(makeBinOp(result, OpExp.Plus, result, offset));                         
                            }
                        }                      
                    } else if (postfix instanceof FieldFix) {
                        Record rec = (Record) type.actual();
                        int index = rec.getFieldIndex(((FieldFix) postfix).name);
                        emit(makeBinOp(offset, OpExp.Mult, new Const(index), new Const(4)));
                        emit(makeBinOp(result, OpExp.Plus, result, offset));
                        type = rec.getField(((FieldFix) postfix).name);
                    } else if (postfix instanceof BelongFix) {
                        Record rec = (Record) ((Pointer) type.actual()).elementtype.actual();
                        int index = rec.getFieldIndex(((BelongFix) postfix).name);
                        emit(makeBinOp(offset, OpExp.Mult, new Const(index), new Const(4)));
                        emit(makeBinOp(result, OpExp.Plus, result, offset));
                        type = rec.getField(((BelongFix) postfix).name);
                    }
                    
                    node.addr = result;
                    result.isaddress = true;
                    return type;
                }
                // Rvalue: the last postfix loads the value, using LoadC for char elements.
                Postfix postfix = node.postfixes.get(node.postfixes.size()-1);
                if (postfix instanceof ArrayFix) {
                    ArrayFix arrayfix = (ArrayFix) postfix;
                    transExp(arrayfix.body);
                    Type arraytype = type.actual();
                    type = ((Pointer) type.actual()).elementtype.actual();
                    // A row kept inline is used through its address, which is formed, not loaded.
                    if (inlineRow(arraytype, type)) {
                        Temp offset = level.newLocal();
                        emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, getSize((Array) type)));
                        emit(makeBinOp(result, OpExp.Plus, result, offset));
                    } else if (type instanceof Char) {
                        if (arrayfix.body.addr instanceof Const) {
                            int value = ((Const) arrayfix.body.addr).value;
                            emit(new LoadC(result, result, new Const(value)));
                        } else {
                            emit(makeBinOp(result, OpExp.Plus, result, arrayfix.body.addr));
                            emit(new LoadC(result, result, new Const(0)));
                        }
                    } else {
                        if (arrayfix.body.addr instanceof Const)
                            emit(new Load(result, result, (Const)arrayfix.body.addr));
                        else {
                            Temp offset = level.newLocal();
                            Temp address = level.newLocal();
                            emit(makeBinOp(offset, OpExp.Mult, arrayfix.body.addr, new Const(4)));
                            emit(makeBinOp(address, OpExp.Plus, result, offset));
                            emit(new Load(result, address, new Const(0)));
                        }
                    }
                } else if (postfix instanceof FieldFix) {
                    Record rec = (Record) type.actual();
                    int index = rec.getFieldIndex(((FieldFix) postfix).name);
                    emit(new Load(result, result, new Const(index)));
                    type = rec.getField(((FieldFix) postfix).name);
                } else if (postfix instanceof BelongFix) {
                    Record rec = (Record) ((Pointer) type.actual()).elementtype.actual();
                    int index = rec.getFieldIndex(((BelongFix) postfix).name);
                    emit(new Load(result, result, new Const(index)));
                    type = rec.getField(((BelongFix) postfix).name);
                } else if (postfix instanceof DuPlusFix) {
                    result = stepAt(result, OpExp.Plus);
                }
                else if (postfix instanceof DuMinusFix) {
                    result = stepAt(result, OpExp.Minus);
                }
                node.addr = result;
                return type;                
            }
        }
    }
    
    /**
     * Whether indexing arraytype gives a row kept inline: a row of a fully fixed array, or of the
     * arrays that a pointer to an array points at, which lie one after another.
     */
    private boolean inlineRow(Type arraytype, Type type) {
        return type instanceof Array &&
            (!(arraytype instanceof Array) || getMultArraySize((Array) arraytype) != -1);
    }
    
    /**
     * Postfix ++ or -- through an address: the old value is loaded, with LoadC for a char, and
     * the stepped value is stored back. The old value, loaded into a temp, is the expression's
     * value.
     */
    private Temp stepAt(Temp address, int op) {
        Temp temp = level.newLocal();
        Temp temp2 = level.newLocal();
        emit(address.ischar ? new LoadC(temp, address, new Const(0))
                            : new Load(temp, address, new Const(0)));
        emit(makeBinOp(temp2, op, temp, new Const(1)));
        emit(address.ischar ? new StoreC(address, new Const(0), temp2)
                            : new Store(address, new Const(0), temp2));
        return temp;
    }
    
    /**
     * Arguments are evaluated left to right and each is forced into a temp; a missing list yields
     * no arguments.
     */
    private List<Temp> transArguments(Arguments node) {
        if (node == null) return new ArrayList<>();
        List<Temp> result = new ArrayList<>();
        for (Exp exp : node.argus) {
            transExp(exp);
            result.add(makeTemp(exp.addr));
        }
        return result;
    }
    
    /**
     * Emits one instruction that computes addr1 op addr2 into dest. Two constants fold into a
     * MoveI. Otherwise the shape with a Temp on the left is preferred, so that BinOpI can carry
     * the constant.
     */
    private Interm makeBinOp(Temp dest, int op, Addr addr1, Addr addr2) {
        // A constant division or remainder by zero is not folded and falls through to emit a
        // runtime instruction.
        if (addr1 instanceof Const && addr2 instanceof Const) {
            int value1 = ((Const) addr1).value;
            int value2 = ((Const) addr2).value;
            
            if (!zeroDivisor(op, addr2))
                return new MoveI(dest, new Const(calculate(op, value1, value2)));
        } 
        
        // Rewrites c op t as t op' c, so 3 < t becomes t > 3 and fits BinOpI. Ops such as minus
        // and shifts keep their order and reach the BinOp case, with the constant moved into a
        // temp.
        if (addr1 instanceof Const && addr2 instanceof Temp && 
            isInvertable[op])
            return makeBinOp(dest, opInverted[op], addr2, addr1);
        
        // Only the right operand may stay a constant, but for a zero divisor, which SPIM refuses
        // as an immediate; a constant left operand is first moved into a fresh temp.
        if (addr2 instanceof Const && !zeroDivisor(op, addr2)) {
            Temp left = makeTemp(addr1);
            return new BinOpI(dest, op, left, (Const) addr2);
        } 
        
        Temp left = makeTemp(addr1);
        Temp right = makeTemp(addr2);
        return new BinOp(dest, op, left, right);
    }
    
    // True for a division or remainder by the constant 0, which is left to run time.
    private static boolean zeroDivisor(int op, Addr addr) {
        return (op == OpExp.Div || op == OpExp.Mod) && addr instanceof Const && ((Const) addr).value == 0;
    }
    
    /**
     * Returns results[op], so the array order must match the OpExp op codes; for example op + with
     * 2 and 3 gives 5. For || and &&, an operand counts as true when it is nonzero, the same
     * test the short-circuit code in transExp(OpExp) uses.
     */
    public static int calculate(int op, int value1, int value2) {
        // division and remainder are only evaluated with a zero divisor when they are the requested op
        int[] results = new int[] {
            0, toInt(value1 != 0 || value2 != 0), toInt(value1 != 0 && value2 != 0),
            value1|value2, value1^value2, value1&value2,
            toInt(value1 == value2), toInt(value1 != value2), 
            toInt(value1 < value2), toInt(value1 > value2), 
            toInt(value1 <= value2), toInt(value1 >= value2),
            value1<<value2, value1>>value2, 
            value1+value2, value1-value2, value1*value2,
            (value2 != 0 || op == OpExp.Div) ? value1/value2 : 0,
            (value2 != 0 || op == OpExp.Mod) ? value1%value2 : 0
        };
        
        return results[op];
    }
    
    private static int toInt(boolean flag) {
        if (flag) return 1;
        else return 0;
    }
    
    /**
     * The size is in bytes at 4 per slot; arrays and records compute theirs through getSize, and
     * other types use type.size() * 4.
     */
    private Type transExp(SizeofExp node, boolean lv) {
        Type type = null;
        if (node.body == null) type = transTy(node.type);
        if (node.type == null) type = transExp(node.body);
        if (node.stars > 0) type = new Pointer(type);
        if (type.actual() instanceof Array)
            node.addr = getSize((Array)type.actual());
        else if (type.actual() instanceof Struct)
            node.addr = getSize((Struct)type.actual());
        else if (type.actual() instanceof Union)
            node.addr = getSize((Union)type.actual());
        else node.addr = new Const(type.size() * 4);
        
        return Type.Int;
    }
    
    /**
     * Unary operators. The result always ends up in node.addr as the temp created here.
     */
    private Type transExp(SingleOpExp node, boolean lv) {      
        Type type = null;
        Temp temp = level.newLocal();
        if (node.op == SingleOpExp.DuPlus) {
            // The operand is translated twice: once for its current value, and once as an lvalue
            // to learn where to write the new value.
            transExp(node.body, false);
            Temp temp2 = makeTemp(node.body.addr);
            type = transExp(node.body, true);            
            emit(makeBinOp(temp, OpExp.Plus, temp2, new Const(1)));
            if (((Temp) node.body.addr).isaddress)
                emit(new Store((Temp) node.body.addr, new Const(0), makeTemp(temp)));
            else
                emit(makeMove((Temp) node.body.addr, temp));
        } else if (node.op == SingleOpExp.DuMinus) {
            transExp(node.body, false);
            Temp temp2 = makeTemp(node.body.addr);
            type = transExp(node.body, true);            
            emit(makeBinOp(temp, OpExp.Minus, temp2, new Const(1)));
            if (((Temp) node.body.addr).isaddress)
                emit(new Store((Temp) node.body.addr, new Const(0), makeTemp(temp)));
            else
                emit(makeMove((Temp) node.body.addr, temp));
        } else if (node.op == SingleOpExp.At) {
            // An element, a field or *p leaves its address in a temp flagged isaddress when
            // translated as an lvalue; a plain variable yields its own temp, whose slot is taken.
            type = transExp(node.body, true);
            if (node.body.addr instanceof Temp && ((Temp) node.body.addr).isaddress)
                emit(makeMove(temp, node.body.addr));
            else
                emit(new AssignAddress(temp, makeTemp(node.body.addr)));
            type = new Pointer(type);
        } else if (node.op == SingleOpExp.Star) {
            type = ((Pointer) transExp(node.body)).elementtype.actual();
            // As an lvalue, or where p points to a record or an array (used through its address),
            // *p yields the pointer itself; otherwise it loads the pointed-to value. A char is read
            // with LoadC and its address flagged ischar, as for an element of a char array.
            temp.ischar = type instanceof Char;
            if (lv || type instanceof Record || type instanceof Array)
                emit(makeMove(temp, node.body.addr));
            else if (temp.ischar)
                emit(new LoadC(temp, makeTemp(node.body.addr), new Const(0)));
            else
                emit(new Load(temp, makeTemp(node.body.addr), new Const(0)));
            temp.isaddress = true;
        } else if (node.op == SingleOpExp.Plus) {
                type = transExp(node.body);
                emit(makeMove(temp, node.body.addr));
        } else if (node.op == SingleOpExp.Minus) {
                type = transExp(node.body);
                // Negation is emitted as 0 - x.
                emit(makeBinOp(temp, OpExp.Minus, new Const(0), node.body.addr));
        } else if (node.op == SingleOpExp.Swung) {
                type = transExp(node.body);
                // ~x is x ^ -1, and !x is x == 0.
                emit(makeBinOp(temp, OpExp.Xor, node.body.addr, new Const(-1)));
        } else if (node.op == SingleOpExp.Excal) {
                type = transExp(node.body);
                emit(makeBinOp(temp, OpExp.Equal, node.body.addr, new Const(0)));
        } 
        
        node.addr = temp;
        return type;
    }
    
    /**
     * The value and type are those of the last expression.
     */
    private Type transExp(CommaExp node, boolean lv) {
        Type result = null;
        for (Exp eachexp : node.exps) {
            result = transExp(eachexp, lv);
            node.addr = eachexp.addr;
        }         
        return result;
    }
    
    /**
     * The right side is translated before the left side's address, so its code runs first.
     */
    private Type transExp(AssignExp node, boolean lv) {
        Type type = transExp(node.right);
        if (node.op == AssignExp.Assign) {
            transExp(node.left, true);
            // A flagged address (element, field or *p) is written with Store, or StoreC for char.
            // A plain variable is written by moving into its temp.
            if (((Temp)node.left.addr).isaddress) {
                if (((Temp)node.left.addr).ischar) {
                    emit(new StoreC((Temp) node.left.addr, new Const(0), makeTemp(node.right.addr)));                   
                } 
                else
                    emit(new Store((Temp) node.left.addr, new Const(0), makeTemp(node.right.addr)));
            } else {
                emit(makeMove((Temp) node.left.addr, node.right.addr));
            }
            node.addr = node.right.addr;
            return type;
        }
        transExp(node.left, true);                  
        // Entry i is the OpExp operation for AssignExp op code i. Slot 0 belongs to plain
        // assignment, which returns above, so it is never used here.
        int[] binops = new int [] {
            0, OpExp.Mult, OpExp.Div, OpExp.Mod, OpExp.Plus, OpExp.Minus,
              OpExp.Shl, OpExp.Shr, OpExp.And, OpExp.Xor, OpExp.Or
        };
        // A compound assignment through an address loads the current value, applies the op and
        // stores it back at the same address, with LoadC and StoreC for a char element. The new
        // value is the expression's value.
        if (((Temp)node.left.addr).isaddress) {
            Temp temp = level.newLocal();
            boolean ischar = ((Temp)node.left.addr).ischar;
            emit(ischar ? new LoadC(temp, (Temp) node.left.addr, new Const(0))
                        : new Load(temp, (Temp) node.left.addr, new Const(0)));
            emit(makeBinOp(temp, binops[node.op], temp, node.right.addr));
            emit(ischar ? new StoreC((Temp) node.left.addr, new Const(0), temp)
                        : new Store((Temp) node.left.addr, new Const(0), temp));
            node.addr = temp;
        } else {
            emit(makeBinOp((Temp) node.left.addr, binops[node.op], node.left.addr, node.right.addr));
            node.addr = node.left.addr;
        }
        
        return type;
    }
    
    private Type transExp(OpExp node, boolean lv) {
        if (node.explist.size() == 1) {
            Exp exp = node.explist.get(0);
            Type type = transExp(exp, lv);
            node.addr = exp.addr;
            return type;
        }
        // temp1 holds operand != 0. The first false test jumps to label2, which sets 0. If every
        // test passes, the last test's value stands and control skips to label.
        if (node.op == OpExp.LogicalAnd) {
            Exp firstexp = node.explist.get(0);
            transExp(firstexp);
            Temp temp1 = level.newLocal();
            emit(makeBinOp(temp1, OpExp.NotEqual, firstexp.addr, new Const(0)));
            Label label = new Label(), label2 = new Label();
            emit(new IfFalse(temp1, label2));
            for (int i = 1; i < node.explist.size(); i++) {
                Exp exp = node.explist.get(i);
                transExp(exp);
                emit(makeBinOp(temp1, OpExp.NotEqual, exp.addr, new Const(0)));
                if (i != node.explist.size()-1)
                    emit(new IfFalse(temp1, label2));
                else
                    emit(new Goto(label));
            }
            emit(new LabelMark(label2));
            emit(makeMove(temp1, new Const(0)));
            emit(new LabelMark(label));
            node.addr = temp1;
            return Type.Int;
        } 
        else if (node.op == OpExp.LogicalOr) {
            Exp firstexp = node.explist.get(0);
            transExp(firstexp);
            Temp temp1 = level.newLocal();
            // temp1 = (first == 0), so a nonzero first operand jumps to label2 and yields 1. A
            // later nonzero operand does the same, and the last operand's value is tested as != 0.
            emit(makeBinOp(temp1, OpExp.Equal, firstexp.addr, new Const(0)));
            Label label = new Label(), label2 = new Label();
            emit(new IfFalse(temp1, label2));
            for (int i = 1; i < node.explist.size(); i++) {
                Exp exp = node.explist.get(i);
                transExp(exp);
                if (i != node.explist.size()-1) {
                    emit(makeBinOp(temp1, OpExp.Equal, exp.addr, new Const(0)));
                    emit(new IfFalse(temp1, label2));
                }
                else {
                    emit(makeBinOp(temp1, OpExp.NotEqual, exp.addr, new Const(0)));
                    emit(new Goto(label));
                }
            }
            emit(new LabelMark(label2));
            emit(makeMove(temp1, new Const(1)));
            emit(new LabelMark(label));
            node.addr = temp1;
            return Type.Int;
        }
        else {
            Exp firstexp = node.explist.get(0);
            Type type = transExp(firstexp);
            Addr pre = firstexp.addr;
            Temp temp = level.newLocal();
        
            // Left fold over explist. oplist, when present, holds the op between operands i-1 and
            // i; otherwise node.op is used throughout. Constants fold while both sides are
            // constant, so 2+3+x emits only temp = x + 5; a division or remainder by zero is left
            // to run time.
            for (int i = 1; i < node.explist.size(); i++) {        
                Exp exp = node.explist.get(i);
                transExp(exp);
                int op = node.oplist == null ? node.op : node.oplist.get(i-1);
                if (pre instanceof Const && exp.addr instanceof Const && !zeroDivisor(op, exp.addr)) {
                    int value1 = ((Const) pre).value;
                    int value2 = ((Const) exp.addr).value;
                    pre = new Const(calculate(op, value1, value2));
                } else {
                    emit(makeBinOp(temp, op, pre, exp.addr));
                    pre = temp;
                }
            }
            
            node.addr = pre;
            return type;
        }       
    }
    
    private Type transExp(CoerceExp node, boolean lv) {
        Type goal = transTy(node.type);
                
        for (int i = 0; i < node.stars; i++) {
            goal = new Pointer(goal);
        }
        
        // The body is translated for its side effects, but the expression's type is the target
        // type.
        transExp(node.body);
        node.addr = node.body.addr;
        return goal.actual();
    }
    
}
