package de.ixnezo.ebus.epc.metrics.util.algorithms;

import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <code>CycleSets</code> represents the Cycle Sets of an epc.
 */
public class CycleSets 
{
	private EPCModel epc = null;
	
	/**
	 * Creates a new <code>CycleSets</code> for the specified epc.
	 * @param epc - the epc to search for Cycle Sets.
	 */
	public CycleSets(EPCModel epc)
	{
		this.epc = epc;
	}
	
	/**
	 * Finds all elementary cycles within the given epc and lumps cycles with identical
	 * entry and exit to a Cycle Set. 
	 * @return <code>Set</code> of cycle sets.
	 */
	public Set getCycleSets()
	{
		Set cycleSets = new HashSet();
		Set allCycleSets = new HashSet();
		
		// store all nodes in a list - create the adjacency matrix nodes
		Node[] nodes = new Node[epc.getNodes().size()];
		HashMap mapping = new HashMap();
		for (int i=0; i<epc.getNodes().size(); i++) 
		{
			Node node = (Node)epc.getNodes().get(i);
			nodes[i] = node;
			mapping.put(node, new Integer(i));
		}
	
		// The closure is computed once and shared by every CycleSet built below.
		boolean[][] adjMatrix = AdjacencyMatrix.getAdjacencyMatrix(nodes);
		boolean[][] transClosure = TransitiveClosure.getTransitiveClosure(adjMatrix);
		ElementaryCyclesSearch ecs = new ElementaryCyclesSearch(adjMatrix, nodes);
		List cycles = ecs.getElementaryCycles();
		
		for (int i=0; i<cycles.size(); i++)
		{
			List cycleNodes = (List)cycles.get(i);
			CycleSet cs = new CycleSet(cycleNodes, transClosure, mapping);
			cs.calculateNodesets();
			// CycleSet does not override equals, so every cycle is kept as its own element.
			allCycleSets.add(cs);
		}// for i
	
		// if we've got two cyclesets with same entry and exit we create one cycleset
		Iterator iterator = allCycleSets.iterator();
		while (iterator.hasNext())
		{
			// get next cycleset
			CycleSet cs = (CycleSet)iterator.next();

			// check if a cycleset with same entry and exit is already in set			
			boolean foundSet = false;
			Iterator iterator2 = cycleSets.iterator();
			while (iterator2.hasNext())
			{
				Set cycleSet = (Set)iterator2.next();
				
				// Every group holds at least one CycleSet, and all members share the same three
				// sets, so comparing with any one member is enough.
				CycleSet cs2 = (CycleSet)cycleSet.iterator().next();
				// The grouping ignores which nodes form the cycle. Cycles with different nodes but
				// equal entry, exit and successor sets end up in one group.
				if ((cs.getEntryNodes().equals(cs2.getEntryNodes()))
						&& (cs.getExitNodes().equals(cs2.getExitNodes()))
						&& (cs.getExitNodesSuccessors().equals(cs2.getExitNodesSuccessors())))
				{
					cycleSet.add(cs);
					foundSet = true;
					break;
				}
			}// while iterator2
			
			// if no cycleset with same entry and exit is already in we add a new cycleset
			if (!foundSet)
			{
				HashSet cycleSet = new HashSet();
				cycleSet.add(cs);
				cycleSets.add(cycleSet);
			}
			
		}// while iterator

	// The result is a set of sets of CycleSet. Group order follows hash iteration and may differ
	// between runs.
	return cycleSets;
	}
}
