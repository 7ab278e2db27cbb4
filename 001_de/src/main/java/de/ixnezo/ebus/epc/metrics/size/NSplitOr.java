package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NSplitOr<br />
 * Counts the number of OR-splitconnectors in a model<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #OR-splitconnectors</dd>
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
public class NSplitOr extends AbstMetric {

	private static final String NAME = "NSplitOr";

	private static final String DESCRIPTION = "Counts the number of OR-splitconnectors in a model"
			+ "\n\n C = #OR-splitconnectors"
			+ "\n\n"
			+ "This metric was defined in:\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n";

	/**
	 * Constructor
	 */
	public NSplitOr() {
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
		// Only OR splits are counted here; the result is a whole number widened to double, and 0.0
		// when the model has none.
		final double result = epc.getOrSplit().size();
		return new MetricResult(result, this);
	}
}
