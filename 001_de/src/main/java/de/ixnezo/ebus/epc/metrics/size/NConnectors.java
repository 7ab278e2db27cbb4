/*
 * Measures an EPC model's size by its connector nodes: the constructor passes a fixed name and
 * description to the inherited setters, and calculateMetric wraps the size of the model's
 * connector collection in a MetricResult bound to this metric.
 */
package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NConnectors<br />
 * Counts the number of connectornodes in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #connectors</dd>
 * </dl>
 * 
 */
public class NConnectors extends AbstMetric {

	private static final String NAME = "NConnectors";

	private static final String DESCRIPTION = "Counts the number of connectornodes in a model:"
			+ "\n\n C = #connectors";

	/**
	 * Constructor
	 */
	public NConnectors() {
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
		// The int size widens to double, so a model with 3 connectors gives 3.0 and one with none
		// gives 0.0.
		final double result = epc.getConnectors().size();
		return new MetricResult(result, this);
	}
}
