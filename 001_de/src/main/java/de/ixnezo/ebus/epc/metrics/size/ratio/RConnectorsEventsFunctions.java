package de.ixnezo.ebus.epc.metrics.size.ratio;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

import java.util.Vector;

/**
 * <p><code>RConnectorsEventsFunctions</code> calculates the ratio of ConnectorNodes 
 * to Functions and Internal Events in a model.
 * 
 * <p>Calculation:
 * C = #connectors / (#functions + #internal_events)
 */
public class RConnectorsEventsFunctions extends AbstMetric
{
	private static final String NAME = "RConnectorsEventsFunctions";
	private static final String DESCRIPTION = "Calculates the ratio of connectornodes to functions and internal events in a model:\n\n C = #connectors / (#functions + #internal_events)";

	
	/**
	 * Constructor
	 */
	public RConnectorsEventsFunctions() 
	{
		setMetricName(NAME);
		setMetricDescription(DESCRIPTION);
	}

	/**
	 * Calculates the ratio of ConnectorNodes to Functions and Internal Events within the specified EPCModel
	 */
	public MetricResult calculateMetric(EPCModel epc) throws MetricException 
	{
		// get all connectors
		Vector connectors = epc.getConnectors();
		// collect internal events and functions
		Vector eventsFunctions = new Vector();
		// initialize result
		double result = 0.0;
		
		// The two lists are appended only to get their combined size, so a node returned by both
		// getInternalEvents and getFunctions would be counted twice.
		eventsFunctions.addAll(epc.getInternalEvents());
		eventsFunctions.addAll(epc.getFunctions());
			
		// calculate ratio
		if (eventsFunctions.size() > 0)
			result = (double)connectors.size() / (double)eventsFunctions.size();
		else
			result = (double)connectors.size();
		
		// With no functions and no internal events, the division is skipped and the plain
		// connector count is returned. For example, 3 connectors and 0 nodes give 3.0 instead of
		// Infinity or NaN.
		return new MetricResult(result, this);
	}

}
