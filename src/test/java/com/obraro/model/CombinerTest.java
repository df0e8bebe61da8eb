/*
 * Runs the two algorithms through the controler and checks the models and files they leave.
 * Produce Phylograms keeps only the phylograms of least length from sequences and cladograms. It
 * writes them beside the input as "<name>_CPN_phylograms.nex", with a folder of that name for .dot
 * files. Produce Network combines phylograms into network .dot files in the same kind of folder.
 * Output is written by another thread, so each file is read through waitFor. Further tests cover
 * the background auto runs, the refusal of identical sequences and what each reset clears.
 */
package com.obraro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obraro.CpnTest;
import com.obraro.Dialogues;

import java.io.File;

import org.junit.Test;

public class CombinerTest extends CpnTest {

	/**
	 * One file holding both the sequences and the single cladogram T1.
	 */
	private static final String DATA_T1 = "#NEXUS\n" + SEQUENCES + "Begin trees;\n\ttree t1 = " + T1 + ";\nEnd;\n";

	private void assertAllOfLength(int length, int count) {
		assertEquals(count, model.getPhylogramsList().size());
		for (SimplifiedNode phylogram : model.getPhylogramsList()) {
			assertEquals(length, phylogram.getLength());
		}
	}

	@Test
	public void producePhylogramsWritesTheMostParsimoniousOnesBesideTheInput() throws Exception {
		File input = write("data.nex", DATA_T1);
		open(input, 0);
		controler.setKeepDot(true);
		controler.setKeepSeq(true);
		produce(true);
		assertAllOfLength(11, 2);
		assertTrue(model.phylogramsValids());

		// The name comes from the input "data.nex": the base name, "_CPN_phylograms" and the
		// ".nex" extension set in startCpn.
		String saved = waitFor(new File(folder.getRoot(), "data_CPN_phylograms.nex"));
		assertTrue(saved.contains("Begin data;"));
		String dot = waitFor(new File(folder.getRoot(), "data_CPN_phylograms/Phylogram_1.dot"));
		// Split on NEW_LINE_USED, the break written in output files, which restoreOut puts back
		// after each test.
		for (String line : dot.split(Dialogues.NEW_LINE_USED)) {
			if (line.matches("n[0-9]+\\[.*")) {
				// A node declared as "n12[..." must appear as "--n12--", an edge on each side, so
				// no point is left off the branches.
				assertTrue("point off the branches : " + line, dot.contains("--" + line.substring(0, line.indexOf('[')) + "--"));
			}
		}
		waitFor(new File(folder.getRoot(), "data_CPN_phylograms/Phylogram_2.dot"));

		controler.reset();
		// The saved output is read back, first as phylograms (3) and then as sequences (1), giving
		// the same lengths and E's sequence.
		open(new File(folder.getRoot(), "data_CPN_phylograms.nex"), 3);
		assertAllOfLength(11, 2);
		open(new File(folder.getRoot(), "data_CPN_phylograms.nex"), 1);
		assertEquals("TGCATGCT", model.getNameSequenceTable().get("E"));

		controler.reset();
		open(write("none.nex", DATA_T1), 0);
		// Set after the opening, so only this run writes nothing.
		controler.setAutoSave(0);
		produce(true);
		assertAllOfLength(11, 2);
		assertFalse(new File(folder.getRoot(), "none_CPN_phylograms.nex").exists());
	}

	@Test
	public void lessParsimoniousCladogramFirstIsNotKept() throws Exception {
		// T0 (12 long) comes first, yet only T1's two phylograms of length 11 remain, so the saved
		// file has no third tree.
		open(write("data.nex", "#NEXUS\n" + SEQUENCES + "Begin trees;\n\ttree t0 = " + T0 + ";\n\ttree t1 = " + T1 + ";\nEnd;\n"), 0);
		produce(true);
		assertAllOfLength(11, 2);
		String saved = waitFor(new File(folder.getRoot(), "data_CPN_phylograms.nex"));
		assertFalse(saved.contains("PHYL_3"));
	}

