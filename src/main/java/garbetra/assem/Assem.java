/*
 * Holds one MIPS instruction as a format string where each '@' marks a defined operand and each
 * '%' a used one, each marker taking the next entry of params in order. def and use scan the
 * format to collect Temp operands, and toString renders the text through a RegAlloc. If any temp
 * operand is spilled, the text is wrapped with loads before it and stores after it.
 */
package garbetra.assem;

import garbetra.main.RegConst;
import garbetra.regalloc.DefaultMap;
import garbetra.regalloc.RegAlloc;
import garbetra.translate.Temp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/*
 *  MIPS
 */
public class Assem {
	public String format;
	public Object[] params;
	
	public Assem(String format, Object... params) {
		this.format = format;
		this.params = params;
	}
	
	/**
	 * The marker counter j stays aligned with params across both kinds of marker; e.g. "add @, %,
	 * %" with (t1, t2, t3) gives def {t1} and use {t2, t3}.
	 */
	public Set<Temp> def() {
		Set<Temp> result = new LinkedHashSet<Temp>();
		int j = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '@' || c == '%') {
				if (c == '@' && params[j] instanceof Temp) {
					// defines only
					result.add((Temp) params[j]);
				}
				j++;
			}
		}
		return result;
	}
	
	public Set<Temp> use() {
		Set<Temp> result = new LinkedHashSet<Temp>();
		int j = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '@' || c == '%') {
				if (c == '%' && params[j] instanceof Temp) {
					// refs only
					result.add((Temp) params[j]);
				}
				j++;
			}
		}
		return result;
	}
	
	/*
	 * Formating Output
	 */
	@Override
	public String toString() {
		return toString(DefaultMap.getSingleton());
	}

	public String toString(RegAlloc alloc) {
		if (isSpill()) 
			return doSpill(alloc);
		else 
			return doNormal(alloc);
	}
	
	// whether any temp operand is spilled
	private boolean isSpill() {
		for (Object param : params) 
			if (param instanceof Temp) 
				if (((Temp) param).getLiveInterval().spilled) 
					return true;
		return false;
	}
	
	private String doNormal(RegAlloc alloc) {
		StringBuffer buf = new StringBuffer();
		String tformat = format;
		// A leading '!' is dropped and the tab indent is omitted, so that line prints at column
		// zero.
		if (tformat.charAt(0) == '!') 
			tformat = tformat.substring(1);
		else 
			buf.append('\t');
		
		int j = 0;
		for (int i = 0; i < tformat.length(); i++) {
			char c = tformat.charAt(i);
			if (c == '@' || c == '%') {
				if (params[j] instanceof Temp) 
					buf.append(alloc.map((Temp) params[j])); // 寄存器值
				else 
					buf.append(params[j]);
				j++;
			} else  {
				buf.append(c); // other caracters normal
			}
		}
		return buf.toString();
	}
	
	/*
	 * Spill code: due to insufficient registers
	 */
	private String doSpill(RegAlloc alloc) {
		StringBuffer before = new StringBuffer();
		StringBuffer after = new StringBuffer();
		
		// Scratch registers for this one instruction's spilled operands, handed out lowest number
		// first.
		TreeSet<Integer> freeRegs = new TreeSet<Integer>();
		freeRegs.add(26); // $k0
		freeRegs.add(27); // $k1
		freeRegs.add(30); // $fp
		
		// load spilled operands into scratch registers
		for (Temp t : use()) {
			// Each spilled used temp gets a scratch register and a load from slot 4*index, off $gp
			// at depth 0 and off $sp otherwise; e.g. index 3 loads 12($sp).
			if (t.getLiveInterval().register == RegConst.SpillReg) {
				int r = freeRegs.pollFirst();
				t.getLiveInterval().register = r;
				if (t.level.depth == 0) // global variables, use gp to store
					before.append("\tlw $" + RegConst.RegNames[r] + ", " + 4 * t.index + "($gp)\n");
				else 
					before.append("\tlw $" + RegConst.RegNames[r] + ", " + 4 * t.index + "($sp)\n");
			}
		}
		// Defined temps need a register before doNormal prints them; a temp that is both used and
		// defined keeps the one it was given above.
		for (Temp t : def()) {
			if (t.getLiveInterval().register == RegConst.SpillReg) {
				int r = freeRegs.pollFirst();
				t.getLiveInterval().register = r;
			}
		}
		
		// text style
		String normal = doNormal(alloc);
		
		// store spilled destinations back to memory
		for (Temp t : def()) {
			// Writes each spilled destination back to its slot and resets its register to
			// SpillReg, so later instructions reload it.
			if (t.getLiveInterval().spilled && t.getLiveInterval().register != RegConst.SpillReg) {
				int r = t.getLiveInterval().register;
				t.getLiveInterval().register = RegConst.SpillReg;
				if (t.level.depth == 0) 
					after.append("\n\tsw $" + RegConst.RegNames[r] + ", " + 4 * t.index + "($gp)");
				else 
					after.append("\n\tsw $" + RegConst.RegNames[r] + ", " + 4 * t.index + "($sp)");
			}
		}
		
		// Releases the scratch assignments of used temps, so every rendering starts again from
		// SpillReg.
		for (Temp t : use()) {
			if (t.getLiveInterval().spilled && t.getLiveInterval().register != RegConst.SpillReg) {
				t.getLiveInterval().register = RegConst.SpillReg; 
			}
		}
		
		return before + normal + after;
	}
}
