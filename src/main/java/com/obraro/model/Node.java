package com.obraro.model;

import com.obraro.Dialogues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class Node {

	private ArrayList<Node> childs;
	private ArrayList<Integer> accessToRoot;
	private Node ancestor;
	private String content;
	private String sequence;
	private HashSet<Character> downPassSet;
	private HashSet<Character> upPassSet;
	private int mutations;
	private String interactions;

	//Construit le noeud racine depuis une chaîne newick
	public Node (String newick) {
		// Branch lengths are stripped before parsing, so "(A:0.1,B:0.2)C" becomes "(A,B)C"; the
		// possessive quantifier eats the whole number.
		this(newick.replaceAll("(?m)(?s)(:[0-9.]++)", ""), null, new ArrayList<Integer>()); //supprime les infos de distance
	}

	//Constructeur depuis un node ayant une référence vers son node parent, ainsi que son chemin jusqu'au noeud racine
	//Par récurrence, il va aller toucher les noeuds suivants jusqu'à arriver à des noeuds n'ayant qu'une valeur (n'ayant pas de virgules)
	public Node (String newick, Node ancestor, ArrayList<Integer> accessToRoot) {
		int begin = 0, openBr = 0;
		boolean first=true;
		ArrayList<Integer> accesToChildren;
		newick.replaceAll("(?m)(?s)(:[0-9]+?)", "");
		int commaCount = newick.length() - newick.replace(",", "").length();

		// Any comma means an internal node; a comma-free string is a leaf.
		if (commaCount != 0) {

			childs = new ArrayList<Node>();
			this.ancestor = ancestor;
			this.accessToRoot = accessToRoot;
			content = newick.substring(1, newick.length() - 1);
			this.sequence= "";
			downPassSet = new HashSet<Character>();
			upPassSet = new HashSet<Character>();
			mutations= 0;
			interactions="";


			// openBr tracks depth. At depth 1 a comma closes one child, and the return to depth 0
			// closes the last one, so "(A,(B,C))" yields the children "A" and "(B,C)".
			for (int i=0; i < newick.length(); i++){
				if (newick.charAt(i) == '(') {
					openBr++;
					if (first){
						first = false;
						begin = i;
					}
				}
				else if (newick.charAt(i) == ')'){
					openBr--;
				}
				else if (openBr == 1 && newick.charAt(i)==','){
					// A child's path is the parent's path plus its index, so its length equals the
					// depth used by getRoot.
					accesToChildren = new ArrayList<Integer>(this.accessToRoot);
					accesToChildren.add(childs.size());
					childs.add(new Node(newick.substring(begin+1, i), this, accesToChildren));
					begin = i;
				}
				//Si le nombre de ")" est égal au nombre de "("
				if (openBr == 0 && !first){
					accesToChildren = new ArrayList<Integer>(this.accessToRoot);
					accesToChildren.add(childs.size());
					childs.add(new Node(newick.substring(begin+1, i), this, accesToChildren));
					break; //la suite (étiquette du noeud) n'est pas un enfant
				}
			}
		}
		else {
			// A leaf may still carry brackets, as in "(A)", which are dropped.
			String cleanedNewick = newick.replaceAll("\\(", "").replaceAll("\\)", "");
			childs = new ArrayList<Node>();
			this.ancestor = ancestor;
			this.accessToRoot = accessToRoot;
			content = cleanedNewick;
			sequence = "";
			downPassSet = new HashSet<Character>();
			upPassSet = new HashSet<Character>();
			mutations= 0;
			interactions="";
		}
	}

	public Node(Node oldNode) {
		childs = new ArrayList<Node>();
		for (int i=0; i<oldNode.childs.size(); i++) {
			childs.add(new Node(oldNode.getChild(i))); //recursif
			childs.get(i).ancestor = this;
		}
		// The root is recognised elsewhere by being its own ancestor, so a self-referencing
		// ancestor is redirected to the copy to keep that rule.
		this.ancestor = oldNode.ancestor == oldNode ? this : oldNode.ancestor;
		accessToRoot = oldNode.accessToRoot;
		content = oldNode.content;
		sequence = oldNode.sequence;
		// The pass sets and the path list are shared with the original, so mutating them in place
		// affects both trees.
		downPassSet = oldNode.downPassSet;
		upPassSet = oldNode.upPassSet;
		mutations= oldNode.mutations;
		interactions = oldNode.interactions;
	}



	//Renvoi le fils d'un noeud à la position i
	public Node getChild(int i) {
		return childs.get(i);
	}


	//Renvoi le fils d'un noeud par son chemin (à partir d'un arrayList d'entiers)
	public Node getChild(ArrayList<Integer> accesToChild) {
		Node refToNode = getRoot();
		for (int i=0; i<accesToChild.size(); i++) {
			refToNode = refToNode.childs.get(accesToChild.get(i));
		}
		return refToNode;
	}

	public int getNbChilds() {
		return childs.size();
	}

	public Node getAncestor() {
		return ancestor;
	}

	public String getContent() {
		return content;
	}

	public String getSequence() {
		return sequence;
	}

	public int getMutations(){
		return mutations;
	}

	public Node getRoot(){
		Node refToRoot = this;
		// This climbs one ancestor per path entry, so it relies on accessToRoot matching the real
		// depth.
		for (int i=0; i<accessToRoot.size(); i++){
			refToRoot = refToRoot.ancestor;
		}
		return refToRoot;
	}

	public ArrayList<Integer> getAccessToRoot() {
		return accessToRoot;
	}

	public HashSet<Character> getDownPassSet() {
		return downPassSet;
	}

	public HashSet<Character> getUpPassSet(){
		return upPassSet;
	}



	public void setAncestor(Node ancestor) {
		this.ancestor = ancestor;
	}

	public void setSequence(String seq) {
		this.sequence = seq;
	}

	public void setNucleotide(int i, char c) {
		// Index i must be below the sequence length, or substring(i+1) throws.
		this.sequence = sequence.substring(0,i) + c + sequence.substring(i+1);
	}

	public void setMutations(int mutations){
		this.mutations = mutations;
	}

	public void setChild(int i, Node n) {
		this.childs.set(i, n);
	}

	public void setNewMutation(){
		this.mutations = mutations + 1;
	}

	public void setDownPassSet(HashSet<Character> set){
		this.downPassSet = set;
	}

	public void setUpPassSet(HashSet<Character> set){
		this.upPassSet = set;
	}

	//Remplit la séquence de tous les noeuds internes avec la chaîne donnée
	public void setEmptySequences(String empty) {
		// Leaves keep their sequence; only internal nodes are overwritten.
		if (childs.size()>0) {
			sequence = empty;
			for (int i=0; i<childs.size(); i++) {
				childs.get(i).setEmptySequences(empty);
			}
		}
	}

	public void completeSequences(Hashtable<String, String> dicoSequences, int nChar){
		ArrayList<Node> tips = getTips();

		for (int i=0; i<tips.size(); i++) {
			// Leaves are matched by their content as the name; an unknown name only prints an
			// error and leaves that sequence empty.
			if (dicoSequences.get(tips.get(i).content)==null) {
				System.out.println(Dialogues.SET("ERROR : Unknown sequence for the sequence name '{0}'", new String[] {tips.get(i).content}));
			}			
			else {
				tips.get(i).sequence = dicoSequences.get(tips.get(i).content);
			}
		}
		String empty = "";
		for (int i=0; i<nChar; i++) {
			empty += "N";
		}
		setEmptySequences(empty);
	}

	//donne tous les feuilles/tips (noeud n'ayant pas de noeud fils)
	public ArrayList<Node> getTips() {
		ArrayList<Node> res = new ArrayList<Node>();
		if (childs.size()!=0) {
			for (int i=0; i<childs.size(); i++) res.addAll(childs.get(i).getTips());
		}
		else res.add(this);
		return res;
	}

	//Construit le String newick
	public String asNewick() {
		// Internal labels are not written back, so children A and B give "(A,B)".
		if (childs.size() ==0) return content; //feuille : seulement son contenu
		String newick = "(";
		for (int i=0; i<childs.size(); i++) {
			newick += childs.get(i).asNewick() + ",";
		}
		newick = newick.substring(0, newick.length()-1) + ")";
		return newick;
	}

	/**
	 * Post-order: children are processed first because this node's set is built from theirs.
	 */
	public void setDownPass(int pos) {
		if (childs.size()!=0) {
			for (int i=0; i<childs.size(); i++) {
				childs.get(i).setDownPass(pos);
			}
			ArrayList<HashSet<Character>> childList = new ArrayList<HashSet<Character>>();
			for (int i=0; i<childs.size(); i++) {
				childList.add(childs.get(i).downPassSet);
			}
			this.setDownPassSet(Functions.diffSym(childList));
		}
		else {
			this.setDownPassSet(Functions.getSetFromChar(getSequence().charAt(pos)));
		}
	}


	/**
	 * Pre-order, and it reads every downPassSet, so setDownPass(pos) must have run on the whole
	 * tree first.
	 */
	public void setUpPass(int pos) {
		ArrayList<HashSet<Character>> childList = new ArrayList<HashSet<Character>>();
		for (int i=0; i<childs.size(); i++) {
			childList.add(childs.get(i).downPassSet);
		}
		// The root (its own ancestor) has no up-pass of its own to pass on to its children.
		if (ancestor!=this) {
			childList.add(this.upPassSet);
		}

		for (int i=0; i<childs.size(); i++) {
			ArrayList<HashSet<Character>> removing = new ArrayList<HashSet<Character>>(childList);
			// This removes by index, not by value: children occupy indices 0..n-1 and this node's
			// up-pass sits at n, so only child i's own set is dropped.
			removing.remove(i);
			childs.get(i).setUpPassSet(Functions.diffSym(removing));
		}
		for (int i=0; i<childs.size(); i++) {
			childs.get(i).setUpPass(pos);
		}
	}


	/* Détermine l'état de chaque noeud à la position pos :
	 * - noeud racine : état tiré du downPass
	 * - noeud interne : état tiré de diffSym(upPass + downPass des enfants)
	 * - feuille à base fixée (A, T, C, G) : inchangée
	 * - feuille '?' : prend l'état de l'ancêtre
	 * - sinon, si l'état de l'ancêtre est contenu dans l'état de la feuille, la feuille prend l'état de l'ancêtre
	 */
	public void setMPRState(int pos) {
		if (childs.size()!=0) {//Lorsque les enfants existent


			if (this.ancestor != this) { //si ce n'est pas le noeud racine
				ArrayList<HashSet<Character>> childList = new ArrayList<HashSet<Character>>();
				childList.add(this.upPassSet);
				for (int i=0; i<childs.size(); i++){ //Réplissage de la liste des etatEnfant (ok pour liste vide)
					childList.add(childs.get(i).downPassSet);
				}
				this.setNucleotide(pos, Functions.getCharFromSet(Functions.diffSym(childList)));

			}
			else {
				this.setNucleotide(pos, Functions.getCharFromSet(downPassSet));
			}

			for (int i=0; i<childs.size(); i++) {
				childs.get(i).setMPRState(pos);
			}
		}
		else {//feuille
			char base = sequence.charAt(pos);
			ancestor.childs.size();
			if (base == 'A' || base=='T' || base=='C' || base == 'G') { 
				return; //base fixée : rien à faire
			}
			if (base == '?') {
				this.setNucleotide(pos, ancestor.sequence.charAt(pos)); //non fixé : prend l'état de l'ancêtre
			}
			else {
				HashSet<Character> ancestorSet = new HashSet<Character>(Functions.getSetFromChar(ancestor.sequence.charAt(pos)));
				HashSet<Character> intersection = new HashSet<Character>(ancestorSet);
				intersection.retainAll(Functions.getSetFromChar(base));
				// Equal sizes mean the ancestor's set lies within the leaf's, so the leaf adopts
				// the ancestor's state.
				if (intersection.size()==ancestorSet.size()) {
					this.setNucleotide(pos, Functions.getCharFromSet(ancestorSet));
				}
			}
		}
	}




}
