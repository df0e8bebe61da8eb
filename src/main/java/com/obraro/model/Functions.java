package com.obraro.model;

import com.obraro.Dialogues;

import java.util.ArrayList;
import java.util.HashSet;

public class Functions {

	public static char getCharFromSet(HashSet<Character> set){
		char c = 'N';
		for (Character symbol : set){
			if (!(symbol=='A'||symbol=='C'||symbol=='G'||symbol=='T')){
				System.out.println("Error : "+symbol);
			}
		}
		if (set.size()==1){
			if (set.contains('A'))
				c = 'A';
			else if (set.contains('C'))
				c = 'C';
			else if (set.contains('G'))
				c = 'G';
			else if (set.contains('T'))
				c = 'T';
		}else if (set.size()==2){
			if (set.contains('A')&&set.contains('C'))
				c = 'M';
			else if (set.contains('A')&&set.contains('G'))
				c = 'R';
			else if (set.contains('A')&&set.contains('T'))
				c = 'W';
			else if (set.contains('C')&&set.contains('G'))
				c = 'S';
			else if (set.contains('C')&&set.contains('T'))
				c = 'Y';
			else if (set.contains('G')&&set.contains('T'))
				c = 'K';
		}else if (set.size()==3){
			if (set.contains('A')&&set.contains('C')&&set.contains('T'))
				c = 'H';
			else if (set.contains('A')&&set.contains('C')&&set.contains('G'))
				c = 'V';
			else if (set.contains('A')&&set.contains('G')&&set.contains('T'))
				c = 'D';
			else if (set.contains('C')&&set.contains('G')&&set.contains('T'))
				c = 'B';
		}
		return c;
	}
	
	public static HashSet<Character> diffSym(ArrayList<HashSet<Character>> sets){
		HashSet<Character> intersection = new HashSet<Character>();
		intersection.add('A');intersection.add('T');intersection.add('C');intersection.add('G');
		boolean emptySet = false;
		// intersection de tous les ensembles
		for (int i=0; i<sets.size(); i++){
			intersection.retainAll(sets.get(i));
			if (intersection.size()==0){
				emptySet = true;
				break;
			}
		}
		if (emptySet){ // s'il y a un vide
			// pour chaque nos couples de sets...
			for (int i=0; i<sets.size()-1; i++)
				for (int j=i+1; j<sets.size(); j++){
					HashSet<Character> interBin = new HashSet<Character>(sets.get(i));
					interBin.retainAll(sets.get(j));
					if (interBin.size()==0){
						// s'il y a vraiment vide entre ste_i et ste_j
						HashSet<Character> tempIntersec = new HashSet<Character>(intersection);
						HashSet<Character> tempIntersec2 = new HashSet<Character>(intersection);
						tempIntersec.retainAll(sets.get(i));
						if (tempIntersec.size()==0)
							intersection.addAll(sets.get(i));
						tempIntersec2.retainAll(sets.get(j));
						if (tempIntersec2.size()==0)
							intersection.addAll(sets.get(j));
					}else{
						// sinon on ajoute l'intersection des 2 sets
						intersection.addAll(interBin);
					}
				}
			if (intersection.size()==0){
				for (int i=0; i<sets.size(); i++){
					intersection.addAll(sets.get(i));
				}
				return intersection;
			}
			return intersection;
		}
		return intersection;
	}
	
	/** Fonction récurssive qui construit toutes les configuration possible des noeuds en parrallèle.
	 * Instancie la valeur à mettre dans le noeud distribuant tous les cas possibles...
	 * @param n le noeud à étudier
	 * @param pos la position de la liste des valeurs observé
	 * @return une liste de noeud égaux
	 */
	public static ArrayList<Node> buildEquivalentTrees(Node n, int pos){
		ArrayList<Node> results = new ArrayList<Node>();
		ArrayList<Node> combinedCurrent = new ArrayList<Node>();
		combinedCurrent.add(n);
		
		if (n.getNbChilds()>0){
			for (int i=0; i<n.getNbChilds(); i++){
				ArrayList<Node> tempChildren = buildEquivalentTrees(n.getChild(i), pos);
				ArrayList<Node> tempCombined = new ArrayList<Node>();
				for (int j=0; j<combinedCurrent.size();j++){
					tempCombined.addAll(combineChilds(combinedCurrent.get(j), i, tempChildren));
				}
				combinedCurrent = tempCombined;
			}
		}
		for (Node current : combinedCurrent){
			for (Character assignedC : getSetFromChar(current.getSequence().charAt(pos))){
				Node finalCombi = new Node(current);
				finalCombi.setNucleotide(pos, assignedC);
				// compte une mutation pour chaque enfant qui diffère
				for (int combiChild=0; combiChild<finalCombi.getNbChilds();combiChild++)
					if (assignedC!=finalCombi.getChild(combiChild).getSequence().charAt(pos))
						finalCombi.getChild(combiChild).setMutations(finalCombi.getChild(combiChild).getMutations()+1);
				results.add(finalCombi);
			}
		}
		return results;
	}
	
	/** Incrusteur de liste (dans un arbre) 
	 * Limité à un noeud comme si ses descendants étaient déjà tous faix
	 * @param n noeud dont on remplace l'enfant
	 * @param indexChild index de l'enfant à remplacer
	 * @param childs liste de configurations à tester
	 * @return ArrayList<Configurations de n> 
	 */
	public static ArrayList<Node> combineChilds(Node n, int indexChild, ArrayList<Node> childs) {
		ArrayList<Node> combinedTrees = new ArrayList<Node>();
			for (int i=0; i<childs.size(); i++){
				Node newNode = new Node(n);
				newNode.setChild(indexChild, childs.get(i));
				combinedTrees.add(newNode);
			}
		return combinedTrees;
	}

	/** Savez demander à un set ambigu ses valeurs.
	 * Un caractère représente une 'ensemble de' valeur, 
	 * le contenu du set dépendant de ce caractère.
	 * @param c caractère
	 * @return ensemble de caractères
	 */
	public static HashSet<Character> getSetFromChar(char c){
		HashSet<Character> fils = new HashSet<Character>();
		c = Character.toUpperCase(c);
		switch (c){
			case 'A':
				fils.add('A');
				break;
			case 'T':
				fils.add('T');
				break;
			case 'C':
				fils.add('C');
				break;
			case 'G':
				fils.add('G');
				break;
			case 'R':
				fils.add('A');fils.add('G');
				break;
			case 'Y':
				fils.add('C');fils.add('T');
				break;
			case 'M':
				fils.add('A');fils.add('C');
				break;
			case 'K':
				fils.add('G');fils.add('T');
				break;
			case 'S':
				fils.add('C');fils.add('G');
				break;
			case 'W':
				fils.add('A');fils.add('T');
				break;
			case 'H':
				fils.add('A');fils.add('C');fils.add('T');
				break;
			case 'B':
				fils.add('C');fils.add('G');fils.add('T');
				break;
			case 'V':
				fils.add('A');fils.add('C');fils.add('G');
				break;
			case 'D':
				fils.add('A');fils.add('G');fils.add('T');
				break;
			case 'N':
				fils.add('A');fils.add('T');fils.add('C');fils.add('G');
				break;
			default:
				System.out.println(Dialogues.SET("ERROR : Unknown char '{0}'. Should be in {A,T,C,G,R,Y,M,K,S,W,H,B,V,D,N}.", new String[]{String.valueOf(c)}));
		}
		return fils;
	}
}
