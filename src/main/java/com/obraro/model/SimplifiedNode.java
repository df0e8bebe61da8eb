package com.obraro.model;

import com.obraro.Dialogues;

import java.util.ArrayList;
import java.util.Objects;

public class SimplifiedNode
{
	/**
	 * List of children of this SimplifiedNode
	 */
	private ArrayList<SimplifiedNode> childs = new ArrayList<>();
	/**
	 * Access to reach this SimplifiedNode from the root
	 * (any node of the tree finds it with getChild(accessToRoot))
	 */
	private ArrayList<Integer> accessToRoot = new ArrayList<>();
	/**
	 * Branch length for this SimplifiedNode
	 * available local info for the export
	 */
	private int mutations = 0;
	/**
	 * Representation of the interactions 
	 * available local info
	 */
	private int interactions = 0;
	/**
	 * Label for this SimplifiedNode
	 * available local info for the export
	 */
	private String name = "";
	/**
	 * Ancestor of this SimplifiedNode (null if the root)
	 */
	private SimplifiedNode ancestor;
	
	
	/**
	 * Constructor from a complete Node structure
	 * @param nComplete Node to convert
	 */
	public SimplifiedNode(Node nComplete)
	{
		mutations = nComplete.getMutations();
		interactions = 0;
		accessToRoot = nComplete.getAccessToRoot();
		name = nComplete.getContent();
		for(int i=0;i<nComplete.getNbChilds();++i)
		{
			SimplifiedNode child = new SimplifiedNode(nComplete.getChild(i));
			childs.add(child);
			childs.get(i).ancestor = this;
		}
	}
	
