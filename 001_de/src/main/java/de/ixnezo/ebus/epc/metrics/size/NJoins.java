/*
 * Measures an EPC model's size by its join connectors: the constructor passes a fixed name and
 * description to the inherited setters, and calculateMetric wraps the size of the model's
 * join-connector collection in a MetricResult bound to this metric.
 */
package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NJoins<br />
 * Counts the number of joinconnectors in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #joinconnectors</dd>
 * </dl>
 * 
 */
public class NJoins extends AbstMetric {

	private static final String NAME = "NJoins";

	private static final String DESCRIPTION = "Counts the number of joinconnectors in a model:"
			+ "\n\n C = #joinconnectors";

	/**
	 * Constructor
	 */
	public NJoins() {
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
		// A model with no join connectors gives 0.0, and a null model fails here with a
		// NullPointerException before any result is built.
		final double result = epc.getJoinConnectors().size();
		return new MetricResult(result, this);
	}
}
