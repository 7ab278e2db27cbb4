package de.ixnezo.ebus.epc.metrics.util.algorithms;

/**
 * This utility class calculates the transitive closure for a given adjacency list
 * or adjacency matrix.
 */
public class TransitiveClosure {
	
	/* Marks the nodes already visited in the current depth-first walk */
	private boolean[]   visited           = null;
	
	/* contains the result as an adjacency matrix */
	private boolean[][] transitiveClosure = null;
	
	/* Adjaceny List of the Graph */
	private int[][]     adjacencyList     = null;
	
	/* The constructor is set to private so 
	 * this object cannot be instantiated from outside. 
	 * Use the method {@link #getTransitiveClosure(boolean[][])} to
	 * get the Transitive Closure.
	 */
	private TransitiveClosure() {
		
	}
	
	/**
	 * Returns an n x n matrix where [i][j] is true if j is reachable from i through one or more
	 * edges.
	 */
	private boolean[][] calculateTC(int[][] adjacencyList){
		
		// save the adj list in class field
		this.adjacencyList = adjacencyList;
		
		// setup a matrix
		this.transitiveClosure = new boolean[adjacencyList.length][adjacencyList.length];
		
		// A fresh visited array per start row lets each row run its own independent search.
		for(int i = 0; i < adjacencyList.length; i++){
			// initialize the visited array
			visited = new boolean[adjacencyList.length];
			
			// The start node is only marked visited; its own cell is set only if a cycle leads
			// back to it.
			this.transitiveClosureLine(i, i);
		}
		
		return transitiveClosure;
	}
	
	/**
	 * Depth-first walk from nodeNumber that marks every reachable node in the given row.
	 */
	private void transitiveClosureLine(int row, int nodeNumber){
		
		visited[nodeNumber] = true;
		
		for(int i = 0; i < adjacencyList[nodeNumber].length; i++){
			
			// Entries must be valid indexes below the node count, or an
			// ArrayIndexOutOfBoundsException follows.
			int v = adjacencyList[nodeNumber][i];
			this.transitiveClosure[row][v] = true;
			
			if(!visited[v]){
				// Recursion depth can reach the number of nodes on a long chain.
				transitiveClosureLine(row, v);
			}
		}
	}
	
	/**
	 * Calculates the transitive closure for a given adjacency matrix.
	 * 
	 * @param adjacencyMatrix
	 * @return a boolean matix that is the transitive closure
	 */
	public static boolean[][] getTransitiveClosure(boolean[][] adjacencyMatrix){
		
		// get adjacencyList from matrix
		int[][] adjacencyList = AdjacencyList.getAdjacencyList(adjacencyMatrix);
		
		return calculateTransitiveClosure(adjacencyList);
	}
	
	/**
	 * Calculates the transitive closure for a given adjacency list.
	 * 
	 * @param adjacencyList
	 * @return a boolean matix that is the transitive closure
	 */
	public static boolean[][] getTransitiveClosure(int[][] adjacencyList){
		return calculateTransitiveClosure(adjacencyList);
	}
	
	/**
	 * Just for some reusable code.
	 * @param adjacencyList
	 * @return a boolean matix that is the transitive closure
	 */
	private static boolean[][] calculateTransitiveClosure(int[][] adjacencyList){
		// call find-transitive-closure-method
		TransitiveClosure tcc = new TransitiveClosure();
		return tcc.calculateTC(adjacencyList);			
	}
	
	/**
	 * Small demo on a ten-node graph; row 0 should reach 1 through 8 but not 9, and row 9 stays
	 * all zero.
	 */
	public static void main(String[] args) {
		boolean[][] adjMatrix = new boolean[10][10];

		adjMatrix[0][1] = true;
		adjMatrix[0][4] = true;
		adjMatrix[0][3] = true;
		adjMatrix[1][2] = true;
		adjMatrix[2][6] = true;
		adjMatrix[3][6] = true;
		adjMatrix[3][7] = true;
		adjMatrix[3][8] = true;
		adjMatrix[4][5] = true;
		adjMatrix[5][8] = true;
		adjMatrix[8][7] = true;
		
		boolean[][] r = getTransitiveClosure(adjMatrix);
		for(int i = 0; i < r.length; i++){
			System.out.println();
			for(int j = 0; j < r.length; j++){
				if(r[i][j])
					System.out.print("1 ");
				else
					System.out.print("0 ");
			}
		}
	}
}
