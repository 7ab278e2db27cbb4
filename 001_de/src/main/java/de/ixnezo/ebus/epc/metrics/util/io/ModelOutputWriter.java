package de.ixnezo.ebus.epc.metrics.util.io;

import de.ixnezo.ebus.epc.metrics.IMetric;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.modelutils.IModelSemanticProperties;
import de.ixnezo.ebus.epc.metrics.util.modelutils.ModelContainer;
import de.ixnezo.ebus.epc.metrics.util.modelutils.ModelSyntaxProperties;

import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 *	Writes the model containers and their metric results as XML
 * to a writer.
 */
public class ModelOutputWriter{
	
	/* the document currently being built */
	private Document document;
	
	/**
	 * Writes the container to XML
	 * @param writer
	 * @param modelContainer
	 * @param writeStatistic
	 * @param writeErrors
	 * @param writeMetricResults
	 * @throws Exception
	 */
	public void write(Writer writer, Vector modelContainer, boolean writeStatistic, 
			boolean writeErrors, boolean writeMetricResults)throws Exception{
		
		//Create	Root from which the Nodes are created
		Element root = createRoot();
		
		//loop through all models
        for (int i = 0; i < modelContainer.size(); i++) {
            ModelContainer mc = (ModelContainer) modelContainer.get(i);
            createEPCNode(root, mc, writeStatistic, writeErrors, writeMetricResults);
        }
        
        //output the document
        OutputFormat format = new OutputFormat(document,"UTF-8",true);
		format.setIndent(2);

        XMLSerializer serializer=new XMLSerializer(writer,format);
		
		serializer.serialize(document);
		writer.flush();
		// Closes the caller's writer, so it cannot be used again after this call.
		writer.close();
	}
	

	
	/**
	 * Creates a Root Node and returns it
	 * 
	 * @return Element
	 * @throws Exception
	 */
	private Element createRoot() throws Exception{
		
		//Generates the Document
		DocumentBuilder db=DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Every write call starts a new document, replacing the one from the previous call.
		document=db.newDocument();
		
		//Generate epcmetricresults-Root Element	
		Element root = document.createElement("epcmetricresults");
		document.appendChild(root);
		return root;
	}
	
 
	/**
	 * Creates a node for each epc model
	 * @throws Exception 
	 */
	private void createEPCNode(Element root,ModelContainer model, boolean writeStatistic, 
			boolean writeErrors, boolean writeMetricResults) throws Exception{
		
		// Create node for epc model
		Element epcElement=document.createElement("epc");
		root.appendChild(epcElement);
		// Fails if the location or model name is null.
		epcElement.setAttribute("fileid", model.getModelLocation());
		epcElement.setAttribute("modelname", model.getEPCModel().getModelName());
		
		// metric results
		if(writeMetricResults){
			Element results=document.createElement("metricresults");
			epcElement.appendChild(results);
			
			//Create metricResult Node for every metric
			Iterator iterator=model.getMetricResults().iterator();
			while (iterator.hasNext()) {
				MetricResult mres=(MetricResult)iterator.next();
				createMetricResultNode(results,mres);
			}
		}
		
		// create node with the model statistics
		if(writeStatistic){
			createModelStatisticNode(epcElement, model.getEPCModel());
		}
		
		// if modelerror information should be printed
		if(writeErrors){
			createModelErrorNode(epcElement, model);
		}
	}
	
	
	/**
	 * Creates a node for a metric result
	 * @param parent
	 * @param mResult
	 * @throws Exception
	 */
	private void createMetricResultNode(Element parent,MetricResult mResult)throws Exception{

		
		//<metricresult name="Cycles" classname="...">
		Element root=document.createElement("metricresult");
		IMetric metric=mResult.getMetric();
		root.setAttribute("name",metric.getMetricName());
		root.setAttribute("classname",metric.getClass().getName());

		//	<result>11</result>
		Element result=document.createElement("result");
		// Empty string concatenation turns the value into text using Java's default number
		// formatting.
		Text textResult=document.createTextNode(""+mResult.getMetricValue());
		result.appendChild(textResult);
		root.appendChild(result);
		
		if(metric.getProperties()!=null){
			
			// An empty properties map writes no properties element at all.
			if(metric.getProperties().size()>0){
				
				
				// <properties>
				Element flags=document.createElement("properties");
				Iterator iter = metric.getProperties().keySet().iterator();
				while (iter.hasNext()) {
					
					// <property />
					Element flag=document.createElement("property");
						Object flagname = iter.next();
						Object flagvalue = metric.getProperties().get(flagname);
					
					flag.setAttribute("name",flagname.toString());
					// A null property value throws a NullPointerException here.
					flag.setAttribute("value",flagvalue.toString());
					
					flags.appendChild(flag);
				}
				// Results are nested in map iteration order, so the property order can differ
				// between runs.
				root.appendChild(flags);
			}
		}
		parent.appendChild(root);
	}
	
	
	/**
	 * Prints the ModelStatistics like number of edges and elements of a specific type
	 * @param parent
	 * @param epc
	 * @throws Exception
	 */
	private void createModelStatisticNode(Element parent,EPCModel epc)throws Exception{
		
		//<modelstatistic>
		Element root=document.createElement("modelstatistic");
		
		root.appendChild(createElementWithAttr("arcs",""+epc.getEdges().size()));
		root.appendChild(createElementWithAttr("andjoins",""+epc.getAndJoin().size()));
		root.appendChild(createElementWithAttr("orjoins",""+epc.getOrJoin().size()));
		root.appendChild(createElementWithAttr("xorjoins",""+epc.getXorJoin().size()));
		root.appendChild(createElementWithAttr("andsplits",""+epc.getAndSplit().size()));
		root.appendChild(createElementWithAttr("orsplits",""+epc.getOrSplit().size()));
		root.appendChild(createElementWithAttr("xorsplits",""+epc.getXorSplit().size()));
		root.appendChild(createElementWithAttr("events",""+epc.getEvents().size()));
		root.appendChild(createElementWithAttr("functions",""+epc.getFunctions().size()));
		root.appendChild(createElementWithAttr("startevents",""+epc.getStartEvents().size()));
		root.appendChild(createElementWithAttr("endevents",""+epc.getEndEvents().size()));
		root.appendChild(createElementWithAttr("processinterfaces",""+epc.getProcessInterfaces().size()));
		root.appendChild(createElementWithAttr("internalevents",""+epc.getInternalEvents().size()));
		parent.appendChild(root);
	}
	