	/**
	 * Basic copy constructor
	 * @param copy
	 */
	public SimplifiedNode(SimplifiedNode copy)
	{
		mutations = copy.mutations;
		interactions = copy.interactions;
		accessToRoot = new ArrayList<>(copy.accessToRoot);
		name = copy.name;
		// The copy points to the same ancestor but is not in that ancestor's childs list.
		ancestor = copy.ancestor;
		for(int i=0;i<copy.childs.size();++i)
		{
			childs.add(new SimplifiedNode(copy.childs.get(i)));
			childs.get(i).ancestor = this;
		}
	}
	/**
	 * Constructor from a string representing the phylogeny (root)
	 * @param phylog
	 */
	public SimplifiedNode(String phylog)
	{
		// A root string ending in ')' has no length of its own. ":0" is added so the parse below
		// always finds a last ':' and the root gets 0 mutations: "(A:1,B:2)" becomes
		// "(A:1,B:2):0".
		this((phylog.charAt(phylog.length()-1)==')')?(phylog+":0"):phylog, null, new ArrayList<Integer>());
	}
	/**
	 * Constructor from a string representing the phylogeny
	 * @param phylogeny String to transform into a SimplifiedNode object
	 * @param ancestor parent of this SimplifiedNode
	 * @param accessToRoot access of this SimplifiedNode from the root
	 */
	public SimplifiedNode(String phylogeny, SimplifiedNode ancestor, ArrayList<Integer> accessToRoot)
	{
		// A comma count of 0 means a single leaf such as "A:3".
		int commaCount = phylogeny.length()-phylogeny.replace(",", "").length();
		//immediates leaf case
		if(commaCount==0)
		{
			String stripped = phylogeny.replaceAll("\\(", "").replaceAll("\\)", "");
			childs = new ArrayList<>();
			this.accessToRoot = accessToRoot;
			// The end index is always the string length, so the length runs from the last ':' to
			// the end: "A:3" gives 3. A non-integer such as "1.5" throws NumberFormatException.
			mutations = Integer.valueOf(phylogeny.substring(phylogeny.lastIndexOf(":")+1, Math.max(phylogeny.lastIndexOf(")"), phylogeny.length())));
			interactions = 0;
			// The string must contain a ':'. Otherwise substring throws.
			name = stripped.substring(0, stripped.lastIndexOf(":"));
			this.ancestor = ancestor;
		}
		//not immediates leaf case
		else
		{
			String strictWithoutZero = phylogeny.replaceAll(":0", "");
			String lessComas = strictWithoutZero.replaceAll(",", "");
			//regular node case
			if(strictWithoutZero.length()!=lessComas.length())
			{
				childs = new ArrayList<>();
				this.accessToRoot = accessToRoot;
				mutations = Integer.valueOf(phylogeny.substring(phylogeny.lastIndexOf(":")+1, Math.max(Math.max(phylogeny.lastIndexOf(")"), phylogeny.length()), phylogeny.lastIndexOf(","))));
				interactions = 0;
				// An internal node keeps a name containing commas. childUp, asNewick and rename
				// treat a comma in the name as "not yet named".
				name = phylogeny.replaceAll("\\(", "").replaceAll("\\)", "");
				this.ancestor = ancestor;
				
				//step 1 : splitting this node
				if(phylogeny.charAt(0)==',')
				{
					phylogeny = phylogeny.substring(1);
				}
				// Drops this node's own ":length" before splitting.
				phylogeny = phylogeny.substring(0, phylogeny.lastIndexOf(":"));
				int begin = 0;
				int openBr = 0;
				boolean first = true;
				// Children are cut at commas at bracket depth 1. begin holds the index of the '('
				// or ',' before the current child, hence begin+1. For "(A:1,B:2)" the children are
				// "A:1" then "B:2", the last one taken when the depth returns to 0.
				for(int i=0;i<phylogeny.length();++i)
				{
					if(phylogeny.charAt(i)=='(')
					{
						openBr += 1;
						if(first)
						{
							first=false;
							begin=i;
						}
					}
					else if(phylogeny.charAt(i)==')')
					{
						openBr -= 1;
					}
					else if(openBr==1&&phylogeny.charAt(i)==',')
					{
						// A child's access is this node's access plus its index in childs.
						ArrayList<Integer> accesToChildren = new ArrayList<>(this.accessToRoot);
						accesToChildren.add(childs.size());
						childs.add(new SimplifiedNode(phylogeny.substring(begin+1, i), this, accesToChildren));
						begin = i;
					}
					if(openBr==0&&!first)
					{
						ArrayList<Integer> accesToChildren = new ArrayList<>(this.accessToRoot);
						accesToChildren.add(childs.size());
						if(i ==phylogeny.length()-1&&phylogeny.charAt(i)!=')')
						{
							childs.add(new SimplifiedNode(phylogeny.substring(begin+1, i+1), this, accesToChildren));
						}
						else
						{
							childs.add(new SimplifiedNode(phylogeny.substring(begin+1, i), this, accesToChildren));
						}
					}
				}
			}
			//collapsed node case
			else
			{
				System.out.println(Dialogues.SET(Dialogues.COLLAPSING, new String[]{phylogeny}));
			}
		}
	}
	
	
	/**
	 * Access this node from the root
	 * @return access
	 */
	public ArrayList<Integer> getAccessToRoot()  
	{
		return accessToRoot;
	}
	
	
	/**
	 * Removes this node from its ancestor and attaches its children to the ancestor
	 * Used to collapse branch length 0
	 */
	public void childUp()
	{
		SimplifiedNode ref = this.ancestor;
		int pos = this.accessToRoot.get(accessToRoot.size()-1);
		// A composite ancestor name is replaced by the name of the collapsed child.
		if(this.ancestor.name.contains(","))
		{
			this.ancestor.name = this.name;
		}
		// pos is an int, so this removes by index. It relies on accessToRoot still matching the
		// position in the ancestor's childs, which addChild and reRoot keep true.
		ref.childs.remove(pos);
		for(int i=0;i<this.childs.size();++i)
		{
			ref.addChild(this.childs.get(i));
		}
		// The removal shifted the later siblings, so the whole subtree of the ancestor is
		// renumbered.
		ref.reRoot(new ArrayList<>(ref.accessToRoot));
	}
	
	/**
	 * Returns a copy of this subtree where every branch of length 0 is collapsed with childUp
	 */
	public SimplifiedNode childUpComplete()
	{
		SimplifiedNode res = new SimplifiedNode(this);
		boolean redo = true;
		// childUp shifts indices and appends grandchildren, which may also have length 0. The scan
		// therefore restarts until no direct child has 0 mutations, and only then are the children
		// handled recursively.
		while(redo)
		{
			redo = false;
			for(int i=0;i<res.getNbChilds();++i)
			{
				if(res.getChild(i).getMutations()==0)
				{
					res.getChild(i).childUp();
					redo = true;
				}
			}
		}
		for(int i=0;i<res.childs.size();++i)
		{
			res.childs.set(i, res.childs.get(i).childUpComplete());
		}
		return res;
	}
	
	
	
	/**
	 * Resets the access from the root of this node and of every node below it
	 * @param access new access of this node from the root
	 */
	public void reRoot(ArrayList<Integer> access)
	{
		this.accessToRoot = new ArrayList<>(access);
		for(int i=0;i<childs.size();++i)
		{
			ArrayList<Integer> accessToRoot = new ArrayList<>(access);
			accessToRoot.add(i);
			childs.get(i).reRoot(new ArrayList<>(accessToRoot));
		}
	}
	
	
	
