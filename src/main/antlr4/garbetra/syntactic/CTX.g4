grammar CTX;

// The antlr4 plugin puts the package, garbetra.syntactic, from this file's folder.
@header {
import garbetra.ast.*;
import garbetra.symbol.Symbol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
}

@parser::members {
  /**
   * Names declared by typedef so far; from its typedef on, such a name is a type name.
   */
  private Set<String> typenames = new HashSet<>();

  private boolean isTypeName(Token t) {
    return typenames.contains(t.getText());
  }

  /**
   * True when the i-th token ahead starts a type: a type keyword or a typedef name. Used at the
   * left edge of the cast and sizeof alternatives, so that "(x) - 1" stays an expression.
   */
  private boolean startsType(int i) {
    Token t = _input.LT(i);
    switch (t.getType()) {
      case VOID: case CHAR: case INT: case STRUCT: case UNION: return true;
      case ID: return isTypeName(t);
      default: return false;
    }
  }

  private Symbol nameOf(Declor d) {
    if (d instanceof FunDeclor) return ((FunDeclor) d).name.name;
    return ((ArrayDeclor) d).name.name;
  }

  /**
   * The value of a character literal, quotes included in text, with its escape decoded.
   */
  private int charValue(String text) {
    char c = text.charAt(1);
    if (c != '\\') return c;
    switch (text.charAt(2)) {
      case 'n': return '\n';
      case 't': return '\t';
      case 'r': return '\r';
      case '0': return 0;
      case 'a': return 7;
      case 'b': return '\b';
      case 'f': return '\f';
      case 'v': return 11;
      default: return text.charAt(2);
    }
  }

  /**
   * One operand passes through; more build the single-operator OpExp.
   */
  private Exp single(List<Exp> list, int op) {
    if (list.size() == 1) return list.get(0);
    return new OpExp(list, op);
  }

  /**
   * One operand passes through; more build the list-form OpExp, one operator per gap.
   */
  private Exp listed(List<Exp> list, List<Integer> ops) {
    if (list.size() == 1) return list.get(0);
    return new OpExp(list, ops);
  }
}

// ---------------------------------------------------------------- declarations

program returns [Program v]
  : { List<DeclStat> l = new ArrayList<>(); }
    ( d=externalDecl { l.add($d.v); } )* EOF
    { $v = new Program(l); }
  ;

externalDecl returns [DeclStat v]
  : t=typeDecl { $v = $t.v; }
  | d=varDecl { $v = $d.v; }
  | f=funDecl { $v = $f.v; }
  ;

typeDecl returns [TypeDecl v]
  : 'typedef' t=typeSpec { List<Declor> l = new ArrayList<>(); }
    d=declor { l.add($d.v); } ( ',' d=declor { l.add($d.v); } )* ';'
    {
      $v = new TypeDecl($t.v, new Declors(l));
      for (Declor x : l) typenames.add(nameOf(x).name);
    }
  ;

varDecl returns [VarDecl v]
  : t=typeSpec ( i=initDeclors )? ';'
    { $v = new VarDecl($t.v, $ctx.i == null ? null : $i.v); }
  ;

funDecl returns [FunDecl v]
  : t=typeSpec n=planDeclor '(' ( p=params )? ')' b=compStat
    { $v = new FunDecl($t.v, $n.v, $ctx.p == null ? null : $p.v, $b.v); }
  ;

typeSpec returns [Ty v]
  : 'void' { $v = new VoidTy(); }
  | 'char' { $v = new CharTy(); }
  | 'int' { $v = new IntTy(); }
  | r=recordSpec { $v = $r.v; }
  | { isTypeName(_input.LT(1)) }? n=ID { $v = new NameTy(Symbol.symbol($n.text)); }
  ;

