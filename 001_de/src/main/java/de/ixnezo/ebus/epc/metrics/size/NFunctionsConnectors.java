package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NFunctionsConnectors<br />
 * Counts the number of functions and connectors in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #functions + #connectors</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;
 * Cardoso, Jorge and Mendling, Jan and Neumann, G. and Reijers, H.: A Discourse
 * on Complexity of Process Models. In: J. Eder et al., eds.: Proceedings of the
 * BPM 2006 Workshops, Workshop on Business Process Design BPI 2006, September,
 * 5 - 7, 2006, Vienna, Austria. Lecture Notes in Computer Science.</dt>
 * </dl>
 * 
 */
public class NFunctionsConnectors extends AbstMetric {

	private static final String NAME = "NFunctionsConnectors";

	private static final String DESCRIPTION = "Counts the number of functions and connectors in a model:"
			+ "\n\n C = #functions + #connectors"
			+ "\n\n"
			+ "This metric was defined in:\n"
			+ "\n"
			+ "Cardoso, Jorge and Mendling, Jan and Neumann, G. and Reijers,"
			+ " H.: A Discourse on Complexity of Process Models. In: J. Eder" + " et al., eds.: Proceedings of the"
			+ " BPM 2006 Workshops, Workshop on Business Process Design BPI 2006, September," + " 5 - 7, 2006,"
			+ " Vienna, Austria. Lecture Notes in Computer Science.\n";

	/**
	 * Constructor
	 */
	public NFunctionsConnectors() {
		// The name and description set here identify this combined count apart from the separate
		// NFunctions and NConnectors metrics.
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
		// The two sizes are added as ints and then widened, so a model with 5 functions and 3
		// connectors gives 8.0; a node counted in both collections would be counted twice.
		final double result = epc.getFunctions().size()
				+ epc.getConnectors().size();
		return new MetricResult(result, this);
	}
}
