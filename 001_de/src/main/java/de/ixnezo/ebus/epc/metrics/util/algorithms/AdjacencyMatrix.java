package de.ixnezo.ebus.epc.metrics.util.algorithms;

import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashMap;
import java.util.Vector;

/**
 * <code>AdjacencyMatrix</code> calculates the adjacency matrix for a list of epc nodes.
 * <br>If <code>a</code> is a boolean matrix and <code>a[i][j]</code> is <code>true</code> then
 * there is an edge from node[i] to node[j]. 
 */
public class AdjacencyMatrix 
{

	/**
	 * Calculates the adjacency matrix for an array of epc nodes.
	 * <br>If <code>adjacencyMatrix[i][j]</code> is <code>true</code> then
	 * <code>nodes[i]</code> has an outgoing edge to <code>nodes[j]</code>.
	 * @param nodes - an array of epc nodes.
	 * @return <code>boolean[][]</code> - an adjacency matrix.
	 */
	public static boolean[][] getAdjacencyMatrix(Node[] nodes)
	{
		// create a BooleanMatrix
		boolean[][] matrix = new boolean[nodes.length][nodes.length];
		// create a mapping from node to its ordering (number) ..
		HashMap nodeMapping = new HashMap();
		for (int i=0; i<nodes.length; i++)
		{
			Node n = nodes[i];
			nodeMapping.put(n, new Integer(i));
		}

		// ..and calculate the adjacency matrix
		for (int i=0; i<nodes.length; i++)
		{
			Node n = nodes[i];// get the current node
			Vector edges = n.getOutgoingConnections();// get its outgoing edges

			for (int j=0; j<edges.size(); j++)
			{
				Edge edge = (Edge)edges.get(j);
				Node target = edge.getTarget();// get its target node
				// Every target of an outgoing edge must be one of the given nodes. Otherwise the
				// lookup returns null and unboxing it throws a NullPointerException.
				Integer mapping = (Integer)nodeMapping.get(target);// map the node to its order
				// Parallel edges between the same pair collapse into one true entry, and a
				// self-loop sets the diagonal.
				matrix[i][mapping.intValue()] = true;// map true if a connection from node i to node j exists
			}	
		}

	return matrix;
	}
	
	/**
	 * Calculates the adjacency matrix for an adjacency list.
	 * <br>If <code>adjacencyMatrix[i][j]</code> is <code>true</code> then
	 * node <code>i</code> is adjacent to node <code>j</code>.
	 * @param adjacencyList - an adjacency list.
	 * @return <code>boolean[][]</code> - an adjacency matrix.
	 */
	public static boolean[][] getAdjacencyMatrix(int[][] adjacencyList)
	{
		boolean[][] adjacencyMatrix = new boolean[adjacencyList.length][adjacencyList.length];
		for (int i=0; i<adjacencyList.length; i++)
		{
			for (int j=0; j<adjacencyList[i].length; j++)
			{
				// Each inner array holds target indices, which must lie in 0..length-1. Rows may
				// differ in length and repeated targets are harmless. For example, {{1},{0,2},{}}
				// sets [0][1], [1][0] and [1][2].
				adjacencyMatrix[i][adjacencyList[i][j]] = true;
			}
		}
	
		return adjacencyMatrix;
	}
}
