/*
 * Contract: call checkModelProperties first, then read the result set for each checked property.
 */
package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.ixnezo.ebus.epc.metrics.MetricException;

import java.util.Set;

public interface IModelSemanticProperties {
	public void checkModelProperties() throws MetricException;
	public Set getSoundStrong();
	public Set getSoundWeak();
	public Set getClean();
	public Set getContactFree();
}
