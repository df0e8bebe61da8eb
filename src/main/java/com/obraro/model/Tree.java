/*
 * Keeps a list of weighted links between named nodes and treats any node whose name contains "U"
 * as missing, recording those names in two parallel lists. Most queries build paths by rounds:
 * seed paths from single links, harvest the finished ones, then extend every remaining path by one
 * link at an end. Reversed duplicates are dropped by comparing each path's string and its reversed
 * string against the strings already harvested. Callers rename missing nodes through replaceU or
 * replaceMissingU and take links out through hasThisLink or removePath. All of these change the
 * links list in place, and getLinks returns that same list.
 */
package com.obraro.model;

import java.util.ArrayList;
import java.util.Hashtable;

public class Tree {
	/**
	 * Each Link is treated as undirected: lookups match its endpoints in either order,
	 * case-insensitively, except in linksFromH.
	 */
	private ArrayList<Link> links = new ArrayList<Link>();
	/**
	 * Names containing "U" found on the links, listed without duplicates; replaceU and
	 * replaceMissingU overwrite entries in place.
	 */
	private ArrayList<String> missingNodes = new ArrayList<String>();
	/**
	 * Starts with the same names as missingNodes; replaceMissingU renames entries here, and
	 * resetMissingNodes replaces it with a copy of missingNodes.
	 */
	private ArrayList<String> missingNodesInit = new ArrayList<String>();
	
	/**
	 * Uses the list returned by net.getLinks() as its own link list, then gathers every endpoint
	 * whose name contains "U", in first-seen order.
	 */
	public Tree(Network net){
		this.links =net.getLinks();
		for (int i = 0; i < links.size(); i++) {
			// Joining both endpoints with ", " and splitting again yields the two names, checking
			// the "to" endpoint before the "from" endpoint.
			for (String s : (links.get(i).getTo()+", "+links.get(i).getFrom()).split(", ")){
				if(s.contains("U") && !missingNodes.contains(s)){
					missingNodes.add(s);
					missingNodesInit.add(s);
				}	
			}
		}
	}
	
	/**
	 * Leaves the three lists empty, as set by their field initializers.
	 */
	public Tree(){
		
	}
	/**
	 * Builds a new Link from each of the old tree's links and copies both name lists, so adding or
	 * removing entries here leaves the old tree's lists unchanged.
	 */
	public Tree(Tree old){
		links = new ArrayList<Link>();
		for (Link l : old.links) {
			links.add(new Link(l));
		}
		missingNodes = new ArrayList<String>();
		for (String s : old.missingNodes) {
			missingNodes.add(s);
		}
		missingNodesInit = new ArrayList<String>();
		for (String s : old.missingNodesInit) {
			missingNodesInit.add(s);
		}
	}
	
	public void addLink(Link a){
		this.links.add(a);
	}
	
	/**
	 * Takes a snapshot of the current missingNodes, so later renames in either list no longer
	 * affect the other.
	 */
	public void resetMissingNodes(){
		this.missingNodesInit = new ArrayList<String>(missingNodes );
	}
	
	/**
	 * Returns the live list, so any change a caller makes to it changes this tree.
	 */
	public ArrayList<String> getMissingNodes(){
		return this.missingNodes;
	}
	
	public ArrayList<String> getMissingNodesInit(){
		return this.missingNodesInit;
	}
	
