package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NStartEvents<br />
 * Counts the number of startevents in a model. A startevent is an event without
 * incoming edges or an event that is just reachable by connectors and
 * processinterfaces.<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #startevents</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;
 * Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.<br />
 * Rolon, Elvira et al.: Applying Software Metrics to evaluate Business Process
 * Models. CLEI electronic journal, 9, 2006.</dt>
 * </dl>
 * 
 */
public class NStartEvents extends AbstMetric {

	private static final String NAME = "NStartEvents";

	private static final String DESCRIPTION = "Counts the number of startevents in a model. A startevent"
			+ " is an event without incoming edges or an event that is just reachable by "
			+ "connectors and processinterfaces."
			+ "\n\n C = #startevents"
			+ "\n\n"
			+ "This metric was defined in:\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n"
			+ "\n"
			+ "Rolon, Elvira et al.: Applying Software Metrics to evaluate Business Process Models. CLEI electronic journal, 9, 2006.";

	/**
	 * Constructor
	 */
	public NStartEvents() {
		// The description text repeats the class comment's definition and both references so users
		// see the rule for start events.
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
		// What counts as a start event is decided by the model's getStartEvents; events reachable
		// only through connectors or process interfaces are included as the description states,
		// and none gives 0.0.
		final double result = epc.getStartEvents().size();
		return new MetricResult(result, this);
	}
}
