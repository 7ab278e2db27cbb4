/*
 * Computes a control-flow complexity score for one EPC model by summing a per-connector value over
 * the model's split connectors. Each AND split adds 1, an XOR split adds its number of outgoing
 * connections, and an OR split adds 2 raised to that number, minus 1. The constructor sets the
 * name and description through the inherited setters, so callers can read both without any
 * configuration.
 */
package de.ixnezo.ebus.epc.metrics.controlflow;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Node;

import java.util.Iterator;

public class CFC extends AbstMetric {

	private static final String NAME = "CFC";
	private static final String DESCRIPTION = "Calculates the complexity of the controlflow in the model. For each splitconnector 's' a " +
			"complexity is calculated depending on the type of the connector in the following way:\n" +
			"C_AND(s) = 1\n" +
			"C_OR(s) = 2^#outgoing_edges - 1\n" +
			"C_XOR(s) = #outgoing_edges\n\n"+
			"The total complexity of a model is calculated by the sum of the complexity of all splitconnectors in the model:\n\n" +
			" C = SUM(C_AND(s_and)) + SUM(C_OR(s_or)) + SUM(C_XOR(s_xor))\n\n"+
			"A detailed description can be found in:\n" +
			"Cardoso, J.: How to Measure the Control-flow Complexity of Web processes and " +
			"Workflows. Workflow Handbook 2005, WfMC, Layna Fischer (Ed.), Lighthouse Point, " +
			"FL, USA, Future Strategies Inc., pp. 199-212.";

	public CFC() {
		super();
		this.setMetricDescription(DESCRIPTION);
		this.setMetricName(NAME);
	}

	/**
	 * The sum starts at 0, so a model with no split connectors scores 0. Split connectors of any
	 * other type match none of the three branches and add nothing. Example: an AND split, an XOR
	 * split with 3 outgoing edges and an OR split with 3 outgoing edges give 1 + 3 + 7 = 11.
	 */
	public MetricResult calculateMetric(EPCModel epc) throws MetricException {
		int result = 0;
		Iterator iterNodes = epc.getSplitConnectors().iterator();
		while(iterNodes.hasNext())
		{
			Node node = (Node) iterNodes.next();
			// connector types: 4 = AND, 3 = OR, 5 = XOR
			if(node.getType() == Node.TYPE_AND)
			{
				result += this.andSplit(node);
			}else if(node.getType() == Node.TYPE_OR)
			{
				result += this.orSplit(node);
			}else if(node.getType() == Node.TYPE_XOR)
			{
				result += this.xorSplit(node);
			}
		}
		return new MetricResult(result, this);
	}
	
	private int andSplit(Node node)
	{
		// The node is not read: an AND split weighs 1 no matter how many connections leave it.
		return 1;
	}
	
	private int xorSplit(Node node)
	{
		return node.getOutgoingConnections().size();
	}
	
	private int orSplit(Node node)
	{
		// The double from Math.pow is cast to int before the subtraction. With 3 outgoing
		// connections this gives 8 - 1 = 7, and with none it gives 1 - 1 = 0.
		double pow = Math.pow(2.0, (double)node.getOutgoingConnections().size());
		return (int)pow-1;
	}
}
