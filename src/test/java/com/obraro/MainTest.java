/*
 * Starts the real program through Main.main and checks what a user would see. A parameter file
 * named "param" is written in the working directory first, because the start reads that file. The
 * test then finds the window by its title, waits for the parameter to reach the console and the
 * progress bar, and opens the line break dialog. Last, it takes the window's controler by
 * reflection and opens a data file. The finally block restores the standard streams, deletes both
 * files and disposes the window, so the shared "param" name does not carry into other tests.
 */
package com.obraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.obraro.controler.AbstractControler;

/**
 * The start : needs a display (xvfb-run on a machine without one).
 */
public class MainTest {

	@Test
	public void startOpensTheWindowAndAppliesTheDefaultParameters() throws Exception {
		// Kept so they can be put back whatever the start did to them.
		PrintStream out = System.out;
		PrintStream err = System.err;
		File param = new File("param");
		// Only NetworksToGenerate is set, so the "0 / 7" bar and the console line checked below
		// can only come from this file.
		Files.write(param.toPath(), "#NEXUS\nBegin CPN;\n\tNetworksToGenerate = 7;\nEnd;\n".getBytes(StandardCharsets.UTF_8));
		JFrame window = null;
		File data = null;
		try {
			Main.main(new String[0]);
			for (Frame frame : Frame.getFrames()) {
				// The title matches the first line of the about text; if several frames match, the
				// last one found is used.
				if (frame.getTitle().equals("Cladograms-Phylograms-Network")) {
					window = (JFrame) frame;
				}
			}
			assertNotNull(window);
			assertTrue(window.isVisible());
			JTextArea console = find(window.getContentPane(), JTextArea.class).get(0);
			// Polls up to about 5 s (500 × 10 ms), since the parameter file is read while the test
			// goes on.
			for (int i = 0; i < 500 && !console.getText().contains("Networks to generate per run: 7"); i++) {
				Thread.sleep(10);
			}
			assertTrue(console.getText(), console.getText().contains("Networks to generate per run: 7"));
			// the window observes the model : its "Networks built" bar follows the parameter
			SwingUtilities.invokeAndWait(() -> {});
			boolean barUpdated = false;
			for (JProgressBar bar : find(window.getContentPane(), JProgressBar.class)) {
				// With |=, a single bar showing "0 / 7" is enough; the other bars may show
				// anything.
				barUpdated |= bar.getString().equals("0 / 7");
			}
			assertTrue(barUpdated);

			// Parameters > New line type : the dialog shows first the line break in use, this machine's
			JMenuItem lineBreak = null;
			// Every menu is scanned for an item whose text starts with "New line type"; if several
			// match, the last one is kept.
			for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
				for (Component item : window.getJMenuBar().getMenu(i).getMenuComponents()) {
					if (item instanceof JMenuItem && ((JMenuItem) item).getText().startsWith("New line type")) {
						lineBreak = (JMenuItem) item;
					}
				}
			}
			final JMenuItem clicked = lineBreak;
			for (int i = 0; i < 500 && !clicked.isEnabled(); i++) {
				Thread.sleep(10);
			}
			// The click is queued on the event thread without waiting for it; the dialog it opens
			// is then found by polling the visible windows.
			SwingUtilities.invokeLater(() -> clicked.doClick());
			JComboBox<?> choice = null;
			for (int i = 0; i < 500 && choice == null; i++) {
				Thread.sleep(10);
				for (Window opened : Window.getWindows()) {
					if (opened instanceof JDialog && opened.isVisible()) {
						choice = find(((JDialog) opened).getContentPane(), JComboBox.class).get(0);
					}
				}
			}
			// The first choice must be the line break in use, "Windows" when this machine's
			// separator is "\r\n" and "Linux" otherwise.
			assertEquals(Dialogues.NEW_LINE.equals("\r\n") ? "Windows" : "Linux", choice.getSelectedItem());
			final Window dialog = SwingUtilities.getWindowAncestor(choice);
			// Disposed on the event thread and waited for, so the dialog is gone before the file
			// is opened.
			SwingUtilities.invokeAndWait(() -> dialog.dispose());

			// New > File : the dialog hands the file to the window's controler, then Produce Phylograms is enabled
			Field controler = com.obraro.vue.Window.class.getDeclaredField("controler");
			controler.setAccessible(true);
			// Created in the system temporary folder rather than the test's working directory, and
			// deleted in the finally block.
			data = File.createTempFile("data", ".nex");
			Files.write(data.toPath(), ("#NEXUS\n" + CpnTest.SEQUENCES + "Begin trees;\n\ttree t1 = " + CpnTest.T1 + ";\nEnd;\n")
					.getBytes(StandardCharsets.UTF_8));
			((AbstractControler) controler.get(window)).openFile(data.getPath(), 0);
			JButton producePhylograms = null;
			for (JButton button : find(window.getContentPane(), JButton.class)) {
				if (button.getText().equals("Produce Phylograms")) {
					producePhylograms = button;
				}
			}
			for (int i = 0; i < 500 && !producePhylograms.isEnabled(); i++) {
				Thread.sleep(10);
			}
			// The console text is the failure message, so a failed reading shows what the program
			// printed.
			assertTrue(console.getText(), producePhylograms.isEnabled());
		} finally {
			System.setOut(out);
			System.setErr(err);
			param.delete();
			if (data != null) {
				data.delete();
			}
			if (window != null) {
				window.dispose();
			}
		}
	}

	/**
	 * Depth-first search keeping the order of the components. A component of the wanted type is
	 * not searched inside, and an empty list comes back when nothing matches.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			} else if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}
}
