/*
 * Copies a statement tree through cloneStat, cloneDeclStat, cloneExp and clonePostfix, each
 * dispatching on the concrete class and rebuilding children through the others. Kinds none of them
 * recognizes come back as the same object, so those stay shared between original and copy. Literal
 * values, symbols, operators and type objects are carried over as they are; only nodes and lists
 * are new.
 */
package garbetra.opt;

import garbetra.ast.Arguments;
import garbetra.ast.ArrayDeclor;
import garbetra.ast.ArrayFix;
import garbetra.ast.AssignExp;
import garbetra.ast.BelongFix;
import garbetra.ast.BreakStat;
import garbetra.ast.CharExp;
import garbetra.ast.CoerceExp;
import garbetra.ast.CommaExp;
import garbetra.ast.CompStat;
import garbetra.ast.ContinueStat;
import garbetra.ast.DeclStat;
import garbetra.ast.Declor;
import garbetra.ast.DuMinusFix;
import garbetra.ast.DuPlusFix;
import garbetra.ast.Exp;
import garbetra.ast.ExpStat;
import garbetra.ast.FieldFix;
import garbetra.ast.ForStat;
import garbetra.ast.FunFix;
import garbetra.ast.InitDeclor;
import garbetra.ast.InitDeclors;
import garbetra.ast.Initer;
import garbetra.ast.Initers;
import garbetra.ast.IntExp;
import garbetra.ast.OpExp;
import garbetra.ast.PlanDeclor;
import garbetra.ast.Postfix;
import garbetra.ast.PostfixExp;
import garbetra.ast.ReturnStat;
import garbetra.ast.SelectStat;
import garbetra.ast.SingleOpExp;
import garbetra.ast.SizeofExp;
import garbetra.ast.Stat;
import garbetra.ast.StringExp;
import garbetra.ast.VarDecl;
import garbetra.ast.VarExp;
import garbetra.ast.WhileStat;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep copy of a statement with its declarations and expressions, so that each unrolled copy is
 * checked, inlined and translated on its own. Types, typedefs and function declarators are never
 * edited, so copies share them. A copied VarExp has no dec until CstInline_FindVarDec runs again.
 */
public class TreeClone {
	public Stat cloneStat(Stat node) {
		if (node instanceof CompStat) {
			List<DeclStat> declors = new ArrayList<>();
			for (DeclStat decl : ((CompStat)node).declors) declors.add(cloneDeclStat(decl));
			List<Stat> stats = new ArrayList<>();
			for (Stat stat : ((CompStat)node).stats) stats.add(cloneStat(stat));
			// New lists, so adding to or removing from the copy's statements leaves the original's
			// alone.
			return new CompStat(declors, stats);
		} else if (node instanceof ExpStat) return new ExpStat(cloneExp(((ExpStat)node).body));
		else if (node instanceof SelectStat) {
			SelectStat select = (SelectStat)node;
			return new SelectStat(cloneExp(select.condition), cloneStat(select.thenclause),
				select.elseclause == null ? null : cloneStat(select.elseclause));
		} else if (node instanceof WhileStat)
			return new WhileStat(cloneExp(((WhileStat)node).condition), cloneStat(((WhileStat)node).body));
		else if (node instanceof ForStat) {
			// Built through setters. unrollable is carried over so that a verdict made on the
			// original still holds for the copy.
			ForStat loop = (ForStat)node, result = new ForStat();
			result.setFirstCond(cloneExp(loop.firstcond));
			result.setSecondCond(cloneExp(loop.secondcond));
			result.setThirdCond(cloneExp(loop.thirdcond));
			result.setBody(cloneStat(loop.body));
			result.unrollable = loop.unrollable;
			return result;
		} else if (node instanceof BreakStat) return new BreakStat();
		else if (node instanceof ContinueStat) return new ContinueStat();
		else if (node instanceof ReturnStat) return new ReturnStat(cloneExp(((ReturnStat)node).result));
		// Any other statement kind comes back unchanged, and so does null.
		return node;
	}
	
