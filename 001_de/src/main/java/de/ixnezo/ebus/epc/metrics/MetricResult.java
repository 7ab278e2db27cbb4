package de.ixnezo.ebus.epc.metrics;

/**
 * 
 * <b>Description:</b><br>
 * Wrapper for metricresults. The result consists the result itself and the metric.
 *
 */
public class MetricResult 
{
	private double metricValue = 0;
	
	private IMetric metric = null;
	
	
	/**
	 * metric must be non-null for toString to work.
	 */
	public MetricResult(double mValue, IMetric metric)
	{
		this.metricValue = mValue;
		this.metric = metric;
	}
	
	public double getMetricValue()
	{
		return this.metricValue;
	}
	
	public IMetric getMetric()
	{
		return this.metric;
	}
	
	public String toString()
	{
		// Prints the metric name, a line break, and then the value.
		return this.metric.getMetricName()+"\nResult: "+this.getMetricValue();
	}
}
