/*
 * Keeps a chain of links in which each link's To is the next link's From, and holds a running
 * total distance in size. add(Link) grows the chain at either end, flipping a link's direction so
 * that it joins on. The query methods read the ends, membership, offsets and sub-chains between
 * two nodes. replaceU, addNode and reverse edit the chain in place, and equal compares two chains
 * whichever way round they run.
 */
package com.obraro.model;

import java.util.ArrayList;
import java.util.Collections;

public class Path {
	
	/**
	 * The links run in chain order from getFrom() to getTo(); size is updated by both add methods,
	 * copied by the copy constructor and read by equal, while reverse leaves it unchanged because
	 * the distances stay the same.
	 */
	private ArrayList<Link> links = new ArrayList<Link>();
	private int size = 0;
		
	public Path(){
		links = new ArrayList<Link>();
		size = 0;
	}
	
	/**
	 * size starts at 0 from the field initializer, so after this add it equals the single link's
	 * distance.
	 */
	public Path(Link l){
		links = new ArrayList<Link>();
		add(new Link(l));
	}
	
	public Path(Path old) {
		links = new ArrayList<Link>();
		for (int i=0; i<old.links.size(); i++) {
			links.add(new Link(old.links.get(i)));
		}
		size = old.size;
	}
	
	/**
	 * pos must be at least 1 because link pos-1 is read; l is flipped when needed to join that
	 * link's To, but the link that follows it is not checked.
	 */
	public void add(Link l, int pos) {
		if (!links.get(pos-1).getTo().equalsIgnoreCase(l.getFrom())) {
			l = new Link(l.getTo(), l.getFrom(), l.getDist()); //inverse le lien
		}
		links.add(pos, l);
		size += l.getDist();
	}
	
	public void add(Link l){
		int previousSize = links.size();
		if (links.size() ==0) {
			// The first link is stored with the name that sorts lower as From, so link B->A
			// becomes A->B.
			if (l.getFrom().compareTo(l.getTo()) < 0) {
				links.add(new Link(l));
			}
			else {
				links.add(new Link(l.getTo(), l.getFrom(), l.getDist()));
			}
			size += l.getDist();			
		}
		else if (links.size()==1) {
			// With one link, both of its ends are free: for path A->B, link C->A is prepended as
			// C->A, and link C->B is appended flipped as B->C.
			if (links.get(0).getFrom().equalsIgnoreCase(l.getTo())) {
				links.add(0, new Link(l));
				size += l.getDist();
			}
			else if (links.get(0).getFrom().equalsIgnoreCase(l.getFrom())) {
				links.add(0, new Link(l.getTo(), l.getFrom(), l.getDist()));
				size += l.getDist();
			}
			else if (links.get(0).getTo().equalsIgnoreCase(l.getFrom())) {
				links.add(new Link(l));
				size += l.getDist();
			}
			else if (links.get(0).getTo().equalsIgnoreCase(l.getTo()))  {
				links.add(new Link(l.getTo(), l.getFrom(), l.getDist()));
				size += l.getDist();
			}
			else {
				System.out.println("ETRANGE !");
				System.out.println(l);
				for (Link li : links) System.out.println(li);
				System.out.println("____");
			}
		}
		else {
			// With two or more links, only the first From and the last To can join; these checks
			// use case-sensitive equals.
			if (links.get(0).getFrom().equals(l.getTo())) {
				links.add(0, new Link(l));
				size += l.getDist();
			}
			else if (links.get(0).getFrom().equals(l.getFrom())) {
				links.add(0, new Link(l.getTo(), l.getFrom(), l.getDist()));
				size += l.getDist();
			}
			else if (links.get(links.size()-1).getTo().equals(l.getFrom())) {
				links.add(new Link(l));
				size += l.getDist();
			}
			else if (links.get(links.size()-1).getTo().equals(l.getTo()))  {
				links.add(new Link(l.getTo(), l.getFrom(), l.getDist()));
				size += l.getDist();
			}
			else {
				System.out.println("ETRANGE !");
				System.out.println(l);
				for (Link li : links) System.out.println(li);
				System.out.println("____");
			}
		}
		// A successful add grows the list by exactly one; this reports a link that matched no end
		// and was dropped.
		if (previousSize != links.size()-1) System.out.println("Erreur : pas enregistre le nouveau link dans le path");
	}

