package de.ixnezo.ebus.epc.metrics.size;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

/**
 * The Metric NFunctions<br />
 * Counts the number of functions in a model:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;Metric:</dt>
 * <dd>&nbsp;&nbsp;&nbsp;&nbsp;C = #functions</dd>
 * </dl>
 * 
 * This metric was defined in:<br />
 * 
 * <dl>
 * <dt>&nbsp;&nbsp;&nbsp;&nbsp;
 * Gruhn, Volker and Laue, Ralf: Komplexitaetsmetriken fuer
 * Geschaeftsprozessmodelle. Heinrich C. Mayr, Ruth Breu (Ed.): Modellierung
 * 2006, Innsbruck, Austria, 22.03.2006 - 24.03.2006, 289-292.<br />
 * <br />
 * Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in the SAP
 * Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM Center Report.</dt>
 * </dl>
 * 
 */
public class NFunctions extends AbstMetric {

	private static final String NAME = "NFunctions";

	private static final String DESCRIPTION = "Counts the number of functions in a model:"
			+ "\n\n C = #functions" + "\n\n" + "This metric was defined in:\n"
			+ "\n" + "Gruhn, Volker and Laue, Ralf: Komplexitaetsmetriken fuer"
			+ " Geschaeftsprozessmodelle. Heinrich C. Mayr, Ruth Breu (Ed.): "
			+ "Modellierung 2006, Innsbruck, Austria, 22.03.2006 - 24.03.2006," + " 289-292." + "\n\n"
			+ "Mendling, Jan et al.: A Quantitative Analysis of Faulty EPCs in"
			+ " the SAP Reference Model / BPMcenter.org. 2006 (BPM-06-08), BPM" + " Center Report.\n";

	/**
	 * Constructor
	 */
	public NFunctions() {
		// The description lists both references from the class comment so the user interface shows
		// where the metric comes from.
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
		// Every function node in the model counts once; with no functions the result is 0.0, and
		// the int count is widened to double for MetricResult.
		final double result = epc.getFunctions().size();
		return new MetricResult(result, this);
	}
}
