package com.obraro.model;

import com.obraro.Dialogues;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Network {

	private ArrayList<Network> links = new ArrayList<Network>();
	private String name="", connections=""; // le nom du lìen amont du reseaux
	private int mutations = 0; // nombre de blocs à éviter
	private static int unknown=1; // incrémenteur de U
	private Network ancestor; // lien avec le daddy
	private ArrayList<Integer> access = new ArrayList<Integer>(); // direction pour l'ancètre this->ancestor
	
	private static int nns=0; //id dynamique des n de connexions
	
	/**
	 * The root points to itself and has an empty access path; getRoot stops on that empty path.
	 */
	public Network(SimplifiedNode node){
		this(node.childUpComplete(), null, new ArrayList<Integer>());
		ancestor = this;
		access = new ArrayList<Integer>();
	}
	
	/** Récupère les infos du noeud de simplification, les recopies et crée les
	 * fils jusqu'é avoir le grpahe complet.
	 * access sert à memo le passage dans l'arbre pour le récupéré.
	 * @param refNode
	 * @param ancestor
	 * @param access
	 */
	public Network(SimplifiedNode refNode, Network ancestor, ArrayList<Integer> access){
		SimplifiedNode node = new SimplifiedNode(refNode);
		this.ancestor = ancestor;
		this.access = access;
		//récupération du nombre de mutation du noeud
		this.mutations = node.getMutations();
		//récupération du nom du moeud (H ou U...)
		if (!node.getName().contains(","))
			this.name = node.getName();
		else{
			// A name holding a comma gets a fresh "U<n>" from the static counter, which reinit
			// sets back to 1.
			this.name = "U"+unknown;
			unknown++;
		}
		//récupération des fils
		for (int i=0; i<node.getNbChilds(); i++){
			ArrayList<Integer> accessChild = new ArrayList<Integer>(access);
			accessChild.add(i);
			Network child = new Network(node.getChild(i), this, accessChild);
			// Children with no mutations are not kept as links; only their names are joined into
			// connections.
			if (node.getChild(i).getMutations()>0)
				links.add(child);
			else{
				if (this.connections!=null && !this.connections.isEmpty())
					this.connections+=",";
				this.connections+=child.name;
			}
		}
	}
	
	/** Suite de la construction puisque les branches n'ont pas de 
	 * connection avec leur ancètre
	 * @param child
	 * @param name
	 * @param mutations
	 * @param ancestor
	 * @param access
	 */
	public Network(Network child, String name, int mutations, Network ancestor, ArrayList<Integer> access){
		// Splices a new node between the caller and child. The child's mutations drop by the new
		// node's, so the total distance is kept: child at 5 with mutations 2 leaves 2 then 3. The
		// new node takes the child's old path, the child gets that path plus 0, and reAccess
		// rebuilds only one level below the child.
		this.links = new ArrayList<Network>();
		this.links.add(child);
		this.name = name;
		this.mutations = mutations;
		this.ancestor=ancestor;
		this.access=new ArrayList<Integer>(access);
		for (int i=0; i<this.links.size(); i++){
			this.links.get(i).mutations-=mutations;
			this.links.get(i).ancestor=this;
			this.links.get(i).access.add(i);
			this.links.get(i).reAccess();
		}
	}
	
	public String getConn(){
		String res = "";
		for (int i=0; i<this.links.size(); i++){
			res+=this.name;
			for (int j=0; j<this.links.get(i).mutations-1; j++){
				// nns is static and never reset here, unlike the local counter in getGraph.
				res+="--n"+(nns++);
			}
			res+="--"+this.links.get(i).name+Dialogues.NEW_LINE_USED;
			res+=this.links.get(i).getConn();
		}
		return res;
	}
	
	public Network getRoot(){
		Network ref = this;
		int i = 0;
		// Walks up until the access path is empty, capped at 100 steps.
		while (ref.access.size()>0 && i<100){
			ref=ref.ancestor;i++;
		}
		return ref;
	}
	
	public String getDot(){
		String res = "Graph G{"+Dialogues.NEW_LINE_USED;
		res+=this.getGraph(0);
		// getDepth and getGraph walk the links in the same depth-first order, so the points
		// n0..n(nnsG-1) declared below match the ids used in the edges.
		int nnsG = this.getDepth();
		for (int i=0; i<nnsG; i++){
			res+="n"+i+
					"[shape=point label=\"\"];"+Dialogues.NEW_LINE_USED;
		}
		// Each link adds one mutation on top of its inner points: a link of 3 gives 2 points plus
		// 1.
		res+="//Mutations : "+(nnsG+this.getLinks().size())+Dialogues.NEW_LINE_USED; // points inside the branches, plus one mutation a branch
		res+="//Connections : "+this.links.size()+Dialogues.NEW_LINE_USED;
		ArrayList<String> ord = new ArrayList<String>();
		Tree representation = new Tree(this);
		for (Path p : representation.linksToPath()){
			ord.add("//"+p.getFrom()+" ("+p.getSize()+") "+p.getTo()+Dialogues.NEW_LINE_USED);
		}
		for (String pp : ord)
			res+=pp;
		res+="}"+Dialogues.NEW_LINE_USED;
		return res;
	}
	
	public int getDepth(){
		int nnsG = 0;
		for (int i=0; i<this.links.size(); i++){
			if (this.links.get(i).mutations>1)
				nnsG+=this.links.get(i).mutations-1;
			nnsG+=this.links.get(i).getDepth();
		}
		return nnsG;
	}
	
	public String getGraph(int length){
		String res = "";
		int nnsG = length;
		for (int i=0; i<this.links.size(); i++){
			res+=this.name;
			for (int j=0; j<this.links.get(i).mutations-1; j++){
				res+="--n"+nnsG++;
			}
			res+="--"+this.links.get(i).name+Dialogues.NEW_LINE_USED;
			res+=this.links.get(i).getGraph(nnsG);
			// The loop has already advanced past this link's own points; adding the subtree's
			// count keeps siblings from reusing ids.
			nnsG+=this.links.get(i).getDepth();
		}
		return res;
	}
	
	public static void reinit(){
		unknown = 1;
	}
	
	//renvoie toutes les adrètes du réseaux
	public ArrayList<Link> getLinks(){
		ArrayList<Link> res = new ArrayList<Link>();
		for (int i=0; i<this.links.size(); i++){
			res.add(new Link(this.name, this.links.get(i).name, this.links.get(i).mutations));
			res.addAll(this.links.get(i).getLinks());
		}
		return res;
	}
	
	public ArrayList<Network> getH(){
		ArrayList<Network> res = new ArrayList<Network>();
		if (!this.name.startsWith("U"))
			res.add(this);
		for (Network childs : this.links)
			res.addAll(childs.getH());
		return res;
	}
	
	public ArrayList<Network> getU(){
		ArrayList<Network> res = new ArrayList<Network>();
		if (this.name.startsWith("U"))
			res.add(this);
		for (Network childs : this.links)
			res.addAll(childs.getU());
		return res;
	}
	
	public boolean containsH(String name){
		boolean found = false;
		if (this.name.contains(", ")){
			for (String nameCont : this.name.split(", "))
				if (nameCont.equals(name)){
					found = true;
					break;
				}
		}else{
			if (this.name.equals(name))
				found = true;
		}
		return found;
	}
	
	public boolean containsU(String name){
		boolean found = false;
		if (this.name.contains(", ")){
			for (String nameCont : this.name.split(", "))
				if (nameCont.equals(name)){
					found = true;
					break;
				}
		}else{
			if (this.name.equals(name))
				found = true;
		}
		if (!found)
			for (int i=0; i<this.links.size(); i++){
				found = this.links.get(i).containsU(name);
				if (found)
					break;
			}
		return found;
	}
	
	public ArrayList<Integer> getH(String name){
		ArrayList<Integer> res = new ArrayList<Integer>();
		boolean found = containsH(name);
		// The result is empty when this node itself holds the name or nothing matches; the search
		// stops at the first hit.
		if (!found)
			for (int i=0; i<this.links.size(); i++){
				if (this.links.get(i).containsH(name))
					res.add(i);
				else
					res.addAll(this.links.get(i).getH(name));
				if (res.size()>0)
					break;
			}
		return res;
	}
	
	public Network accessTo(ArrayList<Integer> access){
		Network net = this;
		for (int index : access)
			net = net.links.get(index);
		return net;
	}
	
	public void setAccess(ArrayList<Integer> access){
		this.access = access;
	}
	
	public Network getAncestor(){
		return this.ancestor;
	}
	
	public String getName(){
		return this.name;
	}
	
	public static ArrayList<String> getPath(Network net1, Network net2, Network root){
		ArrayList<String> res = new ArrayList<String>();
		boolean valid = true;
		int j=0;
		// longueur du préfixe commun des deux chemins d'accès
		while (net1.access.size()>j && net2.access.size()>j &&
				net1.access.get(j).equals(net2.access.get(j))){
			j++;
		}
		Network net=net1;
		// Climbs from net1 to the common ancestor with one "-" per inner mutation. net2's side is
		// then inserted at one fixed position, so the list reads net1 ... ancestor ... net2.
		for (int mm=0; mm<net1.access.size()-j; mm++){
			res.add(net.name);
			for (int i=0; i<net.mutations-1; i++)
				res.add("-");
			net=net.getAncestor();
		}
		res.add(net.name);
		int positionning=res.size();
		net=net2;
		for (int mm=0; mm<net2.access.size()-j ; mm++){
			res.add(positionning,net.name);
			for (int i=0; i<net.mutations-1; i++)
				res.add(positionning,"-");
			net=net.getAncestor();
		}
		// Every inner entry must be "-" or a U name; any other node empties the result.
		for (int i=1; i<res.size()-1; i++){
			if (!(res.get(i).equals("-")||res.get(i).startsWith("U"))){
				valid=false; // il y a plusieurs segments a des P différentes
				break;
			}
		}
		if (!valid)
			res=new ArrayList<String>(); // re-init!
		return res;
	}
	
	/** Remplace un des enfants du noeud appelant.
	 * Utilisé pour ajouter des noeuds non complets U.
	 * Lors de la construction des noeuds non complet (U)
	 * ils prennent plusieurs lignée sourvent avec des origines
	 * communes. Changer le nom en conséquence...
	 * @param from
	 * @param to
	 * @param name
	 * @param dist
	 */
	public void addU(String from, String to, String name, int dist){
		// Returns after scanning this node's children, even when none matched; it recurses only
		// when this node is neither end.
		if (this.name.equals(from)){
			for (int i=0; i<this.links.size(); i++)
				if (this.links.get(i).name.equals(to)){
					this.links.set(i, new Network(this.links.get(i), name, dist, this, this.links.get(i).access));
				}return;
		}else if (this.name.equals(to)){
			for (int i=0; i<this.links.size(); i++)
				if (this.links.get(i).name.equals(from)){
					this.links.set(i, new Network(this.links.get(i), name, dist, this, this.links.get(i).access));
				}return;
		}else{
			for (int i=0; i<this.links.size(); i++)
				this.links.get(i).addU(from, to, name, dist);
		}
	}
	
	public String toString(){
		String res = "";
		for (Network n : this.links)
			res+=this.name+" ("+n.mutations+") "+n.name+Dialogues.NEW_LINE_USED;
		for (Network n : this.links)
			res+=n.toString();
		return res;
	}
	
	/** Ajoute les index du chemin relatif au this.ancestor courent
	 * pour chaque enfant direct selon l'ordre d'insertion.
	 */
	public void reAccess(){
		for (int i=0; i<this.links.size(); i++){
			this.links.get(i).access = new ArrayList<Integer>(this.access);
			this.links.get(i).access.add(i);
		}
	}
	
	/** Cherche le noeud possédant le nom attribué et le renomme dès qu'il est trouvé
	 * @param name
	 * @param newn
	 * @return
	 */
	public boolean reNameU(String name, String newn){
		boolean found = false;
		if (this.name.contains(", ")){
			for (String nameCont : this.name.split(", "))
				if (nameCont.equals(name)){
					found = true;
					// The match is bound to the ", " separators and both strings are quoted, so
					// only a whole entry is replaced: renaming "U1" in "U1, U12" to "H3" gives
					// "H3, U12".
					this.name = this.name.replaceFirst("(?<=^|, )"+Pattern.quote(nameCont)+"(?=, |$)", Matcher.quoteReplacement(newn));
					break;
				}
		}else{
			if (this.name.equals(name))
			{
				this.name=newn;
				found = true;}
		}
		if (!found){
			for (int i=0; i<this.links.size(); i++){
				found = this.links.get(i).reNameU(name, newn);
				if (found)
					return found;
			}
			return found;
		}
		return found;
	}
	
}
