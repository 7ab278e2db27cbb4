/*
 * Computes a join-connector complexity score for one EPC model, mirroring the split-based metric
 * but counting incoming instead of outgoing connections. Each AND join adds 1, an XOR join adds
 * its number of incoming connections, and an OR join adds 2 raised to that number, minus 1. The
 * constructor sets the name and description through the inherited setters, so callers can read
 * both without configuration.
 */
package de.ixnezo.ebus.epc.metrics.controlflow;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.Iterator;

public class JC extends AbstMetric {

	private static final String NAME = "JC";
	private static final String DESCRIPTION = "Calculates the complexity of the joinconnectors in the model. For each joinconnector 'j' a " +
			"complexity is calculated depending on the type of the connector in the following way:\n\n" +
			" C_AND(j) = 1\n" +
			" C_OR(j) = 2^#incoming_edges - 1\n" +
			" C_XOR(j) = #incoming_edges\n\n"+
			"The total complexity of a model is calculated by the sum of the complexity of all jointconnectors in the model:\n\n" +
			" C = SUM(C_AND(j_and)) + SUM(C_OR(j_or)) + SUM(C_XOR(j_xor))\n\n"+
			"This metric was defined in:\n" +
			"Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference " +
			"Model. BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n\n"+
			"It is based on a metric, that uses the same concept for splitconnectors:\n"+
			"Cardoso, Jorge: How to Measure the Control-flow Complexity of Web processes and " +
			"Workflows. Workflow Handbook 2005, WfMC, Layna Fischer (Ed.), Lighthouse Point, " +
			"FL, USA, Future Strategies Inc., pp. 199-212.";

	public JC() {
		super();
		this.setMetricDescription(DESCRIPTION);
		this.setMetricName(NAME);
	}

	/**
	 * The result starts at 0, so a model without join connectors scores 0. Join connectors of any
	 * type other than the three handled ones add nothing. Example: an AND join, an XOR join with 2
	 * incoming edges and an OR join with 2 incoming edges give 1 + 2 + 3 = 6. The int total is
	 * widened to double in the MetricResult.
	 */
	public MetricResult calculateMetric(EPCModel epc) throws MetricException {
		int result = 0;
		Iterator iterNodes = epc.getJoinConnectors().iterator();
		while(iterNodes.hasNext())
		{
			Node node = (Node) iterNodes.next();
			// connector types: 4 = AND, 3 = OR, 5 = XOR
			if(node.getType() == Node.TYPE_AND)
			{
				result += this.andJoin(node);
			}else if(node.getType() == Node.TYPE_OR)
			{
				result += this.orJoin(node);
			}else if(node.getType() == Node.TYPE_XOR)
			{
				result += this.xorJoin(node);
			}
		}
		return new MetricResult(result, this);
	}
	
	private int andJoin(Node node)
	{
		// The node is ignored here: every AND join counts 1, however many connections enter it.
		return 1;
	}
	
	private int xorJoin(Node node)
	{
		return node.getIncomingConnections().size();
	}
	
	private int orJoin(Node node)
	{
		// Math.pow returns a double that is cast to int before subtracting 1. Two incoming
		// connections give 4 - 1 = 3, one gives 2 - 1 = 1, so a single-input OR join weighs the
		// same as an AND join.
		double pow = Math.pow(2.0, (double)node.getIncomingConnections().size());
		return (int)pow-1;
	}
}
