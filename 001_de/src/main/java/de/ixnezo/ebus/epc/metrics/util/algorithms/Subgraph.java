/*
 * Gathers the nodes of a set of paths between gubNode and glbNode, then keeps every outgoing edge
 * whose target also lies in that node set. The constructor does both steps, so the getters return
 * finished sets. setNodes must run before setEdges, because edges are filtered against the
 * collected nodes.
 */
package de.ixnezo.ebus.epc.metrics.util.algorithms;

import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class Subgraph {

	private Node gubNode=null;
	private Node glbNode=null;
	private Set nodes = null;
	private Set edges = null;
	private Set paths = null;
	
	
	public Subgraph(Node gubNode,Node glbNode, Set paths){
		this.gubNode=gubNode;
		this.glbNode=glbNode;
		this.paths=paths;
		nodes = new HashSet();
		edges = new HashSet();
		setNodes();
		setEdges();
	}
	
	
	public Node getGUBNode(){
		return this.gubNode;
	}
	
	
	public Node getGLBNode(){
		return this.glbNode;
	}
	
	
	public Set getSubgraphNodes(){
		return this.nodes;
	}
	
	public Set getPaths(){
		return this.paths;
	}
	
	public Set getSubgraphEdges(){
		return this.edges;
	}
	
	private void setNodes(){
		Iterator iter = paths.iterator();
		while(iter.hasNext()){
			Path path = (Path) iter.next();
			nodes.addAll(path.getPathNodes());
		}
	}
	
	private void setEdges(){
		Iterator iter = nodes.iterator();
		while(iter.hasNext()){
			Node node = (Node) iter.next();
			Vector outgoingEdges = node.getOutgoingConnections();
			for(int i = 0; i < outgoingEdges.size();i++){
				Edge edge = (Edge)outgoingEdges.get(i);
				// Edges with no target or leaving the subgraph are skipped, so an edge from a path
				// node to a node on none of the paths is left out.
				if(edge.getTarget()!=null&&nodes.contains(edge.getTarget()))
					edges.add(edge);
			}
		}
	}
	
	public String toString(){
		String s="";
		s+="GUB-node: "+this.gubNode.getId();
		if(this.glbNode!=null)
			s+="\n\tGLB-node: "+this.glbNode.getId();
		else
			s+="\n\tGLB-node: doesn't exits";
		Iterator iter = this.paths.iterator();
		while(iter.hasNext()){
			Path p = (Path)iter.next();
			s+="\n\tPath: "+p.toString();
		}
		return s;
	}
}
