/*
 * Holds the model's sequence table, cladogram and phylogram lists, flags and counters, and runs
 * one of two computations on its own thread. CtP sets missing and gap characters in each sequence
 * to N, rebuilds each cladogram as a sequence-bearing Node, and runs one ConstructPhylograms task
 * per cladogram in a thread pool. resolve then keeps only the unique phylograms of the lowest
 * length seen. CombineTrees turns each phylogram into a Tree, merges and aligns union nodes across
 * trees over several shuffled repetitions, and scores each union by mutations, connections and
 * union nodes into DOT-style text in bestNets. An optional pass then shortens long links around
 * shared nodes of the best-connections network. Setters post messages and notify observers so the
 * window follows the state.
 */
package com.obraro.model;

import com.obraro.Dialogues;
import com.obraro.file.OutputFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * None of the fields read or written here are declared in this class; they come from the
 * superclass chain. They are shared by the computations, the getters and the setters.
 */
public class Combiner extends AbstractModel {

	/**
	 * Filled in through Dialogues.SET: {0} becomes the discarded phylogram's length and {1} the
	 * current parsimonyCriterion.
	 */
	private static final String LESS_PARSIMONIOUS = "Warning : one of the input phylograms/cladograms is less parsimonious ({0} instead of {1}) and was deleted.";

	/**
	 * Synchronized, so two runs cannot work on the same model's lists at once. runState is true
	 * for the whole computation, and observers are told when it ends.
	 */
	@Override
	public synchronized void run() {
		setRunState(true);
		newMessage(Dialogues.NEW_LINE);
		newMessage("Computing-------------------");
		// runCtP chooses the step: phylogram building from cladograms, or network combination from
		// the phylograms already held.
		if (runCtP) {
			CtP();
		} else {
			CombineTrees();
		}
		setRunState(false);
		notifyObserver();
		// Only a request to the JVM to collect the large temporary trees and networks left by the
		// run.
		System.gc();
	}

	/**
	 * The order matters. Sequences must be normalised before completeSequences copies them into
	 * the nodes, and the nodes must be built before the tasks that read them are created.
	 */
	public void CtP() {
		// Starts the timer
		long startTime = System.currentTimeMillis();
		setStatus("Combining data");

		// A parsimonyCriterion of 0 means no score has been seen yet. resolve treats 0 as unset
		// and replaces it with the first phylogram length it meets.
		cladogramBarProgress = 0;
		parsimonyCriterion = 0;
		notifyObserver();
		tempSavedNodes = 0;

		// The table is rewritten through put for keys that already exist, so the key enumeration
		// is not disturbed.
		Enumeration<String> enu = nameSequenceTable.keys();

		/*
		 * Replaces missing and gap characters with N
		 */
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			String seq = nameSequenceTable.get(key);
			// replaceAll takes a regular expression, so the character is quoted. The default
			// missing character '?' would otherwise be read as a quantifier and make the pattern
			// invalid.
			seq = seq.replaceAll(Pattern.quote(String.valueOf(this.getMissingChar())), "N");
			seq = seq.replaceAll(Pattern.quote(String.valueOf(this.getGapChar())), "N");
			nameSequenceTable.put(key, seq);
		}

		// Create nodes from loaded cladograms
		for (int i = 0; i < cladogramsList.size(); i++) {

			// Each cladogram is rebuilt from its Newick text, and its root is made its own
			// ancestor. The result replaces the entry in cladogramsList, so later code sees nodes
			// that carry sequences of length nChar.
			Node node = new Node(cladogramsList.get(i).asNewick(), null, new ArrayList<Integer>());
			node.setAncestor(node);
			node.completeSequences(nameSequenceTable, nChar);
			cladogramsList.set(i, node);
		}
		setStatus("Sequences assigned to taxa");
		newMessage("");

		setStatus("Building phylograms");

		// One task per cladogram. Each task returns a list of candidate phylograms, or null, which
		// resolve skips.
		ArrayList<Callable<ArrayList<SimplifiedNode>>> tasks = new ArrayList<>();

		// Builds ConstructPhylograms tasks
		for (int j = 0; j < cladogramsList.size(); j++) {
			tasks.add(new ConstructPhylograms(cladogramsList.get(j), this));
		}
		// The pool size follows getCoresAvailable(). resolve shuts the pool down in its finally
		// block, so it is not reused.
		ExecutorService executor = Executors.newFixedThreadPool(getCoresAvailable());

		// Blocks until every submitted task has been taken from the completion service, so
		// phylogramsList is final after this call.
		resolve(executor, tasks);

		newMessage("");

		// Stops the timer
		long endTime = System.currentTimeMillis() - startTime;

		// Computes elapsed time
		long days = TimeUnit.MILLISECONDS.toDays(endTime);
		// The elapsed milliseconds are split by removing each larger unit in turn. For example,
		// 3,725,000 ms gives 0 days, then 1 h (125,000 left), then 2 min (5,000 left), then 5 s.
		endTime -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(endTime);
		endTime -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(endTime);
		endTime -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(endTime);
		String duree = String.format("%d j, %d h, %d min, %d sec.", days, hours, minutes, seconds);
		newMessage(Dialogues.SET("Elapsed time: {0}", new String[]{duree}));

		// A non-zero autoSave writes the NEXUS file. Otherwise savePhylograms only prints the text
		// to the console.
		savePhylograms(this.getSavefilePath(), Dialogues.SET("Elapsed time: {0}", new String[]{duree}), this.autoSave != 0);

		// tempSavedNodes is counted by savePhylograms. It stays at the 0 set above when no
		// phylogram was kept.
		setStatus(Dialogues.SET("Phylograms built : {0}", new String[]{String.valueOf(tempSavedNodes)}));

		cladogramBarProgress = 0;

		// Acutalizes main window accordingly
		if (phylogramsList.size() > 0) {
			this.setCheckPhylograms(true);
		} else {
			this.setCheckPhylograms(false);
		}

