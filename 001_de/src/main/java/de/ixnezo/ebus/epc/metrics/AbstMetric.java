package de.ixnezo.ebus.epc.metrics;

import java.util.Properties;

/**
 * 
 * <b>Description:</b><br>
 * <p>Abstract implementation of a metric. It stores the configurationproperties 
 * 	and the descriptive properties of the metric; default values are empty 
 * 	Strings and an empty Property-instance.</p>
 *
 */

public abstract class AbstMetric implements IMetric {
	
	/**
	 * Defaults are empty strings rather than null, so getters return a non-null value before any
	 * setter runs.
	 */
	private String metricName = "";
	
	private String metricGroup = "";
	
	private String metricDescription = "";
	
	/**
	 * A later setProperty call with the same name replaces the earlier value.
	 */
	private Properties properties = new Properties();
	
	/**
	 * Stays null until setComplexityLevels is called; callers must handle null.
	 */
	private double[] complexityLevels = null;
	
	public AbstMetric() {
		super();
	}
	
	public void setProperty(String name, String value) throws MetricException {
		this.properties.put(name, value);
	}
	
	/**
	 * Returns the live Properties instance, so changes made by the caller affect this metric.
	 */
	public Properties getProperties() {
		return this.properties;
	}
	
	public void setMetricName(String name) {
		this.metricName = name;
	}
	
	public String getMetricName() {
		return this.metricName;
	}
	
	public void setMetricDescription(String description) {
		this.metricDescription = description;
	}
	
	public String getMetricDescription() {
		return this.metricDescription;
	}
	
	public String getMetricGroup() {
		return this.metricGroup;
	}
	
	public void setMetricGroup(String group) {
		this.metricGroup = group;
	}
	
	/**
	 * Stores the caller's array itself, so later edits to that array are seen here.
	 */
	public void setComplexityLevels(double[] levels) {
		this.complexityLevels = levels;
	}
	
	public double[] getComplexityLevels() {
		return this.complexityLevels;
	}
}
