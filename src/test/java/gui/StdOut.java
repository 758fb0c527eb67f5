package gui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program and gives back what it printed. */
final class StdOut {

	static String capture(Runnable program) {
		PrintStream original = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			program.run();
		} finally {
			System.setOut(original);
		}
		return printed.toString();
	}
}
