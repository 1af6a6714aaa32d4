/*
 * Records the span of instruction numbers over which a temp is live and the register it gets; a
 * new interval starts spilled on SpillReg, and intervals sort by start point.
 */
package garbetra.analysis;

import garbetra.main.RegConst;
import garbetra.translate.Temp;

public class LiveInterval implements Comparable<LiveInterval> {
	public Temp temp = null;
	public int startpoint = 0;
	public int endpoint = 0;
	public int register = RegConst.SpillReg;
	public boolean spilled = true;
	
	public LiveInterval(Temp temp, int pos) {
		this(temp, pos, pos);
	}
	
	public LiveInterval(Temp temp, int start, int end) {
		this.temp = temp;
		this.startpoint = start;
		this.endpoint = end;
		this.register = RegConst.SpillReg;
		this.spilled = true;
	}
	
	/**
	 * Widens the span to include point, e.g. [5,8] expanded with 3 becomes [3,8].
	 */
	public void expand(int point) {
		if (startpoint > point) 
			startpoint = point;
		if (endpoint < point) 
			endpoint = point;
	}

	@Override
	public int compareTo(LiveInterval other) {
		return startpoint - other.startpoint;
	}

}