	/**
	 * Creates a node with the number of semantic and syntax errors of the model
	 * @param parent
	 * @param model
	 */
	private void createModelErrorNode(Element parent, ModelContainer model){
		
		Element root=document.createElement("modelerrors");
		ModelSyntaxProperties syntax = model.getModelSyntaxProperties();
		IModelSemanticProperties semantic = model.getModelSemanticProperties();
		// Either properties object may be null; the missing group of counts is simply left out,
		// and the modelerrors element is written even when both are null.
		if(semantic!=null){
			root.appendChild(createElementWithAttr("notstrongsound",""+semantic.getSoundStrong().size()));
			root.appendChild(createElementWithAttr("notweaksound",""+semantic.getSoundWeak().size()));
			root.appendChild(createElementWithAttr("notclean",""+semantic.getClean().size()));
			root.appendChild(createElementWithAttr("notcontactfree",""+semantic.getContactFree().size()));
		}
		if(syntax!=null){
			root.appendChild(createElementWithAttr("syntaxerrors",""+syntax.getSyntaxErrors().size()));
		}
		parent.appendChild(root);
	}
		
	/**
	 * Creates an element with the given value as its value attribute
	 * @param name
	 * @param attvalue
	 * @return Element
	 */
	private Element createElementWithAttr(String name,String attvalue){
		Element e=document.createElement(name);
		e.setAttribute("value",attvalue);
		return e;
	}	
}
