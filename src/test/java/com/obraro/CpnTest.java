package com.obraro;

import static org.junit.Assert.assertTrue;

import com.obraro.controler.CombinerControler;
import com.obraro.model.Combiner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Drives CPN as the window does : a CombinerControler on a Combiner, waiting for each reading and run.
 * What the program prints (its console) is kept in console().
 */
public abstract class CpnTest {

	/** Five taxa whose most parsimonious tree, T1, is 11 long (T0 is 12 long) */
	public static final String SEQUENCES = "Begin data;\n\tDimensions ntax=5 nchar=8;\n\tFormat datatype=dna missing=? gap=-;\n\tMatrix\n"
			+ "\tA ACGTACGT\n\tB ACGAACTA\n\tC AGGTTCTA\n\tD TGGATCCA\n\tE TGCATGCT\n\t;\nEnd;\n";
	/**
	 * T0 and T1 differ only by whether A pairs with C or with B.
	 */
	public static final String T0 = "(((A,C),B),(D,E))";
	public static final String T1 = "(((A,B),C),(D,E))";
	/** The two phylograms of T1 */
	public static final String PHYLOGRAMS = "(((A:3,B:0):2,C:1):1,(D:0,E:3):1);\n(((A:2,B:1):2,C:0):2,(D:0,E:3):1);\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Combiner model;
	protected CombinerControler controler;
	private PrintStream out;
	private ByteArrayOutputStream console;

	@Before
	public void startCpn() {
		out = System.out;
		console = new ByteArrayOutputStream();
		// Autoflush on, so console() sees printed lines while a reading or run is still going.
		System.setOut(new PrintStream(console, true));
		// Static and changed by some tests, so reset before each one.
		Dialogues.DEFAULT_EXTENSION = ".nex";
		model = new Combiner();
		controler = new CombinerControler(model);
		controler.setCores(1);
		// Makes each reading and run wait to finish, as the class comment says. The background
		// test turns it off.
		controler.setWaiting(true);
	}

	@After
	public void restoreOut() {
		System.setOut(out);
		// NEW_LINE_USED is static: restored so the next test writes with the system line break.
		Dialogues.NEW_LINE_USED = Dialogues.NEW_LINE;
	}

	protected String console() {
		return new String(console.toByteArray(), StandardCharsets.UTF_8);
	}

	protected File write(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** New/Add > File (0), Sequences (1), Cladograms (2), Phylograms (3), until the reading is done */
	protected void open(File file, int type) throws InterruptedException {
		controler.openFile(file.getPath(), type);
		waitReading();
	}

	protected void waitReading() throws InterruptedException {
		// Polls with no time limit, so a reading that never ends hangs the test.
		while (controler.getRunState()) {
			Thread.sleep(5);
		}
	}

	/** Produce Phylograms (true) or Produce Network (false) */
	protected void produce(boolean phylograms) {
		controler.setRunCtP(phylograms);
		controler.run();
	}

	/** Output files are written by another thread */
	protected static String waitFor(File file) throws Exception {
		// File.length() is 0 for a missing file too, so this waits up to 1000 x 10 ms = 10 s for
		// either case.
		for (int i = 0; i < 1000 && file.length() == 0; i++) {
			Thread.sleep(10);
		}
		assertTrue("missing " + file.getName(), file.length() > 0);
		// A non-empty file may still be partly written, so this gives the writer 50 ms more before
		// reading.
		Thread.sleep(50);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
