package de.ixnezo.ebus.epc.metrics.nesting;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.algorithms.CalculateSubgraphs;
import de.ixnezo.ebus.epc.metrics.util.algorithms.Subgraph;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Metric for calculating the nesting level of an epc-model.<br>
 * For every splitconnector 's' the nesting level of it is calcuted in the following way:<br>
 * All possible outgoing paths starting with 's' are expanded. If a path
 * contains a cycle or reaches an endnode, the path is completly expanded. 
 * If there are nodes, that are part of every path from 's' to an endnode, 
 * these nodes are called 'lower bounds of s'. One of these nodes ('greatest
 * lower bound of s') is reached in the paths before all other 'lower bounds'.
 * There doesn't need to exist a 'lower bound'-node for 's', for example if there
 * are more than one endnodes reachable from 's' and the nodes of the paths from
 * 's' to the endnodes are all different (except 's' itself).<br><br>
 * 
 * After trying to find a 'greatest lower bound' of 's', a subgraph
 * (called SCOPE(s)) is build in the following way:<br>
 *  -if there exists a 'greatest lower bound' of 's', all nodes that are
 * reachable from 's' without passing the 'greatest lower bound' are
 * part of the subgraph and all edges between these nodes. 
 * The 'greatest lower bound' itself is not part of the subgraph<br>
 * - if there doesn't exist a 'greatest lower bound', all nodes that are
 * reachable from 's' are part of the subgraph and all edges between these nodes<br><br>
 *  
 * The complexity of 's' is then calculated by the number of splitconnectors in
 * SCOPE(s), which even includes 's' itself.<br>
 * The total complexity of the model is calculated as the sum of the complexity
 * of all splitconnectors in it:<br><br>
 * C = SUM(#splitconnectors in SCOPE(s))<br><br>
 * 
 * The concept of the SCOPE of a splitconnector is based on a metric-definition
 * about the nesting level of controlflow-graphs for programs:<br>
 * A Complexity Measure Based on Nesting Level,
 * ACM Sigplan Notices, 16(3), 1981, pp.63-74 1981.<br>
 * <br><br>
 * Using the nesting level of a model as complexity-metric was already proposed
 * in:<br>
 * Komplexitaetsmetriken fuer Geschaeftsprozessmodelle.
 * Modellierung 2006, Innsbruck, Austria, 
 * 22.03.2006 - 24.03.2006, 289-292. 
 * <br><br>
 * EPC-Elements used for calculating the metric are: NEXUS c, EVENT, ARC, XOR, AND, OR.
 *
 */
public class NestingLevel extends AbstMetric {


	/** Name of the metric. */
	private static final String NAME = "NestingLevel";

	/** Description of the metric. */
	private static final String DESCRIPTION = "Metric for calculating the nesting level of an epc-model.\n" +
	"For every splitconnector 's' the nesting level of it is calcuted in the following way:\n" +
	"All possible outgoing paths starting with 's' are expanded. If a path contains a cycle or reaches an endnode, the path is completly expanded. " +
	"If there are nodes, that are part of every path from 's' to an endnode, these nodes are called 'lower bounds of s'. " +
	"One of these nodes ('greatest lower bound of s') is reached in the paths before all other 'lower bounds'. " +
	"There doesn't need to exist a 'lower bound'-node for 's', for example if there are more than one endnodes reachable from" +
	" 's' and the nodes of the paths from 's' to the endnodes are all different (except 's' itself).\n\n" +
	"After trying to find a 'greatest lower bound' of 's', a subgraph (called SCOPE(s)) is build in the following way:\n " +
	"-if there exists a 'greatest lower bound' of 's', all nodes that are reachable from 's' without passing the 'greatest lower bound' " +
	"are part of the subgraph and all edges between these nodes. The 'greatest lower bound' itself is not part of the subgraph\n" +
	"- if there doesn't exist a 'greatest lower bound', all nodes that are reachable from 's' are part of the subgraph and all edges between these nodes\n\n" +
	"The complexity of 's' is then calculated by the number of splitconnectors in SCOPE(s), which even includes 's' itself.\n\n" +
	"The total complexity of the model is calculated as the sum of the complexity of all splitconnectors in it:\n\n" +
	"C = SUM(#splitconnectors in SCOPE(s))\n\n" +
	"The concept of the SCOPE of a splitconnector is based on a metric-definition about the nesting level of controlflow-graphs for programs:\n" +
	"Smith, A.B. and Jones, C.D.: A Complexity Measure Based on Nesting Level, ACM Sigplan Notices, 16(3), 1981, pp.63-74 1981.\n\n" +
	"Using the nesting level of a model as complexity-metric was already proposed in:\n" +
	"Miller, Anna and Becker, Tom: Komplexitaetsmetriken fuer Geschaeftsprozessmodelle. " +
	"Peter K. Wagner, Laura Fischer (Ed.): Modellierung 2006, Innsbruck, Austria, 22.03.2006 - 24.03.2006, 289-292.";


	/**
	 * Constructor.
	 */
	public NestingLevel() {
		super();
		setMetricName( NestingLevel.NAME );
		setMetricDescription( NestingLevel.DESCRIPTION );
	}



	/**
	 * Calculates the metric.
	 *
	 * @return Result of the metric-calculation for the epc-model.
	 *
	 * @throws MetricException
	 * 		If an error during the metrics calculation occurs.
	 */
	public MetricResult calculateMetric( EPCModel epc ) throws MetricException{
		// Sums per subgraph, so a split node inside several scopes is counted once for each.
		int result = 0;
		
		// Each subgraph is taken as the scope of one split connector; the root split node itself
		// is in its own node set and so counts toward its scope.
		CalculateSubgraphs cs = new CalculateSubgraphs(epc);
		Vector subgraphs = cs.getSubgraphs();
		
		for (int i = 0; i < subgraphs.size(); i++) {
			Subgraph subgraph = (Subgraph) subgraphs.get(i);
			// A fresh set per subgraph keeps each scope's count independent; the set keeps a node
			// from being counted twice within one scope.
			Set splitNodes = new HashSet();
			Set nodes = subgraph.getSubgraphNodes();
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				Node node = (Node) iterator.next();
				// The greatest-lower-bound node is skipped by identity, so a split connector
				// acting as the bound is not counted in that scope. The split connector list is
				// fetched again for every node and searched with contains, which is a linear scan
				// if it is a Vector.
				if( epc.getSplitConnectors().contains(node) && (subgraph.getGLBNode() != node) ){
					splitNodes.add(node);
				}
			}
			result += splitNodes.size();
		}

		return new MetricResult( result, this );
	}
	

}
