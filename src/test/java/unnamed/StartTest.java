/*
 * Checks that after start the connection runs and Alice, from the server's roster, names 100002 in
 * the shown list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Harness {
	@Test
	public void startShowsTheRosterFromTheServerTheSettingNames() {
		assertTrue(TaskRunner.isRunning());
		TreeList tree = list("100002");
		assertEquals("Alice", contact("100002").name);
		assertTrue(tree.isShowing());
	}
}
