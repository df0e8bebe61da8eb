package com.obraro.model;

import com.obraro.Dialogues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Thread used to construct phylograms based on nodes.
 */
public class ConstructPhylograms implements Callable<ArrayList<SimplifiedNode>> {

	/**
	 * call() recomputes the passes of this same node for each position, so it is changed in place.
	 */
	private Node node;
	/**
	 * Index of the progress slot in listCharBar and listOccuped claimed at the start of call().
	 */
	private int bar;
	private AbstractModel model;
	
//===================================== CONSTRUCTOR ====================================//
	
	/**
	 * returns simplePhylograms of phylograms at the base of the cliqued network
	 * @param node
	 * @param model
	 */
	public ConstructPhylograms(Node node, AbstractModel model) {
		this.node = node;
		this.model = model;
	}
	
	/**
	 * Generates all base phylograms (written in a simplified manner to save computer space) out of a node.
	 * Equivalent to CfN resolved one by one and then merged to form cliqued networks
	 * @return
	 */
	@Override
	public ArrayList<SimplifiedNode> call() {
		//Finds a bar number
		boolean found = false;
		// Busy-waits until some slot in listOccuped is false, then claims it under the class lock.
		while(!found) {
			synchronized (ConstructPhylograms.class) { //a bar is taken by one task only
				for (int i = 0; i < AbstractModel.listOccuped.size(); i++) {
					if(!AbstractModel.listOccuped.get(i)) {
						found = true;
						bar = i;
						AbstractModel.listOccuped.set(bar, true);
						break;
					}
				}
			}
		}		
		//List containing the different phylograms that will form the base of the newly creted network
		ArrayList<SimplifiedNode> newPhylograms = new ArrayList<SimplifiedNode>();
		// Starts from the node itself, so the first merge combines the base tree with each
		// equivalent tree.
		newPhylograms.add(new SimplifiedNode(node));
		//Number of phylograms kept at the previous position, used to update the count of constructed phylograms
		int newNodes = 0;

		//stores the tips in the order of the names to be re-organised in alphabetical order
		//removes them one by one so as to avoid having identical elements
		ArrayList<SimplifiedNode> tips = new SimplifiedNode(node).getTips();
		ArrayList<String> tipsName = new ArrayList<String>();
		for(int j = 0; j < tips.size(); j++) {
			tipsName.add(tips.get(j).getName());
		}
		ArrayList<String> tipsStore = new ArrayList<String>(tipsName);
		//stores the order value, equivalent to storing tips in a tree, to be reinserted later when comparing two phylograms
		ArrayList<Integer> indices = new ArrayList<Integer>();
		Collections.sort(tipsStore);
		for(int j = 0; j < tipsName.size(); j++) {
			// indices[k] is the tip position of the k-th name in alphabetical order, e.g. tips
			// C,A,B give 1,2,0; duplicate names map to the first matching tip.
			indices.add(tipsName.indexOf(tipsStore.remove(0)));
		}
		//deletion of the lists not necessary from the reaining
		tipsName = null;
		tipsStore = null;
		
		//returns a list of interactions present between pairs of tips of the phylogram.
		//this is done to optimise the filtering of the phylograms based on their genetic distances when merging
		ArrayList<ArrayList<ArrayList<ArrayList<Integer>>>> listOfInteractions = new SimplifiedNode(node).setListOfInteractions(tips, indices);

		//This section of the function is the one dealing with the merging of different equivalent trees in different character states of the final base phylogram
//======================================Step 2 and 3 of phylogram construction with necessary filtering with pariwaise distances 
		for(int pos = 0; pos < node.getSequence().length(); pos++) {
			
			//One of the important steps is that we must re-edit the downPass/upPass/mprValue of the node for each change in pos
			node.setDownPass(pos);
			node.setUpPass(pos);
			node.setMPRState(pos);
			
			/* The different trees that are equivalent to the node under a given character state become res */
			ArrayList<SimplifiedNode> res = new ArrayList<SimplifiedNode>();
			for(Node n : Functions.buildEquivalentTrees(node, pos)) {
				res.add(new SimplifiedNode(n));
			}
			
			// A position with no equivalent trees, or with trees of length 0, adds no steps, so
			// the phylograms carry over unchanged.
			if(res.size()>0 && res.get(0).getLength()>0) {
				ArrayList<SimplifiedNode> newCombinedPhylograms = new ArrayList<SimplifiedNode>();
				
				//Each of the tree is then merged with each of the constructed phylograms that make up a partially resolved cliqued tree - including the tree at the base.
				for(int newPhylos = 0; newPhylos < newPhylograms.size(); newPhylos++) {
					// Every pair is combined, e.g. 3 kept phylograms and 4 equivalent trees give
					// 12 before filtering.
					for(int carPhylo = 0; carPhylo < res.size(); carPhylo++) {
						
						//the merging combines the connection statistics of both phylograms
						SimplifiedNode simplifiedPhyloToAdd = newPhylograms.get(newPhylos).combineStats(res.get(carPhylo));

						newCombinedPhylograms.add(simplifiedPhyloToAdd);
					}
				}
				
				//memory is freed up
				newPhylograms = new ArrayList<SimplifiedNode>();
				res = new ArrayList<SimplifiedNode>();
				model.notifyObserverBars();
				
				//this combined tree becomes the base tree
				newPhylograms = newCombinedPhylograms;
				
//=================================================================================================================================	filtering with pariwaise distances		
				//Searches for the parsimony value of each of the phylograms in the combineds (the minimum of all of them)
				int parcimonieLength = newPhylograms.get(0).getLength();
				for(int j = 1; j < newPhylograms.size(); j++) {	
					int len = newPhylograms.get(j).getLength();
					if(len<parcimonieLength) {
						parcimonieLength = len;
					}				
				}
				
				//HashSet containing the interaction hashes of the phylograms already kept
				HashSet<Integer> pairWiseDistanceFilter = new HashSet<Integer>();
				
				// Keeps one phylogram per interaction hash among those of minimum length; longer
				// ones are dropped, and different phylograms sharing a hash keep only the first.
				for(int j = 0; j < newPhylograms.size(); j++) {
					
					//Computes the interaction hash of the phylogram
					newPhylograms.get(j).setInteractions(listOfInteractions);
					int newHash = newPhylograms.get(j).getInteractions();
					
					//If not already read
					if(!pairWiseDistanceFilter.contains(newHash)) {
						
						//Add the element to the list of combined if it is of minimum tree length, i.e. of parsimony
						if(newPhylograms.get(j).getLength()==parcimonieLength) {
							pairWiseDistanceFilter.add(newHash);
							res.add(newPhylograms.get(j));
						}else if(newPhylograms.get(j).getLength()<parcimonieLength){
							System.out.println("ERROR : Error in tree length, parsimony refused.");
							try {
								Thread.sleep(200000);
							} catch (InterruptedException e) {
								System.out.println(e.getMessage());
							}
						}
					}
				}			
				// res was emptied above so it can hold the filtered list here.
				newPhylograms = res;	
			}
			
			// One more character position done for this slot's bar.
			model.listCharBar.set(bar, model.listCharBar.get(bar)+1);
			model.notifyObserverBars();
			
			//Refreshes the information of the number of phylograms already constructed
			synchronized (ConstructPhylograms.class) {
				// Adds only the change since the last position, e.g. 4 then 7 phylograms adds 4,
				// then 3, so the shared count is the sum of current sizes.
				model.tempConstructNodes += newPhylograms.size() - newNodes;
			}
			newNodes = newPhylograms.size();
			model.setChangingStatus(Dialogues.SET(
								"Phylograms built : {0} (+{1} new)", 
								new String[] {String.valueOf(
										model.phylogramsList.size()+model.tempSavedNodes), 
										String.valueOf(model.tempConstructNodes)}));
			
		}
		
		synchronized (ConstructPhylograms.class) {
			// Removes this task's share so tempConstructNodes counts only phylograms still being
			// built.
			model.tempConstructNodes -= newNodes;
		}
		// Zeroes the bar and queues its index in toUnUse; the listOccuped entry is left true here.
		model.listCharBar.set(bar, 0);
		AbstractModel.toUnUse.add(bar);
		
		return newPhylograms;
	}

}
