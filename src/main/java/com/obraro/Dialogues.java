package com.obraro;

/**
 * Texts of the software, and the values shared by every package when writing output files.
 */
public class Dialogues {

	/** System line break */
	public static final String NEW_LINE = System.getProperty("line.separator");
	/** Line break written in output files */
	public static String NEW_LINE_USED = NEW_LINE;
	/** Extension of the output files */
	public static String DEFAULT_EXTENSION = ".nex";

	public static final String DEFAULT_RESET = "Data cleared.";
	public static final String ERR_4 = "ERROR 4 : unexpected error while computing. ";
	public static final String ERR_5 = "ERROR 5 : computation interrupted.";
	public static final String ERR_TRANSLATE_ABILITY = "ERROR : 'translate' commands are not handled, use the taxa names in the trees.";
	public static final String GUI_FRAME_CORES = "Number of cores to use (currently {0}) :";
	public static final String GUI_WINDOW_NETWORKS_TO_GENERATE = "Number of networks to generate per run :";
	public static final String MSG_COULD_BE_ERROR_IN_FILE_COMBINATION = "The loaded data can not be run yet : check that the sequences, cladograms and phylograms match.";
	/**
	 * Built once when the class loads with the system NEW_LINE, like the NEXUS templates below, so
	 * later changes to NEW_LINE_USED do not reach it.
	 */
	public static final String ABOUT_REPRESENTATION = "Cladograms-Phylograms-Network" + NEW_LINE
			+ "Builds the most parsimonious phylograms from DNA sequences and cladograms," + NEW_LINE
			+ "and combines phylograms into a haplotype network (Graphviz .dot files).";
	public static final String COLLAPSING = "Collapsing branches of length 0 : '{0}'";

	/** NEXUS output : one tree, {0} number, {1} length, {2} newick with branch lengths */
	public static final String OUTPUT_NEXUS_PHYLOGRAMS = "\ttree PHYL_{0} [Length : {1}] = {2};" + NEW_LINE;
	/** NEXUS output : {0} the trees, {1} elapsed time */
	public static final String OUTPUT_NEXUS_FORMAT_TREES = "#NEXUS" + NEW_LINE + "[Phylograms built by CPN. {1}]" + NEW_LINE + NEW_LINE
			+ "Begin trees;" + NEW_LINE + "{0}End;" + NEW_LINE;
	/** NEXUS output : one row of the matrix, {0} taxon, {1} sequence */
	public static final String OUTPUT_NEXUS_FORMAT_SEQNAME_SEQ = "\t{0} {1}" + NEW_LINE;
	/** NEXUS output : {0} the rows, {1} ntax, {2} nchar, {3} the missing and gap characters */
	public static final String OUTPUT_NEXUS_FORMAT_SEQ = NEW_LINE + "Begin data;" + NEW_LINE
			+ "\tDimensions ntax={1} nchar={2};" + NEW_LINE
			+ "\tFormat datatype=dna{3};" + NEW_LINE
			+ "\tMatrix" + NEW_LINE + "{0}\t;" + NEW_LINE + "End;" + NEW_LINE;

	/**
	 * Puts args[i] in place of {i} in text
	 * @param text
	 * @param args
	 * @return the text completed
	 */
	public static String SET(String text, String[] args) {
		// Each {i} is replaced in turn by String.replace, which is literal, so a '$' or '\' in
		// args is copied as is and every occurrence of {i} changes. If args[i] itself holds {j}
		// with j > i, that text is replaced later. A null element throws NullPointerException.
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", args[i]);
		}
		return text;
	}
}
