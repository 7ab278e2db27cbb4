/*
 * Measures an EPC model's size by its split connectors: the constructor passes a fixed name and
 * description to the inherited setters, and calculateMetric wraps the size of the model's
 * split-connector collection in a MetricResult bound to this metric.
 */
package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NSplits<br />
 * Counts the number of splitconnectors in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #splitconnectors</dd>
 * </dl>
 * 
 */
public class NSplits extends AbstMetric {

	private static final String NAME = "NSplits";

	private static final String DESCRIPTION = "Counts the number of splitconnectors in a model:"
			+ "\n\n C = #splitconnectors";

	/**
	 * Constructor
	 */
	public NSplits() {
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
		// For example, a model with two split connectors gives 2.0, and this body itself raises no
		// MetricException.
		final double result = epc.getSplitConnectors().size();
		return new MetricResult(result, this);
	}
}
