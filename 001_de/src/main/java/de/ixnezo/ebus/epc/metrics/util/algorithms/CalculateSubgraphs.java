package de.ixnezo.ebus.epc.metrics.util.algorithms;

import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * <code>CalculateSubgraphs</code> calculates the maximum subgraphs of an epc.
 * <br>A subgraph is calculated for every split connector of an epc.
 */
public class CalculateSubgraphs 
{
	private EPCModel epc = null;
	private Node[] nodes = null;
	private HashMap mappingNodesNumber = null;
	
		
	/**
	 * Creates a new <code>CalculateSubgraphs</code> for the specified epc.
	 * @param epc
	 */
	public CalculateSubgraphs(EPCModel epc)
	{
		this.epc = epc;
	}
	
	/**
	 * Calculates all subgraphs within the given epc.
	 * @return <code>Vector</code> with all maximum subgraphs.
	 */
	public Vector getSubgraphs()
	{
		Vector subgraphs = new Vector();

		mappingNodesNumber = new HashMap();
		nodes = new Node[epc.getNodes().size()];
		for (int i=0; i<epc.getNodes().size(); i++)
		{
			Node node = (Node)epc.getNodes().get(i);
			mappingNodesNumber.put(node, new Integer(i));
			nodes[i] = node;
		}
	
		Vector splitConnectors = epc.getSplitConnectors();
		for (int i=0; i<splitConnectors.size(); i++)
		{
			// Calculate a subgraph for the i'th split node
			Node node = (Node)splitConnectors.get(i);
			// One subgraph is produced per split connector, in the order getSplitConnectors
			// returns them.
			Subgraph subgraph = getSubgraph(node);
			subgraphs.add(subgraph);
		}
		return subgraphs;
	}
	
	private Subgraph getSubgraph(Node node)
	{
		Subgraph subgraph = null;

		// calculate all paths
		Vector paths = getPaths(node);
		// get the greatest lowest bound node
		Node glb = getGLB(paths);
		
		if (glb != null)
		{
			// add all paths (paths from split node to the lowest bound) to the subgraph
			Set pathSet = new HashSet();
			for (int i=0; i<paths.size(); i++)
			{
				Path path = new Path();
				
				// get the i'th path
				Path path2 = (Path)paths.get(i);
				// get path nodes
				Vector nodes = path2.getPathNodes();
				for (int j=0; j<nodes.size(); j++)
				{
					Node node2 = (Node)nodes.get(j);
					path.addToPath(node2);
					// Each path is cut right after the GLB, so only the part from the split to the
					// bound remains. A path that does not contain the GLB, such as a cycle, is
					// kept whole.
					if (node2 == glb) break;
				}
				
				// Truncated paths can coincide, so duplicates are filtered by a linear scan using
				// Path.equal. This makes the step quadratic in the number of paths.
				Iterator iterator = pathSet.iterator();
				boolean exists = false;
				while (iterator.hasNext())
				{
					path2 = (Path)iterator.next();
					if (path.equal(path2))
					{
						exists = true;
						break;
					}
				}// while iterator

				if (!exists) pathSet.add(path);

			}// for i
		
			subgraph = new Subgraph(node, glb, pathSet);
			return subgraph;
		}
		
		// Without a common bound, the untruncated paths are kept and the subgraph gets a null end
		// node.
		Set pathSet = new HashSet();
		pathSet.addAll(paths);
		subgraph = new Subgraph(node, null, pathSet);
		return subgraph;
	}

	private Node getGLB(Vector paths)
	{
		Node glb = null;
		Path path = null;
		
		// choose the first path that is not a cycle
		for (int i=0; i<paths.size(); i++)
		{
			Path tmpPath = (Path)paths.get(i);
			if (!tmpPath.isCycle())
			{
				path = tmpPath;
				break;
			}
		}
	
		if (path != null)
		{
			Vector pathNodes = path.getPathNodes();
			// Index 0 is the split node, which every path starts with, so the search begins at 1.
			// The first later node that every non-cycle path contains is taken as the bound.
			for (int j=1; j<pathNodes.size(); j++)
			{
				Node node = (Node)pathNodes.get(j);
				// iterate through paths and check if all of them contain the node
				boolean foundGLB = true;
				for (int k=0; k<paths.size(); k++)
				{
					Path path2 = (Path)paths.get(k);
					if (!path2.isCycle() && (!path2.containsNode(node)))
					{
						foundGLB = false;
						break;
					}
				}// for k
			
				// we've found the GLB
				if (foundGLB == true)
				{
					glb = node;
					return glb;
				}
			}// for j
		
			return glb;
		}
				
		// Reached when every path is a cycle, so there is no reference path.
		return glb;
	}
	
	private Vector getPaths(Node node)
	{
		Vector paths = new Vector();
		
		Vector edges = node.getOutgoingConnections();
		for (int i=0; i<edges.size(); i++)
		{
			Edge link = (Edge)edges.get(i);
			Path path = new Path();
			// The path is registered before traversal. If traversal meets a branch, it is later
			// replaced by its copies.
			paths.add(path);
			path.addToPath(node);
			traversePath(path, link, paths);
		}
		
		return paths;
	}
	
	private void traversePath(Path path, Edge link, Vector paths)
	{
		Node target = link.getTarget();
		Vector edges = target.getOutgoingConnections();
		
		path.addToPath(target);
		// A path stops as soon as it revisits a node, so every path is finite even in cyclic
		// models.
		if (path.isCycle()) return;// whoops here's a cycle - abort recursion
		if (edges.size() == 0) return;// reached a leaf - abort recursion
		
		// see if branching is needed
		if (edges.size() != 1)
		{
			for (int i=0; i<edges.size(); i++)
			{
				Edge link2 = (Edge)edges.get(i);
				Path pathCopy = path.copyPath();
				paths.add(pathCopy);
				traversePath(pathCopy, link2, paths);
			}
			// The partial path is dropped so that only the full copies remain. Consecutive
			// branches multiply the number of paths, e.g. three two-way branches in a row give 8
			// paths.
			paths.remove(path);
			return;
		}
	
		// exactly one outgoing edge - continue on the same path
		Edge link2 = (Edge)edges.get(0);
		traversePath(path, link2, paths);
	}
}
