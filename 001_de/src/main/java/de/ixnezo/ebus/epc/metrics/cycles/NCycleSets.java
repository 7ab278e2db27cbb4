/*
 * Reports the number of groups that CycleSets forms for an EPC model, without weighting them by
 * entry, exit or overlap counts. The constructor registers the name and description with
 * AbstMetric. calculateMetric builds a new CycleSets for each call and reads only the size of its
 * result, so the instance keeps no state between models.
 */
package de.ixnezo.ebus.epc.metrics.cycles;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CycleSets;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * Class for calculating the number of different cyclesets of the model.
 * A cycleset is a set of elementary cycles with the same node-sets
 * of entrynodes, exitnodes and direct successors of exitnodes.
 * @see CycleSets
 * 
 */
public class NCycleSets extends AbstMetric {

	private static final String NAME = "NumberCycleSets (NCS)";
	/**
	 * The wording for entry nodes, exit nodes and their direct successors matches
	 * CycleSetsComplexity, but the text ends with the plain count formula instead of a weighted
	 * sum.
	 */
	private static final String DESCRIPTION = "Metric for calculating the complexity of elementary cycles in a model. An elementary cycle is a cycle, where every node of the cycle occures just one time\n" +
											  "The metric is calculated using 3 sets of nodes of every cycle:\n\n" +
											  "Entrynodes: All joinconnectors in the cycle, that have a path from a node outside the strongly connected component the cycle belongs to without passing another node of the cycle.\n\n" +
											  "Exitnodes: All splitconnectors in the cycle, that have a path to a node outside the strongly connected component the cycle belongs to without passing another node of the cycle.\n\n" +
											  "Direct successors of exitnodes: All nodes that are direct successors of an exitnode of the cycle, which belong to the nodeset of the cycle itself.\n\n" +
											  "All cycles, that have the same sets of entrynodes, exitnodes and successors of exitnodes are added to the same set of elementary cycles. The total complexity of the model is calculated by the number of different sets of cycles:\n\n"+
											  " C = #cycle_sets";
	
	public NCycleSets() {
		this.setMetricName(NAME);
		this.setMetricDescription(DESCRIPTION);
	}

	public MetricResult calculateMetric(EPCModel epc) throws MetricException {
		CycleSets cs = new CycleSets(epc);
		// The size of the outer set is the group count, so a model whose CycleSets returns three
		// groups scores 3.0.
		double result = cs.getCycleSets().size();
		return new MetricResult(result,this);
	}

}