	public boolean finishWith(String node) {
		boolean res = false;
		if (links.get(0).getFrom().equalsIgnoreCase(node) || links.get(links.size()-1).getTo().equalsIgnoreCase(node)) {
			res = true;
		}
		return res;
	}

	public boolean borderSampled(){
		boolean res = true;
		// Returns false when either end's name starts with "U".
		if (links.get(0).getFrom().startsWith("U") || links.get(links.size()-1).getTo().startsWith("U")) res = false;
		return res;
	}

	@Override
	public String toString() {
		String res = "";
		for (Link l : links) {
			res += l.getFrom() + " (" + l.getDist() + ") " + l.getTo() + " - ";
		}
		return res;
	}

	public boolean contains(String node){
		boolean res = false;
		for (Link l : links) {
			if (l.getFrom().equalsIgnoreCase(node) || l.getTo().equalsIgnoreCase(node)) {
				res = true;
				break;
			}
		}
		return res;
	}

	//returns the total distance up to the first link touching the node and the remaining distance
	public int[] posOfContains(String node) {
		int dist = 0;
		for (Link l : links) {
			dist += l.getDist();
			if (l.getFrom().equalsIgnoreCase(node) || l.getTo().equalsIgnoreCase(node)) {
				break;
			}
		}
		int[] res = {dist,getSize()-dist};
		return res;
	}

	public String getIdentifier(){
		ArrayList<String> res = new ArrayList<String>();
		res.add(links.get(0).getFrom());
		res.add(links.get(links.size()-1).getTo());
		// Sorting the two ends gives a path and its reverse the same identifier, for example
		// "A/C".
		Collections.sort(res);
		return  res.get(0)+"/"+res.get(1);
	}

	/**
	 * Recomputed from the links each time, apart from the size field.
	 */
	public Integer getSize(){
		int size = 0;
		for (int i=0; i<links.size(); i++) {
			size = size+links.get(i).getDist();
		}
		return size;
	}
	public ArrayList<Link> getLinks(){
		return links;
	}

	public String getFrom() {
		return links.get(0).getFrom();
	}

	public String getTo() {
		return links.get(links.size()-1).getTo();
	}
	

	public void replaceU(String old, String newn) {
		if (!newn.startsWith("U")) {
			System.out.println(old + " > " + newn) ;
			System.out.println("Strange");
		}
		// The early return prevents an endless loop, because a renamed end would still match old
		// when ignoring case.
		if (old.equalsIgnoreCase(newn)) {
			System.out.println("WHY ?");
			return; // the nodes are compared ignoring case : nothing to replace
		}
		boolean goOn = true;
		// After each rename the scan restarts, and the neighbouring link's shared end is renamed
		// too so that the chain stays joined.
		while(goOn) {
			goOn = false;
			for (int i=0; i<links.size(); i++) {
				if (links.get(i).getTo().equalsIgnoreCase(links.get(i).getFrom())) {
					System.out.println("ALERT BEFORE");
					System.out.println(links.get(i));
					System.out.println(links);
				}
				if (links.get(i).getTo().equalsIgnoreCase(old)) {
					links.get(i).setTo(newn);
					if (i+1 < links.size()) links.get(i+1).setFrom(newn);
					goOn = true;
					break;
				}
				else if (links.get(i).getFrom().equalsIgnoreCase(old)) {
					links.get(i).setFrom(newn);
					if (i > 0) links.get(i-1).setTo(newn);
					goOn = true;
					break;
				}
			}
		}		
	}

	/**
	 * Returns -1 when U1 or U2 is missing or ref is present; for A-(2)-U1-(4)-X-(1)-U2 it counts 4
	 * when U1->X is reached and adds 1 at X->U2, giving 5.
	 */
	public int getLinkBetween(String U1, String U2, String ref) {
		int res = -1;
		if (!(!contains(U1) || !contains(U2)) && !contains(ref)) {
			res = 0;
			boolean reached1 = false;
			for (int i=0; i<links.size(); i++) {
				if ((links.get(i).getFrom().equalsIgnoreCase(U1) || links.get(i).getFrom().equalsIgnoreCase(U2)) && (links.get(i).getTo().equalsIgnoreCase(U1) || links.get(i).getTo().equalsIgnoreCase(U2))) {
					res = links.get(i).getDist();
					break;
				}
				else {
					if (links.get(i).getFrom().equalsIgnoreCase(U1) || links.get(i).getFrom().equalsIgnoreCase(U2)) {
						reached1 = true;
					}
					else if (reached1 && (links.get(i).getTo().equalsIgnoreCase(U1) || links.get(i).getTo().equalsIgnoreCase(U2))) {
						// The break skips the later addition, so this last link is counted once.
						res += links.get(i).getDist();
						break;
					}
				}
				if (reached1) {
					res += links.get(i).getDist();
				}
			}
		}
		return res;
	}

