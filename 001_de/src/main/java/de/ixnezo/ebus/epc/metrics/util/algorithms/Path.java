/*
 * Records an ordered sequence of graph nodes and flags a cycle as soon as any node is added a
 * second time. A copy is built by re-adding each node in order, so the cycle flag carries over.
 * Equality requires the same size and the same node objects, by reference, in the same order.
 */
package de.ixnezo.ebus.epc.metrics.util.algorithms;

import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.Iterator;
import java.util.Vector;

public class Path {

	private Vector pathNodes=null;
	private boolean isCycle=false;
	
	
	
	public Path(){
		pathNodes = new Vector();
	}
	
	public void addToPath(Node node){
		if(containsNode(node)){
			// Once set, the flag stays true; adding A, B, A marks the path as a cycle.
			isCycle=true;
		}
		pathNodes.add(node);
	}

	public boolean containsNode(Node node){
		return pathNodes.contains(node);
	}
	
	public boolean isCycle(){
		return isCycle;
	}
	
	public Vector getPathNodes(){
		// Returns the stored vector itself, so nodes added through it bypass the cycle check in
		// addToPath.
		return this.pathNodes;
	}
	
	public Path copyPath(){
		Path copy = new Path();
		Iterator iterator = pathNodes.iterator();
		while(iterator.hasNext()){
			Node node = (Node) iterator.next();
			copy.addToPath(node);
		}
		return copy;
	}
	
	public boolean equal(Path path){
		Vector nodes = path.getPathNodes();
		if(this.pathNodes.size()!=nodes.size()){
			return false;
		}
		for(int i = 0; i < this.pathNodes.size(); i++){
			if(this.pathNodes.get(i)!=nodes.get(i)){
				return false;
			}
		}
		return true;
	}
	
	public String toString() {
		String s="";
		// An empty path gives the empty string.
		if(this.pathNodes!=null && !this.pathNodes.isEmpty()){
			for (int i=0;i<this.pathNodes.size()-1;i++){
				Node node = (Node) this.pathNodes.get(i);
				s+=node.getName()+"/"+node.getId()+" --> ";
			}
			Node node = (Node) this.pathNodes.get(this.pathNodes.size()-1);
			s+=node.getName()+"/"+node.getId();
		}
		
		return s;
	}

}
