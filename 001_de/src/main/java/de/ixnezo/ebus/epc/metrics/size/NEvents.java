package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NEvents<br />
 * Counts the number of internal events in a model. An event is an internal
 * event, if it is no startevent and no endevent.<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #internal_events</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * 
 * <dl>
 * <dt>
 * Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.<br />
 * <br />
 * Rolon, Elvira et al.: Applying Software Metrics to evaluate Business Process
 * Models. CLEI electronic journal, 9, 2006.</dt>
 * </dl>
 * 
 */
public class NEvents extends AbstMetric {

	private static final String NAME = "NEvents";

	private static final String DESCRIPTION = "Counts the number of internal events in a model. An event is an internal event,"
			+ " if it is no startevent and no endevent.\n"
			+ "\n C = #internal_events\n"
			+ "\n"
			+ "This metric was defined in:\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.\n"
			+ "\n"
			+ "Rolon, Elvira et al.: Applying Software Metrics to evaluate Business Process Models. CLEI electronic journal, 9, 2006.";

	/**
	 * Constructor
	 */
	public NEvents() {
		// Name and description are fixed at construction; the name must match the class so results
		// can be traced back.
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
		// Internal events are the ones the model reports as neither start nor end events, so this
		// count plus NStartEvents and NEndEvents covers every event only if the model keeps the
		// three groups apart.
		final double result = epc.getInternalEvents().size();
		return new MetricResult(result, this);
	}
}
