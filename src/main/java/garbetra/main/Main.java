/*
 * Compiles the source file named by the first argument. It parses the file with ANTLR, checks
 * semantics, and repeats AST rewrites until they stop changing the tree. It then translates the
 * tree into intermediate code units, runs copy propagation and dead code elimination on each unit,
 * allocates registers and writes the converted assembly to program.s. A syntax or semantic error
 * ends the process with status 1 before program.s is written.
 */
package garbetra.main;

import garbetra.analysis.Analyzer;
import garbetra.analysis.Block;
import garbetra.assem.Assem;
import garbetra.assem.Codegen;
import garbetra.ast.Program;
import garbetra.bintranslate.BinTranslate;
import garbetra.interm.Interm;
import garbetra.opt.AstReduce;
import garbetra.opt.ConstantInline;
import garbetra.opt.CopyPropagation;
import garbetra.opt.DeadCodeElimination;
import garbetra.opt.LoopUnrolling;
import garbetra.regalloc.DefaultMap;
import garbetra.regalloc.LinearScan;
import garbetra.semant.Semant;
import garbetra.semant.SementText;
import garbetra.syntactic.CTXLexer;
import garbetra.syntactic.CTXParser;
import garbetra.translate.CompUnit;
import garbetra.translate.DataFrag;
import garbetra.translate.Label;
import garbetra.translate.Level;
import garbetra.translate.Translate;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRFileStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public class Main {	
	/**
	 * On the first syntax error this prints the character 1 and exits with status 1, so parsing
	 * never continues past an error.
	 */
	public static class MyListener extends BaseErrorListener {
		public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol,
				int line, int charPositionInLine, String msg, RecognitionException e) {
			System.out.println('1');
			System.exit(1);
		}
	}
	/**
	 * Class.getResource returns null for a missing resource, so a missing name ends in
	 * NullPointerException.
	 */
	public static String pathOf(String filename) {
		return SementText.class.getResource(filename).getPath();
	}
	public static void main(String[] argv) throws Exception {
		String filename = argv[0];	
		ANTLRFileStream input = new ANTLRFileStream(filename);
		CTXLexer lexer = new CTXLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		CTXParser parser = new CTXParser(tokens);
		// Buffers every token before parsing; only the parser's error listeners are replaced, so
		// the lexer keeps its defaults.
		tokens.fill();
	
		parser.removeErrorListeners();
		parser.addErrorListener(new MyListener());
		Program tree = parser.program().v;
		
		Semant semant = new Semant();
		semant.checkProgram(tree);
		if (semant.hasError() == true)
			System.exit(1);
		
		AstReduce astreduce = new AstReduce();
		ConstantInline cstinline = new ConstantInline();
		LoopUnrolling loopunroll = new LoopUnrolling();
		// Loop unrolling runs on the first pass only; later passes repeat constant inlining and
		// AST reduction until inlining reports no change.
		boolean canunroll = true;
		Boolean changeflag;
		do {
			changeflag = false;
			cstinline.findVarDec(tree);
			cstinline.check(tree);
			tree = cstinline.rewrite(tree);
			changeflag = cstinline.isRewrited();
			tree = astreduce.work(tree);
			if (canunroll) {
				loopunroll.check(tree);
				// The rewriter edits the tree in place, so nothing is assigned back.
				loopunroll.rewrite(tree);
				if (changeflag == false) changeflag = loopunroll.isRewrited();
				canunroll = false;
			}
		} while (changeflag);
		
		semant = new Semant();
		semant.checkProgram(tree);
		
		Translate trans = new Translate();
		trans.transProg(tree);
		
		List<CompUnit> units = trans.units;
		List<Interm> globalvars = trans.intermlist;
		// Global initialisation code becomes a unit labelled main at index 0; units and
		// trans.units are the same list.
		CompUnit mainunit = new CompUnit(globalvars, new Label("main"), new Level());
		trans.units.add(0, mainunit);
		
		Codegen oldcode = new Codegen();
		oldcode.gen(new Assem(".data"));
		oldcode.gen(new Assem(".align 2"));
		
		for (DataFrag dataFrag : trans.frags) oldcode.gen(dataFrag.gen());
		oldcode.gen(new Assem(".text"));
		oldcode.gen(new Assem(".align 2"));
		oldcode.gen(new Assem(".globl main"));
		for (CompUnit unit : units) {
			if (unit.label.name.equals("main")) {
				oldcode.gen(new Assem("!main:"));
				oldcode.gen(unit, DefaultMap.getSingleton());
				oldcode.lines.add("	jal cmain");
				oldcode.lines.add("	li $v0, 10");
				oldcode.lines.add("	syscall");
			}
			else oldcode.gen(unit, DefaultMap.getSingleton());
		}
			
		// Blocks and live sets built here are what the copy-propagation loop below starts from.
		for (CompUnit unit : trans.units) {
			if (unit.label.name.equals("main")) continue;
			Analyzer analyzer = new Analyzer();
			analyzer.lableEliminate(unit);
			analyzer.findBranch(unit);
			analyzer.findBlocks(unit);
			analyzer.findLiveness(unit);
		}
		
		// iterate copy propagation and dead code elimination until nothing changes
		for (CompUnit unit : trans.units) {
			if (unit.label.name.equals("main")) continue;
			List<Interm> oldinterms = null;
			do {
				// Each round is compared with this snapshot, and the loop stops once a round
				// leaves the list unchanged.
				oldinterms = new ArrayList<>(unit.interms);
				for (Block block : unit.blocks) { 
					(new CopyPropagation()).work(block);
				}
				// Liveness is recomputed after copy propagation because DeadCodeElimination reads
				// each instruction's OUT set, and blocks are rebuilt afterwards for the next
				// round.
				unit.updateInterms();		
				Analyzer analyzer = new Analyzer();
				analyzer.findLiveness(unit);
				(new DeadCodeElimination()).work(unit);
				analyzer.findBlocks(unit);
				analyzer.findLiveness(unit);			
			} while (!unit.interms.equals(oldinterms));
		}
		for (CompUnit unit : trans.units) (new Analyzer()).findLiveIntervals(unit);
		
		Codegen code = new Codegen();
		code.gen(new Assem(".data"));
		code.gen(new Assem(".align 2"));
		
		for (DataFrag dataFrag : trans.frags) code.gen(dataFrag.gen());
		code.gen(new Assem(".text"));
		code.gen(new Assem(".align 2"));
		code.gen(new Assem(".globl main"));
		// The main unit uses the fixed DefaultMap, calls cmain and halts; every other unit is
		// register-allocated by LinearScan.
		for (CompUnit unit : units) {
			if (unit.label.name.equals("main")) {
				code.gen(new Assem("!main:"));
				code.gen(unit, DefaultMap.getSingleton());
				code.lines.add("	jal cmain");
				code.lines.add("syshalt");
			}
			else {
				code.gen(unit, new LinearScan(unit));
			}
		}

		
		BinTranslate btranslate = new BinTranslate(code.getCode());
		btranslate.work();
		
		
		BufferedWriter writer = new BufferedWriter(new FileWriter("program.s"));
		btranslate.printToFile(writer);

		writer.flush();
		writer.close();
	}
}
