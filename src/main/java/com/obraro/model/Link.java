package com.obraro.model;

import java.util.HashSet;

/** Les "aretees" des grpahes X--(n)-->
 */
public class Link {
	private String from, to; // noeuds
	private int dist; // nombre de mutation/poid...
	private static int emptyNodes = 0; // suffixes dynamique pour les tos de grphe intermédiaire
	private HashSet<Integer> trees = new HashSet<Integer>(); // arbres sources du lien
	
	public Link(String from, String to, int dist){
		this.from = from;
		this.to = to;
		this.dist = dist;
		// A link must carry at least one mutation; a zero distance ends the whole program.
		if (this.dist == 0){
			System.out.println(">> dist 0 : " + this.toString());System.exit(0);
		}
	}

	public Link(){}
	
	/**
	 * Only from, to and dist are copied; the copy starts with an empty trees set.
	 */
	public Link(Link old){
		this.from = old.from;
		this.to = old.to;
		this.dist = old.dist;
	}

	public String getFrom(){
		return from;
	}
	
	public String getTo(){
		return to;
	}
	
	/** getter from --(dist)--> to
	 * @return
	 */
	public int getDist(){
		return dist;
	}
	
	public String toString(){
		return from+" ("+dist+") "+to;
	}
	
	/** Format pour le grahpViz.
	 * Les nouveaux noeuds interne au graphe sont créée le noeud node n(emptyNodes) suivis de suffixes 
	 * dynamique de id(lien)
	 * @return
	 */
	public String toString1(){
		// Hyphens become "y" because "--" is the DOT edge operator and a bare "-" is not valid in
		// an unquoted DOT id.
		String res=from.replaceAll("-", "y");
		// Each link of dist d draws d-1 intermediate points; with the counter at 0, "A" (3) "B"
		// gives "A--n0--n1--B". The counter is static and keeps growing across calls until
		// emptyNodesNull resets it.
		for (int i=0; i<dist-1; i++){
			res+="--n"+emptyNodes;
			emptyNodes++;
		}
		res+="--"+to.replaceAll("-", "y");
		return res;
	}
	
	/** Format pour le grahpViz.
	 * Chaque mutation du lien est représentée par un '--'.
	 * @return
	 */
	public String toString2(){
		String res=to;
		// Written from 'to' back to 'from', one "--" per mutation: dist 2 gives "B----A".
		for (int i=0; i<dist; i++){
			res+="--";
		}
		res+=from;
		return res;
	}
	
	/** Modifie la nombre de mutation sur ce lien
	 * @param ndist
	 */
	public void setDist(int ndist){
		if (ndist == 0) System.out.println(">> alert 0");
		this.dist = ndist;
	}
	
	/** Modifie le noeud 'to' du lien. Normalement on e l'utilise que au intialisation
	 * @param newn
	 */
	public void setTo(String newn){
		if (newn.equalsIgnoreCase(this.from)){
			System.out.println(this);
			System.out.println(">> from>to");
			System.out.println(newn);
			to=newn;
			System.out.println(this);
			System.exit(0);
		}
		this.to = newn;
	}
	
	public void setBorders(String fromP, String toP){
		this.from = fromP;
		this.to = toP;
		// The check ignores case, so "a" and "A" also count as a loop and exit.
		if (from.equalsIgnoreCase(to)){
			System.out.println(">>> Loop");
			System.out.println(this);
			System.exit(0);
		}
	}
	
	/** Modifie le noeud 'from' du lien. Normalement on e l'utilise que au intialisation
	 * @param newn
	 */
	public void setFrom(String newn){
		if (newn.equalsIgnoreCase(to)){
			System.out.println(this);
			System.out.println(">> to>from");
			System.out.println(newn);
			System.out.println(this);
			System.exit(0);
		}
		from = newn;
	}
	
	/** Inverse l'oriantation du lien (from<->to) 
	 */
	public Link reversed(){
		return (new Link(to, from, dist));
	}
	
	/** Remise é 0 des suffixes dynamiques
	 */
	public static void emptyNodesNull(){
		emptyNodes = 0;
	}
	
	/**
	 * @return le compteur des noeuds intermédiaires
	 */
	public static int getEmptyNodes(){
		return emptyNodes;
	}
	
	/** marque les extrèmitèes du lien avec l'arbre source..
	 * @param sourceTree
	 */
	public void setSourceTree(Integer sourceTree){
		trees.add(sourceTree);
	}
	
	/** Savoir si se lien et le lien de paramètre conflit ou non,
	 * en d'autres termes est ce qu'ils ont une origine commune.
	 * @param link
	 * @return
	 */
	public boolean collide(LinkTreeMark link){
		boolean colliding = false;
		// The set is copied first so retainAll does not shrink this link's own trees.
		HashSet<Integer> test = new HashSet<Integer>(this.getTrees());
		test.retainAll(link.getTrees());
		if (test.size()>0) // s'il y a au moins un élément en commun
			colliding = true;
		return colliding;
	}
	
	/** renvoie les arbres sources du lien
	 * @return
	 */
	public HashSet<Integer> getTrees(){
		// Returns the live set, so changes made by the caller change this link.
		return this.trees;
	}
	
}
