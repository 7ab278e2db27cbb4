package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NEdges<br />
 * Counts the number of edges in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #edges</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;
 * Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.</dt>
 * </dl>
 * 
 */
public class NEdges extends AbstMetric {

	private static final String NAME = "NEdges";

	private static final String DESCRIPTION = "Counts the number of edges in a model:\n\n C = #edges"
			+ "\n\n"
			+ "This metric was defined in:\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n";

	/**
	 * Constructor
	 */
	public NEdges() {
		// Name and description are set once in the constructor; the description string also
		// carries the literature reference shown to users.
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
		// Each edge the model's edge collection holds counts once; the count is widened to double
		// because MetricResult takes a double value.
		final double result = epc.getEdges().size();
		return new MetricResult(result, this);
	}
}
