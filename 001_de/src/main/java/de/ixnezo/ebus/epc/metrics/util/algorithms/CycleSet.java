package de.ixnezo.ebus.epc.metrics.util.algorithms;

import de.ixnezo.ebus.epc.metrics.util.io.Log;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * <code>CycleSet</code> represents an elementary cycle of an epc together with
 * its entry and exit nodes.
 */
public class CycleSet 
{
	private Set entryNodes = new HashSet();
	private Set exitNodes = new HashSet();
	private Set exitNodesSuccessor = new HashSet();
	
	private List cycleNodes = null;
	private boolean[][] transitiveClosure = null;
	/**
	 * Maps each node to its row and column in transitiveClosure and to its slot in visited. Every
	 * node reached by the searches below must be present.
	 */
	private HashMap nodeIndex = new HashMap();
	/**
	 * Recreated for each candidate node and shared by the recursive search of that candidate.
	 */
	private boolean[] visited = null;

	/**
	 * Creates a new <code>CycleSet</code>.
	 * @param cycle
	 * @param transitiveClosure
	 * @param index
	 */
	public CycleSet(List cycle, boolean[][] transitiveClosure, HashMap index)
	{
		// The list, matrix and index are stored as given, not copied.
		this.cycleNodes = cycle;
		this.transitiveClosure = transitiveClosure;
		this.nodeIndex = index;
	}
	
	/**
	 * Returns the nodes that are entrynodes of the <code>CycleSet</code>.
	 * @return <code>Set</code> with entry nodes.
	 */
	public Set getEntryNodes()
	{
		// Returns the internal set itself. It stays empty until calculateNodesets has run.
		return entryNodes;
	}
	
	/**
	 * Returns the nodes that are exitnodes of the <code>CycleSet</code>.
	 * @return <code>Set</code> with exit nodes.
	 */
	public Set getExitNodes()
	{
		return exitNodes;
	}
	
	/**
	 * Returns the successor of the exitnodes of the <code>CycleSet</code>.
	 * @return <code>Set</code> with the successor of the exit nodes.
	 */
	public Set getExitNodesSuccessors()
	{
		return exitNodesSuccessor;
	}
	
	/**
	 * Returns the nodes contained in the <code>CycleSet</code>.
	 * @return <code>List</code> with all cycle nodes.
	 */
	public List getCycleNodes()
	{
		return cycleNodes;
	}

	/**
	 * Calculates the Entry and the Exit Nodes for the given <code>CycleSet</code>.
	 */
	public void calculateNodesets()
	{
		if (Log.DEBUG)
		{
			System.out.println("cycle: ");
			for (int i=0; i<cycleNodes.size(); i++)
			{
				Node n = (Node)cycleNodes.get(i);
				System.out.print(" -> "+n.getId());
			}
		}
		
		// calculate the entry nodes for the cycle
		calculateEntryNodes();
		// calculate the exit nodes for the cycle
		calculateExitNodes();
		// calculate the successors of the exitnodes
		calculateExitNodesSuccessor();
	}
	
	private void calculateEntryNodes()
	{
		for (int i=0; i<cycleNodes.size(); i++)
		{
			Node node = (Node)cycleNodes.get(i);
			// connector node types
			if ((node.getType() == Node.TYPE_AND)
					|| (node.getType() == Node.TYPE_OR)
					|| (node.getType() == Node.TYPE_XOR))
			{
				// we got a candidate
				// check how many incoming edges the node has
				if (node.getIncomingConnections().size() > 1)
				{
					// All cycle nodes are marked visited first, so the search only explores nodes
					// outside the cycle. A fresh array per candidate keeps one candidate's search
					// from hiding nodes from another.
					visited = new boolean[transitiveClosure.length];
					for (int j=0; j<cycleNodes.size(); j++)
					{
						Node n = (Node)cycleNodes.get(j);
						int index = ((Integer)nodeIndex.get(n)).intValue();
						visited[index] = true;
					}
					
					if (checkEntryNode(node))
						entryNodes.add(node);
				}// if incoming edges
			}// if node type
		}// for i
	}
	
