/*
 * Model container that keeps its EPCTools EPC, so semantic checks, which the base class refuses,
 * can run on it.
 */
package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.dalremex.swt.epctools.model.EPC;

public class EPCToolsModelContainer extends ModelContainer{

	private EPC epc = null;
	private ModelSemanticProperties modelSemantic = null;
	
	protected EPCToolsModelContainer(EPC epc, String modelLocation) {
		super(modelLocation);
		this.epc = epc;
	}
	
	/**
	 * Semantic checks run only if syntax passes; true then says nothing about their results, which
	 * are read through getModelSemanticProperties.
	 */
	public boolean checkModelProperties(boolean checkSemantic) throws Exception{
		if (!checkSemantic) {
			return checkModelSyntax();
		} else {
			if(!checkModelSyntax()){
				return false;
			}
			modelSemantic = new ModelSemanticProperties(epc);  
			modelSemantic.checkModelProperties();
			return true;
		}
	}

	public IModelSemanticProperties getModelSemanticProperties(){
		return modelSemantic;
	}
}
