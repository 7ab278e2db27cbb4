package de.ixnezo.ebus.epc.metrics.size.ratio;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

import java.util.Vector;

/**
 * <p><code>RConnectorsFunctions</code> calculates the ratio of ConnectorNodes 
 * to Functions in a model.
 * 
 * <p>Calculation:
 * C = #connectors / #functions
 */
public class RConnectorsFunctions extends AbstMetric 
{
	private static final String NAME = "RConnectorsFunctions";
	private static final String DESCRIPTION = "Calculates the ratio of connectornodes to functions in a model:\n\n C = #connectors / #functions";
	
	/**
	 * Constructor
	 */
	public RConnectorsFunctions()
	{
		setMetricName(NAME);
		setMetricDescription(DESCRIPTION);
	}

	/**
	 * Calculates the ratio of ConnectorNodes to Functions with the given EPCModel
	 */
	public MetricResult calculateMetric(EPCModel epc) throws MetricException 
	{
		// get all connectors
		Vector connectors = epc.getConnectors();
		// get all functions
		Vector functions = epc.getFunctions();
		// init result
		double result = 0.0;
		
		// calculate ratio
		if (functions.size() > 0)
			result = (double)connectors.size() / (double)functions.size();
		else		
			result = (double)connectors.size();
		
		// With no functions, the raw connector count is returned instead of dividing by zero. For
		// example, 4 connectors and 2 functions give 2.0, while 4 connectors and 0 functions give
		// 4.0.
		return new MetricResult(result, this);
	}

}
