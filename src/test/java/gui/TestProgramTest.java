/*
 * Runs gui.Test.main with an environment, activity and customer id, and checks that the printed
 * line echoes all three.
 */
package gui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TestProgramTest {

	@Test
	public void printsTheValuesItWasGiven() {
		String printed = StdOut.capture(() -> gui.Test.main(new String[] { "LOCAL", "NEW_ORDER", "1001" }));
		assertTrue(printed, printed.contains("ENV: LOCAL, Activity: NEW_ORDER, custID: 1001"));
	}
}
