package de.ixnezo.ebus.epc.metrics;

import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

import java.util.Properties;

/**
 * 
 * <b>Description:</b><br>
 * <p>Interface for all metrics; the method 'calculateMetric' 
 * is used by the calculation-process, all other methods include set- and get-methods.</p>
 *
 */

public interface IMetric {
	
	/**
	 * This method calculates a metricresult for one model.
	 * 
	 * @param model the model that is checked
	 * @return the result in a MetricResult-Object
	 * @throws MetricException if an error occurs during calculation 
	 */
	public MetricResult calculateMetric(EPCModel model) throws MetricException;

	/**
	 * AbstMetric accepts any name and value; subclasses may throw to reject one.
	 */
	public void setProperty(String name, String value) throws MetricException;
	
	public Properties getProperties();
	
	public void setMetricName(String name);
	
	public String getMetricName();
	
	public void setMetricDescription(String description);
	
	public String getMetricDescription();
	
	public String getMetricGroup();
	
	public void setMetricGroup(String group);
	
	/**
	 * May stay null when no levels are configured.
	 */
	public void setComplexityLevels(double[] levels);
	
	public double[] getComplexityLevels();
}
