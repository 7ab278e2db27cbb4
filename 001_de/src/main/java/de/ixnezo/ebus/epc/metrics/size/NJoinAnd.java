package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NJoinAnd<br />
 * Counts the number of AND-joinconnectors in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #AND-joinconnectors</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;
 * Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.</dt>
 * </dl>
 * 
 */
public class NJoinAnd extends AbstMetric {

	private static final String NAME = "NJoinAnd";

	private static final String DESCRIPTION = "Counts the number of AND-joinconnectors in a model:"
			+ "\n\n C = #AND-joinconnectors"
			+ "\n\n"
			+ "This metric was defined in:\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n";

	/**
	 * Constructor
	 */
	public NJoinAnd() {
		// The name and description are set in the constructor so every instance reports the same
		// metric identity.
		setMetricName(NAME);
		setMetricDescription(DESCRIPTION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.ixnezo.ebus.epc.metrics.IMetric#calculateMetric(de.ixnezo.ebus.epc.metrics.util.model.EPCModel)
	 */
	public MetricResult calculateMetric(final EPCModel epc)
			throws MetricException {
		// Only connectors the model classifies as AND joins are counted; AND splits are counted
		// separately by NSplitAnd.
		final double result = epc.getAndJoin().size();
		return new MetricResult(result, this);
	}
}
