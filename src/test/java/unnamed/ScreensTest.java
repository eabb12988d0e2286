/*
 * Checks the drawn screens on the shared GameCanvas: a command arriving from the platform's menu,
 * key repeat and its stop, focus movement and firing in the menu, the first paint of a TreeList,
 * and where skin colours come from and how they are stored.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.*;

import org.junit.Test;

import jimm.Jimm;

public class ScreensTest extends Harness {
	static final GameCanvas C = GameCanvas.getInstance();

	@Test
	public void aCommandChosenFromThePlatformMenuReachesTheController() throws Exception {
		OptionsForm f = menu("100002");
		assertTrue(MainController.isFormShown(f));
		List m = new List("m", List.IMPLICIT);
		Jimm.setDisplay(m);
		until("the menu", m::isShown);
		// as the platform's menu does: the canvas set again, then the command at once
		Jimm.getDisplay().callSerially(() -> {
			// Setting the canvas and sending the command in one display task delivers the command
			// before the canvas is shown again, and the form must still close.
			Jimm.setDisplay(C);
			try {
				command(C, MainController.cancelCommand);
			} catch (Exception e) {
			}
		});
		until("the list", Navigator.getActive()::isShowing);
		assertFalse(MainController.isFormShown(f));
	}

	@Test
	public void aHeldKeyRepeatsUntilReleasedOrTheScreenChanges() {
		OptionsForm f = menu("100002");
		ui(() -> C.keyPressed(-2));
		pause(300);
		// A held -2 moves one row at once, then repeats until released; after release, focus stays
		// still for 300 ms.
		assertEquals(1, f.getFocusIndex());
		until("repeats", () -> f.getFocusIndex() >= 3);
		ui(() -> C.keyReleased(-2));
		int at = f.getFocusIndex();
		pause(300);
		assertEquals(at, f.getFocusIndex());
		menu("100002");
		// The key is still held when the list replaces the menu, and the list's focus must not
		// move.
		ui(() -> C.keyPressed(-2));
		TreeList t = list("100002");
		at = t.getFocusIndex();
		pause(600);
		ui(() -> C.keyReleased(-2));
		assertEquals(at, t.getFocusIndex());
	}

	@Test
	public void theMenuRowsFocusMoveWithKeysAndFireRunsTheRow() {
		OptionsForm f = menu("100002");
		assertEquals("Alice", f.getName());
		assertEquals(1, f.getSelected());
		assertEquals("66", f.getItemText(0, false, 1));
		assertTrue(f.getValueText(0, false).startsWith("66\nu3\n"));
		key(-2);
		assertEquals(18, f.getSelected());
		// From the row holding 18, two presses up pass 1 and land on 7.
		key(-1);
		key(-1);
		assertEquals(7, f.getSelected());
		choose(f, 11);
		assertEquals("100002", screen().getName());
	}

	@Test
	public void theFirstPaintOfTheListIsLikeTheNext() {
		TreeList t = new TreeList();
		t.renderer = new NodeRenderer();
		t.addChild(t.addChild(null, new FolderNode(9, "G")), contact("100003"));
		// Painting twice must give equal pixels, so the first paint sets up everything the second
		// uses.
		assertArrayEquals(pixels(t), pixels(t));
	}

	static int[] pixels(TreeList t) {
		Image i = Image.createImage(176, 176);
		t.paint(i.getGraphics());
		int[] p = new int[176 * 176];
		i.getRGB(p, 0, 176, 0, 0, 176, 176);
		return p;
	}

	@Test
	public void skinColoursComeFromTheSkinRowTheStoredOnesOrTheDefaults() {
		int[] keep = MainController.getSkinColors().clone();
		// A 27×2 image: index 27 is the first pixel of the second row. With flag 171 on, it
		// becomes colour 0 without its alpha.
		int[] row = new int[54];
		row[27] = 0xFF123456;
		Image skin = Image.createRGBImage(row, 27, 2, false);
		Preferences.setEnabled(171, true);
		MainController.loadSkinColors(skin);
		Preferences.setEnabled(171, false);
		assertEquals(0x123456, MainController.getSkinColor(0));
		MainController.loadSkinColors(skin);
		assertEquals(keep[2], MainController.getSkinColor(2));
		// The defaults must keep each listed pair readable, e.g. white against black gives lum 255
		// against 0.
		assertTrue(Preferences.loadColors(new int[27], true));
		int[] c = MainController.getSkinColors();
		int[] pairs = { 1, 0, 3, 2, 1, 4, 22, 0, 23, 0, 1, 26 };
		for (int i = 0; i < pairs.length; i += 2) {
			assertTrue(i + " readable", Math.abs(lum(c[pairs[i]]) - lum(c[pairs[i + 1]])) > 120);
		}
		int[] mine = keep.clone();
		mine[0] = 0xABCDEF;
		MainController.setSkinColors(mine);
		Preferences.saveColors(false);
		MainController.setSkinColors(new int[27]);
		MainController.loadSkinColors(null);
		assertEquals(0xABCDEF, menu("100002").colors[0]);
		MainController.setSkinColors(keep);
		Preferences.saveColors(false);
		ui(() -> ThemeTask.reload(false));
		ui(Navigator::goBack);
	}

	static int lum(int c) {
		// Weights red, green and blue 3:6:1 over 10, so 0x123456 gives (54 + 312 + 86) / 10 = 45.
		return ((c >> 16 & 255) * 3 + (c >> 8 & 255) * 6 + (c & 255)) / 10;
	}
}
