/*
 * Counts the elementary cycles of an EPC model. calculateMetric copies the model's nodes into an
 * array and builds a boolean adjacency matrix from it with AdjacencyMatrix. It then passes the
 * matrix and the same array to ElementaryCyclesSearch and uses the number of cycles that search
 * returns as the result.
 */
package de.ixnezo.ebus.epc.metrics.cycles;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.algorithms.AdjacencyMatrix;
import de.ixnezo.ebus.epc.metrics.util.algorithms.ElementaryCyclesSearch;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

/**
 * Class to calculate the number of elementary cycles of a model.
 * 
 */
public class NCycles extends AbstMetric {

	private static final String NAME = "NCycles";
	private static final String DESCRIPTION = "Calculates the number of elementary cycles in a model. An elementary cycle is a cycle where every node just occures one time.\n\n"+
	                                          "The total complexity of the model is calculated by the number of elementary cycles:\n\n"+
											  " C = #elementary_cycles";
	
	public NCycles(){
		this.setMetricName(NAME);
		this.setMetricDescription(DESCRIPTION);
	}
	
	public MetricResult calculateMetric(EPCModel epc) throws MetricException{
		// The array keeps the list order of getNodes(), and this one array goes to both the matrix
		// builder and the cycle search.
		Node[] nodeArray = new Node[epc.getNodes().size()];
		for(int i=0; i< epc.getNodes().size();i++){
			Node node = (Node)epc.getNodes().get(i);
			nodeArray[i]=node;
		}
		boolean[][] adjMatrix = AdjacencyMatrix.getAdjacencyMatrix(nodeArray);
		ElementaryCyclesSearch ecs = new ElementaryCyclesSearch(adjMatrix,nodeArray);
		int result = ecs.getElementaryCycles().size();
		return new MetricResult(result, this);
	}

}
