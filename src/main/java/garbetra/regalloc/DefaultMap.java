/*
 * A register mapper for printing assembly. One shared instance turns a temp into "$" plus the
 * RegConst.RegNames entry at the register index of the temp's live interval.
 */
package garbetra.regalloc;

import garbetra.main.RegConst;
import garbetra.translate.Temp;

/**
 * Names the register held by the temp's interval. Code printed with it before any allocation
 * finds every interval spilled, so each temp goes through its memory slot.
 */
public class DefaultMap extends RegAlloc {
	private static DefaultMap singleton = null;
	
	public static DefaultMap getSingleton() {
		if (singleton == null)
			singleton = new DefaultMap();
		return singleton;
	}
	
	@Override
	public String map(Temp temp) {
		return "$" + RegConst.RegNames[temp.getLiveInterval().register];
	}
}