	private void calculateExitNodes()
	{
		for (int i=0; i<cycleNodes.size(); i++)
		{
			Node node = (Node)cycleNodes.get(i);
			// connector node types
			if ((node.getType() == Node.TYPE_AND)
					|| (node.getType() == Node.TYPE_OR)
					|| (node.getType() == Node.TYPE_XOR))
			{
				// we got a candidate
				// check how many outgoing edges the node has
				if (node.getOutgoingConnections().size() > 1)
				{
					visited = new boolean[transitiveClosure.length];
					for (int j=0; j<cycleNodes.size(); j++)
					{
						Node n = (Node)cycleNodes.get(j);
						int index = ((Integer)nodeIndex.get(n)).intValue();
						visited[index] = true;
					}
					
					if (checkExitNode(node))
						exitNodes.add(node);
				}// if outgoing edges
			}// if node type
		}// for i
	}
	
	private void calculateExitNodesSuccessor()
	{
		// Reads exitNodes, so it must run after calculateExitNodes.
		Iterator iter = exitNodes.iterator();
		while (iter.hasNext())
		{
			Node exitNode = (Node)iter.next();
			Vector edges = exitNode.getOutgoingConnections();
			for (int j=0; j<edges.size(); j++)
			{
				Edge edge = (Edge)edges.get(j);
				Node target = edge.getTarget();
				// Only successors on the cycle are kept, i.e. the edges that continue around the
				// loop rather than leave it.
				if (cycleNodes.contains(target))
				{
					exitNodesSuccessor.add(target);
				}
			}			
		}// while iter
	}
	
	private boolean checkEntryNode(Node node)
	{
		Vector edges = node.getIncomingConnections();
		int index = ((Integer)nodeIndex.get(node)).intValue();
		
		for (int i=0; i<edges.size(); i++)
		{
			Edge edge = (Edge)edges.get(i);
			if (traversePathBackwards(edge, index))
				return true;
		}
		
		return false;
	}
	
	private boolean traversePathBackwards(Edge edge, int entryIndex)
	{
		Node source = edge.getSource();
		
		int index = ((Integer)nodeIndex.get(source)).intValue();
		// Each node is expanded at most once per candidate. This bounds the search and stops it
		// from looping on other cycles.
		if (visited[index] == false)
		{
			// An ancestor that the entry node cannot reach lies on a path entering from outside.
			// If every ancestor is reachable from the candidate, its extra incoming edges only
			// close loops through it.
			visited[index] = true;

			// we've found an alternative path if the current node can't be reached from the entrypoint
			if (transitiveClosure[entryIndex][index] == false)
				return true;
			
			Vector edges = source.getIncomingConnections();
			for (int i=0; i<edges.size(); i++)
			{
				Edge edge2 = (Edge)edges.get(i);
				if (traversePathBackwards(edge2, entryIndex))
					return true;
			}

			return false;
		}
		else
		{
			return false;
		}		
	}
	
	private boolean checkExitNode(Node node)
	{
		Vector edges = node.getOutgoingConnections();
		int index = ((Integer)nodeIndex.get(node)).intValue();
		
		for (int i=0; i<edges.size(); i++)
		{
			Edge edge = (Edge)edges.get(i);
			if (traversePath(edge, index))
				return true;
		}
		
		return false;
	}
	
	private boolean traversePath(Edge edge, int exitIndex)
	{
		Node target = edge.getTarget();
		
		int index = ((Integer)nodeIndex.get(target)).intValue();
		if (visited[index] == false)
		{
			// Mirrors the entry check. A descendant that cannot reach the exit node again means an
			// edge leaves the loop for good.
			visited[index] = true;

			// we've found an alternative path if the current node can't reach the exitnode
			if (transitiveClosure[index][exitIndex] == false)
				return true;
			
			Vector edges = target.getOutgoingConnections();
			for (int i=0; i<edges.size(); i++)
			{
				Edge edge2 = (Edge)edges.get(i);
				if (traversePath(edge2, exitIndex))
					return true;
			}

			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the content of the <code>CycleSet</code> as <code>string</code>.
	 */
	public String toString()
	{
		String s = "";
		if (cycleNodes != null)
		{
			for (int i=0; i<cycleNodes.size(); i++)
			{
				Node n = (Node)cycleNodes.get(i);
				s += "\t"+n.getId()+"("+n.getName()+")";
			}
		}
		
		s += "\n Entrynodes: ";
		if (entryNodes != null)
		{
			Iterator i = entryNodes.iterator();
			while (i.hasNext())
			{
				Node n = (Node)i.next();
				s += "\t"+n.getId();
			}
			
		}

		s += "\n Exitnodes: ";
		if (exitNodes != null)
		{
			Iterator i = exitNodes.iterator();
			while (i.hasNext())
			{
				Node n = (Node)i.next();
				s += "\t"+n.getId();
			}
			
		}
		
		return s;
	}
}