	/**
	 * Add a child to this node
	 * ancestor, accessToRoot are adjust
	 * @param child to add
	 */
	public void addChild(SimplifiedNode child)
	{
		child.accessToRoot = new ArrayList<>(this.accessToRoot);
		child.accessToRoot.add(childs.size());
		child.ancestor = this;
		childs.add(child);
	}
	
	
	/**
	 * Use the node name for the export (mandatory for leaf)
	 * @return
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * Return the branch length of every child below this and the branch length of this
	 * @return branch length below this node
	 */
	public int getLength() 
	{
		int mutations = 0;
		for(SimplifiedNode child : childs)
		{
			mutations += child.getLength();
		}
		mutations += this.mutations;
		return mutations;
	}
	/**
	 * Hashcode for the interactions, as set by setInteractions
	 * @return
	 */
	public int getInteractions()
	{
		return this.interactions;
	}
	/**
	 * Increase the branch length of the node
	 * @param mutations to add to the current branch length
	 */
	public void addMutations(int mutations)
	{
		this.mutations += mutations;
	}
	/**
	 * merge this node with the given node of another phylogeny ( to compare
	 * 2 phylogenies on comon branches)
	 * @param sec
	 * @return
	 */
	public SimplifiedNode combineStats(SimplifiedNode sec)
	{
		SimplifiedNode n = new SimplifiedNode(this);
		for(int i=0;i<n.childs.size();++i)
		{
			// Children of sec are paired by index, so sec needs at least as many children at every
			// level.
			n.childs.set(i, n.childs.get(i).combineStats(sec.childs.get(i)));
		}
		n.mutations = n.mutations + sec.mutations;
		return n;
	}
	
	/**
	 * Get a child of this node thanks to its access and begining from the root
	 * @return child
	 */
	public SimplifiedNode getChild(ArrayList<Integer> accesToChild)
	{
		SimplifiedNode refToNode = this;
		// Climbs as many ancestors as this node's access is long to reach the root, so accesses
		// are absolute whatever node this is called on.
		for(int i=0;i<this.accessToRoot.size();++i)
		{
			refToNode = refToNode.ancestor;
		}
		for(int i=0;i<accesToChild.size();++i)
		{
			refToNode = refToNode.childs.get(accesToChild.get(i));
		}
		return refToNode;
	}
	/**
	 * Get every tips below this SimplifiedNode
	 * @return
	 */
	public ArrayList<SimplifiedNode> getTips()
	{
		ArrayList<SimplifiedNode> res = new ArrayList<>();
		if(childs.size()<1)
		{
			res.add(this);
			return res;
		}
		for(int i=0;i<childs.size();++i)
		{
			res.addAll(childs.get(i).getTips());
		}
		return res;
	}
	
	
	//******************************************************************************************
	//interactions related functions
	//******************************************************************************************
	/**
	 * For each pair of the given tips, lists the accesses of the branches on the path between them
	 * @param tips the tips which interacts with this SimplifiedNode
	 * @param indices occurrence of tips which interactions with this SimplifiedNode
	 * @return
	 */
	public ArrayList<ArrayList<ArrayList<ArrayList<Integer>>>> setListOfInteractions(ArrayList<SimplifiedNode> tips, ArrayList<Integer> indices)
	{
		ArrayList<ArrayList<ArrayList<ArrayList<Integer>>>> child1List = new ArrayList<>();
		//iterates on child 1
		for(int t1=0;t1<indices.size()-1;++t1)
		{
			ArrayList<Integer> access1 = tips.get(indices.get(t1)).accessToRoot;
			ArrayList<ArrayList<ArrayList<Integer>>> child2List = new ArrayList<>();
			//iterates on child 2
			for(int t2=t1+1;t2<indices.size();++t2)
			{
				ArrayList<Integer> access2 = tips.get(indices.get(t2)).accessToRoot;
				if(!Objects.equals(indices.get(t1), indices.get(t2)))
				{
					int j=0;
					// j stops at the first level where the two accesses differ, the depth just
					// below their last common ancestor. For two distinct tips neither access is a
					// prefix of the other, so j stays in range.
					for(; Objects.equals(access1.get(j), access2.get(j));)
					{
						++j;
					}
					ArrayList<ArrayList<Integer>> mutationsList = new ArrayList<>();
					SimplifiedNode nc1 = this.getChild(access1);
					// Collects the access of every node from each tip up to, but excluding, the
					// common ancestor, which gives the branches on the path. For [0,1] and
					// [0,2,0], j is 1 and the list is [0,1], [0,2,0], [0,2].
					for(int k=access1.size();k>j;--k)
					{
						mutationsList.add(nc1.accessToRoot);
						nc1 = nc1.ancestor;
					}
					SimplifiedNode nc2 = this.getChild(access2);
					for(int k=access2.size();k>j;--k)
					{
						mutationsList.add(nc2.accessToRoot);
						nc2 = nc2.ancestor;
					}
					child2List.add(mutationsList);
				}
			}
			child1List.add(child2List);
		}
		return child1List;
	}
	/**
	 * Set the interactions for the tips
	 * using the list of possible interactions
	 * @param listOfInteractions interactions for the tips
	 * @return Hashcode for the interactions for this tips
	 */
	public int setInteractions(ArrayList<ArrayList<ArrayList<ArrayList<Integer>>>> listOfInteractions)
	{
		String representation = "";
		for(ArrayList<ArrayList<ArrayList<Integer>>> childs1List : listOfInteractions)
		{
			int representationFils1 = 0;
			for(ArrayList<ArrayList<Integer>> childs2List : childs1List)
			{
				int dist = 0;
				for(ArrayList<Integer> mutationsList : childs2List)
				{
					dist+=getChild(mutationsList).mutations;
				}
				// Distances for one first tip are summed, so their order does not matter. The
				// per-tip values are concatenated in order. int sums wrap on overflow, and
				// different distances can give the same hash.
				representationFils1+=String.valueOf(dist).hashCode();
			}
			representation += String.valueOf(representationFils1).hashCode();
		}
		this.interactions = representation.hashCode();
		return this.interactions;
	}
	/**
	 * Lists, for each tip, the other tips at distance 0 from it (identical sequences)
	 * @param listOfInteractions interactions of the tips
	 * @param indices occurence of the tips which interacts with SimplifiedNode
	 * @param tips interactions for which we want the matrix
	 * @return
	 */
	public ArrayList<String> getPairwiseMatrix(ArrayList<ArrayList<ArrayList<ArrayList<Integer>>>> listOfInteractions, ArrayList<Integer> indices, ArrayList<SimplifiedNode> tips)
	{
		ArrayList<String> res = new ArrayList<>();
		int child=0;
		for(ArrayList<ArrayList<ArrayList<Integer>>> childs1List : listOfInteractions)
		{
			res.add("");
			for(ArrayList<ArrayList<Integer>> childs2List : childs1List)
			{
				int dist = 0;
				for(ArrayList<Integer> mutationsList : childs2List)
				{
					dist+=getChild(mutationsList).mutations;
				}
				if(dist == 0)
				{
					// A dist of 0 means every branch on the path has length 0. The last access in
					// the list is the child of the common ancestor on the second tip's side.
					res.set(child, res.get(child)+" = "+getChild(childs2List.get(childs2List.size()-1)).childUpComplete().getName());
				}
			}
			if(!res.get(child).isEmpty())
			{
				// res has one entry per first tip, in the order of listOfInteractions. An entry
				// stays empty when no other tip is at distance 0.
				res.set(child, "Identical sequences (should be removed): "+tips.get(indices.get(child)).childUpComplete().getName()+res.get(child));
			}
			++child;
		}
		return res;
	}
	
