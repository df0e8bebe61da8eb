package com.obraro.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

public class RulesTest {

	private static HashSet<Character> set(Character... symbols) {
		return new HashSet<Character>(Arrays.asList(symbols));
	}

	@Test
	public void parsimonySets() {
		assertEquals(set('A', 'G'), Functions.getSetFromChar('r'));
		assertEquals(set('A', 'C', 'G', 'T'), Functions.getSetFromChar('N'));
		assertEquals('R', Functions.getCharFromSet(set('A', 'G')));
		assertEquals('B', Functions.getCharFromSet(set('C', 'G', 'T')));
		assertEquals('N', Functions.getCharFromSet(set('A', 'C', 'G', 'T')));

		// the sets share a state : their intersection, else their union
		assertEquals(set('A'), Functions.diffSym(new ArrayList<HashSet<Character>>(Arrays.asList(set('A', 'G'), set('A', 'C')))));
		assertEquals(set('A', 'C'), Functions.diffSym(new ArrayList<HashSet<Character>>(Arrays.asList(set('A'), set('C')))));
	}

	@Test
	public void downPassUsesTheSetsOfAllChildren() {
		Node root = new Node("((A,B),C)", null, new ArrayList<Integer>());
		root.setAncestor(root);
		Hashtable<String, String> sequences = new Hashtable<String, String>();
		sequences.put("A", "A");
		sequences.put("B", "C");
		sequences.put("C", "C");
		root.completeSequences(sequences, 1);
		root.setDownPass(0);
		assertEquals(set('A', 'C'), root.getChild(0).getDownPassSet());
		assertEquals(set('C'), root.getDownPassSet());
	}

	@Test
	public void newickParsing() {
		Node cladogram = new Node("((A:1,B:2):1,C:3)");
		assertEquals("((A,B),C)", cladogram.asNewick());
		assertEquals(3, cladogram.getTips().size());

		SimplifiedNode phylogram = new SimplifiedNode("((A:1,B:2):1,C:3)");
		assertEquals(7, phylogram.getLength());
		assertEquals("((A:1,B:2):1,C:3)", phylogram.asNewickSized());
		assertEquals("B", phylogram.getChild(0).getChild(1).getName());

		// a branch of length 0 collapses : A stands in place of its ancestor
		ArrayList<String> links = new ArrayList<String>();
		for (Link link : new Network(new SimplifiedNode("((A:0,B:2):1,C:3)")).getLinks()) {
			links.add(link.toString().replaceAll("U[0-9]+", "U"));
		}
		assertEquals(Arrays.asList("U (1) A", "A (2) B", "U (3) C"), links);
	}
}
