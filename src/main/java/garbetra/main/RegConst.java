package garbetra.main;

/**
 * MIPS register numbers and names shared by the allocators, Level and the spill code.
 */
public class RegConst {
	/**
	 * Indexed by register number, without the '$': RegNames[4] is "a0", RegNames[29] is "sp".
	 */
	public static String[] RegNames = {
		"zero", "at", "v0", "v1", "a0", "a1", "a2", "a3",
		"t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7",
		"s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7",
		"t8", "t9", "k0", "k1", "gp", "sp", "fp", "ra"
	};
	
	// register of an interval that has none; no RegNames entry, so it must never be printed
	public static int SpillReg = -1;
	
	/**
	 * $t0-$t9 and $s0-$s7: no call, syscall, built-in routine or spill code touches them, and each
	 * function saves the ones it uses.
	 */
	public static int[] FreeRegs = {
		8, 9, 10, 11, 12, 13, 14, 15, 24, 25,
		16, 17, 18, 19, 20, 21, 22, 23
	};
}
