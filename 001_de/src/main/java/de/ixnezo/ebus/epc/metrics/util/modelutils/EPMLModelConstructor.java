/*
 * Reads an EPML XML file and builds one EPCModel, each wrapped in a ModelContainer, for every epc
 * element in it. The file is parsed into a DOM without loading external entities or DTDs, and the
 * definitions block is read into a map from definition id to name. constructEPCModels then works
 * in two stages. First every epc element gets an empty model, registered both by element and by
 * its epcId. Only after that are nodes and arcs filled in, so a function or process interface can
 * point at any model in the file, whatever its position. Within a model, nodes are read before
 * arcs because arc ends are found by id among the model's nodes.
 */
package de.ixnezo.ebus.epc.metrics.util.modelutils;

import de.ixnezo.ebus.epc.metrics.util.model.ConnectorAND;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorOR;
import de.ixnezo.ebus.epc.metrics.util.model.ConnectorXOR;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;
import de.ixnezo.ebus.epc.metrics.util.model.Event;
import de.ixnezo.ebus.epc.metrics.util.model.Function;
import de.ixnezo.ebus.epc.metrics.util.model.HierarchicalFunction;
import de.ixnezo.ebus.epc.metrics.util.model.ProcessInterface;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EPMLModelConstructor implements IModelConstructor{

	/**
	 * Containers accumulate here across calls, and this same Vector is what constructModels
	 * returns.
	 */
	private Vector modelContainers = new Vector();
	/**
	 * Absolute path of the file being read; it is set before parsing and given to every container
	 * built from that file.
	 */
	private String sourceLocation = "";
	
	public EPMLModelConstructor() {
	
	}

	public Vector constructModels(File sourceFile) throws Exception{
		FileInputStream inputStream = new FileInputStream(sourceFile);
		InputSource source = new InputSource(inputStream);
				
		DOMParser domParser = new DOMParser();
		//Keine externen Entitaeten und DTDs nachladen
		domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		sourceLocation = sourceFile.getAbsolutePath();
		domParser.parse(source);
		Document domTree = domParser.getDocument();
		
		constructEPCModels(domTree);
	
		return modelContainers;
	}
	
	
	
	private void constructEPCModels(Document dom) throws Exception{
		HashMap epcElementToEPCModel = new HashMap();					  //Repraesentiert Map zwischen Element im Dom-Baum und Epc-Modell
		// Keyed by the epcId attribute text so that toProcess links can resolve through
		// linkToEpcId; a repeated epcId keeps only the last model.
		HashMap epcIdToEPCModel = new HashMap();
		HashMap definitions = null;
		
		Element epmlElement = dom.getDocumentElement();
		if(!epmlElement.getLocalName().equals("epml")){
			throw new Exception("File is not an epml-file");
		}
		
		definitions = getDefinitionElements(epmlElement);
		
		// getElementsByTagName searches all descendants, not only the direct children of the root.
		NodeList epcElements = epmlElement.getElementsByTagName("epc");			//Finde alle epc-Elemente
		if(epcElements.getLength() < 1){
			throw new Exception("File doesn't contain any epc-model");
		}
		// Containers are added in document order of the epc elements; each model is still empty
		// here and is filled by the loop below.
		for(int i = 0; i < epcElements.getLength(); i++){
			Element epcModelElement = (Element)epcElements.item(i);
			String modelName = epcModelElement.getAttribute("name");
			String modelId = epcModelElement.getAttribute("epcId");
			EPCModel epcModel = new EPCModel(modelName);
			epcElementToEPCModel.put(epcModelElement,epcModel);
			epcIdToEPCModel.put(modelId,epcModel);
			
			ModelContainer mc = new ModelContainer(sourceLocation);
			mc.setEPCModel(epcModel);
			modelContainers.add(mc);
		}
		
		// HashMap iteration order is not document order, which does not matter here because every
		// model, and so every linkToEpcId target, already exists.
		Iterator iterator = epcElementToEPCModel.keySet().iterator();
		while(iterator.hasNext()){
			Element epcElement = (Element)iterator.next(); 
			EPCModel epcModel = (EPCModel) epcElementToEPCModel.get(epcElement);
			//Nodes abarbeiten
			NodeList childs = epcElement.getChildNodes();			   //Finde Menge von Knoten, welche zum epcModel gehoeren
			// Only direct children of the epc element are read; text nodes, other non-element
			// nodes and unknown element names are skipped.
			for(int i = 0; i < childs.getLength(); i++){	
				Node child = childs.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element) child;
					if(element.getLocalName().equals("event")){						  //Pruefe, ob Event
						int id = getElementId(element);
						String name = getNameElement(element,definitions);
						Event event = new Event(id, name);						 //Erzeuge neues Event in Modell
						epcModel.addNode(event);
					}
					else if(element.getLocalName().equals("function")){			 //Pruefe, ob Funktion bzw. HierarchicalFunction
						int id = getElementId(element);
						String name = getNameElement(element,definitions);
						boolean isHierarchicalFunction = false;
						
						NodeList fchilds = element.getChildNodes();
						// Only the first toProcess child counts; the function becomes hierarchical
						// even if its linkToEpcId matches no model, just without a target.
						for(int j = 0; j < fchilds.getLength(); j++){
							Node fchild = fchilds.item(j);
							if(fchild.getNodeType() == Node.ELEMENT_NODE && fchild.getLocalName().equals("toProcess")){
								HierarchicalFunction hf = null;
								Element toProcess = (Element)fchild;
								String processId = toProcess.getAttribute("linkToEpcId");
								EPCModel target = (EPCModel)epcIdToEPCModel.get(processId);
								if(target != null){
									hf = new HierarchicalFunction(id,name,target);
								}
								else{
									hf = new HierarchicalFunction(id,name);
								}
								epcModel.addNode(hf);
								isHierarchicalFunction = true;
								break;
							}
						}
						if(!isHierarchicalFunction){
							Function function = new Function(id,name);		  //Erzeuge neue Funktion in Modell
							epcModel.addNode(function);
						}
					}
					else if(element.getLocalName().equals("processInterface")){		//Pruefe ob ProcessInterface
						int id = getElementId(element);
						String name = getNameElement(element,definitions);
						boolean foundTargetProcess = false;
						
						NodeList fchilds = element.getChildNodes();
						for(int j = 0; j < fchilds.getLength(); j++){
							Node fchild = fchilds.item(j);
							if(fchild.getNodeType() == Node.ELEMENT_NODE && fchild.getLocalName().equals("toProcess")){
								ProcessInterface pi = null;
								Element toProcess = (Element)fchild;
								String processId = toProcess.getAttribute("linkToEpcId");
								EPCModel target = (EPCModel)epcIdToEPCModel.get(processId);
								// Unlike functions, a toProcess whose linkToEpcId matches no model
								// still ends the search but leaves foundTargetProcess false, so
								// the plain ProcessInterface below is added instead.
								if(target != null){
									pi = new ProcessInterface(id,name,target);
									epcModel.addNode(pi);
									foundTargetProcess = true;
								}
								break;
							}
						}
						if(!foundTargetProcess){
							ProcessInterface pi = new ProcessInterface(id,name);
							epcModel.addNode(pi);
						}
						
					}else if(element.getLocalName().equals("and")){					//Pruefe ob ConnectorAND
						int id = getElementId(element);
						// Connectors get an empty name; their name children and defRef are not
						// read.
						ConnectorAND conn = new ConnectorAND(id,"");
						epcModel.addNode(conn);
					}
					else if(element.getLocalName().equals("or")){					//Pruefe ob ConnectorOR
						int id = getElementId(element);
						ConnectorOR conn = new ConnectorOR(id,"");
						epcModel.addNode(conn);
					}
					else if(element.getLocalName().equals("xor")){					//Pruefe ob ConnectorXOR
						int id = getElementId(element);
						ConnectorXOR conn = new ConnectorXOR(id,"");
						epcModel.addNode(conn);
					}
				}
			}
			// A second pass over the same children builds the arcs, after all of this model's
			// nodes exist.
			childs = epcElement.getChildNodes();			   		 //Finde kanten, welche zum Modell gehören
			
			for(int i = 0; i < childs.getLength(); i++){
				Node child = childs.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element) child;
					if(element.getLocalName().equals("arc")){
						int id = getElementId(element);
						de.ixnezo.ebus.epc.metrics.util.model.Node source = null;
						de.ixnezo.ebus.epc.metrics.util.model.Node target = null;
						Vector graphics = new Vector();
						NodeList achilds = element.getChildNodes();			//Finde Source und Target
						for(int j = 0; j < achilds.getLength(); j++){
							Node achild = achilds.item(j);
							if(achild.getNodeType() == Node.ELEMENT_NODE && achild.getLocalName().equals("flow")){
								Element achildElement = (Element) achild;
								String sourceId = achildElement.getAttribute("source");
								String targetId = achildElement.getAttribute("target");
								// Ends are matched by numeric id among this model's nodes only, so
								// an arc cannot join nodes of two models. Integer.parseInt throws
								// NumberFormatException if source or target is missing or not
								// numeric. For example, with source="3" and target="7", the node
								// with id 3 becomes the source and the node with id 7 the target.
								for(int k = 0; k < epcModel.getNodes().size(); k++){
									de.ixnezo.ebus.epc.metrics.util.model.Node node = (de.ixnezo.ebus.epc.metrics.util.model.Node) epcModel.getNodes().get(k);
									if(node.getId() == Integer.parseInt(sourceId)){
										source = node;
									}else if(node.getId() == Integer.parseInt(targetId)){
										target = node;
									}
								}
							}else if(achild.getNodeType() == Node.ELEMENT_NODE && achild.getLocalName().equals("graphics")){
								NodeList positions = achild.getChildNodes();
								for(int k = 0; k<positions.getLength(); k++){
									Node position = positions.item(k);
									// Each position child yields a Point in document order; x and
									// y must be integer text.
									if(position.getNodeType() == Node.ELEMENT_NODE && position.getLocalName().equals("position")){
										Element positionElement = (Element) position;
										String xPos = positionElement.getAttribute("x");
										String yPos = positionElement.getAttribute("y");
										Point point = new Point(Integer.parseInt(xPos),Integer.parseInt(yPos));
										graphics.add(point);
									}									
								}
							}
						}
						// An arc without a flow child, or one naming an id absent from this model,
						// aborts reading of the whole file.
						if(source == null || target == null){
							throw new Exception("Can't find nodes for edge"); 
						}
						Edge edge = new Edge(source,target,id,graphics);
						source.addOutgoingConnection(edge);
						target.addIncomingConnection(edge);
						epcModel.addEdge(edge);
					}
				}
			}
		}
	}
	
	/**
	 * A missing or non-numeric id attribute throws NumberFormatException.
	 */
	private int getElementId(Element element) throws Exception{
		int id = new Integer(element.getAttribute("id")).intValue();
		return id;
	}
	
	/**
	 * Names are looked up in order: first the text of the first name descendant, used only if its
	 * first child is a text node; then the definition name stored under the element's defRef;
	 * otherwise an empty string, so the result is never null. getElementsByTagName also finds name
	 * elements nested deeper, for example inside a child element.
	 */
	private String getNameElement(Element element, HashMap definitions){
		String name = null;
		NodeList nameElements = element.getElementsByTagName("name");
		if(nameElements.getLength() > 0){
			Element nameElement = (Element) nameElements.item(0);
			NodeList childs = nameElement.getChildNodes();
			if(childs.getLength() > 0){
				Node nameTextNode = childs.item(0);
				if(nameTextNode.getNodeType() == Node.TEXT_NODE){
					name = nameTextNode.getNodeValue();
				}
			}
		}
		if (name == null){
			String defRefAttribute = element.getAttribute("defRef");
			if(defRefAttribute != null){
				String defName =(String) definitions.get(defRefAttribute);
				if(defName != null){
					name = defName;
				}
			}
		}
		if(name == null){
			name = "";
		}
		return name;
	}
	
	/**
	 * Only the first definitions element is read. A definition enters the map only if it has
	 * exactly one name descendant holding exactly one child, and that child is a text node; a
	 * later definition with the same defId overwrites an earlier one. Without a definitions
	 * element the map is empty.
	 */
	private HashMap getDefinitionElements(Element root) throws Exception{
		HashMap definitions = new HashMap();
		NodeList definitionsRoot = root.getElementsByTagName("definitions");
		if(definitionsRoot.getLength() > 0){
			Element defRoot = (Element)definitionsRoot.item(0);
			NodeList defElem = defRoot.getElementsByTagName("definition");
			for(int i = 0; i<defElem.getLength(); i++){
				Element def = (Element)defElem.item(i);
				String defId = def.getAttribute("defId");
				NodeList nameElements = def.getElementsByTagName("name");
				if(nameElements.getLength() == 1){
					Element nameEle = (Element) nameElements.item(0);
					NodeList childs = nameEle.getChildNodes();
					if(childs.getLength() == 1){
						Node nameTextNode = childs.item(0);
						if(nameTextNode.getNodeType() == Node.TEXT_NODE){
							String name = nameTextNode.getNodeValue();
							definitions.put(defId,name);							
						}
					}
				}
			}
			return definitions;
		}
		else{
			return definitions;
		}
	}
}
