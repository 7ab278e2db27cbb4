/*
 * Holds one EPCModel with its source location, its syntax check results and the MetricResults
 * gathered for it. setEPCModel must be called before checkModelSyntax, which builds a fresh
 * ModelSyntaxProperties from the current model on each call. getModelSyntaxProperties returns null
 * until then. Semantic checks are refused here and getModelSemanticProperties returns null;
 * EPCToolsModelContainer overrides both.
 */
package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;

import java.util.Vector;

public class ModelContainer {
	
	private ModelSyntaxProperties modelSyntax = null;

	private String modelLocation = "";
	
	private Vector metricResults = null;
	
	private EPCModel epcModel = null;

	protected ModelContainer(String modelLocation) {
		this.modelLocation = modelLocation;
		this.metricResults = new Vector();
	}
	
	public boolean checkModelProperties(boolean checkSemantic) throws Exception{
		if (!checkSemantic) {
			return checkModelSyntax();
		} else {
			throw new Exception("Checking of semantical properties not supported");
		}
	}
	
	public boolean checkModelSyntax(){
		modelSyntax = new ModelSyntaxProperties(epcModel);
		return modelSyntax.checkSyntax();
	}

	public ModelSyntaxProperties getModelSyntaxProperties() {
		return modelSyntax;
	}

	public IModelSemanticProperties getModelSemanticProperties(){
		return null;
	}
	
	/**
	 * Results are appended in call order; getMetricResults returns this same Vector, not a copy.
	 */
	public void addMetricResult(MetricResult result){
		metricResults.add(result);
	}
	
	public Vector getMetricResults(){
		return metricResults;
	}
	
	public String getModelLocation(){
		return modelLocation;
	}
	
	protected void setEPCModel(EPCModel epcModel){
		this.epcModel = epcModel;
	}
	public EPCModel getEPCModel(){
		return epcModel;
	}
}
