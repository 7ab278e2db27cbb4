package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NEndEvents<br />
 * Counts the number of endevents in a model. An event is an endevent, if it has
 * no outgoing edges or just connectornodes and processinterfaces on the
 * outgoing paths.<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #endevents</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;
 * Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.<br />
 * <br />
 * Rolon, Elvira et al.: Applying Software Metrics to evaluate Business Process
 * Models. CLEI electronic journal, 9, 2006.
 * 
 * </dt>
 * </dl>
 * 
 */
public class NEndEvents extends AbstMetric {

	private static final String NAME = "NEndEvents";

	private static final String DESCRIPTION = "Counts the number of endevents in a model. An event is an endevent,"
			+ " if it has no outgoing edges or just connectornodes and processinterfaces on the outgoing paths.\n"
			+ "\n C = #endevents\n"
			+ "\n"
			+ "This metric was defined in:\n"
			+ "\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n"
			+ "\n"
			+ "Rolon, Elvira et al.: Applying Software Metrics to evaluate Business Process Models. CLEI electronic journal, 9, 2006.";

	/**
	 * Constructor
	 */
	public NEndEvents() {
		// The description text repeats the class comment so that users see the same definition and
		// both references.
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
		// What counts as an end event is decided by the model's getEndEvents, not here; events
		// reached only through connectors or process interfaces are included as the description
		// states.
		final double result = epc.getEndEvents().size();
		return new MetricResult(result, this);
	}
}
