package de.ixnezo.ebus.epc.metrics.util.algorithms;

import java.util.Vector;

/**
 * <code>StrongConnectedComponents</code> finds the strongly connected components of the
 * subgraph induced by the nodes {s,s+1,...,n-1} of a directed graph (Tarjan's algorithm).
 * <br>Used by Johnson's search in <code>ElementaryCyclesSearch</code>.
 */
public class StrongConnectedComponents 
{
	private int[][] adjList = null;// adjacency list of the whole graph
	private int lowestNode = 0;// lowest node of the induced subgraph
	private int[] index = null;// visiting order, -1 if not yet visited
	private int[] lowlink = null;
	private boolean[] onStack = null;
	private Vector stack = null;
	private int counter = 0;
	private Vector components = null;// found components, each a Vector of Integer
	
	/**
	 * Creates a new <code>StrongConnectedComponents</code> for a graph.
	 * @param adjList - adjacency list of the graph, row i lists the successors of node i.
	 */
	public StrongConnectedComponents(int[][] adjList)
	{
		this.adjList = adjList;
	}
	
	/**
	 * Finds, in the subgraph induced by {node,node+1,...,n-1}, the strongly connected component
	 * with the lowest node among the components that contain an edge (more than one node or
	 * a loop).
	 * @param node - lowest node of the induced subgraph.
	 * @return <code>Vector[]</code> of length n: for each node of that component a Vector of
	 * Integer with its successors inside the component, <code>null</code> for all other nodes;
	 * <code>null</code> if there is no such component.
	 */
	public Vector[] getAdjacencyList(int node)
	{
		// Every call resets all state, so one object serves successive start nodes.
		int n = adjList.length;
		lowestNode = node;
		index = new int[n];
		lowlink = new int[n];
		onStack = new boolean[n];
		stack = new Vector();
		components = new Vector();
		counter = 0;
		for (int i=0; i<n; i++)
			index[i] = -1;
		
		// Only nodes from node upward are visited; lower nodes keep index -1 and are never
		// entered.
		for (int i=node; i<n; i++)
		{
			if (index[i] == -1)
				strongConnect(i);
		}
		
		// choose the component with an edge that holds the lowest node
		Vector best = null;
		// n is above every node, so the first component with an edge always wins. Components are
		// disjoint, so no tie can occur.
		int bestLowest = n;
		for (int i=0; i<components.size(); i++)
		{
			Vector component = (Vector)components.get(i);
			// A single node without a loop holds no cycle and is skipped.
			if (!hasEdge(component))
				continue;
			int lowest = n;
			for (int j=0; j<component.size(); j++)
				lowest = Math.min(lowest, ((Integer)component.get(j)).intValue());
			if (lowest < bestLowest)
			{
				bestLowest = lowest;
				best = component;
			}
		}
		if (best == null)
			return null;
		
		boolean[] member = new boolean[n];
		for (int j=0; j<best.size(); j++)
			member[((Integer)best.get(j)).intValue()] = true;
		Vector[] result = new Vector[n];
		for (int v=0; v<n; v++)
		{
			if (!member[v])
				continue;
			result[v] = new Vector();
			for (int k=0; k<adjList[v].length; k++)
			{
				// Successors outside the chosen component, including those below node, are
				// dropped.
				if (member[adjList[v][k]])
					result[v].add(new Integer(adjList[v][k]));
			}
		}
		return result;
	}
	
	/**
	 * Recursive, so the depth can reach the number of nodes in the subgraph.
	 */
	private void strongConnect(int v)
	{
		index[v] = counter;
		lowlink[v] = counter;
		counter++;
		stack.add(new Integer(v));
		onStack[v] = true;
		
		for (int k=0; k<adjList[v].length; k++)
		{
			int w = adjList[v][k];
			// edges leaving the induced subgraph are ignored
			if (w < lowestNode)
				continue;
			if (index[w] == -1)
			{
				strongConnect(w);
				// Tree edge: v inherits how far back its child can reach.
				lowlink[v] = Math.min(lowlink[v], lowlink[w]);
			}
			else if (onStack[w])
			{
				// Edge to a node still on the stack, in v's component. Nodes already popped belong
				// to a finished component and are ignored.
				lowlink[v] = Math.min(lowlink[v], index[w]);
			}
		}
		
		// v is the root of a component: pop it from the stack
		if (lowlink[v] == index[v])
		{
			Vector component = new Vector();
			int w;
			do
			{
				w = ((Integer)stack.remove(stack.size()-1)).intValue();
				onStack[w] = false;
				component.add(new Integer(w));
			} while (w != v);
			components.add(component);
		}
	}
	
	private boolean hasEdge(Vector component)
	{
		// A component is never empty, because it always holds its root v.
		if (component.size() > 1)
			return true;
		int v = ((Integer)component.get(0)).intValue();
		for (int k=0; k<adjList[v].length; k++)
		{
			if (adjList[v][k] == v)
				return true;
		}
		return false;
	}
}
