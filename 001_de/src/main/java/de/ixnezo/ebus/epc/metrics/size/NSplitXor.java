package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NSplitXor<br />
 * Counts the number of XOR-splitconnectors in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #XOR-splitconnectors</dd>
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
public class NSplitXor extends AbstMetric {

	private static final String NAME = "NSplitXor";

	private static final String DESCRIPTION = "Counts the number of XOR-splitconnectors in a model:"
			+ "\n\n C = #XOR-splitconnectors"
			+ "\n\n"
			+ "This metric was defined in:\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n";

	/**
	 * Constructor
	 */
	public NSplitXor() {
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
		// Only XOR splits are counted; together with the AND and OR split counts this gives the
		// split total only if the model sorts every split into one of the three.
		final double result = epc.getXorSplit().size();
		return new MetricResult(result, this);
	}
}
