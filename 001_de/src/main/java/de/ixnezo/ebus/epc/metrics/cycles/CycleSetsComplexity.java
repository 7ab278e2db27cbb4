/*
 * Computes a complexity score for an EPC model from the groups of elementary cycles that CycleSets
 * builds. calculateMetric delegates to calculateCycleComplexity, which scores each group
 * separately and sums the scores. A group scores the entry and exit node counts of one of its
 * CycleSet objects, plus 0.5 for each other group that shares at least one cycle node, which
 * overlaps checks. The sum is wrapped in a MetricResult tied to this metric instance.
 */
package de.ixnezo.ebus.epc.metrics.cycles;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CycleSet;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CycleSets;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This Class calculates the complexity of the model based on the idea of cyclesets.
 * 
 * @see CycleSets
 * @see CycleSet
 */
public class CycleSetsComplexity extends AbstMetric {

	private static final String NAME = "CycleSetsComplexity (CSC)";
	private static final String DESCRIPTION = "Metric for calculating the complexity of elementary cycles in a model. An elementary cycle is a cycle, where every node of the cycle occures just one time\n" +
											  "The metric is calculated using 3 sets of nodes of every cycle:\n\n" +
											  "Entrynodes: All joinconnectors in the cycle, that have a path from a node outside the strongly connected component the cycle belongs to without passing another node of the cycle.\n\n" +
											  "Exitnodes: All splitconnectors in the cycle, that have a path to a node outside the strongly connected component the cycle belongs to without passing another node of the cycle.\n\n" +
											  "Direct successors of exitnodes: All nodes that belong to the nodeset of the cycle and are direct successors of an exitnode of it.\n\n" +
											  "All cycles, that have the same sets of entrynodes, exitnodes and successors of exitnodes are added to the same set of elementary cycles. The complexity of such a set 'cs' is calculated as:\n\n"+
											  " C(cs) = #entrynodes + #exitnodes + 0.5 * #overlapping_with_cyclesets\n\n" +
											  "#overlapping_with_cyclesets means the number of other sets of cycles, that have at least one node which occures in both cyclesets.\n\n" +
											  "The total complexity of the model is calculated by the sum of all sets of cycles:\n\n" +
											  " C = SUM(C(cs))";
	
	
	/**
	 * Registers the name and the formula text with the AbstMetric base, so a new instance needs no
	 * further setup before calculateMetric.
	 */
	public CycleSetsComplexity(){
		this.setMetricName(NAME);
		this.setMetricDescription(DESCRIPTION);
	}
	
	public MetricResult calculateMetric(EPCModel epc) throws MetricException{
		double result = this.calculateCycleComplexity(epc);
		return new MetricResult(result, this);
	}

	/**
	 * Method to calculate the cycle complexity of a model.
	 * @param epc The processmodel
	 * @return The complexity of the model based on the idea of cyclesets
	 */
	private double calculateCycleComplexity(EPCModel epc){
		// getCycleSets yields a set whose elements are themselves sets of CycleSet objects, one
		// inner set per group; the casts below depend on that shape.
		CycleSets css = new CycleSets(epc);
		Set cycleSets = css.getCycleSets();
		double complexity = 0.0;
		for (Iterator iterator = cycleSets.iterator(); iterator.hasNext();) {
			double complexity2 = 0.0;
			Set cyclesSet = (Set) iterator.next();
			// The entry and exit counts come from the group's first CycleSet alone; an empty inner
			// set would make next() throw NoSuchElementException.
			CycleSet cs = (CycleSet)cyclesSet.iterator().next();
			complexity2 += cs.getEntryNodes().size();
			complexity2 += cs.getExitNodes().size();
			for (Iterator iterator2 = cycleSets.iterator(); iterator2.hasNext();) {
				Set cyclesSet2 = (Set) iterator2.next();
				// The reference comparison skips only the group itself. An overlap is counted from
				// both sides, so each overlapping pair adds 1.0 to the total. Example: a group
				// with 2 entry and 1 exit nodes that overlaps one other group scores 2 + 1 + 0.5 =
				// 3.5.
				if (cyclesSet2 == cyclesSet) continue;
				if (overlaps(cyclesSet,cyclesSet2)){
					complexity2 += 0.5;
				}
			}
			complexity += complexity2;
		}
		return complexity;
	}

	/**
	 * Method to check, if 2 sets of cycles have at least one common node.
	 */
	private boolean overlaps(Set cyclesSet, Set cyclesSet2) {
		// Collects the cycle nodes of every CycleSet in each group into one union per group, then
		// looks up each node of the first union in the second. Node matching uses the equals and
		// hashCode of the node objects, and a group with no nodes never overlaps.
		Iterator iterator = cyclesSet.iterator();
		HashSet nodeSet1 = new HashSet();
		HashSet nodeSet2 = new HashSet();
		while(iterator.hasNext()){
			CycleSet cs = (CycleSet)iterator.next();
			nodeSet1.addAll(cs.getCycleNodes());
		}
		iterator = cyclesSet2.iterator();
		while(iterator.hasNext()){
			CycleSet cs = (CycleSet)iterator.next();
			nodeSet2.addAll(cs.getCycleNodes());
		}
		iterator = nodeSet1.iterator();
		while (iterator.hasNext()){
			if (nodeSet2.contains(iterator.next()))return true;
		}
		return false;
	}

}