recordSpec returns [RecordTy v]
  : { int recordclass = 0; Symbol name = null; } ( 'struct' { recordclass = 0; } | 'union' { recordclass = 1; } )
    ( n=ID { name = Symbol.symbol($n.text); } )?
    ( '{' { List<Ty> types = new ArrayList<>(); List<Declors> decls = new ArrayList<>(); }
      ( t=typeSpec { List<Declor> l = new ArrayList<>(); }
        d=declor { l.add($d.v); } ( ',' d=declor { l.add($d.v); } )* ';'
        { types.add($t.v); decls.add(new Declors(l)); }
      )*
      '}' { $v = new RecordTy(name, recordclass, types, decls); }
    )?
    { if ($v == null) $v = new RecordTy(name, recordclass); }
  ;

planDeclor returns [PlanDeclor v]
  : { int stars = 0; } ( '*' { stars++; } )* n=ID
    { $v = new PlanDeclor(Symbol.symbol($n.text), stars); }
  ;

// Every plain declarator is an ArrayDeclor; one with a parameter list is a FunDeclor.
declor returns [Declor v]
  : n=planDeclor '(' ( p=params )? ')'
    { $v = new FunDeclor($n.v, $ctx.p == null ? null : $p.v); }
  | n=planDeclor { $v = new ArrayDeclor($n.v); } ( '[' e=assignExp ']' { $v.addDim($e.v); } )*
  ;

params returns [Params v]
  : { List<PlanDecl> l = new ArrayList<>(); boolean bdc = false; }
    t=typeSpec d=declor { l.add(new PlanDecl($t.v, $d.v)); }
    ( ',' t=typeSpec d=declor { l.add(new PlanDecl($t.v, $d.v)); } )*
    ( ',' '...' { bdc = true; } )?
    { $v = new Params(l, bdc); }
  ;

initDeclors returns [InitDeclors v]
  : { List<InitDeclor> l = new ArrayList<>(); }
    d=initDeclor { l.add($d.v); } ( ',' d=initDeclor { l.add($d.v); } )*
    { $v = new InitDeclors(l); }
  ;

initDeclor returns [InitDeclor v]
  : d=declor ( '=' i=initer )?
    { $v = new InitDeclor($d.v, $ctx.i == null ? null : $i.v); }
  ;

initer returns [Initer v]
  : e=assignExp { $v = new Initer($e.v); }
  | '{' { List<Initer> l = new ArrayList<>(); }
    i=initer { l.add($i.v); } ( ',' i=initer { l.add($i.v); } )* ','? '}'
    { $v = new Initer(new Initers(l)); }
  ;

// ---------------------------------------------------------------- statements

compStat returns [CompStat v]
  : '{' { List<DeclStat> ds = new ArrayList<>(); List<Stat> ss = new ArrayList<>(); }
    ( t=typeDecl { ds.add($t.v); } | d=varDecl { ds.add($d.v); } )*
    ( s=stat { ss.add($s.v); } )*
    '}' { $v = new CompStat(ds, ss); }
  ;

stat returns [Stat v]
  : c=compStat { $v = $c.v; }
  | ( e=exp )? ';' { $v = new ExpStat($ctx.e == null ? null : $e.v); }
  | 'if' '(' e=exp ')' a=stat ( 'else' b=stat )?
    { $v = new SelectStat($e.v, $a.v, $ctx.b == null ? null : $b.v); }
  | 'while' '(' e=exp ')' a=stat { $v = new WhileStat($e.v, $a.v); }
  | 'for' { ForStat f = new ForStat(); }
    '(' ( e1=exp { f.setFirstCond($e1.v); } )?
    ';' ( e2=exp { f.setSecondCond($e2.v); } )?
    ';' ( e3=exp { f.setThirdCond($e3.v); } )?
    ')' a=stat { f.setBody($a.v); $v = f; }
  | 'break' ';' { $v = new BreakStat(); }
  | 'continue' ';' { $v = new ContinueStat(); }
  | 'return' ( e=exp )? ';' { $v = new ReturnStat($ctx.e == null ? null : $e.v); }
  ;

