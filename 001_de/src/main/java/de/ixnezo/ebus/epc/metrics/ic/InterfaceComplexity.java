/*
 * Scores an EPC model by summing, over all nodes, the square of the product of incoming and
 * outgoing connection counts, each multiplied by a weight chosen by node type. calculateMetric
 * iterates the nodes and gets the base value from calculateFanInFanOut. It then picks a weight
 * method by comparing the node type with the Node type constants and adds the weighted value to a
 * running total. Every weight method returns 1, so the result equals the plain fan-in/fan-out sum,
 * and nodes of any other type are added unweighted.
 */
package de.ixnezo.ebus.epc.metrics.ic;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.Iterator;

public class InterfaceComplexity extends AbstMetric {

	private static final String NAME = "InterfaceComplexity";
	private static final String DESCRIPTION = "Metric using the fan-in/fan-out calculation for the nodes of a model. " +
			                                  "As fan-in the incoming edges of a node are used, as fan-out the outgoing edges. " +
			                                  "The complexity of a node is then calculated as follows:\n\n" +
			                                  " C(n) = (fan_in(n) * fan_out(n))^2\n\n" +
			                                  "The total complexity of the model is the sum of the complexity of all nodes:\n\n" +
			                                  " C = SUM((fan_in(node) * fan_out(node))^2)\n\n" +
			                                  "This metric was defined in:\n\n" +
			                                  "Cardoso, Jorge and Mendling, Jan and Neumann, G. and Reijers, H.: A Discourse on Complexity of Process Models. " +
			                                  "In: J. Eder et al., eds.: Proceedings of the BPM 2006 Workshops, Workshop on Business Process Design BPI 2006, September, 5 - 7, 2006," +
			                                  " Vienna, Austria. Lecture Notes in Computer Science.\n\n" +
			                                  "The general idea of fan-in/fan-out was defined for programmodules in:\n" +
			                                  "Henry, S. and Kafura, D.: Software Structure Metrics Based on Information Flow. " +
			                                  "IEEE Transactions on Software Engineering, 7(5), September 1981.";
		
	public InterfaceComplexity() {
		this.setMetricName(NAME);
		this.setMetricDescription(DESCRIPTION);
	}

	public MetricResult calculateMetric(EPCModel epc) throws MetricException {
		double result = 0;
		
		Iterator iterNodes = epc.getNodes().iterator();
		while(iterNodes.hasNext()){
			Node node = (Node)iterNodes.next();
			// A node with no incoming or no outgoing connections gives 0 here, so it adds nothing
			// to the total whatever its weight.
			double weight = calculateFanInFanOut(node);
			int nodeType = node.getType();
			// node type codes: 4 AND, 3 OR, 5 XOR, 1 event, 2 function, 6 process interface
			if (nodeType==Node.TYPE_AND){
				weight *= getWeightANDConnector(node);
			}
			else if (nodeType==Node.TYPE_OR){
				weight *= getWeightORConnector(node);
			}
			else if (nodeType==Node.TYPE_XOR){
				weight *= getWeightXORConnector(node);
			}
			else if (nodeType==Node.TYPE_EVENT){
				weight *= getWeightEventNode(node);
			}
			else if (nodeType==Node.TYPE_FUNCTION){
				weight *= getWeightFunctionNode(node);
			}
			else if (nodeType==Node.TYPE_PROCESS_INTERFACE){
				weight *= getWeightProcessInterface(node);
			}
			// Example: a connector with 2 incoming and 3 outgoing connections adds (2*3)^2 = 36
			// times its weight of 1.
			result+=weight;
		}
		
		return new MetricResult(result,this);
	}

	/**
	 * Method to calculate fan-in/fan-out of a node and return a special complexity value for it.
	 */
	private double calculateFanInFanOut(Node node) {
		int fanIn  = node.getIncomingConnections().size();
		int fanOut = node.getOutgoingConnections().size();
		// The two counts are multiplied before squaring, so 2 incoming and 1 outgoing gives
		// (2*1)^2 = 4, not 2^2 + 1^2.
		return Math.pow(fanIn*fanOut,2);
	}

	/**
	 * Method to calculate the weight of a function.
	 */
	private double getWeightFunctionNode(Node node) {
		// Each weight method ignores its node argument and returns 1, so it leaves the
		// fan-in/fan-out value unchanged. Changing one of these return values changes the score
		// only for nodes of the matching type.
		return 1;
	}

	/**
	 * Method to calculate the weight of an event.
	 */
	private double getWeightEventNode(Node node) {
		return 1;
	}

	/**
	 * Method to calculate the XOR-connector weight.
	 */
	private double getWeightXORConnector(Node node) {
		return 1;
	}

	/**
	 * Method to calculate the OR-connector weight.
	 */
	private double getWeightORConnector(Node node) {
		return 1;
	}

	/**
	 * Method to calculate the AND-connector weight.
	 */
	private double getWeightANDConnector(Node node) {
		return 1;
	}

	/**
	 * Method to calculate a special weight for process interfaces.
	 */
	private double getWeightProcessInterface(Node node) {
		return 1;
	}

}
