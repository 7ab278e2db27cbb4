package de.ixnezo.ebus.epc.metrics.util.algorithms;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Vector;

/**
 * <code>ElementaryCyclesSearch</code> calculates all elementary cycles of a directed graph.
 * <br>Follows Johnson's algorithm for finding all elementary circuits of a directed graph.
 */
public class ElementaryCyclesSearch 
{
	private List cycles = null;// holds all cycles
	private int[][] adjList = null;
	private Object[] graphNodes = null;// array of vertex objects e.g. String, Integer, ...
	private boolean[] blocked = null;// boolean array, used for marking vertices
	private Vector[] B = null;// 'list' of vertices, used for unmarking
	private Vector stack = null;// holds vertices of the currently searched cycle
	
	/**
	 * Creates a new <code>ElementaryCyclesSearch</code> with the given adjacency matrix and nodes.
	 * @param adjMatrix - adjacency matrix with (boolean[][]).
	 * @param nodes - epc-nodes
	 */
	public ElementaryCyclesSearch(boolean[][] adjMatrix, Object[] nodes)
	{
		this.graphNodes = nodes;
		this.adjList = AdjacencyList.getAdjacencyList(adjMatrix);
	}
	
	/**
	 * Finds all elementary cycles within the given adjacency matrix and nodes
	 * @return - <code>List</code> with all elementary cycles.
	 */
	public List getElementaryCycles()
	{
		cycles = new Vector();
		blocked = new boolean[adjList.length];
		B = new Vector[adjList.length];
		stack = new Vector();
		
		// begin with the lowest vertex index s
		StrongConnectedComponents sccs = new StrongConnectedComponents(adjList);
		// The loop variable is overwritten inside the loop with the component's lowest vertex, so
		// the next pass starts just after that vertex.
		for (int s=0; s<adjList.length; s++)
		{
			// get the subgraph, induced by {s,s+1,...,n}
			Vector[] scc = sccs.getAdjacencyList(s);
			// if subgraph has no vertices
			if (scc == null)
				break;
			
			// get the lowest vertex of scc
			s = getLowestVertex(scc);
			// Only vertices of the current component are reset before the search from s.
			for (int j=0; j<scc.length; j++)
			{
				if (scc[j] != null && scc[j].size()>0)
				{
					blocked[j] = false;
					B[j] = new Vector();
				}
			}
			// Passing s as both start and target finds exactly the cycles through s.
			findCycles(s, s, scc);// calculate cycles with the startvertex s			
		}// for s
		
		return cycles;
	}
	
	private boolean findCycles(int v, int s, Vector[] adjList)
	{
		boolean f = false;
		
		stack.add(new Integer(v));// push v onto the stack
		// 'lock/mark' node
		blocked[v] = true;
		
		for (int i=0; i<adjList[v].size(); i++)
		{
			int w = ((Integer)adjList[v].get(i)).intValue();// get adjacent vertex
			// we got a cycle!
			if (w == s)
			{
				// copy the stack into a new cycle
				Vector cycle = new Vector();
				for (int j=0; j<stack.size(); j++)
				{
					int index = ((Integer)stack.get(j)).intValue();
					// The cycle stores node objects in stack order, starting with s. For example,
					// stack [2,5,7] with an edge 7->2 gives [nodes[2], nodes[5], nodes[7]].
					cycle.add(graphNodes[index]);
				}
				cycles.add(cycle);// store found cycle
				f = true;
			}
			else if (!blocked[w])
			{
				if (findCycles(w, s, adjList))
					f = true;
			}
		}// for
		
		// If no cycle goes through v, v stays blocked and is recorded in B[w] of each successor.
		// It is then freed once any of those successors is unblocked.
		if (f == false)// f is false
		{
			// for all(v,w) in adjacency[v]
			for (int k=0; k<adjList[v].size(); k++)
			{
				int w = ((Integer)adjList[v].get(k)).intValue();
				Vector v2 = B[w];
				if (!v2.contains(new Integer(v)))
					v2.add(new Integer(v));
			}
		}
		else
		{
			unblock(v);// unblock v and the vertices waiting on it
		}
		// v is on the stack only once, because blocked prevents revisits. Removing the first equal
		// Integer therefore pops the top.
		stack.remove(new Integer(v));
		return f;		
	}
	
	private void unblock(int node)
	{
		// unmark node
		blocked[node] = false;
		// create reference
		Vector Bnode = B[node];
		
		// test all elements in B(node) and element is marked
		while (Bnode.size() > 0)
		{
			Integer w = (Integer)Bnode.get(0);
			// Entries are removed as they are taken, so each waiting vertex is handled once.
			// Recursion continues only for vertices that are still blocked.
			Bnode.remove(0);// delete w from B(node)
			if (blocked[w.intValue()] == true)
			{
				unblock(w);// if w is still marked we unblock w
			}
		}
	}
	
	private int getLowestVertex(Vector[] sccAdjList)
	{
		// get the lowest index of the adjacency matrix, this is the lowest vertex
		int lowest = adjList.length;
		for (int i=0; i<sccAdjList.length; i++)
		{
			if (sccAdjList[i] != null && sccAdjList[i].size()>0)
			{
				lowest = i;
				break;
			}
		}
	
		return lowest;
	}
	
	/**
	 * Main-method just for testing purpose.
	 */
	public static void main(String args[])
	{
		// Reads test.txt from the working directory. File node numbers are 1-based and are shifted
		// to 0-based indices, while the printed labels stay 1-based.
		try {
			// read lines from a file with this format:
			// first line: number of nodes
			// second line: number of edges
			// all following lines: one edge from node i to node j in each line in the following form:
			// i j
			// i, j are the i'th node (i,j = 1,...,n)
			FileReader fr = new FileReader("test.txt");
			BufferedReader br = new BufferedReader(fr);

			String nodes = br.readLine();// read the first line - nodes
			int nodesSize = new Integer(nodes).intValue();
			String edges = br.readLine();// read the second line - edges
			int edgesSize = new Integer(edges).intValue();
	
			boolean[][] adjacencyMatrix = new boolean[nodesSize][nodesSize];

			Integer n[] = new Integer[nodesSize];
			for (int i=0; i<nodesSize; i++)
			{
				n[i] = new Integer(i+1);
			}
			
			for (int i=0; i<edgesSize; i++)
			{
				String line = br.readLine();// read each line
				String[] s = line.split(" ");// split it into strings
				
				int source = Integer.parseInt(s[0]);// first portion of the line is the source node
				int target = Integer.parseInt(s[1]);// second portion of the line is the target node
				adjacencyMatrix[source-1][target-1] = true;// set true in the adjacency matrix
			}

			ElementaryCyclesSearch sc = new ElementaryCyclesSearch(adjacencyMatrix, n);
			List cycles = sc.getElementaryCycles();
			for (int i=0; i<cycles.size(); i++)
			{
				List v = (List)cycles.get(i);
				System.out.println();
				for (int j=0; j<v.size(); j++)
					System.out.print(" " + v.get(j).toString());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		
	}
}