	//******************************************************************************************
	//export related functions
	//******************************************************************************************
	/**
	 * Newick format for the phylogeny with branch lengths
	 * @return newick string
	 */
	public String asNewickSized() 
	{
		if(childs.size()<1)
		{
			return name+":"+mutations;
		}
		String newick = "(";
		for(int i=0;i<childs.size();++i)
		{
			newick += childs.get(i).asNewickSized()+",";
		}
		newick = newick.substring(0, newick.length()-1)+"):"+mutations;
		// Only the root (empty access) drops its ":length", which matches the ":0" added by the
		// String constructor.
		if(accessToRoot.size()==0)
		{
			newick = newick.substring(0,newick.lastIndexOf(":"));
		}
		return newick;
	}
	
	/**
	 * Newick format for the phylogeny used at an export
	 * @return newick string
	 */
	public String asNewick(int depth)  
	{
		if(childs.size()<1)
		{
			return name;
		}
		String sup = "";
		if(!name.contains(","))
		{
			// A named internal node is written as its quoted name followed by '*' just inside the
			// bracket.
			sup = "\""+name+"\"*";
		}
		String newick = "("+sup;
		for(int i=0;i<childs.size();++i)
		{
			newick += childs.get(i).asNewick(depth+1)+",";
		}
		newick = newick.substring(0, newick.length()-1)+")";
		// At depth 0 the outer brackets are removed, so leaves A and B give "A,B".
		if(depth == 0 )
		{
			newick = newick.substring(1, newick.lastIndexOf(")"));
		}
		return newick;
	}
	
	/**
	 * Replaces a composite name (containing ",") by the newick form of this subtree
	 */
	public void rename()
	{
		if(this.name.contains(","))
		{
			this.name = this.asNewick(0);
		}
	}
	
	public int getNbChilds()
	{
		return childs.size();
	}
	public int getMutations()
	{
		return mutations;
	}
	
	public SimplifiedNode getChild(int i)
	{
		return this.childs.get(i);
	}

}
