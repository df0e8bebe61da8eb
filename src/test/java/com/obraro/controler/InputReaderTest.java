/*
 * Checks how files are read into the model through the controler: sequences from NEXUS and PHYLIP,
 * cladograms and phylograms from Newick and NEXUS tree blocks, CPN parameter blocks, the saved
 * parameter file, and the errors printed for bad files. Each test writes its files into the
 * temporary folder and opens them with the type code of the menu, waiting until the reading ends.
 * Between cases, the reset methods empty the part of the model about to be read again. The helpers
 * turn the model's tree lists into Newick strings so they compare with the constants of CpnTest.
 */
package com.obraro.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obraro.CpnTest;
import com.obraro.file.FileContent;
import com.obraro.model.Combiner;
import com.obraro.model.Node;
import com.obraro.model.SimplifiedNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class InputReaderTest extends CpnTest {

	/**
	 * The same rows as the matrix of SEQUENCES; Hashtable equality compares the entries whatever
	 * their order.
	 */
	private static Hashtable<String, String> expectedSequences() {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("A", "ACGTACGT");
		table.put("B", "ACGAACTA");
		table.put("C", "AGGTTCTA");
		table.put("D", "TGGATCCA");
		table.put("E", "TGCATGCT");
		return table;
	}

	/**
	 * Plain Newick without a final ';', the form of T0 and T1.
	 */
	private ArrayList<String> cladograms() {
		ArrayList<String> res = new ArrayList<String>();
		for (Node node : model.getCladogramsList()) {
			res.add(node.asNewick());
		}
		return res;
	}

	/**
	 * Branch lengths plus a final ';', so each string equals one line of PHYLOGRAMS.
	 */
	private ArrayList<String> phylograms() {
		ArrayList<String> res = new ArrayList<String>();
		for (SimplifiedNode node : model.getPhylogramsList()) {
			res.add(node.asNewickSized() + ";");
		}
		return res;
	}

	@Test
	public void readsSequencesFromNexusAndPhylip() throws Exception {
		open(write("data.nex", "#NEXUS\n" + SEQUENCES + "Begin taxa;\n\tDimensions ntax=5;\n\tTaxLabels A B C D E;\nEnd;\n"), 1);
		assertEquals(expectedSequences(), model.getNameSequenceTable());
		assertEquals(8, model.getNChar());
		assertEquals(5, model.getNTaxa());
		assertTrue(model.sequencesValids());

		controler.resetSequences();
		// PHYLIP header " 5 8" gives ntax and nchar, and each name is padded to ten columns.
		open(write("data.phy", " 5 8\nA         ACGTACGT\nB         ACGAACTA\nC         AGGTTCTA\nD         TGGATCCA\nE         TGCATGCT\n"), 1);
		assertEquals(expectedSequences(), model.getNameSequenceTable());
		assertEquals(5, model.getNTaxa());

		// interleaved, the names repeated in each block ; in a folder whose name holds a '$'
		controler.resetSequences();
		folder.newFolder("run$1");
		// Blocks are joined by taxon name: t1 is ACGTACGT then TTCA, 8 + 4 = 12 characters, the
		// declared nchar.
		open(write("run$1/interleaved.phy", " 2 12\nt1        ACGTACGT\nt2        ACGAACTA\n\nt1        TTCA\nt2        GGAC\n"), 1);
		assertEquals("ACGTACGTTTCA", model.getNameSequenceTable().get("t1"));
		assertEquals("ACGAACTAGGAC", model.getNameSequenceTable().get("t2"));

		// spaces after the equals signs, the missing character read as N
		controler.resetSequences();
		open(write("spaced.nex", "#NEXUS\nBegin taxa;\n\tDimensions ntax= 5;\n\tTaxLabels A B C D E;\nEnd;\n"
				+ SEQUENCES.replace("ntax=5 nchar=8", "ntax= 5 nchar= 8").replace("missing=?", "missing= ?").replace("TGCATGCT", "TGCATGC?")), 1);
		assertEquals(5, model.getNTaxa());
		assertEquals(8, model.getNChar());
		// Only the last character of E was '?', so TGCATGC? is read as TGCATGCN.
		assertEquals("TGCATGCN", model.getNameSequenceTable().get("E"));

		controler.resetSequences();
		// E is cut to 6 characters against nchar=8, and the reading reports the length.
		open(write("short.nex", "#NEXUS\n" + SEQUENCES.replace("TGCATGCT", "TGCATG")), 1);
		assertTrue(console().contains("ERROR : Wrong sequence length: '8' expected, but 6 found for 'TGCATG'"));

		// a character of two bytes across the chunks the file is read by
		assertEquals("#NEXUS\n\u00e9", new FileContent(write("accent.nex", "#NEXUS\n\u00e9").getPath()).getContent());
	}

	@Test
	public void readsCladogramsAndPhylograms() throws Exception {
		open(write("cladograms.nwk", T0 + ";\n" + T1 + ";\n"), 2);
		assertEquals(Arrays.asList(T0, T1), cladograms());
		assertTrue(model.cladogramsValids());

		controler.resetCladograms();
		// Tree names t0 and t1 are dropped; only the topologies are kept, in file order.
		open(write("trees.nex", "#NEXUS\nBegin trees;\n\ttree t0 = " + T0 + ";\n\ttree t1 = " + T1 + ";\nEnd;\n"), 2);
		assertEquals(Arrays.asList(T0, T1), cladograms());

		// decimal branch lengths and inner node labels are not taxa
		controler.resetCladograms();
		// Lengths and the inner labels 95 and 80 are removed, leaving the topology of T1.
		open(write("decimals.nwk", "(((A:0.5,B:1.25)95:0.5,C:2.0)80:1.5,(D:0.1,E:3.0):0.2);\n"), 2);
		assertEquals(Arrays.asList(T1), cladograms());

		File phylogramsFile = write("phylograms.nwk", PHYLOGRAMS);
		open(phylogramsFile, 3);
		assertEquals(Arrays.asList(PHYLOGRAMS.split("\n")), phylograms());
		// The first line of PHYLOGRAMS sums to 3 + 0 + 2 + 1 + 1 + 0 + 3 + 1 = 11.
		assertEquals(11, model.getPhylogramsList().get(0).getLength());
		assertTrue(model.phylogramsValids());

		// New > File : phylograms read as phylograms, or as cladograms
		controler.reset();
		// By default, a New > File of trees with branch lengths fills the phylogram list only.
		open(phylogramsFile, 0);
		assertEquals(2, model.getPhylogramsList().size());
		assertEquals(0, model.getCladogramsList().size());
		controler.reset();
		controler.openPhylogramsAsPhylograms(false);
		open(phylogramsFile, 0);
		assertEquals(0, model.getPhylogramsList().size());
		// Both phylograms have the topology of T1, so two copies of T1 are read.
		assertEquals(Arrays.asList(T1, T1), cladograms());
	}

	@Test
	public void everyKeyOfACpnBlockApplies() throws Exception {
		// Each key is checked through a getter: Output = None gives an autosave value of 0, and
		// LineBreak = Linux gives "\n".
		open(write("cpn.nex", "#NEXUS\nBegin CPN;\n\tCores = 2;\n\tNetworksToGenerate = 4;\n\tKeepSeq = true;\n\tReduceCycles = true;\n"
				+ "\tFileAsPhylograms = false;\n\tOutput = None;\n\tLineBreak = Linux;\nEnd;\n"), 0);
		assertEquals(2, controler.getCores());
		assertEquals(4, controler.getNetworksToGenerate());
		assertTrue(model.getKeepSeq());
		assertTrue(model.getReduceCycles());
		assertFalse(controler.openPhylogramsAsPhylograms());
		assertEquals(0, controler.getAutoSave());
		assertEquals("\n", controler.getNewLine());
	}

	@Test
	public void savedStateIsReadBackAtStartThenRemoved() throws Exception {
		controler.setNetworksToGenerate(7);
		controler.setKeepDot(true);
		controler.setReduceCycles(true);
		controler.openPhylogramsAsPhylograms(false);
		controler.setAutoSave(0);
		// "\r" is written as "LineBreak = Mac;" in the saved state.
		controler.setNewLine("\r");
		File param = new File("param");
		// Deleted first, so waitFor passes only on the file written by this call.
		param.delete();
		controler.setSaveStatePath();
		assertTrue(waitFor(param).contains("LineBreak = Mac;"));

		// A fresh model and controler read the state back the way Main does at start.
		model = new Combiner();
		controler = new CombinerControler(model);
		controler.setFilePathNoVerbose("param");
		waitReading();
		assertEquals(7, controler.getNetworksToGenerate());
		assertTrue(model.getKeepDot());
		assertTrue(model.getReduceCycles());
		assertFalse(controler.openPhylogramsAsPhylograms());
		assertEquals(0, controler.getAutoSave());
		assertEquals("\r", controler.getNewLine());

		// UseAsDefault = true writes the file again in another thread
		Thread.sleep(200);
		// Called after the 200 ms wait, so the file rewritten in the other thread exists before it
		// is removed.
		controler.removeDefaultParam();
		assertFalse(param.exists());
	}

	@Test
	public void reportsMissingEmptyAndUnknownFiles() throws Exception {
		// Not followed by a wait: a missing file fails before any reading starts, so the run state
		// is already false.
		controler.openFile(new File(folder.getRoot(), "missing.nex").getPath(), 0);
		assertTrue(console().contains("ERROR : File is not a file"));
		assertFalse(controler.getRunState());

		open(write("empty.nex", ""), 0);
		assertTrue(console().contains("ERROR : File is empty"));

		// A NEXUS block whose type is not handled is named in the error.
		open(write("unknown.nex", "#NEXUS\nBegin assumptions;\n\tusertype x = 1;\nEnd;\n"), 0);
		assertTrue(console().contains("ERROR : Block type is unknown : 'assumptions'."));
	}
}