	private DeclStat cloneDeclStat(DeclStat node) {
		// A declaration without declarators, or one that is not a VarDecl, is shared rather than
		// copied.
		if (!(node instanceof VarDecl) || ((VarDecl)node).initdecl == null) return node;
		List<InitDeclor> decls = new ArrayList<>();
		for (InitDeclor decl : ((VarDecl)node).initdecl.decls)
			decls.add(new InitDeclor(cloneDeclor(decl.name), cloneIniter(decl.init)));
		return new VarDecl(((VarDecl)node).type, new InitDeclors(decls));
	}
	private Declor cloneDeclor(Declor node) {
		if (!(node instanceof ArrayDeclor)) return node;
		ArrayDeclor declor = (ArrayDeclor)node;
		// The PlanDeclor is rebuilt with the same name and star count. Dimension expressions are
		// copied one by one through addDim.
		ArrayDeclor result = new ArrayDeclor(new PlanDeclor(declor.name.name, declor.name.stars));
		for (Exp dim : declor.dim) result.addDim(cloneExp(dim));
		return result;
	}
	private Initer cloneIniter(Initer node) {
		if (node == null) return null;
		// An initializer is either one expression or a braced list of initializers. The list case
		// recurses, so {{1, 2}, {3}} comes out with the same shape.
		if (node.anotherbody == null) return new Initer(cloneExp(node.body));
		List<Initer> body = new ArrayList<>();
		for (Initer initer : node.anotherbody.body) body.add(cloneIniter(initer));
		return new Initer(new Initers(body));
	}
	
	private List<Exp> cloneExps(List<Exp> list) {
		List<Exp> result = new ArrayList<>();
		for (Exp exp : list) result.add(cloneExp(exp));
		return result;
	}
	
	private Exp cloneExp(Exp node) {
		// Null passes through, so optional parts left empty stay empty.
		if (node == null) return null;
		if (node instanceof CommaExp) return new CommaExp(cloneExps(((CommaExp)node).exps));
		if (node instanceof AssignExp) {
			AssignExp assign = (AssignExp)node;
			return new AssignExp(cloneExp(assign.left), assign.op, cloneExp(assign.right));
		}
		if (node instanceof OpExp) {
			OpExp opexp = (OpExp)node;
			// An OpExp holds either one operator or a list of them. The list is copied so that the
			// two trees never share it.
			if (opexp.oplist == null) return new OpExp(cloneExps(opexp.explist), opexp.op);
			return new OpExp(cloneExps(opexp.explist), new ArrayList<>(opexp.oplist));
		}
		if (node instanceof CoerceExp) {
			CoerceExp coerce = (CoerceExp)node;
			return new CoerceExp(coerce.type, coerce.stars, cloneExp(coerce.body));
		}
		if (node instanceof SingleOpExp) return new SingleOpExp(((SingleOpExp)node).op, cloneExp(((SingleOpExp)node).body));
		if (node instanceof SizeofExp) {
			SizeofExp sizeof = (SizeofExp)node;
			// sizeof of a type keeps type and stars; sizeof of an expression copies the
			// expression.
			if (sizeof.body == null) return new SizeofExp(sizeof.type, sizeof.stars);
			return new SizeofExp(cloneExp(sizeof.body));
		}
		if (node instanceof PostfixExp) {
			List<Postfix> postfixes = new ArrayList<>();
			for (Postfix postfix : ((PostfixExp)node).postfixes) postfixes.add(clonePostfix(postfix));
			return new PostfixExp(cloneExp(((PostfixExp)node).body), postfixes);
		}
		if (node instanceof VarExp) return new VarExp(((VarExp)node).name);
		if (node instanceof StringExp) return new StringExp(((StringExp)node).body);
		if (node instanceof IntExp) return new IntExp(((IntExp)node).value);
		if (node instanceof CharExp) return new CharExp(((CharExp)node).value);
		// Expression kinds not matched above come back as the same object.
		return node;
	}
	
	private Postfix clonePostfix(Postfix node) {
		if (node instanceof ArrayFix) return new ArrayFix(cloneExp(((ArrayFix)node).body));
		if (node instanceof FunFix) {
			Arguments argus = ((FunFix)node).argus;
			// A call with no argument list keeps null rather than gaining an empty one.
			return new FunFix(argus == null ? null : new Arguments(cloneExps(argus.argus)));
		}
		if (node instanceof FieldFix) return new FieldFix(((FieldFix)node).name);
		if (node instanceof BelongFix) return new BelongFix(((BelongFix)node).name);
		if (node instanceof DuPlusFix) return new DuPlusFix();
		if (node instanceof DuMinusFix) return new DuMinusFix();
		// Postfix kinds not matched above are shared as they are.
		return node;
	}
}