// ---------------------------------------------------------------- expressions

exp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); }
    e=assignExp { l.add($e.v); } ( ',' e=assignExp { l.add($e.v); } )*
    { $v = l.size() == 1 ? l.get(0) : new CommaExp(l); }
  ;

// Right-associative: the right side is again an assignment.
assignExp returns [Exp v]
  : l=unaryExp o=assignOp r=assignExp { $v = new AssignExp($l.v, $o.v, $r.v); }
  | e=logicalOrExp { $v = $e.v; }
  ;

assignOp returns [int v]
  : '=' { $v = AssignExp.Assign; }
  | '*=' { $v = AssignExp.MultAssign; }
  | '/=' { $v = AssignExp.DivAssign; }
  | '%=' { $v = AssignExp.ModAssign; }
  | '+=' { $v = AssignExp.PlusAssign; }
  | '-=' { $v = AssignExp.MinusAssign; }
  | '<<=' { $v = AssignExp.ShlAssign; }
  | '>>=' { $v = AssignExp.ShrAssign; }
  | '&=' { $v = AssignExp.AndAssign; }
  | '^=' { $v = AssignExp.XorAssign; }
  | '|=' { $v = AssignExp.OrAssign; }
  ;

logicalOrExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); }
    e=logicalAndExp { l.add($e.v); } ( '||' e=logicalAndExp { l.add($e.v); } )*
    { $v = single(l, OpExp.LogicalOr); }
  ;

logicalAndExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); }
    e=orExp { l.add($e.v); } ( '&&' e=orExp { l.add($e.v); } )*
    { $v = single(l, OpExp.LogicalAnd); }
  ;

orExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); }
    e=xorExp { l.add($e.v); } ( '|' e=xorExp { l.add($e.v); } )*
    { $v = single(l, OpExp.Or); }
  ;

xorExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); }
    e=andExp { l.add($e.v); } ( '^' e=andExp { l.add($e.v); } )*
    { $v = single(l, OpExp.Xor); }
  ;

andExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); }
    e=equalExp { l.add($e.v); } ( '&' e=equalExp { l.add($e.v); } )*
    { $v = single(l, OpExp.And); }
  ;

equalExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); List<Integer> ops = new ArrayList<>(); }
    e=relExp { l.add($e.v); }
    ( ( '==' { ops.add(OpExp.Equal); } | '!=' { ops.add(OpExp.NotEqual); } )
      e=relExp { l.add($e.v); } )*
    { $v = listed(l, ops); }
  ;

relExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); List<Integer> ops = new ArrayList<>(); }
    e=shiftExp { l.add($e.v); }
    ( ( '<' { ops.add(OpExp.Less); } | '>' { ops.add(OpExp.Greater); }
      | '<=' { ops.add(OpExp.LessOrEqual); } | '>=' { ops.add(OpExp.GreaterOrEqual); } )
      e=shiftExp { l.add($e.v); } )*
    { $v = listed(l, ops); }
  ;

shiftExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); List<Integer> ops = new ArrayList<>(); }
    e=addExp { l.add($e.v); }
    ( ( '<<' { ops.add(OpExp.Shl); } | '>>' { ops.add(OpExp.Shr); } )
      e=addExp { l.add($e.v); } )*
    { $v = listed(l, ops); }
  ;

addExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); List<Integer> ops = new ArrayList<>(); }
    e=mulExp { l.add($e.v); }
    ( ( '+' { ops.add(OpExp.Plus); } | '-' { ops.add(OpExp.Minus); } )
      e=mulExp { l.add($e.v); } )*
    { $v = listed(l, ops); }
  ;