	/**
	 * Removes the link it finds, so calling it twice with the same link only succeeds twice if the
	 * tree holds two matching copies.
	 */
	public boolean hasThisLink(Link link){
		boolean res = false;
		for (int i = 0; i < links.size(); i++) {
			// A match needs an equal distance and the same pair of endpoints in either order, so
			// A-B 4 matches B-A 4 but not A-B 5.
			if(links.get(i).getDist() == link.getDist()){
				if((links.get(i).getFrom().equalsIgnoreCase(link.getFrom()) &&
					links.get(i).getTo().equalsIgnoreCase(link.getTo())) ||(
					links.get(i).getFrom().equalsIgnoreCase(link.getTo()) &&
					links.get(i).getTo().equalsIgnoreCase(link.getFrom()))){
					res = true;
					// Stops after the first removal; any further matching copies stay in the list.
					links.remove(i);
					break;
				}
			}
		}
		return res;
	}
	/**
	 * test if there is a path through Uu that ends at from or to
	 */
	public boolean hasLinkWith(String Uu, String from, String to){
		boolean res = false;
		ArrayList<Path> paths = new ArrayList<Path>(this.linksToPath() );
		for (Path p : paths) {
			// The condition matches when either end of the path equals either argument, so the
			// order of from and to does not matter.
			if(p.contains(Uu) &&((p.getFrom().equalsIgnoreCase(from) ||
				p.getTo().equalsIgnoreCase(to)) ||
				(p.getFrom().equalsIgnoreCase(to) ||
				p.getTo().equalsIgnoreCase(from)))){
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Maps each end node of the harvested paths that pass through Ux to the smallest value
	 * posOfContains gives for that end. Paths are harvested only when borderSampled() is true, and
	 * paths that cannot be extended are dropped.
	 */
	public Hashtable<String, Integer> linksTroughU2(String Ux){
		Hashtable<String, Integer> res = new Hashtable<String, Integer>();
		ArrayList<Path> pathListRes = new ArrayList<Path>();
		ArrayList<String> pathsRes = new ArrayList<String>();
		ArrayList<Path> pathList = new ArrayList<Path>();
		// Seeds one single-link path for each link touching Ux, keeping the link's own direction.
		for(int i=0; i < links.size(); i++){
			if(links.get(i).getFrom().equalsIgnoreCase(Ux) || 
					links.get(i).getTo().equalsIgnoreCase(Ux)){
				pathList.add(new Path(links.get(i)));
			}
		}
		do{
			for (int paths = 0; paths < pathList.size(); paths++) {
				// Harvested or duplicate paths leave pathList, so only unfinished paths are
				// extended below.
				if(pathList.get(paths).borderSampled()){
					Path reverse = new Path(pathList.get(paths));
					reverse.reverse();
					if(pathsRes.contains(pathList.get(paths).toString()) || 
									pathsRes.contains(reverse.toString())){
						pathList.remove(paths);
					}else{
						pathsRes.add(pathList.get(paths).toString());
						pathListRes.add(pathList.remove(paths));
					}
					// Steps back after the removal so the element that moved into this index is
					// not skipped.
					paths--;
				}
			}
			ArrayList<Path> pathListTemp = new ArrayList<Path>();
			for(int i=0; i < links.size(); i++){ 
				for (int j = 0; j < pathList.size(); j++) {
		
					// A path grows at its "to" end only when its "from" end has no "U" in its
					// name. The link is skipped if the path already contains the link's other
					// endpoint, so a path never adds a node it already holds.
					if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getFrom())
							&& !pathList.get(j).getFrom().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getTo())
									&& !pathList.get(j).getFrom().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getFrom())
							&& !pathList.get(j).getTo().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							// Reverses the stored path in place so the new link attaches at its
							// end, and the path stays reversed for the links checked after this
							// one.
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getTo())
							&& !pathList.get(j).getTo().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					}
				}
			}
			// Unharvested paths that gained no extension are dropped here, so the loop ends once
			// nothing can grow.
			pathList = new ArrayList<Path>(pathListTemp);
		}while(pathList.size()>0);
		// Only paths that contain Ux count. dists[0] applies to the path's start and dists[1] to
		// its end.
		for (Path p : pathListRes) {
			if(p.contains(Ux)){
				int[] dists = p.posOfContains(Ux);
				// Keeps the smaller value when several paths end at the same node.
				if(!res.containsKey(p.getFrom()) || res.get(p.getFrom()) > dists[0]){
					res.put(p.getFrom(), dists[0]);
				}
				if(!res.containsKey(p.getTo()) || res.get(p.getTo()) > dists[1]){
					res.put(p.getTo(), dists[1]);
				}
			}
		}
		return res;
	}

	/**
	 * Runs the same rounds as linksTroughU2 but stops after maxConnections rounds, and always runs
	 * at least one round.
	 */
	public Hashtable<String, Integer> linksTroughU2MaxConnections(String Ux, int maxConnections){
		Hashtable<String, Integer> res = new Hashtable<String, Integer>();
		ArrayList<Path> pathListRes = new ArrayList<Path>();
		ArrayList<String> pathsRes = new ArrayList<String>();
		ArrayList<Path> pathList = new ArrayList<Path>();
		for(int i=0; i < links.size(); i++){
			if(links.get(i).getFrom().equalsIgnoreCase(Ux) || 
					links.get(i).getTo().equalsIgnoreCase(Ux)){
				pathList.add(new Path(links.get(i)));
			}
		}
		do{
			// Round k harvests paths of k links, so with maxConnections = 2 the rounds stop after
			// the two-link paths are harvested. With 0 or less, only the seed round runs.
			maxConnections--;
			for (int paths = 0; paths < pathList.size(); paths++) {
				if(pathList.get(paths).borderSampled()){
					Path reverse = new Path(pathList.get(paths));
					reverse.reverse();
					if(pathsRes.contains(pathList.get(paths).toString()) || 
									pathsRes.contains(reverse.toString())){
						pathList.remove(paths);
					}else{
						pathsRes.add(pathList.get(paths).toString());
						pathListRes.add(pathList.remove(paths));
					}
					paths--;
				}
			}
			ArrayList<Path> pathListTemp = new ArrayList<Path>();
			for(int i=0; i < links.size(); i++){ 
				for (int j = 0; j < pathList.size(); j++) {
		
					if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getFrom())
							&& !pathList.get(j).getFrom().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getTo())
									&& !pathList.get(j).getFrom().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getFrom())
							&& !pathList.get(j).getTo().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getTo())
							&& !pathList.get(j).getTo().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					}
				}
			}
			pathList = new ArrayList<Path>(pathListTemp);
		}while(pathList.size()>0 && maxConnections > 0);
		for (Path p : pathListRes) {
			if(p.contains(Ux)){
				int[] dists = p.posOfContains(Ux);
				if(!res.containsKey(p.getFrom()) || res.get(p.getFrom()) > dists[0]){
					res.put(p.getFrom(), dists[0]);
				}
				if(!res.containsKey(p.getTo()) || res.get(p.getTo()) > dists[1]){
					res.put(p.getTo(), dists[1]);
				}
			}
		}
		return res;
	}
	
	/**
	 * Keys the size of each path from linksToPath that starts or ends at Ha by "Ha-otherEnd",
	 * comparing names case-sensitively.
	 */
	public Hashtable<String, Integer> linksFromH(String Ha){
		Hashtable<String, Integer> res = new Hashtable<String, Integer>();
		ArrayList<Path> paths = new ArrayList<Path>(this.linksToPath());
		for (Path p : paths) {
			if(p.getFrom().equals(Ha)){
				// When several paths join the same pair of nodes, the one listed last overwrites
				// the earlier entries for that key.
				res.put(Ha+"-"+p.getTo(), p.getSize());
			}
			else if(p.getTo().equals(Ha)){
				res.put(Ha+"-"+p.getFrom(), p.getSize());
			}
		}
		return res;
	}
	
	/**
	 * Returns paths whose middle nodes are missing nodes. Each path is built from a link with
	 * exactly one "U" end and grown from the non-U end. Links with no "U" end go straight into the
	 * result, and links with "U" at both ends are used only to extend paths.
	 */
	public ArrayList<Path> linksToPath(){
		ArrayList<Path> pathListRes = new ArrayList<Path>();
		ArrayList<String> pathsRes = new ArrayList<String>();
		ArrayList<Path> pathList = new ArrayList<Path>();
		for(int i=0; i < links.size(); i++){
			// Orients each seed so its start is the end without "U", and extension happens at the
			// "U" end.
			if(!links.get(i).getFrom().contains("U") &&
					links.get(i).getTo().contains("U")){
				pathList.add(new Path(links.get(i)));
			}
			else if(links.get(i).getFrom().contains("U") &&
					!links.get(i).getTo().contains("U")){
				pathList.add(new Path(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist())));
			}
			else if(!links.get(i).getFrom().contains("U") &&
					!links.get(i).getTo().contains("U")){
				// Only the forward string is recorded, but harvest checks both directions, so a
				// reversed copy found later is still dropped.
				pathsRes.add(new Path(links.get(i)).toString());
				pathListRes.add(new Path(links.get(i)));
			}
		}
		do{
			for (int paths = 0; paths < pathList.size(); paths++) {
				if(pathList.get(paths).borderSampled()){
					Path reverse = new Path(pathList.get(paths));
					reverse.reverse();
					if(pathsRes.contains(pathList.get(paths).toString()) || 
									pathsRes.contains(reverse.toString())){
						pathList.remove(paths);
					}else{
						pathsRes.add(pathList.get(paths).toString());
						pathListRes.add(pathList.remove(paths));
					}
					paths--;
				}
			}
			ArrayList<Path> pathListTemp = new ArrayList<Path>();
			for(int i=0; i < links.size(); i++){ 
				for (int j = 0; j < pathList.size(); j++) {
		
					if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getFrom())
							&& !pathList.get(j).getFrom().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getTo())
									&& !pathList.get(j).getFrom().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getFrom())
							&& !pathList.get(j).getTo().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getTo())
							&& !pathList.get(j).getTo().contains("U") ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					}
				}
			}
			pathList = new ArrayList<Path>(pathListTemp);
		}while(pathList.size()>0);
		return pathListRes;
	}
	
	/**
	 * Groups the paths from linksToPath by getIdentifier() and keeps every path whose size equals
	 * its group's minimum. With sizes 5, 3 and 3 for one identifier, both size-3 paths are
	 * returned.
	 */
	public ArrayList<Path> linksToPathShortest(){
		ArrayList<Path> pathListRes = new ArrayList<Path> (this.linksToPath());
		Hashtable<String, Integer> table = new Hashtable<String, Integer>();
		for (Path p : pathListRes) {
			if(!table.containsKey(p.getIdentifier()) ||
					table.get(p.getIdentifier()) > p.getSize()){
				table.put(p.getIdentifier(), p.getSize());
			}
		}
		ArrayList<Path> res = new ArrayList<Path>();
		for (Path p : pathListRes) {
			// Ties are all kept, so a group can yield more than one path.
			if(table.get(p.getIdentifier()).equals(p.getSize())){
				res.add(new Path(p));
			}
		}
		return res;
	}
	
	
	public boolean removeComplexePath(Link l){
		boolean res = true;
		return res;
	}
	
	/**
	 * Lists every path that can be built from the links without repeating a node, one for each
	 * string/reversed-string pair. Intermediate lengths are included because each round harvests
	 * all new paths.
	 */
	public ArrayList<Path> getSimplePath(){
		ArrayList<Path> pathListRes = new ArrayList<Path>();
		ArrayList<String> resString = new ArrayList<String>();
		ArrayList<Path> pathList = new ArrayList<Path>();
		for(int i=0; i < links.size(); i++){
			pathList.add(new Path(links.get(i)));
		}
		do{
			for (int path = 0; path < pathList.size(); path++) {
					Path reverse = new Path(pathList.get(path));
					reverse.reverse();
					if(resString.contains(pathList.get(path).toString()) || 
									resString.contains(reverse.toString())){
						pathList.remove(path);
						path--;
					}else{
						// Stores a copy, because the extension step below can reverse the path in
						// pathList in place.
						pathListRes.add(new Path(pathList.get(path)));
						resString.add(pathList.get(path).toString());
					}
			}
			ArrayList<Path> pathListTemp = new ArrayList<Path>();
			for(int i=0; i < links.size(); i++){
				for (int j = 0; j < pathList.size(); j++) {
					// Unlike the other builders, extension ignores "U" in node names and may
					// happen at either end.
					if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getFrom()) ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getTo().equalsIgnoreCase(links.get(i).getTo()) ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getFrom()) ){
						if(!pathList.get(j).contains(links.get(i).getTo())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(links.get(i));
							pathListTemp.add(pathTemp);
						}
					} else if(pathList.get(j).getFrom().equalsIgnoreCase(links.get(i).getTo()) ){
						if(!pathList.get(j).contains(links.get(i).getFrom())){
							pathList.get(j).reverse();
							Path pathTemp = new Path(pathList.get(j));
							pathTemp.add(new Link(links.get(i).getTo(), links.get(i).getFrom(), links.get(i).getDist()));
							pathListTemp.add(pathTemp);
						}
					}
				}
			}
			pathList = new ArrayList<Path>(pathListTemp);
		}while(pathList.size()>0);
		return pathListRes;
	}
	/**
	 * Removes one matching tree link for each link of p, matching distance and endpoints in either
	 * order. It returns false as soon as one link has no match, and also when p has no links.
	 */
	public boolean removePath(Path p){
		boolean res= false;
		for (Link l : p.getLinks()) {
			res = false;
			for (int i = 0; i < links.size(); i++) {
				if(links.get(i).getDist() == l.getDist()){
					if((links.get(i).getFrom().equalsIgnoreCase(l.getFrom()) &&
						links.get(i).getTo().equalsIgnoreCase(l.getTo())) ||(
						links.get(i).getFrom().equalsIgnoreCase(l.getTo()) &&
						links.get(i).getTo().equalsIgnoreCase(l.getFrom()))){
						links.remove(i);
						res = true;
						break;
					}
				}
			}
			if(!res){
				return res;
				//TODO delete the forgotten links from the last iterations.
			}
		}
		return res;
	}
	
	
	/**
	 * Renames old to `to` in missingNodes and on the links, then drops links that repeat an
	 * earlier one in either direction. Removing duplicates runs even when old is not found.
	 */
	public void replaceU(String old, String to){
		int pos = missingNodes.indexOf(old);
		if(pos >= 0){
			missingNodes.set(pos, to);
			for (int i = 0; i < links.size(); i++) {
				// Changes only one endpoint per link, checking from first, so a link joining old
				// to itself keeps old at its other end.
				if(links.get(i).getFrom().equalsIgnoreCase(old)){
					links.get(i).setFrom(to);
				}
				else if(links.get(i).getTo().equalsIgnoreCase(old)){
					links.get(i).setTo(to);
				}
			}
		}else{System.out.println("not done !");}
		//delete twins (A-b :: b-A)
		ArrayList<Link> newn = new ArrayList<Link>();
		
		// Keeps the first occurrence. A later link is dropped if its string matches an earlier
		// kept link or that link reversed, ignoring case.
		for (int i = 0; i < links.size(); i++) {
			boolean contain = false;
			for (int j=0; j<newn.size(); j++) {
				if(newn.get(j).toString().equalsIgnoreCase(links.get(i).toString()) || 
						newn.get(j).reversed().toString().equalsIgnoreCase(links.get(i).toString())){
					contain = true;
					break;
				}
			}
			if(!contain){
				newn.add(links.get(i));
			}
		}
		// Clears and refills the same list object, so lists obtained from getLinks before this
		// call see the result.
		this.links.clear();
		this.links.addAll(newn);
	}
	/**
	 * Renames old to `to` in both name lists and on the links, but only when old is in
	 * missingNodesInit, and without removing duplicate links. Old must then also be in
	 * missingNodes, because setting index -1 throws an IndexOutOfBoundsException.
	 */
	public void replaceMissingU(String old, String to){
		if(!to.contains("U")){
			System.out.println(old + " > "+ to);
			System.out.println("Strange");
		}
		int pos = missingNodesInit.indexOf(old);
		int pos2 = missingNodes.indexOf(old);
		if(pos >= 0){
			missingNodesInit.set(pos, to);
			missingNodes.set(pos2, to);
			for (int i = 0; i < links.size(); i++) {
				if(links.get(i).getFrom().equalsIgnoreCase(old)){
					links.get(i).setFrom(to);
				}else if(links.get(i).getTo().equalsIgnoreCase(old)){
					links.get(i).setTo(to);
				}
			}
		}
	}
	/**
	 * Joins each link's string with a trailing ";", so an empty tree gives an empty string.
	 */
	@Override
	public String toString(){
		String res = "";
		for (Link l : links) {
			res += l + ";";
		}
		return res;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Link> getLinks() {
		return links;
	}
	
	/**
	 * Insertion sort by distance, longest first. A link is placed before the first entry whose
	 * distance is less than or equal to its own, so equal distances come out in reverse input
	 * order.
	 */
	public ArrayList<Link> getSortedLongToShortLinks(){
		ArrayList<Link> res = new ArrayList<Link>();
		ArrayList<Integer> pos = new ArrayList<Integer>();
		boolean found = false;
		for(int i=0; i < links.size(); i++){
			found = false;
			for (int j = 0; j < pos.size(); j++) {
				// Example: distances 3, 5, 3 go in as [3], then [5, 3], then the second 3 is
				// inserted at index 1, giving [5, 3 (second), 3 (first)].
				if(pos.get(j) <= links.get(i).getDist()){
					pos.add(j, links.get(i).getDist());
					res.add(j, links.get(i));
					found = true;
					break;
				}
			}
			if(!found){
				pos.add(links.get(i).getDist());
				res.add(links.get(i));
			}
		}
		if(links.size() != res.size()){
			System.out.println("EROROR !!!!!");
		}
		return res;
	}

	/**
	 * Copies the references into a new list, so later changes to the caller's list don't affect
	 * this tree, though the Link objects are shared.
	 */
	public void replaceLinks(ArrayList<Link> links) {
		this.links = new ArrayList<Link>();
		for (Link l: links){
			this.links.add(l);
		}
		
	}

}
