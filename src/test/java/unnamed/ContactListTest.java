/*
 * Drives the contact list through the test harness: each test opens the list focused on a contact,
 * sends keys or pointer presses, and checks the rows, the focus, the painted pixels or the screen
 * shown. The last test uses a TreeList built by hand, without the roster. restore undoes what a
 * test added to groups and preferences, then returns to the visible list.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import jimm.Jimm;

public class ContactListTest extends Harness {
	@After
	public void restore() throws Exception {
		// Trimming the private groups vector back to 2 drops groups a test added, such as group 9
		// "E".
		Field f = Navigator.class.getDeclaredField("groups");
		f.setAccessible(true);
		((Vector) f.get(null)).setSize(2);
		Preferences.reset();
		ui(() -> Navigator.setVisible(true));
		ui(Navigator::goBack);
	}

	static ItemInfo info(TreeList t, int i) {
		ItemInfo info = new ItemInfo();
		t.fillItemInfo(i, info);
		return info;
	}

	/** The colour the list paints at x in the middle of the focused row. */
	static int px(TreeList t, int x) {
		Image im = Image.createImage(176, 176);
		t.paint(im.getGraphics());
		int[] p = new int[1];
		// The y, focus times getHeight plus 9, lands inside the focused row only when rows start
		// at y 0, are all getHeight tall and are not scrolled.
		im.getRGB(p, 0, 1, x, t.getFocusIndex() * t.getHeight() + 9, 1, 1);
		return p[0];
	}

	/** Waits until a Displayable that an action set is on the display (it comes later). */
	static void shown() {
		until("the screen", () -> !(Jimm.getCurrent() instanceof Displayable) || ((Displayable) Jimm.getCurrent()).isShown());
	}

	static boolean shows(TreeList t, String uin) {
		boolean[] found = { false };
		ui(() -> {
			// Leaves the focus on the matching row, or on the last row when none matches; data is
			// compared with ==.
			for (int i = 0; i < t.getItemCount() && !found[0]; i++) {
				t.setFocusIndex(i);
				found[0] = t.getSelected().data == contact(uin);
			}
		});
		return found[0];
	}

	@Test
	public void listShowsGroupsContactsStatusIconsAndCountsStatusRightWith187() {
		TreeList t = list("100002");
		int i = t.getFocusIndex();
		assertEquals("Friends (2/3)", info(t, i - 1).text);
		assertEquals("Alice", info(t, i).text);
		assertSame(Navigator.iconSet.getIcon(7), info(t, i).statusIcon);
		int bar = px(t, 100);
		// At x 12 the row shows its icon or text, so that pixel differs from the focus colour; x
		// 168, near the right edge, shows the bar until preference 187 is enabled.
		assertTrue(px(t, 12) != bar && px(t, 168) == bar);
		Preferences.setEnabled(187, true);
		assertTrue(px(t, 168) != bar);
	}

	@Test
	public void groupsToggleByFireAndByPointerOnTheExpander() {
		TreeList t = list("100002");
		int g = t.getFocusIndex() - 1, n = t.getItemCount();
		ui(() -> t.setFocusIndex(g));
		key(-5);
		assertFalse(shows(t, "100002"));
		// x 4 is at the row's left edge, where the expander is, so the press opens the group again
		// and the row count returns to n.
		ui(() -> GameCanvas.getInstance().pointerPressed(4, g * t.getHeight() + 9));
		assertEquals(n, t.getItemCount());
	}

	@Test
	public void focusMovesByRowOrByPageWith107() {
		TreeList t = list("100002");
		ui(() -> t.setFocusIndex(0));
		key(-2);
		assertEquals(1, t.getFocusIndex());
		Preferences.setInt(107, 2);
		key(-2);
		// The second press moves by a page, capped at the last row: with 5 rows and a page of 8 it
		// stops at row 4.
		assertEquals(Math.min(1 + t.getPageSize(), t.getItemCount() - 1), t.getFocusIndex());
	}

	@Test
	public void hotkeyActionsChangeWhatTheListShows() {
		TreeList t = list("100002");
		key('#');
		assertFalse(shows(t, "100004"));
		key('*');
		assertTrue(shows(t, "100004"));
		Navigator.addGroup(9, "E");
		ui(Navigator::refreshAll);
		int n = t.getItemCount();
		key('0');
		// Group E has no contacts; its one row is what '0' takes away.
		assertEquals(n - 1, t.getItemCount());
	}

	@Test
	public void eachHotkeyRunsTheActionInItsSlot() {
		int[] keys = { -26, -10, '#', '*', '0', '4', '6' }, slots = { 122, 124, 82, 78, 77, 79, 80 };
		for (int i = 0; i < 7; i++) {
			Preferences.setInt(slots[i], 19);
			list("100002");
			key(keys[i]);
			shown();
			// The action in slot 19 flips preference 75 on each run, so it is expected to read 1,
			// 0, 1, … in turn.
			assertEquals(1 - i % 2, Preferences.getInt(75));
		}
	}

	@Test
	public void holdingAction7PastItsTimeCancelsTheProgressScreen() {
		list("100002");
		ProgressScreen.show("e8", new ChatTask("1"), false);
		key('6');
		assertTrue(screen() instanceof ProgressScreen);
		GameCanvas.getInstance().keyPressed('6');
		pause(1200);
		GameCanvas.getInstance().keyReleased('6');
		assertSame(Navigator.getActive(), screen());
	}

	@Test
	public void treeListCallsKeepRowsAndFocus() {
		TreeList t = new TreeList();
		t.renderer = new NodeRenderer();
		TreeNode g = t.addChild(null, new FolderNode(9, "G"));
		TreeNode a = t.addChild(g, contact("100002"));
		t.setSelected(a);
		// g is row 0 and a, its first child, is row 1.
		assertEquals(1, t.getFocusIndex());
		TreeNode b = new TreeNode(contact("100003"));
		t.insertChild(g, b, 0);
		t.applyRenderer(null);
		assertSame(a, t.getSelected());
		t.removeNode(b);
		assertEquals(1, t.getFocusIndex());
		assertEquals(0, TreeList.indexOf(g, a));
		t.setExpanded(g, false);
		assertEquals(1, t.getItemCount());
		t.setExpanded(g, true);
		t.setIndent(10);
		// Painted once first, because TreeList's fillItemInfo reads the row height it learns while
		// painting.
		px(t, 0);
		assertEquals(10, info(t, 1).indentX);
		t.setShowIcons(false);
		assertEquals(0, info(t, 0).indentX);
		t.removeChild(g, 0);
		assertEquals(1, t.getItemCount());
		t.clear();
		assertEquals(0, t.getItemCount());
	}
}
