/*
 * Checks that linear-scan allocation spills correctly when every free register is taken. First, n
 * intervals that all start at 1 fill every register. Then two later-starting intervals exercise
 * both spill choices.
 */
package garbetra.regalloc;

import static org.junit.Assert.*;

import garbetra.analysis.LiveInterval;
import garbetra.main.RegConst;
import garbetra.translate.CompUnit;
import garbetra.translate.Label;
import garbetra.translate.Level;

import java.util.ArrayList;
import org.junit.Test;

public class LinearScanTest {
	@Test
	public void spillsTheIntervalEndingLast() {
		Level level = new Level(new Level());
		CompUnit unit = new CompUnit(new ArrayList<>(), new Label(), level);
		int n = RegConst.FreeRegs.length;
		for (int i = 0; i < n; i++)
			unit.intervals.add(new LiveInterval(level.newLocal(), 1, 10 + i));
		LiveInterval longest = unit.intervals.get(n - 1);
		LiveInterval shortNew = new LiveInterval(level.newLocal(), 2, 5);
		LiveInterval longNew = new LiveInterval(level.newLocal(), 3, 99);
		unit.intervals.add(shortNew);
		unit.intervals.add(longNew);
		// Construction alone performs the allocation, and the results are read back from each
		// interval's spilled and register fields.
		new LinearScan(unit);
		// the active interval ending last gives its register to the one ending sooner
		assertTrue(longest.spilled);
		// The freed register is FreeRegs[n-1], which is the register the latest-ending interval
		// held.
		assertEquals(RegConst.FreeRegs[n - 1], shortNew.register);
		assertFalse(shortNew.spilled);
		// a new interval ending after every active one is spilled itself
		assertTrue(longNew.spilled);
	}
}
