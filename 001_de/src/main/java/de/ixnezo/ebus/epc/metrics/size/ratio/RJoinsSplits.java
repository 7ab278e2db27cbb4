package de.ixnezo.ebus.epc.metrics.size.ratio;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

import java.util.Vector;

/**
 * <p><code>RJoinsSplits</code> calculates the ratio of JoinConnectors to SplitConnectors
 *  in a model.
 * 
 * <p>Calculation:
 * C = #joinconnectors / #splitconnectors
 * 
 * <p>This metric was defined in:
 * <br>Mendling, Jan et al.: <i>A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model</i> / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.
 */
public class RJoinsSplits extends AbstMetric 
{
	private static final String NAME = "RJoinsSplits";
	private static final String DESCRIPTION = "Calculates the ratio of joinconnectors to splitconnectors in a model:\n\n C = #joinconnectors / #splitconnectors\n\nThis metric was defined in:\nMendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP" +
										  " Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n";
	
	/**
	 * Constructor
	 */
	public RJoinsSplits()
	{
		setMetricName(NAME);
		setMetricDescription(DESCRIPTION);
	}

	/**
	 * Calculates the ratio of JoinConnectors to SplitConnectors in the specified EPCModel
	 */
	public MetricResult calculateMetric(EPCModel epc) throws MetricException 
	{
		// get all join connectors
		Vector joinConnectors = epc.getJoinConnectors();
		// get all split connectors
		Vector splitConnectors = epc.getSplitConnectors();
		// init result
		double result = 0.0;
		
		// calculate ratio
		if (splitConnectors.size() > 0)
			result = (double)joinConnectors.size() / (double)splitConnectors.size();
		else
			result = (double)joinConnectors.size();
		
		// A model without split connectors yields the join count itself, so the value is then not
		// a ratio. For example, 3 joins and 2 splits give 1.5, while 3 joins and 0 splits give
		// 3.0. No joins always gives 0.0.
		return new MetricResult(result, this);
	}

}
