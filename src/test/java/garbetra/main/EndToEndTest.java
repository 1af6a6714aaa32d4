/*
 * Each test compiles a sample through compile, which makes a fresh temporary directory and starts
 * the running JVM's own java binary on Main with the test classpath. For programs that should
 * build, the test then runs spim in that same directory. run captures stdout and stderr together
 * and leaves the exit code in a field, so the code must be read before the next run.
 */
package garbetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * Compiles a program with Main in its own java process and working directory, as the start
 * command does, then runs program.s under spim and compares what follows the five-line banner.
 */
public class EndToEndTest {
	private Path dir;
	private int exit;

	private String run(File in, String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile());
		builder.redirectErrorStream(true);
		if (in != null) builder.redirectInput(in);
		Process process = builder.start();
		// All output is read before waitFor, so a full pipe cannot block the child.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		exit = process.waitFor();
		return output;
	}

	private String compile(String name) throws Exception {
		// A new directory per compile, so program.s from one test never feeds another.
		dir = Files.createTempDirectory("garbetra");
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		return run(null, java, "-cp", System.getProperty("java.class.path"), "garbetra.main.Main",
				Main.pathOf(name));
	}

	private void assertRuns(String name, String input) throws Exception {
		// A clean compile prints nothing and exits with 0.
		assertEquals("", compile(name + ".c"));
		assertEquals(0, exit);
		String output = run(input == null ? null : new File(Main.pathOf(input)), "spim", "-file", "program.s");
		// Limit -1 keeps trailing empty strings, so a final newline in the output must also end
		// the .out file.
		String[] lines = output.split("\n", -1);
		String program = String.join("\n", Arrays.copyOfRange(lines, 5, lines.length));
		assertEquals(read(name + ".out"), program);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(Main.pathOf(name))), StandardCharsets.UTF_8);
	}

	@Test public void basics() throws Exception { assertRuns("basics", null); }
	@Test public void arrays() throws Exception { assertRuns("arrays", null); }
	@Test public void pointers() throws Exception { assertRuns("pointers", "pointers.in"); }
	@Test public void records() throws Exception { assertRuns("records", null); }
	@Test public void spill() throws Exception { assertRuns("spill", null); }
	@Test public void optimize() throws Exception { assertRuns("optimize", null); }
	@Test public void rowsOfRunTimeSizeAndCompoundValues() throws Exception { assertRuns("rows", null); }

	@Test
	public void syntaxErrorPrintsOne() throws Exception {
		assertEquals("1\n", compile("syntax.c"));
		assertEquals(1, exit);
	}

	@Test
	public void checkingErrorPrintsItsMessage() throws Exception {
		assertEquals("Wrong function defination!\n", compile("defined_twice.c"));
		assertEquals(1, exit);
		// A checking error leaves no program.s behind.
		assertFalse(dir.resolve("program.s").toFile().exists());
		assertEquals("Assign expression left must be lvalue!\n", compile("not_lvalue.c"));
		assertEquals(1, exit);
	}
}