mulExp returns [Exp v]
  : { List<Exp> l = new ArrayList<>(); List<Integer> ops = new ArrayList<>(); }
    e=castExp { l.add($e.v); }
    ( ( '*' { ops.add(OpExp.Mult); } | '/' { ops.add(OpExp.Div); } | '%' { ops.add(OpExp.Mod); } )
      e=castExp { l.add($e.v); } )*
    { $v = listed(l, ops); }
  ;

castExp returns [Exp v]
  : { startsType(2) }? '(' t=typeSpec s=stars ')' e=castExp { $v = new CoerceExp($t.v, $s.v, $e.v); }
  | u=unaryExp { $v = $u.v; }
  ;

stars returns [int v]
  : { $v = 0; } ( '*' { $v++; } )*
  ;

unaryExp returns [Exp v]
  : p=postfixExp { $v = $p.v; }
  | '++' u=unaryExp { $v = new SingleOpExp(SingleOpExp.DuPlus, $u.v); }
  | '--' u=unaryExp { $v = new SingleOpExp(SingleOpExp.DuMinus, $u.v); }
  | o=unaryOp c=castExp { $v = new SingleOpExp($o.v, $c.v); }
  | 'sizeof'
    ( { startsType(2) }? '(' t=typeSpec s=stars ')' { $v = new SizeofExp($t.v, $s.v); }
    | u=unaryExp { $v = new SizeofExp($u.v); }
    )
  ;

unaryOp returns [int v]
  : '&' { $v = SingleOpExp.At; }
  | '*' { $v = SingleOpExp.Star; }
  | '+' { $v = SingleOpExp.Plus; }
  | '-' { $v = SingleOpExp.Minus; }
  | '~' { $v = SingleOpExp.Swung; }
  | '!' { $v = SingleOpExp.Excal; }
  ;

postfixExp returns [Exp v]
  : { List<Postfix> l = new ArrayList<>(); }
    p=primaryExp ( f=postfix { l.add($f.v); } )*
    { $v = l.isEmpty() ? $p.v : new PostfixExp($p.v, l); }
  ;

postfix returns [Postfix v]
  : '[' e=exp ']' { $v = new ArrayFix($e.v); }
  | '(' ( a=arguments )? ')' { $v = new FunFix($ctx.a == null ? null : $a.v); }
  | '.' n=ID { $v = new FieldFix(Symbol.symbol($n.text)); }
  | '->' n=ID { $v = new BelongFix(Symbol.symbol($n.text)); }
  | '++' { $v = new DuPlusFix(); }
  | '--' { $v = new DuMinusFix(); }
  ;

arguments returns [Arguments v]
  : { List<Exp> l = new ArrayList<>(); }
    e=assignExp { l.add($e.v); } ( ',' e=assignExp { l.add($e.v); } )*
    { $v = new Arguments(l); }
  ;

primaryExp returns [Exp v]
  : n=ID { $v = new VarExp(Symbol.symbol($n.text)); }
  | i=INTEGER { $v = new IntExp(Integer.parseInt($i.text)); }
  | c=CHARACTER { $v = new CharExp(charValue($c.text)); }
  | s=STRING { $v = new StringExp($s.text); }
  | '(' e=exp ')' { $v = $e.v; }
  ;

// ---------------------------------------------------------------- tokens

VOID : 'void' ;
CHAR : 'char' ;
INT : 'int' ;
STRUCT : 'struct' ;
UNION : 'union' ;

ID : [a-zA-Z_] [a-zA-Z_0-9]* ;
INTEGER : [0-9]+ ;
CHARACTER : '\'' ( ~['\\\r\n] | '\\' ~[\r\n] ) '\'' ;
STRING : '"' ( ~["\\\r\n] | '\\' ~[\r\n] )* '"' ;

WS : [ \t\r\n]+ -> skip ;
LINE_COMMENT : '//' ~[\r\n]* -> skip ;
BLOCK_COMMENT : '/*' .*? '*/' -> skip ;

// Any other character becomes a token no rule accepts, so it ends as a syntax error of the parser.
ERRORCHAR : . ;