		notifyObserver();
	}

	/**
	 * The run aborts with no network if any phylogram reports identical tips. Otherwise each
	 * repetition shuffles the trees, merges union nodes, aligns shared paths until three passes in
	 * a row change nothing, and scores the union. The best results survive across repetitions.
	 */
	public void CombineTrees() {
		// Starts the timer
		long startTime = System.currentTimeMillis();
		/*
		 * Converts tree list in net list, preparing to find best union
		 */
		ArrayList<Network> netList = new ArrayList<>();
		phylogramBarProgress = 0;
		// networkSteps is raised during each repetition for the progress bar and is reset to this
		// saved value at the end of the repetition.
		int numberOfSteps = networkSteps;

		setStatus("Building networks");

		for (SimplifiedNode simpleNode : phylogramsList) {
			// Tips are read from a copy, so the stored phylogram is not touched while the
			// interaction list is built.
			ArrayList<SimplifiedNode> tips = new SimplifiedNode(simpleNode).getTips();

			ArrayList<String> tipsName = new ArrayList<>();
			for (int j = 0; j < tips.size(); j++) {
				tipsName.add(tips.get(j).getName());
			}
			// indices lists, in alphabetical order of names, each name's position in tip order.
			// For tips [C, A, B], sorting gives [A, B, C] and indices [1, 2, 0]. indexOf returns
			// the first match, so a repeated name always maps to its first position.
			ArrayList<String> tipsStore = new ArrayList<>(tipsName);
			ArrayList<Integer> indices = new ArrayList<>();

			Collections.sort(tipsStore);

			for (int j = 0; j < tipsName.size(); j++) {
				indices.add(tipsName.indexOf(tipsStore.remove(0)));
			}
			tipsName = null;
			tipsStore = null;

			// The interaction list is built on a fresh copy, again leaving the stored phylogram
			// unchanged.
			ArrayList<ArrayList<ArrayList<ArrayList<Integer>>>> listOfInteractions = new SimplifiedNode(simpleNode).setListOfInteractions(tips, indices);

			/*
			 * We use the SimplifiedNode.getPairwiseMatrix() method to check for identical sequences.
			 */
			boolean empty = true;
			// Each non-empty string from getPairwiseMatrix reports a pair of identical sequences.
			// One is enough to stop the whole run.
			for (String s : simpleNode.getPairwiseMatrix(listOfInteractions, indices, tips)) {
				if (!s.isEmpty()) {
					System.out.println(s);
					empty = false;
				}
			}

			if (empty) {
				netList.add(new Network(simpleNode));
			} else {
				System.out.println("CPN will not handle data sets that include identical sequences. Please remove extra copies of each allele/haplotype from sequence alignment and trees.");
				// Returning here leaves bestNets and the net arrays as they were; run still clears
				// runState afterwards.
				return;
			}
		}

		/*
		 * We make the network union
		 */
		netMutations = new int[]{-1, -1, -1}; // 0 = mutations, 1 = connections, 2 = missingNodes
		netConnections = new int[]{-1, -1, -1};
		netNodesOfUnion = new int[]{-1, -1, -1};
		bestNets = new ArrayList<>(Arrays.asList("", "", ""));
		Tree bestMutations = new Tree();
		ArrayList<Tree> treeListMutations = new ArrayList<>();
		Tree bestConnections = new Tree();
		ArrayList<Tree> treeListConnections = new ArrayList<>();
		Tree bestNodesUnion = new Tree();
		ArrayList<Tree> treeListNodesUnion = new ArrayList<>();

		setChangingStatus(Dialogues.SET("Combining networks: {0} times.", new String[]{String.valueOf(networksToGenerate)}));

		// The merges below depend on the order of trees and paths. Each repetition therefore
		// starts from a new shuffle and from fresh Tree objects built from the networks.
		for (int repet = 0; repet < networksToGenerate; repet++) {
			Collections.shuffle(netList);
			ArrayList<Tree> treeList = new ArrayList<>();
			for (Network net : netList) {
				treeList.add(new Tree(net));
			}
			setChangingStatus("Randomizing tree list");
			ArrayList<String> sampledNodes = new ArrayList<>();
			Enumeration<String> enu = nameSequenceTable.keys();
			while (enu.hasMoreElements()) {
				sampledNodes.add(enu.nextElement());
			}
			Collections.shuffle(sampledNodes);

			boolean modification = false;
			int cnts = 0;

			/*
			 * Merge identical unionnodes between networks
			 */
			int nbModif = 0;
			// The merge loop stops only after NBREPEATS + 1 passes in a row with no rename. With
			// mergingSteps = 2, quiet passes count nbModif up 1, 2, 3 and the loop exits at 3. Any
			// rename resets the count to 0.
			final int NBREPEATS = mergingSteps;
			// Adds the expected number of per-tree steps so the progress bar has room for the
			// merge passes.
			networkSteps += treeList.size() * (NBREPEATS + 1);
			while (nbModif <= NBREPEATS) {
				this.notifyObserverBars();
				setChangingStatus("Merging identical union nodes: " + cnts);

				modification = false;
				for (int ti = 0; ti < treeList.size(); ti++) {
					for (int tj = 0; tj < treeList.size(); tj++) {
						if (ti != tj) {
							for (int v = 0; v < treeList.get(ti).getMissingNodes().size(); v++) {
								String uiv = treeList.get(ti).getMissingNodes().get(v);
								// A map from node names reached through union node uiv to an
								// integer for each. It is compared key by key with the same kind
								// of map built around ujw in the other tree.
								Hashtable<String, Integer> inTreeA = new Hashtable<>(treeList.get(ti).linksTroughU2(uiv));

								for (int w = 0; w < treeList.get(tj).getMissingNodes().size(); w++) {
									String ujw = treeList.get(tj).getMissingNodes().get(w);
									// Nodes with the same name, ignoring case, are already one
									// node and need no merge.
									if (uiv.equalsIgnoreCase(ujw)) {
										continue;
									}
									Hashtable<String, Integer> inTreeB = new Hashtable<>(treeList.get(tj).linksTroughU2(ujw));

									// Only names present around both union nodes are compared.
									// countEsp returns those whose integers differ.
									Set<String> key = new HashSet<>(inTreeA.keySet());
									key.retainAll(inTreeB.keySet());
									ArrayList<String> keys = new ArrayList<>();
									keys.addAll(key);
									ArrayList<String> differents = countEsp(inTreeA, inTreeB, keys);
									// A candidate pair needs at least two shared names that agree.
									// For example, shared {A, B, C} with only C differing gives 3
									// - 1 = 2 and qualifies.
									if (keys.size() - differents.size() >= 2) {
										Hashtable<String, Integer> HinTreeA = new Hashtable<>();
										Hashtable<String, Integer> HinTreeB = new Hashtable<>();
										// For each disagreeing name, the links seen from it in
										// each tree are gathered. The pair is merged only when
										// fewer than two of those agree.
										for (String different : differents) {
											HinTreeA.putAll(treeList.get(ti).linksFromH(different));
											HinTreeB.putAll(treeList.get(tj).linksFromH(different));
										}

										Set<String> keyH = HinTreeA.keySet();
										keyH.retainAll(HinTreeB.keySet());
										ArrayList<String> keysH = new ArrayList<>();
										keysH.addAll(keyH);
										ArrayList<String> htoh = countEsp(HinTreeA, HinTreeB, keysH);
										if (keysH.size() - htoh.size() < 2) {
											int tree = tj; // which tree would be modified ?
											String old = ujw;
											String newn = uiv;
											// The name that is replaced is the longer one, or on
											// equal length the one that sorts later ignoring case.
											// The result is the same whichever tree is ti. For
											// example, U12 against U3 renames U12 to U3 in the
											// tree that held U12.
											if ((old.length() < newn.length())
													|| (old.length() == newn.length() && old.compareToIgnoreCase(newn) <= 0)) {
												tree = ti;
												old = uiv;
												newn = ujw;
												inTreeA = new Hashtable<>(treeList.get(ti).linksTroughU2(uiv));
											}
											// Renames the union node throughout the chosen tree.
											// Later comparisons in the same pass already see the
											// new name.
											treeList.get(tree).replaceMissingU(old, newn);
											modification = true;
											cnts++;
											setChangingStatus("Merging identical union nodes: " + cnts);
										}
									}
								}
							}
						}
					}
					// One progress step per outer tree of the pass.
					setNetworkStep(networkStep + 1);
				}

				// A rename restarts the quiet-pass count and adds steps to the progress total.
				if (modification) {
					networkSteps += treeList.size() * (nbModif + 1);
					nbModif = 0;
				} else {
					nbModif++;
				}
			}
			setChangingStatus("Merged union nodes");
			setChangingStatus("Identifying paths");

			/*
			 * Identify common paths
			 */
			ArrayList<ArrayList<Path>> pathsTrees = new ArrayList<>(); // List of paths for each tree hold the paths of a tree
			// Path alignment follows. The outer label lets the scoring block end both this loop
			// and the repetition's alignment work with one break.
			setNetworkStep(networkStep + 1);

			// goOn records whether the current pass changed anything. goOnCnt counts passes in a
			// row that did not, and alignment ends after NBREPETS + 1 such passes.
			boolean goOn = false;
			int goOnCnt = 0;
			ArrayList<Path> paths;
			final int NBREPETS = 2;
			outer: while (true) {
				setChangingStatus("Listing shortests paths");

				goOn = false;
				// Trees and their path lists are reshuffled each pass, so a different occurrence
				// may become the first one recorded for a path identifier.
				Collections.shuffle(treeList);
				pathsTrees = new ArrayList<>();
				for (Tree ti : treeList) {
					paths = ti.linksToPath();
					Collections.shuffle(paths);
					pathsTrees.add(paths);
				}

				/*
				 * Create a table of all path identifiers, occurrences of these paths, size and 1st tree where these
				 * paths appear
				 */
				Hashtable<String, ArrayList<ArrayList<Integer>>> tableOfPaths = new Hashtable<>();
				/*
				 * ID path = <<size&co of p>,<tree p of p>,<index of p>>
				 */
				ArrayList<ArrayList<Integer>> sizeAndTree;
				// Each entry is [[size], [tree, index], [tree, index], ...]. Only paths longer
				// than 1 are listed. A path whose size equals the recorded size is appended, a
				// longer one is ignored, and a shorter one replaces the entry. For example, with
				// recorded size 5, a size 3 occurrence starts a new entry, a size 7 is skipped,
				// and another size 5 is appended.
				for (int i = 0; i < pathsTrees.size(); i++) {
					for (int j = 0; j < pathsTrees.get(i).size(); j++) {
						if (pathsTrees.get(i).get(j).getSize() > 1) {
							/*
							 * The table already has this path
							 */
							if (tableOfPaths.containsKey(pathsTrees.get(i).get(j).getIdentifier())
									&& tableOfPaths.get(pathsTrees.get(i).get(j).getIdentifier()).get(0).get(0) <= pathsTrees.get(i).get(j).getSize()) {
								/*
								 * The size of this path, occurrence is bigger than the base path
								 */
								/*
								 * These are different path that we want to make identical
								 */
								if (tableOfPaths.containsKey(pathsTrees.get(i).get(j).getIdentifier())
										&& tableOfPaths.get(pathsTrees.get(i).get(j).getIdentifier()).get(0).get(0).intValue() == pathsTrees.get(i).get(j).getSize().intValue()) {
									tableOfPaths.get(pathsTrees.get(i).get(j).getIdentifier()).add(new ArrayList(Arrays.asList(i, j)));
								}

							} else {
								sizeAndTree = new ArrayList<>();
								sizeAndTree.add(new ArrayList(Arrays.asList(pathsTrees.get(i).get(j).getSize())));
								sizeAndTree.add(new ArrayList(Arrays.asList(i, j)));

								tableOfPaths.put(pathsTrees.get(i).get(j).getIdentifier(), sizeAndTree);
							}
						}
					}
				}

				setNetworkStep(networkStep + 1);
				/*
				 * Find and fuse missing node of paths
				 */
				setChangingStatus("Merging nodes");
				Enumeration<String> pathKey = tableOfPaths.keys();
				while (pathKey.hasMoreElements()) {
					String path = pathKey.nextElement();
					/*
					 * We retrieve all the different versions of this particular path, and compare them two by two
					 */
					if (tableOfPaths.get(path).size() > 2) {

						// An entry larger than 2 means at least two occurrences. Both loops start
						// at 1 to skip the size element at index 0.
						for (int i = 1; i < tableOfPaths.get(path).size(); i++) {
							int ti = tableOfPaths.get(path).get(i).get(0);
							int pathIdx = tableOfPaths.get(path).get(i).get(1);
							Path pathA = pathsTrees.get(ti).get(pathIdx);
							for (int j = 1; j < tableOfPaths.get(path).size(); j++) {
								int tj = tableOfPaths.get(path).get(j).get(0);
								// Only occurrences in different trees are aligned. Two paths from
								// one tree are left alone.
								if (ti != tj) {
									int pathIdxB = tableOfPaths.get(path).get(j).get(1);
									Path pathB = pathsTrees.get(tj).get(pathIdxB);
									// B is reversed when it starts from a different end, so
									// position-by-position comparison walks both paths from the
									// same end node.
									if (!pathA.getLinks().get(0).getFrom().equalsIgnoreCase(pathB.getLinks().get(0).getFrom())) {
										pathB.reverse(); // Reverse B because different order
									}

									// pathA = X - - A - B - - Y
									// pathB = X - - B - A - - Y
									// We compare the missing nodes from same position
									int posA;
									// posA and posB index the current link of each path. pathALong
									// and pathBLong are the summed distances up to the far end of
									// that link, so a path has a node at unit position pos exactly
									// when its sum equals pos.
									int posB;
									int pathALong = 0;
									int pathBLong = 0;

									posA = 0;
									posB = 0;
									pathALong += pathA.getLinks().get(posA).getDist();
									pathBLong += pathB.getLinks().get(posB).getDist();

									// Positions run from 1 to size - 1, skipping the shared end
									// nodes. For A = [1, 1] against B = [2], position 1 has a node
									// only in A, which leads to the one-sided branch below.
									for (int pos = 1; pos < pathA.getSize(); pos++) {
										// Both paths have a node at this position, so those two
										// nodes are candidates for being one node.
										if (pathALong == pos && pathBLong == pos) {
											/*
											 * We can compare this position
											 */
											if (!pathA.getLinks().get(posA).getTo()
													.equalsIgnoreCase(pathB.getLinks().get(posB).getTo())) {
												/*
												 * Missing nodes in A and B are different -> we want to fuse them into
												 * one
												 */
												/*
												 * We want to fuse missing nodes from B and A. First thing we should
												 * verify is that there is no link between B's missing node and A's
												 * endNodes in its own tree, and vice versa
												 *
												 * If none, then we can trust the fusion
												 */
												if (!(treeList.get(tj).hasLinkWith(pathA.getLinks().get(posA).getTo(), pathA.getFrom(), pathA.getTo()))
														&& !(treeList.get(ti).hasLinkWith(pathB.getLinks().get(posB).getTo(), pathA.getFrom(), pathA.getTo()))) {

													// The fusion is allowed only when neither node is
													// already linked to the path ends in the other tree.
													// The naming rule matches the merge step: the longer
													// name, or on equal length the later one ignoring
													// case, is replaced.
													int tree = tj; // which tree would be modified ?
													String old = pathB.getLinks().get(posB).getTo();
													String newn = pathA.getLinks().get(posA).getTo();
													if (old.length() < newn.length() || (old.length() == newn.length() && old.compareToIgnoreCase(newn) < 0)) {
														String tempS = old;
														old = newn;
														newn = tempS;
														tree = ti;
													}
													// The rename is applied to the tree and to every
													// path of that tree, so later comparisons in this
													// pass use the surviving name.
													treeList.get(tree).replaceU(old, newn);
													for (int k = 0; k < pathsTrees.get(tree).size(); k++) {
														pathsTrees.get(tree).get(k).replaceU(old, newn);
													}
													goOn = true; // If there was at least one fusion, we need to retry everything (for now)
												}
												// After a fusion or a refusal, both paths move on to
												// their next link.
												posA++;
												posB++;
												if (posA < pathA.getLinks().size()) {
													pathALong += pathA.getLinks().get(posA).getDist();
												}
												if (posB < pathB.getLinks().size()) {
													pathBLong += pathB.getLinks().get(posB).getDist();
												}
											} else {
												/*
												 * Same missing nodes, we can continue
												 */
												posA++;
												posB++;
												if (posA < pathA.getLinks().size()) {
													pathALong += pathA.getLinks().get(posA).getDist();
												}
												if (posB < pathB.getLinks().size()) {
													pathBLong += pathB.getLinks().get(posB).getDist();
												}
											}
										} else if (pathALong == pos || pathBLong == pos) {
											/*
											 * Here we compare a path having one more union node than the other (B for
											 * instance). Thus, the order of A is X - - A - B - - Y and B is X - - A - -
											 * Y. We want to make both identical, however, we have to be careful
											 * because, next same missing node could be at position 10 for instance,
											 * and B could have lost its sequence of genomic relatedness, thus A B A
											 * and so the one of B with A could be at position, lets say, 5. Then we
											 * must insert B right before that A.
											 */
											int treeModif = 0;
											// Here only one path has a node at pos. That path
											// becomes the reference, and the other is modified by
											// splitting its current link at pos.
											int treeRef = 0;
											int posModif = 0;
											int posRef = 0;
											Path pathModif = null;
											Path pathRef = null;
											int pathModifLong = 0;
											int pathRefLong = 0;
											if (pathALong == pos) {
												treeModif = tj;
												treeRef = ti;
												posModif = posB;
												posRef = posA;
												pathModif = pathB;
												pathRef = pathA;
												pathModifLong = pathBLong;
												pathRefLong = pathALong;
											} else if (pathBLong == pos) {
												treeModif = ti;
												treeRef = tj;
												posModif = posA;
												posRef = posB;
												pathModif = pathA;
												pathRef = pathB;
												pathModifLong = pathALong;
												pathRefLong = pathBLong;
											} else {

												System.out.println(Dialogues.ERR_4);

												try {
													Thread.sleep(10000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											// The split is made only when the modified tree has no
											// link from the reference node to the path's end
											// nodes.
											if (!treeList.get(treeModif).hasLinkWith(pathRef.getLinks().get(posRef).getTo(), pathRef.getFrom(), pathRef.getTo())) {
												// Endpoints of the link to redirect to the reference missing node

												String source = pathModif.getLinks().get(posModif).getFrom();
												String oldDestination = pathModif.getLinks().get(posModif)
														.getTo();
												String newDestination = pathRef.getLinks().get(posRef).getTo();
												// ecart is how far the modified link reaches past
												// pos, and distmin is what remains before pos. For a
												// link of distance 3 ending at sum 5 with pos 3,
												// ecart is 2 and distmin is 1. The link becomes
												// source to new node with distance 1, plus new node
												// to old end with distance 2, so the total of 3 is
												// kept.
												int ecart = pathModifLong - pathRefLong;
												int distmin = pathModif.getLinks().get(posModif).getDist() - ecart;

												// Listing the link to modify linking source to oldDestination
												int nb = 0;
												// The link is redirected in whichever direction it
												// is stored.
												for (Link l : treeList.get(treeModif).getLinks()) {
													if (l.getFrom().equalsIgnoreCase(source) && l.getTo().equalsIgnoreCase(oldDestination)) {
														l.setTo(newDestination);
														l.setDist(distmin);
														nb++;
													} else if (l.getTo().equalsIgnoreCase(source) && l.getFrom().equalsIgnoreCase(oldDestination)) {
														l.setFrom(newDestination);
														l.setDist(distmin);
														nb++;
													}
												}
												// More than one matching link is printed as a
												// diagnostic and the thread pauses for one second
												// before going on.
												if (nb > 1) {
													System.out.println("Error ! nb = " + nb);
													try {
														Thread.sleep(1000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}

												// Adds the missing link
												treeList.get(treeModif).getLinks().add(new Link(newDestination, oldDestination, ecart));
												treeList.get(treeModif).getMissingNodes().add(newDestination);

												// Updates paths
												for (int l = 0; l < pathsTrees.get(treeModif).size(); l++) {
													// The same split is applied to every path of the
													// modified tree so that they stay consistent with
													// its links.
													pathsTrees.get(treeModif).get(l).addNode(source, oldDestination, newDestination, distmin, ecart);
												}

												goOn = true; // we hold the news that there was maybe at least one change
												// After the split, the modified path has a node at
												// pos, so its sum drops by ecart to equal pos. Both
												// paths then advance together.
												if (pathALong == pos) {
													pathBLong -= ecart;
												} else if (pathBLong == pos) {
													pathALong -= ecart;
												}
												posA++;
												posB++;
												if (posA < pathA.getLinks().size()) {
													pathALong += pathA.getLinks().get(posA).getDist();
												}
												if (posB < pathB.getLinks().size()) {
													pathBLong += pathB.getLinks().get(posB).getDist();
												}
											} else {
												// Without a split, only the path that has a node
												// here moves on. The other path's link is compared
												// again at later positions.
												if (pathALong == pos) {
													posA++;
													if (posA < pathA.getLinks().size()) {
														pathALong += pathA.getLinks().get(posA).getDist();
													}
												} else if (pathBLong == pos) {
													posB++;
													if (posB < pathB.getLinks().size()) {
														pathBLong += pathB.getLinks().get(posB).getDist();
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// A change restarts the quiet-pass count and extends the progress total by 2 *
				// NBREPETS.
				if (!goOn) {
					goOnCnt++;
				} else {
					networkSteps += 2 * NBREPETS;
					this.notifyObserverBars();
					goOnCnt = 0;
				}
				setNetworkStep(networkStep + 1);

				// Scoring is reached only after three passes in a row (goOnCnt 3 > NBREPETS 2)
				// made no change.
				if (!goOn && goOnCnt > NBREPETS) {
					setNetworkStep(networkStep + 1);
					/*
					 * Net union
					 */
					int mutations = 0;
					int connections = 0;
					ArrayList<String> missingNodes = new ArrayList<>();
					ArrayList<String> results = new ArrayList<>();
					String res = "Graph G{\n";
					String res2;

					// Called before toString1 is used on links. Link.getEmptyNodes() is read
					// afterwards as the number of nK point nodes to declare.
					Link.emptyNodesNull();

					Tree finalNetwork = new Tree();

				// The union walks the links of every tree. A link is taken once whichever
				// direction it is stored in, since both toString2 forms are checked against
				// results.
				for (int i = 0; i < treeList.size(); i++) {
					for (int j = 0; j < treeList.get(i).getLinks().size(); j++) {
						// Mutations sum the distances of the distinct links, and connections count
						// them. Names starting with U are collected as union nodes.
						if (!results.contains(treeList.get(i).getLinks().get(j).toString2()) && !results.contains(treeList.get(i).getLinks().get(j).reversed().toString2())) {

								results.add(treeList.get(i).getLinks().get(j).toString2());
								mutations += treeList.get(i).getLinks().get(j).getDist();
								res += treeList.get(i).getLinks().get(j).toString1() + ";\n";
								connections++;

								if (treeList.get(i).getLinks().get(j).getFrom().startsWith("U")
										&& !missingNodes.contains(treeList.get(i).getLinks().get(j).getFrom())) {
									missingNodes.add(treeList.get(i).getLinks().get(j).getFrom());
								}
								if (treeList.get(i).getLinks().get(j).getTo().startsWith("U")
										&& !missingNodes.contains(treeList.get(i).getLinks().get(j).getTo())) {
									missingNodes.add(treeList.get(i).getLinks().get(j).getTo());
								}
								finalNetwork.addLink(treeList.get(i).getLinks().get(j));
							}
						}
					}

					System.out.println(Dialogues.SET("Mutations: {0}    Connections: {1}    UnionNodes: {2}.", new String[]{String.valueOf(mutations), String.valueOf(connections), String.valueOf(missingNodes.size())}));

					// The text is built only when the union beats a stored triple in some
					// component or a slot is still empty. The three tests below then decide which
					// slots take it.
					if (mutations < netMutations[0] || connections < netMutations[1] || missingNodes.size() < netMutations[2]
							|| mutations < netConnections[0] || connections < netConnections[1] || missingNodes.size() < netConnections[2]
							|| mutations < netNodesOfUnion[0] || connections < netNodesOfUnion[1] || missingNodes.size() < netNodesOfUnion[2]
							|| netMutations[0] == -1 || netConnections[1] == -1 || netNodesOfUnion[2] == -1) {
						res2 = "";
						Iterator<String> it = missingNodes.iterator();

						while (it.hasNext()) {
							/*
							 * We need to neatly print the missing nodes...
							 */
							String nextIt = it.next();
							// Names starting with U are drawn as small unlabelled points.
							if (nextIt.startsWith("U")) {
								res += nextIt + "[shape=point label=\"\" fixedsize=true width=0.2 height=0.2];\n";
							} else {
								res += nextIt + "[fixedsize=true width=0.5 height=0.5];\n";
							}
						}

						// One point declaration for each nK node counted by Link during toString1.
						for (int i = 0; i < Link.getEmptyNodes(); i++) {
							res2 += "n" + (i) + "[shape=point label=\"\"];" + Dialogues.NEW_LINE_USED;
						}

						res += res2;

						// The totals are written as DOT comments. The closing brace is added at
						// the end of CombineTrees, after the elapsed time.
						res += "//Mutations : " + mutations + Dialogues.NEW_LINE_USED;
						res += "//Connections : " + connections + Dialogues.NEW_LINE_USED;
						res += "//Missing nodes : " + missingNodes.size() + Dialogues.NEW_LINE_USED;
						res += "//Phylograms used : " + phylogramsList.size() + Dialogues.NEW_LINE_USED;

						// Slot 0 takes fewer mutations, or equal mutations with fewer connections
						// or fewer union nodes. For example, stored (40, 30, 8) is replaced by
						// (40, 29, 9).
						if (mutations < netMutations[0] || netMutations[0] == -1
								|| (mutations == netMutations[0] && (connections < netMutations[1] || missingNodes.size() < netMutations[2]))) {
							bestNets.set(0, res);
							netMutations[0] = mutations;
							netMutations[1] = connections;
							netMutations[2] = missingNodes.size();
							bestMutations = new Tree(finalNetwork);
							treeListMutations = new ArrayList<>(treeList);
						}
						// Slot 1 is ranked by connections first, with ties broken by fewer
						// mutations or fewer union nodes.
						if (connections < netConnections[1] || netConnections[1] == -1
								|| (connections == netConnections[1] && (mutations < netConnections[0] || missingNodes.size() < netConnections[2]))) {
							bestNets.set(1, res);
							netConnections[0] = mutations;
							netConnections[1] = connections;
							netConnections[2] = missingNodes.size();
							bestConnections = new Tree(finalNetwork);
							treeListConnections = new ArrayList<>(treeList);
						}
						// Slot 2 is ranked by union node count first, with ties broken by fewer
						// mutations or fewer connections.
						if (missingNodes.size() < netNodesOfUnion[2] || netNodesOfUnion[2] == -1
								|| (missingNodes.size() == netNodesOfUnion[2] && (mutations < netNodesOfUnion[0] || connections < netNodesOfUnion[1]))) {
							bestNets.set(2, res);
							netNodesOfUnion[0] = mutations;
							netNodesOfUnion[1] = connections;
							netNodesOfUnion[2] = missingNodes.size();
							bestNodesUnion = new Tree(finalNetwork);
							treeListNodesUnion = new ArrayList<>(treeList);
						}

					}

					// The union has been scored, so this repetition's alignment ends.
					break outer;
				}

			}
			// Restores the progress total saved before the loop, so the growth from one repetition
			// does not carry into the next.
			networkSteps = numberOfSteps;
			setNetworkStep(0);
			phylogramBarProgress = repet + 1;
			this.notifyObserverParameters();
		}
		System.out.println("");
		// Cycle reduction works on the best-connections union only. bestNetId starts at 1, so its
		// text goes to bestNets slot 3 after three null slots are appended.
		if (reduceCycles) {
			ArrayList<Tree> treeList = new ArrayList<>();
			int bestNetId = 1;
			int cycle;
			boolean modification = false;
			int nbRepeat = 2;
			int nbDo;
			bestNets.add(null);
			bestNets.add(null);
			bestNets.add(null);
			for (Tree finalNetwork : new Tree[]{bestConnections}) {
				int[] old = new int[3];
				if (bestNetId == 0) {
					treeList = new ArrayList<>(treeListMutations);
					setStatus("Contracting cycles of best Mutations");
					// old points to the stored triple so the result line can show the change of
					// each count.
					old = netMutations;
				} else if (bestNetId == 1) {
					treeList = new ArrayList<>(treeListConnections);
					setStatus("Attempting to reduce cycles length of best network");
					old = netConnections;
				} else if (bestNetId == 2) {
					treeList = new ArrayList<>(treeListNodesUnion);
					setStatus("Contracting cycles of best Union Nodes");
					old = netNodesOfUnion;
				}
				int mutations = 0;
				int connections = 0;
				// Union node names from all trees of the stored list. New UC nodes are added to
				// this set and removed from it again if their reduction is undone.
				HashSet<String> missingNodes = new HashSet<>();

				Link.emptyNodesNull();

				for (int i = 0; i < treeList.size(); i++) {
					for (int j = 0; j < treeList.get(i).getLinks().size(); j++) {
						if (treeList.get(i).getLinks().get(j).getFrom().startsWith("U")) {
							missingNodes.add(treeList.get(i).getLinks().get(j).getFrom());
						}
						if (treeList.get(i).getLinks().get(j).getTo().startsWith("U")) {
							missingNodes.add(treeList.get(i).getLinks().get(j).getTo());
						}
					}
				}
				// cycle numbers the new UC nodes. It rises only when a reduction is kept, so a
				// rejected name is reused by the next attempt.
				cycle = 0;
				modification = false;
				nbDo = 0;
				// Each pass keeps at most one reduction. The loop ends after nbRepeat (2) passes
				// in a row with none.
				while (true) {
					/*
					 * We make a backup of the network that would be eventually modified
					 */
					Tree restoreNetwork = new Tree(finalNetwork);
					modification = false;

					// Neighbours of each node, built only from links longer than 1 and recorded
					// for both ends. The links come sorted from long to short.
					Hashtable<String, ArrayList<String>> countsNode = new Hashtable<>();
					ArrayList<Link> finalNetworkLinks = finalNetwork.getSortedLongToShortLinks();

					for (int linkIdx = 0; linkIdx < finalNetworkLinks.size(); linkIdx++) {
						if (finalNetworkLinks.get(linkIdx).getDist() > 1) {
							if (countsNode.containsKey(finalNetworkLinks.get(linkIdx).getFrom())) {
								countsNode.get(finalNetworkLinks.get(linkIdx).getFrom()).add(finalNetworkLinks.get(linkIdx).getTo());
							} else {
								ArrayList<String> newList = new ArrayList<>();
								newList.add(finalNetworkLinks.get(linkIdx).getTo());
								countsNode.put(finalNetworkLinks.get(linkIdx).getFrom(), newList);
							}
							if (countsNode.containsKey(finalNetworkLinks.get(linkIdx).getTo())) {
								countsNode.get(finalNetworkLinks.get(linkIdx).getTo()).add(finalNetworkLinks.get(linkIdx).getFrom());
							} else {
								ArrayList<String> newList = new ArrayList<>();
								newList.add(finalNetworkLinks.get(linkIdx).getFrom());
								countsNode.put(finalNetworkLinks.get(linkIdx).getTo(), newList);
							}
						}
					}
					/**
					 * At this point, we know the connectivity for each node. First we want to list the nodes having a connectivity greater than one
					 */
					Enumeration<String> nodes = countsNode.keys();
					// A node with two or more long links may have two branches that share a
					// stretch. Those nodes are the ones tried.
					ArrayList<String> nodesToCheck = new ArrayList<>();
					ArrayList<String> nodesList = new ArrayList<>();

					while (nodes.hasMoreElements()) {
						String node = nodes.nextElement();
						nodesList.add(node);
						// Only nodes with more than one long neighbour are checked.
						if (countsNode.get(node).size() > 1) {
							nodesToCheck.add(node);
						}
					}

					ArrayList<Path> pathList;
					pathList = new ArrayList<>(finalNetwork.linksToPath());

					/**
					 * For each of these nodes, we measure connection strength between links
					 */
					for (int checkIdx = 0; checkIdx < nodesToCheck.size(); checkIdx++) {
						// Each neighbour j is paired with every later neighbour k, so each pair is
						// tried once per center node.
						ArrayList<String> nodesInLink = new ArrayList<>(countsNode.get(nodesToCheck.get(checkIdx)));
						for (int j = 0; j < nodesInLink.size(); j++) {

							// the distance that is saved will be the shortest
							int memory = -1;
							ArrayList<Integer[]> distances = new ArrayList<>();
							for (int k = j + 1; k < nodesInLink.size(); k++) {
								for (Path myPath : pathList) {
									// Each path contributes its positive link length between j and
									// k through the center, together with the partner index k.
									int linkDist = myPath.getLinkBetween(nodesInLink.get(j), nodesInLink.get(k), nodesToCheck.get(checkIdx));
									if (linkDist > 0) {
										distances.add(new Integer[]{linkDist, k});
									}
								}
							}
							// Sorted from longest to shortest distance.
							Collections.sort(distances, new Comparator<Integer[]>() {
								@Override
								public int compare(Integer[] link, Integer[] otherLink) {
									return -link[0].compareTo(otherLink[0]); // Reversed order !
								}
							});

							// Removes adjacent entries with the same distance and partner. The
							// pos-- before pos++ keeps the index on the shifted element.
							if (distances.size() > 1) {
								int pos = 1;
								do {
									if (distances.get(pos)[0].intValue() == distances.get(pos - 1)[0].intValue() && distances.get(pos)[1].intValue() == distances.get(pos - 1)[1].intValue()) {
										distances.remove(pos);
										pos--;
									}
									pos++;
								} while (pos < distances.size());
							}

							for (Integer[] linkDistAndNode : distances) {

								int shortestLinkSize = linkDistAndNode[0];
								int k = linkDistAndNode[1];

								String nodeChangedA = nodesToCheck.get(checkIdx);
								String nodeChangedB1 = nodesInLink.get(j);
								String nodeChangedB2 = nodesInLink.get(k);

								if (shortestLinkSize > 0) {

									nodeChangedA = nodesToCheck.get(checkIdx);
									nodeChangedB1 = nodesInLink.get(j);
									nodeChangedB2 = nodesInLink.get(k);

									memory = shortestLinkSize;

									/**
									 * We compute the maximum decrease we can do BEFORE there is a cycle
									 */
									int min1 = 0;
									// min1 and min2 become the distances of the long links from
									// the center to j and to k.
									int min2 = 0;
									for (Link l : finalNetwork.getLinks()) {
										if (l.getFrom().equalsIgnoreCase(nodesInLink.get(j)) && l.getTo().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
											min1 = l.getDist();
										} else if (l.getTo().equalsIgnoreCase(nodesInLink.get(j)) && l.getFrom().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
											min1 = l.getDist();
										} else if (l.getFrom().equalsIgnoreCase(nodesInLink.get(k)) && l.getTo().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
											min2 = l.getDist();
										} else if (l.getTo().equalsIgnoreCase(nodesInLink.get(k)) && l.getFrom().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
											min2 = l.getDist();
										}
									}
									// The stretch the two links can share. For links of 5 and 4
									// with a path of 2, the reduction is 2. Both links shrink by 2
									// and end at UC, and UC is joined to the center by a link of
									// 2, so both routes keep their lengths of 5 and 4.
									int cycleReduction = Math.min(min1, min2) - shortestLinkSize;
									// If the max reduction is less than 1, then there would be a cycle appearing, thus we cannot operate safely
									if (cycleReduction < 1) {
										cycleReduction = 0;
									} else {
										// If any, we move the links related to new nodes
										for (Link l : finalNetwork.getLinks()) {
											// Both long links are re-ended at the new node in
											// whichever direction they are stored.
											if (l.getFrom().equalsIgnoreCase(nodesInLink.get(j)) && l.getTo().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
												l.setTo("UC" + cycle);
												l.setDist(l.getDist() - cycleReduction);
											} else if (l.getTo().equalsIgnoreCase(nodesInLink.get(j)) && l.getFrom().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
												l.setFrom("UC" + cycle);
												l.setDist(l.getDist() - cycleReduction);
											} else if (l.getFrom().equalsIgnoreCase(nodesInLink.get(k)) && l.getTo().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
												l.setTo("UC" + cycle);
												l.setDist(l.getDist() - cycleReduction);
											} else if (l.getTo().equalsIgnoreCase(nodesInLink.get(k)) && l.getFrom().equalsIgnoreCase(nodesToCheck.get(checkIdx)) && l.getDist() > 1) {
												l.setFrom("UC" + cycle);
												l.setDist(l.getDist() - cycleReduction);
											}
										}
										// And we add the new missing node
										finalNetwork.addLink(new Link(nodesToCheck.get(checkIdx), "UC" + cycle, cycleReduction));
										// The new name starts with U, so it counts as a union node
										// like the others.
										missingNodes.add("UC" + cycle);

										// Validation checks each input tree. Every link of that
										// tree touching the changed nodes and absent from the
										// reduced network must be covered by removing a simple
										// path of the same length between the same endpoints from
										// a copy of the network.
										boolean isValid = true;
										/**
										 * For each of the trees
										 */
										for (int l = 0; l < treeList.size(); l++) {

											/**
											 * We list the different complexes in the tree possibly mapping our complex
											 */
											Tree tempNetwork = new Tree(finalNetwork);
											// Only this tree's links that touch one of the three
											// changed nodes, and that the reduced network lacks,
											// need mapping.
											ArrayList<Link> complexesToRemove = new ArrayList<>();
											for (int m = 0; m < treeList.get(l).getLinks().size(); m++) {
												String nodeFrom = treeList.get(l).getLinks().get(m).getFrom();
												String nodeTo = treeList.get(l).getLinks().get(m).getTo();
												// If the node is involved in the complex, and it is not the complex itself, we keep it to remove it later
												if ((nodeFrom.equalsIgnoreCase(nodeChangedA) || nodeFrom.equalsIgnoreCase(nodeChangedB1) || nodeFrom.equalsIgnoreCase(nodeChangedB2) || nodeTo.equalsIgnoreCase(nodeChangedA)
														|| nodeTo.equalsIgnoreCase(nodeChangedB1) || nodeTo.equalsIgnoreCase(nodeChangedB2)) && !tempNetwork.hasThisLink(treeList.get(l).getLinks().get(m))) {
													complexesToRemove.add(treeList.get(l).getLinks().get(m));
												}
											}
											/**
											 * Now the idea is to remove each associated paths from the reduced network
											 */
											int supprimes = 0;
											// supprimes counts removed paths. The tree is accepted
											// only if that count equals the number of links to
											// map.
											for (int m = 0; m < complexesToRemove.size(); m++) {
												/**
												 * Each link of the tree is mapped by removing a simple path of the
												 * same size between the same nodes from a copy of the reduced
												 * network. The reduction is kept only if every link is mapped.
												 */
												int cnt = 0;
												// The scan repeats after each removal because
												// getSimplePath is read again from the shrunk copy.
												// A failed removePath marks the reduction invalid.
												do {
													cnt = 0;
													for (Path p : tempNetwork.getSimplePath()) {
														if (p.getSize().intValue() == complexesToRemove.get(m).getDist() && ((p.getFrom()).equalsIgnoreCase(complexesToRemove.get(m).getFrom())
																&& (p.getTo()).equalsIgnoreCase(complexesToRemove.get(m).getTo())
																|| ((p.getFrom()).equalsIgnoreCase(complexesToRemove.get(m).getTo())
																&& (p.getTo()).equalsIgnoreCase(complexesToRemove.get(m).getFrom())))) {

															if (tempNetwork.removePath(p)) {
																supprimes++;
															} else {
																isValid = false;
															}
															cnt++;
															break;
														}
													}
												} while (cnt > 0);
												if (cnt > 1) {
													System.out.println("Warning, more than one available path! Need validation !");
													isValid = false;
												}
											}

											// The first tree that cannot be mapped ends the check
											// for the remaining trees.
											if (supprimes != complexesToRemove.size() || !isValid) {
												isValid = false;
												break;
											}
										}
										// A kept reduction moves cycle on and sets modification,
										// which breaks out of the pair loops so the neighbour
										// table is rebuilt from the changed network.
										if (isValid) {
											cycle++;
											modification = true;
										} else {
											// The rejected reduction is undone by copying the
											// backup back and dropping its UC name.
											finalNetwork = new Tree(restoreNetwork);
											missingNodes.remove("UC" + cycle);
										}
										if (isValid) {
											break;
										}
									}
								}
							}
							if (modification) {
								break;
							}
						}
						if (modification) {
							break;
						}
					}

					// A pass with a kept reduction restarts the count of quiet passes.
					if (modification) {
						nbDo = 0;
					} else {
						nbDo++;
					}
					if (!modification && nbDo >= nbRepeat) {
						break;
					}
				}
				// The reduced text is built from the network's own links. Mutations are summed
				// afresh, and connections are its link count.
				mutations = 0;
				String res = "Graph G{\n";
				Link.emptyNodesNull();

				HashSet<String> nodeSet = new HashSet<>();
				// nodeSet gathers both ends of every link, and names starting with U among them
				// are drawn as points.
				for (int linkIdx = 0; linkIdx < finalNetwork.getLinks().size(); linkIdx++) {
					mutations += finalNetwork.getLinks().get(linkIdx).getDist();
					res += finalNetwork.getLinks().get(linkIdx).toString1() + ";\n";
					nodeSet.add(finalNetwork.getLinks().get(linkIdx).getTo());
					nodeSet.add(finalNetwork.getLinks().get(linkIdx).getFrom());
				}

				Iterator<String> it = nodeSet.iterator();
				while (it.hasNext()) {
					String nextIt = it.next();
					if (nextIt.startsWith("U")) {
						res += nextIt + "[shape=point label=\"\" fixedsize=true width=0.2 height=0.2];\n";
					}
				}

				// Counted here, after toString1 has run on every link.
				connections = finalNetwork.getLinks().size();
				for (int i = 0; i < Link.getEmptyNodes(); i++) {
					res += "n" + (i) + "[shape=point label=\"\"];" + Dialogues.NEW_LINE_USED;
				}

				res += "//Mutations : " + mutations + Dialogues.NEW_LINE_USED;
				res += "//Connections : " + connections + Dialogues.NEW_LINE_USED;
				res += "//Missing nodes : " + missingNodes.size() + Dialogues.NEW_LINE_USED;
				res += "//Phylograms used : " + phylogramsList.size() + Dialogues.NEW_LINE_USED;

				// With bestNetId 1 this is slot 3.
				bestNets.set(2 + bestNetId, res);

				// Each count is followed by its change from the stored best, with a plus sign when
				// larger. For example, 38 against 40 shows "38 (-2)" and 42 shows "42 (+2)".
				System.out.println(Dialogues.SET("Mutations: {0}    Connections: {1}    UnionNodes: {2}.", new String[]{mutations + " (" + (mutations - old[0] > 0 ? "+" : "") + (mutations - old[0]) + ")", connections + " (" + (connections - old[1] > 0 ? "+" : "") + (connections - old[1]) + ")", missingNodes.size() + " (" + (missingNodes.size() - old[2] > 0 ? "+" : "") + (missingNodes.size() - old[2])
						+ ")"}));

				// Moves to the next id; the loop has a single network.
				bestNetId++;
			}
		}
		// Stops the timer
		long endTime = System.currentTimeMillis() - startTime;

		// Computes elapsed time
		long days = TimeUnit.MILLISECONDS.toDays(endTime);
		endTime -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(endTime);
		endTime -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(endTime);
		endTime -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(endTime);
		String duree = String.format("%d j, %d h, %d min, %d sec.", days, hours, minutes, seconds);
		newMessage(Dialogues.SET("Elapsed time: {0}", new String[]{duree}));
		// The best-connections triple: mutations, connections, union nodes.
		System.out.println("Best network connections : " + netConnections[0] + "/" + netConnections[1] + "/" + netConnections[2]);
		for (int i = 0; i < bestNets.size(); i++) {
			// Each slot gets the elapsed-time comment and the closing brace of the "Graph G{" text
			// opened during scoring.
			bestNets.set(i, bestNets.get(i) + "//" + Dialogues.SET("Elapsed time: {0}", new String[]{duree}) + Dialogues.NEW_LINE_USED + "}\n");
		}
		// A non-zero autoSave writes the files.
		this.saveNetworks(this.getSavefilePath(), Dialogues.SET("Elapsed time: {0}", new String[]{duree}), this.autoSave != 0);
		this.setStatus("Networks built");
		phylogramBarProgress = 0;
		this.notifyObserverParameters();
	}

	/**
	 * Results are taken in completion order, not submission order. parsimonyCriterion follows the
	 * lowest phylogram length seen so far, and phylogramsList holds only phylograms of that length
	 * with distinct interaction hashes.
	 */
	public void resolve(ExecutorService executor, ArrayList<Callable<ArrayList<SimplifiedNode>>> taches) {
		// The completion service hands back futures as their tasks finish, so take() returns the
		// first one done.
		CompletionService<ArrayList<SimplifiedNode>> completionService = new ExecutorCompletionService<>(executor);

		ArrayList<SimplifiedNode> phyls;
		ArrayList<Future<ArrayList<SimplifiedNode>>> futures = new ArrayList<>();

		// hashes of the interactions of the phylograms already kept
		HashSet<Integer> hashKeysAll = new HashSet<>();
		// phylograms kept by this run
		ArrayList<SimplifiedNode> keptList = new ArrayList<>();

		int parsimonyCut;

		try {

			for (Callable<ArrayList<SimplifiedNode>> t : taches) {
				futures.add(completionService.submit(t));
			}

			// One take per submitted task. take blocks until some task finishes.
			for (int i = 0; i < taches.size(); ++i) {
				try {
					phyls = completionService.take().get();
					if (phyls != null) {

						// Progress counts finished tasks, not cladogram indices.
						cladogramBarProgress = i + 1;

						if (phyls.size() > 0) {
							parsimonyCut = phyls.get(0).getLength();

							/**
							 * Updates the best parsimony score possible
							 */
							for (SimplifiedNode onePhylogram : phyls) {
								// setParsimony is called whenever a length beats the current
								// criterion or the criterion is 0. After this loop the criterion
								// is at most the lowest length in this batch.
								parsimonyCut = onePhylogram.getLength();
								if (parsimonyCut < parsimonyCriterion || parsimonyCriterion == 0) {
									this.setParsimony(parsimonyCut);
								}
							}

							/**
							 * Removes the phylograms this run kept that are less parsimonious than the new score
							 */
							for (Iterator<SimplifiedNode> it = keptList.iterator(); it.hasNext();) {
								SimplifiedNode keptPhylogram = it.next();
								// Phylograms kept from earlier batches that are now above the
								// criterion are dropped from the list and from the hash set. For
								// example, kept lengths of 12 are removed when a batch reaches 10.
								if (keptPhylogram.getLength() > parsimonyCriterion) {
									it.remove();
									phylogramsList.remove(keptPhylogram);
									hashKeysAll.remove(keptPhylogram.getInteractions());
									System.out.println(
											Dialogues.SET(LESS_PARSIMONIOUS,
													new String[]{String.valueOf(keptPhylogram.getLength()),
															String.valueOf(parsimonyCriterion)}));
								}
							}

							/**
							 * Keeps the phylograms having the most parsimonious score, without duplicates
							 */
							for (SimplifiedNode simplePhylogram : phyls) {
								// Only phylograms at the criterion are kept. Duplicates are
								// detected through the integer interaction hash alone.
								if (simplePhylogram.getLength() == parsimonyCriterion) {
									int hash = simplePhylogram.getInteractions();
									if (!hashKeysAll.contains(hash)) {
										phylogramsList.add(simplePhylogram);
										hashKeysAll.add(hash);
										keptList.add(simplePhylogram);
									}
								} else if (simplePhylogram.getLength() < parsimonyCriterion) {
									System.out
											.println("One of the new phylograms/cladograms seems to be more parsimonious than the others.");
								} else {
									System.out.println(
											Dialogues.SET(LESS_PARSIMONIOUS,
													new String[]{String.valueOf(simplePhylogram.getLength()),
															String.valueOf(parsimonyCriterion)}));
								}
							}

						}
						/*
						 * We need to do the GC
						 */
						System.gc();
						// The index at the head of toUnUse is removed from it, and the matching
						// listOccuped entry is set to false for each non-null result.
						listOccuped.set(toUnUse.remove(0), false);
					}
				} catch (ExecutionException e) {
					// A failed task is reported, and the loop goes on to the next result.
					System.out.println(Dialogues.ERR_4 + e.getMessage());
				}
			}
		} catch (Exception e) {
			// Any other exception ends the collection loop, keeping what was already taken.
			System.out.println(Dialogues.ERR_5 + Dialogues.NEW_LINE + e.getMessage());
		} finally {
			// The pool is shut down even after an exception, so it cannot be reused by a later
			// run.
			executor.shutdown();
		}
		this.setStatus("Networks built");
	}

	/**
	 * Returns the keys whose integers differ between the two maps, in the order of keys. Every key
	 * must be present in inTreeA, since its value is dereferenced; the callers pass shared keys.
	 */
	public ArrayList<String> countEsp(Hashtable<String, Integer> inTreeA, Hashtable<String, Integer> inTreeB, ArrayList<String> keys) {
		ArrayList<String> res = new ArrayList<>();
		for (String key : keys) {
			if (!inTreeA.get(key).equals(inTreeB.get(key))) {
				res.add(key);
			}
		}
		return res;
	}

	@Override
	public int getNTaxa() {
		return nTaxa;
	}

	@Override
	public int getNChar() {
		return nChar;
	}

	@Override
	public char getMissingChar() {
		return missingChar;
	}

	@Override
	public char getGapChar() {
		return gapChar;
	}

	@Override
	public String getDisplayedSavePath() {
		// Shortens the save path for display.
		String res = this.getSavefilePath();
		if (res.length() > 0) {
			String fs = String.valueOf(File.separatorChar);
			int startIndex = 0;
			// A preferred output folder, a path with no separator, or a path with a single
			// separator shows only the file name. Otherwise the last folder is kept as well.
			if ((preferredOutput != null && !preferredOutput.isEmpty() || !(res.contains(fs)) || !(res.substring(0, res.lastIndexOf(fs)).contains(fs)))) {
				if (res.contains(fs)) {
					startIndex = res.lastIndexOf(fs);
				}
			} else {
				// For "/x/dir/out.nex" the last separator is at 6. The search runs in "/x/di",
				// finds the separator at 2, and the display is "dir/out.nex".
				startIndex = res.substring(0, res.lastIndexOf(fs) - 1).lastIndexOf(fs);
			}
			res = res.substring(startIndex + 1);
		}
		return res;
	}

	@Override
	public String getSavefilePath() {
		// An explicit save path wins. Otherwise the name comes from the data file, with its
		// extension swapped for the default one.
		String res = savefilePath;
		String modif = "";

		// For a data file named run.fas the base becomes run plus the default extension, and
		// "_CPN_phylograms" is inserted before the last dot. An explicit save path gets an empty
		// insertion and comes back unchanged.
		if (savefilePath == null || savefilePath.isEmpty()) {
			if (filePath.length() > 0) {
				if (filePath.contains(".")) {
					res = filePath.substring(0, filePath.lastIndexOf('.')) + Dialogues.DEFAULT_EXTENSION;
				} else {
					res = filePath + Dialogues.DEFAULT_EXTENSION;
				}
				modif = "_CPN_phylograms";
			} else {
				res = "";
			}

		}
		if (res.length() > 0) {
			// The insertion point is the last '.', so res must contain one whenever it is
			// non-empty.
			res = res.substring(0, res.lastIndexOf('.')) + modif + res.substring(res.lastIndexOf('.'));
		}
		// A preferred output folder replaces the folder part. With no separator in res, the folder
		// and file name are joined with nothing between them.
		if (preferredOutput != null && !preferredOutput.isEmpty()) {
			String fs = String.valueOf(File.separatorChar);
			int startIndex = 0;
			if ((res.contains(fs))) {
				startIndex = res.lastIndexOf(fs);
			}
			// The suffix starts at the separator itself. For example, "/out" with "/x/run.nex"
			// gives "/out/run.nex".
			res = (preferredOutput + res.substring(startIndex, res.length()));
		}
		return res;
	}

	@Override
	public Hashtable<String, String> getNameSequenceTable() {
		return nameSequenceTable;
	}

	@Override
	public boolean cladogramsValids() {
		return checkCladograms;
	}

	@Override
	public boolean sequencesValids() {
		return checkSequences;
	}

	@Override
	public boolean phylogramsValids() {
		return checkPhylograms;
	}

	@Override
	public ArrayList<Node> getCladogramsList() {
		return cladogramsList;
	}

	@Override
	public ArrayList<SimplifiedNode> getPhylogramsList() {
		return phylogramsList;
	}

	@Override
	public void setNTaxa(int newNTaxa) {
		// Each parameter setter records the value, posts a message and notifies observers.
		nTaxa = newNTaxa;
		newMessage(Dialogues.SET("nTaxa updated to: {0}", new String[]{String.valueOf(nTaxa)}));
		this.notifyObserverParameters();
	}

	@Override
	public void setNChar(int newNChar) {
		nChar = newNChar;
		newMessage(Dialogues.SET("nChar updated to: {0}", new String[]{String.valueOf(nChar)}));
		this.notifyObserverParameters();
	}

	@Override
	public void setMissingChar(char newMissing) {
		missingChar = newMissing;
		newMessage(Dialogues.SET("Missings updated to: '{0}'", new String[]{String.valueOf(missingChar)}));
		this.notifyObserverParameters();
	}

	@Override
	public void setGapChar(char newGap) {
		gapChar = newGap;
		newMessage(Dialogues.SET("Gaps updated to: '{0}'", new String[]{String.valueOf(gapChar)}));
		this.notifyObserver();
	}

	@Override
	public void setFilePath(String newFilePath) {
		filePath = newFilePath;
		newMessage(Dialogues.SET("Data file updated to: '{0}'", new String[]{filePath}));
		this.notifyObserver();
	}

	@Override
	public void setSavefilePath(String newFilePathSave) {
		// The default extension is added only when the text has no dot anywhere, so "/x.y/out" is
		// kept as typed.
		if (!newFilePathSave.contains(".")) {
			newFilePathSave += Dialogues.DEFAULT_EXTENSION;
		}
		savefilePath = newFilePathSave;
		newMessage(Dialogues.SET("Save file updated to: '{0}'", new String[]{savefilePath}));
		this.notifyObserver();
	}

	@Override
	public void saveInPath(String savePath, int type) {
		if (!savePath.contains(".")) {
			savePath = savePath + Dialogues.DEFAULT_EXTENSION;
		}
		// Type 3 saves phylograms and type 4 saves networks, both forced to disk. Any other type
		// only notifies observers.
		if (type == 3) {
			savePhylograms(savePath, "", true);
		} else if (type == 4) {
			saveNetworks(savePath, "", true);
		}
		this.notifyObserver();
	}

	@Override
	public void resetSequences() {
		// Restores the defaults '?' for missing and '-' for gap, and marks the sequences as not
		// ready.
		nameSequenceTable = new Hashtable<>();
		nChar = 0;
		missingChar = '?';
		gapChar = '-';
		nTaxa = 0;
		checkSequences = false;
		this.notifyObserver();
	}

	@Override
	public void resetCladograms() {
		cladogramsList = new ArrayList<>();
		// Clearing the criterion to 0 lets the next run take its first phylogram length as the
		// score.
		parsimonyCriterion = 0;
		checkCladograms = false;
		cladogramBarProgress = 0;
		this.notifyObserver();
	}

	@Override
	public void resetPhylograms() {
		phylogramsList = new ArrayList<>();
		checkPhylograms = false;
		phylogramBarProgress = 0;
		// These become zero arrays. CombineTrees sets them back to -1 before it compares anything.
		netMutations = new int[3];
		netConnections = new int[3];
		netNodesOfUnion = new int[3];
		this.notifyObserver();
	}

	@Override
	public void setCheckCladograms(boolean checked) {
		checkCladograms = checked;
		// The ready message is posted only when cladograms exist, but the flag is set either way.
		if (checked && cladogramsList.size() > 0) {
			newMessage("Cladograms are ready");
		}
		this.notifyObserver();
	}

	@Override
	public void setCheckSequences(boolean checked) {
		checkSequences = checked;
		if (checked) {
			newMessage("Sequences are ready");
		}
		this.notifyObserver();
	}

	@Override
	public void setCheckPhylograms(boolean checked) {
		checkPhylograms = checked;
		if (checked) {
			newMessage("Phylograms are ready");
		}
		this.notifyObserver();
	}

	public void setCladogramsList(ArrayList<Node> newListCladograms) {
		// Copies the list so later changes to the caller's list do not reach the model; the
		// elements themselves are shared.
		cladogramsList = new ArrayList<>(newListCladograms);
	}

	public void setNameSequenceTable(Hashtable<String, String> newDicoSequences) {
		nameSequenceTable = new Hashtable<>(newDicoSequences);
	}

	public void setPhylogramsList(ArrayList<SimplifiedNode> newListPhylograms) {
		phylogramsList = new ArrayList<>(newListPhylograms);
	}

	@Override
	public void setRunState(boolean newState) {
		runState = newState;
		this.notifyObserver();
	}

	@Override
	public void addNewNameSequenceInTable(String key, String sequence) {

		// Names starting with U are taken as union nodes when networks are scored and drawn, so
		// such a taxon would be counted and styled as one.
		if (key.startsWith("U")) {
			newMessage("WARNING : You REALLY should avoid tu use sequence name starting with U.");
		}
		// Identical sequences only trigger the warning. The entry is still stored, and a repeated
		// key overwrites its earlier sequence.
		if (nameSequenceTable.containsValue(sequence)) {
			newMessage("CPN has detected one or more identical sequences in the data set. For the purpose of building networks (\"Produce Network\" button), CPN will not handle data sets that include identical sequences. Please remove redundant copies of each allele/haplotype from sequence alignment and trees, before starting a \"Produce Network\" run.");
		}
		nameSequenceTable.put(key, sequence);
		newMessage(Dialogues.SET("Taxon '{0}' associated with '{1}'.", new String[]{key, sequence}));
	}

	@Override
	public void setNewCladogram(Node cladogram) {
		// The number shown is the position the cladogram will take, and a copy is stored.
		newMessage(Dialogues.SET("Cladogram {0} added: '{1}'.", new String[]{String.valueOf(cladogramsList.size() + 1), cladogram.asNewick()}));
		cladogramsList.add(new Node(cladogram));
	}

	@Override
	public void setMergingSteps(int nbSteps) {
		// Used as the number of extra quiet passes in the union-node merge loop of CombineTrees.
		mergingSteps = nbSteps;
		newMessage(Dialogues.SET("n parameter: {0}", new String[]{String.valueOf(nbSteps)}));
	}

	@Override
	public void setNewPhylogram(SimplifiedNode phylogram) {
		// The interaction list is built with the same alphabetical tip indices as in CombineTrees,
		// so hashes from both paths can be compared.
		ArrayList<SimplifiedNode> tips = phylogram.getTips();

		ArrayList<String> tipsName = new ArrayList<>();
		for (int j = 0; j < tips.size(); j++) {
			tipsName.add(tips.get(j).getName());
		}
		ArrayList<String> tipsStore = new ArrayList<>(tipsName);
		ArrayList<Integer> indices = new ArrayList<>();

		Collections.sort(tipsStore);

		for (int j = 0; j < tipsName.size(); j++) {
			indices.add(tipsName.indexOf(tipsStore.remove(0)));
		}
		// The interactions are stored on the incoming phylogram, and its hash is what the
		// duplicate check compares.
		phylogram.setInteractions(phylogram.setListOfInteractions(tips, indices));

		boolean alreadyIn = false;
		String alreadyInRepres = "";
		/**
		 * We check if it already found
		 */
		for (SimplifiedNode snode : phylogramsList) {
			// Two phylograms with the same interaction hash count as the same, so only the first
			// one is kept.
			if (snode.getInteractions() == phylogram.getInteractions()) {
				alreadyIn = true;
				alreadyInRepres = snode.asNewickSized();
				break;
			}
		}
		if (alreadyIn) {
			newMessage(Dialogues.SET("Phylogram {0} not added because already included as '{1}'.", new String[]{String.valueOf(phylogramsList.size() + 1), alreadyInRepres}));
		} else {
			newMessage(Dialogues.SET("Phylogram {0} added: '{1}'.", new String[]{String.valueOf(phylogramsList.size() + 1), phylogram.asNewickSized()}));
			// A copy is stored, so the caller's object stays separate from the list.
			phylogramsList.add(new SimplifiedNode(phylogram));
		}
	}

	public void saveNetworks(String savePath, String duree, boolean save) {
		// Nothing is written unless slot 0 holds DOT text.
		if (bestNets.size() == 0 || bestNets.get(0).isEmpty() || bestNets.get(0) == null) {
			newMessage("There is no network to save");
		} else {

			if (save) {

				// The networks go into a folder named after the save path without its extension.
				// mkdir creates one level only.
				String networkResultFolder = savePath.substring(0, savePath.lastIndexOf("."));
				File myFile = new File(networkResultFolder);
				if (!myFile.exists() || !myFile.isDirectory()) {
					myFile.mkdir();
				}
				networkResultFolder += File.separator;

				// Only the best-connections text is written, plus its reduced form from slot 3
				// when reduction ran.
				new OutputFile(networkResultFolder + "Network_best_connections.dot", bestNets.get(1), true);
				newMessage(Dialogues.SET("Output path: '{0}'", new String[]{networkResultFolder + "Network_best_connections.dot"}));
				if (reduceCycles && bestNets.size() > 3) {
					new OutputFile(networkResultFolder + "Network_best_connections_reduced.dot", bestNets.get(3), true);
					newMessage(Dialogues.SET("Output path: '{0}'", new String[]{networkResultFolder + "Network_best_connections_reduced.dot"}));
				}
			}
		}
	}

	public void savePhylograms(String savePath, String duree, boolean save) {
		this.setStatus("Saving phylograms in file...");
		// An empty list leaves tempSavedNodes as it was.
		if (phylogramsList.size() == 0) {
			this.setStatus("There is no phylogram to save.");
		} else {

			// beginning of nexus file writing
			String result = "";

			// Counts from 1, so both the DOT file names and the NEXUS tree numbers start at 1.
			tempSavedNodes = 0;
			for (SimplifiedNode tempNode : phylogramsList) {
				tempSavedNodes++;
				// Per-phylogram DOT files are written only when both keepDot and save hold.
				if (keepDot && save) {
					Network network = new Network(tempNode);
					String networkResultFolder = savePath.substring(0, savePath.lastIndexOf("."));
					File myFile = new File(networkResultFolder);
					if (!myFile.exists() || !myFile.isDirectory()) {
						myFile.mkdir();
					}
					networkResultFolder += File.separator;

					new OutputFile(networkResultFolder + "Phylogram_" + tempSavedNodes + ".dot", network.getRoot().getDot(), true);
					newMessage(Dialogues.SET("Output path: '{0}'", new String[]{networkResultFolder + "Phylogram_" + tempSavedNodes + ".dot"}));
				}

				// writes in nexus format each tree considered to be most parcimonious
				result += Dialogues.SET(Dialogues.OUTPUT_NEXUS_PHYLOGRAMS, new String[]{String.valueOf(tempSavedNodes), String.valueOf(tempNode.getLength()), tempNode.asNewickSized()});
			}
			// Wraps the tree lines together with the elapsed-time text.
			result = Dialogues.SET(Dialogues.OUTPUT_NEXUS_FORMAT_TREES, new String[]{result, duree});

			/**
			 * Prints sequences, originally included in the data!
			 */
			if (keepSeq) {
				String format = "";
				// A space character leaves that token out of the sequence block's format line.
				if (missingChar != ' ') {
					format += " Missing=" + missingChar;
				}
				if (gapChar != ' ') {
					format += " Gap=" + gapChar;
				}
				String res = "";
				Enumeration<String> en = nameSequenceTable.keys();
				while (en.hasMoreElements()) {
					String key = en.nextElement();
					res += Dialogues.SET(Dialogues.OUTPUT_NEXUS_FORMAT_SEQNAME_SEQ, new String[]{key, nameSequenceTable.get(key)});
				}
				result += Dialogues.SET(Dialogues.OUTPUT_NEXUS_FORMAT_SEQ, new String[]{res, String.valueOf(nTaxa), String.valueOf(nChar), format});
			}
			/**
			 * Displays data!
			 */
			System.out.println(result);
			// The text is always printed and written to savePath only when save holds.
			if (save) {
				new OutputFile(savePath, result, true);
				newMessage(Dialogues.SET("Output path: '{0}'", new String[]{savePath}));
			}
		}
	}

	@Override
	public void reset() {
		// Clears inputs, flags, counters and paths back to their start values.
		runState = false;

		nTaxa = 0;
		nChar = 0;
		missingChar = '?';
		gapChar = '-';
		parsimonyCriterion = 0;
		checkCladograms = false;
		checkSequences = false;
		cladogramBarProgress = 0;

		cladogramsList = new ArrayList<>();
		phylogramsList = new ArrayList<>();
		nameSequenceTable = new Hashtable<>();

		statusLabel = "Cladograms and Sequences missing";
		filePath = "";
		savefilePath = "";

		newMessage(Dialogues.DEFAULT_RESET);

		this.notifyObserver();
	}
}
