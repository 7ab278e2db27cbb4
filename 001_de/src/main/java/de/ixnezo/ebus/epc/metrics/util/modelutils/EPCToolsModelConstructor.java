/*
 * Turns an EPCTools EPC object graph into this package's EPCModel, wraps it in a single
 * EPCToolsModelContainer and returns that container inside a Vector. The File overload first
 * parses an EPCTools XML file into an EPC; both entry points then share constructModel. That
 * method runs two passes. The node pass fills a map from each EPCTools node to its new model node,
 * and the link pass looks up both ends of each link in that map, so the node pass must finish
 * before any edge is built.
 */
package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.ixnezo.ebus.epc.metrics.util.model.ConnectorAND;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorOR;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorXOR;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Event;
import de.ixnezo.ebus.epc.metrics.util.model.Function;
import de.ixnezo.ebus.epc.metrics.util.model.ProcessInterface;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.plugin.editor.EpctoolsXmlFile;
import de.dalremex.swt.epctools.tools.Output;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class EPCToolsModelConstructor implements IModelConstructor{

	public EPCToolsModelConstructor() {
		
	}

  	/**
  	 * Takes an already loaded EPC, so nothing is parsed here; the location string is stored
  	 * exactly as given.
  	 */
  	public Vector constructModels(EPC epc, String modelLocation) throws Exception{
		EPCModel epcModel = constructModel(epc);
		EPCToolsModelContainer mc = new EPCToolsModelContainer(epc,modelLocation);
		mc.setEPCModel(epcModel);
		Vector container = new Vector();
		container.add(mc);
		return container;
	}

	public Vector constructModels(File inputFile) throws Exception{
		Output.SHELL_MODUS = true;
		FileInputStream inputStream = new FileInputStream(inputFile);
		EpctoolsXmlFile epcFile = new EpctoolsXmlFile(inputStream,true);
		EPC epc = epcFile.getEPC();
		EPCModel epcModel = constructModel(epc);
		EPCToolsModelContainer mc = new EPCToolsModelContainer(epc, inputFile.getAbsolutePath());
		mc.setEPCModel(epcModel);
		
		Vector container = new Vector();
		container.add(mc);
		return container;
	}
	
	private EPCModel constructModel(EPC epc){
		Iterator iterator = null;
		// Keyed by the EPCTools node objects; only nodes of the five handled types get an entry,
		// and links are resolved against this map.
		HashMap nodeMap = new HashMap();
		
		EPCModel epcModel = new EPCModel(epc.getModelname());
		
		iterator = epc.getNodes().iterator();
		while (iterator.hasNext()){
			Node node = (Node) iterator.next();
			de.ixnezo.ebus.epc.metrics.util.model.Node node2 = null;
			if(node.getType() == Node.TYPE_EVENT){
				node2 = new Event(node.getId(),node.getName());
				epcModel.addNode(node2);
			}else if(node.getType() == Node.TYPE_FUNCTION){	
				FunctionItem fi = (FunctionItem) node;
				// A function item flagged as a process interface becomes a ProcessInterface
				// instead of a Function; both keep the EPCTools id and name.
				if(fi.isProcessInterface()){
					node2 = new ProcessInterface(node.getId(), node.getName());
					epcModel.addNode(node2);
				}else{
					node2 = new Function(node.getId(),node.getName());
					epcModel.addNode(node2);
				}
			}
			else if(node.getType() == Node.TYPE_AND){
				node2 = new ConnectorAND(node.getId(),node.getName());
				epcModel.addNode(node2);
			}
			else if(node.getType() == Node.TYPE_OR){
				node2 = new ConnectorOR(node.getId(),node.getName());
				epcModel.addNode(node2);
			}
			else if(node.getType() == Node.TYPE_XOR){
				node2 = new ConnectorXOR(node.getId(),node.getName());
				epcModel.addNode(node2);
			}
			
			// Any other node type leaves node2 null, so it is neither added to the model nor given
			// a map entry.
			if(node2 != null){
				nodeMap.put(node,node2);
			}
		}
		
		iterator = epc.getLinks().iterator();
		while (iterator.hasNext()) {
			Link link = (Link) iterator.next();
			Node source = link.getSource();
			Node target = link.getTarget();

			de.ixnezo.ebus.epc.metrics.util.model.Node source2 = (de.ixnezo.ebus.epc.metrics.util.model.Node)nodeMap.get(source);
			de.ixnezo.ebus.epc.metrics.util.model.Node target2 = (de.ixnezo.ebus.epc.metrics.util.model.Node)nodeMap.get(target);
			
			// Points run from the source anchor, through the bend points in order, to the target
			// anchor; for example, two bend points give four points.
			Vector points = new Vector();
			points.add(link.getSourceAnchorPosition());
			points.addAll(link.getBendPoints());
			points.add(link.getTargetAnchorPosition());
						
			Edge edge = new Edge(source2,target2,link.getId(),points);
			
			// A link to an unmapped node gets a null end; the Edge is still built and added to the
			// model, and only the connection list on that side is skipped.
			if (source2 != null) {
				source2.addOutgoingConnection(edge);
			}
			if (target2 != null) {
				target2.addIncomingConnection(edge);
			}
			
			epcModel.addEdge(edge);
		}
		
		return epcModel;
	}

}
