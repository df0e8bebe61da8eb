/*
 * Unit tests on the model classes, with no controler or files. They cover the IUPAC codes and
 * state sets of Functions and the parsimony rule that combines sets. They also cover the down pass
 * over a small tree, Newick parsing into Node and SimplifiedNode, and how branches of length 0
 * collapse. Copies of trees, paths through a Network after a union node is added, and name
 * replacement in a Path are checked as well.
 */
package com.obraro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

public class RulesTest {

	/**
	 * Builds a set of states from the given characters; repeated ones count once.
	 */
	private static HashSet<Character> set(Character... symbols) {
		return new HashSet<Character>(Arrays.asList(symbols));
	}

	@Test
	public void parsimonySets() {
		// Lower case is accepted: r is the IUPAC code for A or G.
		assertEquals(set('A', 'G'), Functions.getSetFromChar('r'));
		assertEquals(set('A', 'C', 'G', 'T'), Functions.getSetFromChar('N'));
		assertEquals('R', Functions.getCharFromSet(set('A', 'G')));
		assertEquals('B', Functions.getCharFromSet(set('C', 'G', 'T')));
		assertEquals('N', Functions.getCharFromSet(set('A', 'C', 'G', 'T')));

		// the sets share a state : their intersection, else their union
		assertEquals(set('A'), Functions.diffSym(new ArrayList<HashSet<Character>>(Arrays.asList(set('A', 'G'), set('A', 'C')))));
		// {A} and {C} share no state, so the result is their union.
		assertEquals(set('A', 'C'), Functions.diffSym(new ArrayList<HashSet<Character>>(Arrays.asList(set('A'), set('C')))));
	}

	@Test
	public void downPassUsesTheSetsOfAllChildren() {
		// Built with no ancestor and an empty access list, then set as its own ancestor before the
		// sequences are attached.
		Node root = new Node("((A,B),C)", null, new ArrayList<Integer>());
		root.setAncestor(root);
		Hashtable<String, String> sequences = new Hashtable<String, String>();
		sequences.put("A", "A");
		sequences.put("B", "C");
		sequences.put("C", "C");
		// Each sequence is one character long, matching the 1 passed here.
		root.completeSequences(sequences, 1);
		root.setDownPass(0);
		// A's {A} and B's {C} do not meet, giving {A, C}; with C's {C} the root keeps the
		// intersection {C}.
		assertEquals(set('A', 'C'), root.getChild(0).getDownPassSet());
		assertEquals(set('C'), root.getDownPassSet());
	}

	@Test
	public void newickParsing() {
		// A Node keeps only the topology; the lengths are dropped.
		Node cladogram = new Node("((A:1,B:2):1,C:3)");
		assertEquals("((A,B),C)", cladogram.asNewick());
		assertEquals(3, cladogram.getTips().size());

		SimplifiedNode phylogram = new SimplifiedNode("((A:1,B:2):1,C:3)");
		// The length is the sum of the branches, 1 + 2 + 1 + 3 = 7.
		assertEquals(7, phylogram.getLength());
		assertEquals("((A:1,B:2):1,C:3)", phylogram.asNewickSized());
		assertEquals("B", phylogram.getChild(0).getChild(1).getName());

		// a branch of length 0 collapses : A stands in place of its ancestor
		ArrayList<String> links = new ArrayList<String>();
		for (Link link : new Network(new SimplifiedNode("((A:0,B:2):1,C:3)")).getLinks()) {
			// Union node numbers vary, so they are replaced by "U" before comparing.
			links.add(link.toString().replaceAll("U[0-9]+", "U"));
		}
		// A's 0 branch merges it with the inner node, so A takes the root's link of 1 and B hangs
		// from A by 2.
		assertEquals(Arrays.asList("U (1) A", "A (2) B", "U (3) C"), links);

		// an inner branch of length 0 collapses in a copy : the accesses of the copy lead to its nodes, the phylogram is unchanged
		SimplifiedNode withInnerZero = new SimplifiedNode("(((A:1,B:2):0,C:3):1,D:2)");
		// In the copy, the inner node with a 0 branch is removed, so C becomes the first child of
		// a node that also holds A and B.
		SimplifiedNode collapsed = withInnerZero.childUpComplete();
		SimplifiedNode c = collapsed.getChild(0).getChild(0);
		assertEquals("C", c.getName());
		// Following C's access list from another node of the copy reaches C itself, so the
		// accesses were recomputed for the copy's shape.
		assertSame(c, collapsed.getChild(0).getChild(2).getChild(c.getAccessToRoot()));
		new Network(withInnerZero);
		assertEquals("(((A:1,B:2):0,C:3):1,D:2)", withInnerZero.asNewickSized());
	}

	@Test
	public void copiedCladogramIsATreeOfItsOwn() {
		Node root = new Node("((A,B),C)");
		// Copy constructor: each copied node points to the copy as root and to copied ancestors.
		Node copy = new Node(root);
		assertSame(copy, copy.getChild(0).getChild(1).getRoot());
		assertSame(copy.getChild(0), copy.getChild(0).getChild(1).getAncestor());
	}

	@Test
	public void networkPathsFollowTheBranches() {
		Network root = new Network(new SimplifiedNode("((A:1,B:2):1,C:3)"));
		// Access [0, 0] is the first child of the first child, A; [1] is C.
		Network a = root.accessTo(new ArrayList<Integer>(Arrays.asList(0, 0)));
		Network u = a.getAncestor();
		Network c = root.accessTo(new ArrayList<Integer>(Arrays.asList(1)));
		assertSame(root, a.getRoot());
		assertEquals(Arrays.asList("A", u.getName(), root.getName(), "-", "-", "C"), Network.getPath(a, c, root));

		// a union node put on the branch to C : C hangs from it
		root.addU(root.getName(), "C", "UX", 1);
		assertSame(root, c.getRoot());
		assertEquals(Arrays.asList("A", u.getName(), root.getName(), "UX", "-", "C"), Network.getPath(a, c, root));
		assertEquals(Arrays.asList("A", u.getName(), root.getName(), "UX"), Network.getPath(a, c.getAncestor(), root));
	}

	/**
	 * The timeout fails the test if it runs longer than 5 s.
	 */
	@Test(timeout = 5000)
	public void pathReplacesAUnionNodeAnywhere() {
		Path path = new Path(new Link("A", "U1", 1));
		path.add(new Link("U1", "U2", 2));
		path.replaceU("U2", "U3");
		path.replaceU("A", "U4");
		path.replaceU("U1", "u1");
		// The first two calls rename U2 and A in every link, while the third leaves U1 as it was.
		assertEquals("U4 (1) U1 - U1 (2) U3 - ", path.toString());

		// a link inserted at a position counts in the size
		Path inserted = new Path(new Link("A", "U1", 1));
		// Inserting at position 1 of a one-link path gives the same path as appending.
		inserted.add(new Link("U1", "B", 2), 1);
		Path added = new Path(new Link("A", "U1", 1));
		added.add(new Link("U1", "B", 2));
		assertTrue(inserted.equal(added));
	}
}