	/**
	 * This walks the links in the same way as getLinkBetween, but collects them into a new Path;
	 * add joins each one to that path.
	 */
	public Path getLinksBetween(String U1, String U2, String ref) {
		Path res = new Path();
		if (!(!contains(U1) || !contains(U2)) && !contains(ref)) {
			boolean reached1 = false;
			for (int i=0; i<links.size(); i++) {
				if ((links.get(i).getFrom().equalsIgnoreCase(U1) || links.get(i).getFrom().equalsIgnoreCase(U2)) && (links.get(i).getTo().equalsIgnoreCase(U1) || links.get(i).getTo().equalsIgnoreCase(U2))) {
					res = new Path(links.get(i));
					break;
				}
				else {
					if (links.get(i).getFrom().equalsIgnoreCase(U1) || links.get(i).getFrom().equalsIgnoreCase(U2)) reached1 = true;
					else if (reached1 && (links.get(i).getTo().equalsIgnoreCase(U1) || links.get(i).getTo().equalsIgnoreCase(U2))) {
						res.add(links.get(i));
						break;
					}
				}
				if (reached1) res.add(links.get(i));
			}
		}
		return res;
	}

	
	public void reverse(){
		ArrayList<Link> newLinks = new ArrayList<Link>();
		for (Link l : links){
			// Each link is flipped and placed first, so A->B->C becomes C->B->A.
			newLinks.add(0, new Link(l.getTo(), l.getFrom(), l.getDist()));
		}
		links = new ArrayList<Link>(newLinks);
	}

	/**
	 * Splits a link whose distance equals shortenedDistance+newDistance: addNode(U1,U2,N,3,4)
	 * turns U1-(7)->U2 into U1-(3)->N-(4)->U2.
	 */
	public void addNode (String source, String oldDestination, String newDestination, int shortenedDistance, int newDistance) {
		int cnt=0;
		for (int i=0; i<links.size(); i++) {
			if (links.get(i).getFrom().equalsIgnoreCase(source) && links.get(i).getTo().equalsIgnoreCase(oldDestination) && links.get(i).getDist()==shortenedDistance+newDistance) {
				links.get(i).setTo(newDestination);
				links.get(i).setDist(shortenedDistance);
				if (i+1==links.size()) links.add(new Link(newDestination, oldDestination, newDistance));
				else links.add(i+1, new Link(newDestination, oldDestination, newDistance));
				cnt ++;
			}
			else if (links.get(i).getFrom().equalsIgnoreCase(oldDestination) && links.get(i).getTo().equalsIgnoreCase(source) && links.get(i).getDist()==shortenedDistance+newDistance ) {
				links.get(i).setFrom(newDestination);
				links.get(i).setDist(shortenedDistance);
				links.add(i, new Link(oldDestination, newDestination, newDistance));
				cnt ++;
			}
		}
		// More than one split means several links matched; it prints the count and pauses for one
		// second.
		if (cnt>1) {System.out.println("Path.addNode : cnt = " + cnt);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
	}
	
	public boolean equal(Path p2) {
		boolean res = true;
		// Because size is the stored field, a path edited by replaceU or addNode is compared by
		// the total it had through add, not by getSize().
		if (size != p2.size) res = false;
		else {
			if (!getFrom().equalsIgnoreCase(p2.getFrom())) {
				p2 = new Path(p2); // compares with a reversed copy, p2 stays as it is
				p2.reverse();
			}
			if (!getFrom().equalsIgnoreCase(p2.getFrom())) res = false;
			else {
				if (links.size() != p2.links.size()) res = false;
				else {
					for (int i=0; i<links.size(); i++) {
						if (links.get(i).getDist() != p2.links.get(i).getDist() || !links.get(i).getFrom().equalsIgnoreCase(p2.links.get(i).getFrom()) || !links.get(i).getTo().equalsIgnoreCase(p2.links.get(i).getTo())) {
							res = false;
							break;
						}
					}
				}
			}
		}
		return res;
	}

}
