/*
 * Contract for reading a model file into a Vector of model containers.
 */
package de.ixnezo.ebus.epc.metrics.util.modelutils;

import java.io.File;
import java.util.Vector;

public interface IModelConstructor {

	public Vector constructModels(File modelLocation) throws Exception;
	
}