	@Test
	public void produceNetworkWritesTheBestAndReducedNetworks() throws Exception {
		open(write("phylograms.nwk", PHYLOGRAMS), 3);
		controler.setNetworksToGenerate(2);
		controler.setReduceCycles(true);
		produce(false);
		// The folder is named after the phylogram input, even though no phylograms are produced
		// here.
		File folderOut = new File(folder.getRoot(), "phylograms_CPN_phylograms");
		String network = waitFor(new File(folderOut, "Network_best_connections.dot"));
		assertTrue(network.startsWith("Graph G{"));
		assertTrue(network.contains("//Phylograms used : 2"));
		// Splitting on the point-node attribute gives one piece more than its occurrences, so 3
		// union nodes give 4 pieces.
		int unionNodes = network.split("\\[shape=point label=\"\" fixedsize=true").length - 1;
		assertTrue(unionNodes > 0);
		assertTrue(network.contains("//Missing nodes : " + unionNodes));
		waitFor(new File(folderOut, "Network_best_connections_reduced.dot"));

		// Save > Phylograms as, Networks as
		controler.saveInPath(new File(folder.getRoot(), "mine.nex").getPath(), 3);
		assertTrue(waitFor(new File(folder.getRoot(), "mine.nex")).contains("PHYL_2"));
		controler.saveInPath(new File(folder.getRoot(), "nets.nex").getPath(), 4);
		assertEquals(network, waitFor(new File(folder.getRoot(), "nets/Network_best_connections.dot")));
	}

	@Test
	public void bothAutoRunsInTheBackgroundRunEachTheirAlgorithm() throws Exception {
		open(write("data.nex", DATA_T1), 0);
		open(write("phylograms.nwk", PHYLOGRAMS), 3);
		controler.setNetworksToGenerate(1);
		controler.setAutoRunCPN(true);
		controler.setAutoRunCombineTrees(true);
		controler.setWaiting(false);
		// With waiting off, control() starts both auto runs in the background; both outputs are
		// named after the last file opened.
		controler.control();
		assertTrue(waitFor(new File(folder.getRoot(), "phylograms_CPN_phylograms.nex")).contains("PHYL_1"));
		waitFor(new File(folder.getRoot(), "phylograms_CPN_phylograms/Network_best_connections.dot"));
	}

	@Test
	public void produceNetworkRefusesIdenticalSequences() throws Exception {
		// A and B are each 0 from their shared ancestor, so they stand for the same sequence, and
		// no output folder is made.
		open(write("identical.nwk", "((A:0,B:0):1,C:2);\n"), 3);
		produce(false);
		assertTrue(console().contains("Identical sequences (should be removed): A = B"));
		assertFalse(new File(folder.getRoot(), "identical_CPN_phylograms").exists());
	}

	@Test
	public void clearEmptiesWhatItNames() throws Exception {
		open(write("data.nex", DATA_T1), 0);
		open(write("phylograms.nwk", PHYLOGRAMS), 3);

		// Each reset clears only its own part: the single cladogram of DATA_T1 stays, as do the
		// two phylograms after the next one.
		controler.resetSequences();
		assertTrue(model.getNameSequenceTable().isEmpty());
		assertFalse(model.sequencesValids());
		assertEquals(1, model.getCladogramsList().size());

		controler.resetCladograms();
		assertTrue(model.getCladogramsList().isEmpty());
		assertEquals(2, model.getPhylogramsList().size());

		controler.resetPhylograms();
		assertTrue(model.getPhylogramsList().isEmpty());
		assertFalse(model.phylogramsValids());

		open(write("again.nex", DATA_T1), 0);
		controler.reset();
		assertTrue(model.getNameSequenceTable().isEmpty());
		assertTrue(model.getCladogramsList().isEmpty());
		// A full reset also sets the number of characters back to 0.
		assertEquals(0, model.getNChar());
	}
}
