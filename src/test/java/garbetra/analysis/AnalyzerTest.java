/*
 * Checks that Analyzer.findLiveIntervals gives a temp an interval from its first use, even when
 * getLiveInterval was called beforehand and made a placeholder at 0.
 */
package garbetra.analysis;

import static org.junit.Assert.*;

import garbetra.interm.Interm;
import garbetra.interm.Move;
import garbetra.interm.MoveI;
import garbetra.translate.CompUnit;
import garbetra.translate.Const;
import garbetra.translate.Label;
import garbetra.translate.Level;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AnalyzerTest {
	@Test
	public void intervalStartsAtFirstPositionAfterEarlyAsk() {
		Level level = new Level(new Level());
		Temp a = level.newLocal(), b = level.newLocal();
		List<Interm> interms = new ArrayList<>();
		interms.add(new MoveI(a, new Const(1)));
		interms.add(new MoveI(a, new Const(2)));
		interms.add(new Move(b, a));
		// Main's first code pass asks for the interval before any is found
		b.getLiveInterval();
		CompUnit unit = new CompUnit(interms, new Label(), level);
		new Analyzer().findLiveIntervals(unit);
		// b is first written by the third interm, so its interval starts at 3. a is written at 1
		// and last read at 3, so positions count from 1.
		assertEquals(3, b.getLiveInterval().startpoint);
		assertEquals(1, a.getLiveInterval().startpoint);
		assertEquals(3, a.getLiveInterval().endpoint);
	}
}
