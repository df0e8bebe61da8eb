package com.obraro.model;

import java.util.HashSet;

public class LinkTreeMark extends Link{

	private HashSet<Integer> trees = new HashSet<Integer>();
	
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
		return this.trees;
	}
	
}
