package de.ixnezo.ebus.epc.metrics.util.algorithms;

/**
 * <code>AdjacencyList</code> calculates the adjacency list for an adjacency matrix.
 * <br>Row <code>i</code> of the list holds the nodes <code>j</code> with an edge from
 * node <code>i</code> to node <code>j</code>, in ascending order.
 */
public class AdjacencyList 
{
	/**
	 * Calculates the adjacency list for an adjacency matrix.
	 * @param adjacencyMatrix - an adjacency matrix, <code>true</code> at [i][j] for an edge from i to j.
	 * @return <code>int[][]</code> - an adjacency list; a node without successors has an empty row.
	 */
	public static int[][] getAdjacencyList(boolean[][] adjacencyMatrix)
	{
		// Each row is sized by its own count, so rows may differ in length and a node without
		// successors gets a length 0 row.
		int[][] list = new int[adjacencyMatrix.length][];
		for (int i=0; i<adjacencyMatrix.length; i++)
		{
			int count = 0;
			for (int j=0; j<adjacencyMatrix[i].length; j++)
			{
				if (adjacencyMatrix[i][j])
					count++;
			}
			list[i] = new int[count];
			// count is reused as the write position. Scanning j upward keeps rows ascending, e.g.
			// {false,true,false,true} gives {1,3}.
			count = 0;
			for (int j=0; j<adjacencyMatrix[i].length; j++)
			{
				if (adjacencyMatrix[i][j])
					list[i][count++] = j;
			}
		}
		
		return list;
	}
}
