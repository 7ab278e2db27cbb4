package de.ixnezo.ebus.epc.metrics.util.io;

import de.ixnezo.ebus.epc.metrics.IMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and parses the configurationfile.
 */
public class ConfigurationReader{

	/*	Filefilter to check Valid filenames for the extensions Set in the configurationfile */
	private class InputFileFilter extends FileFilter{
		
		private Set extensions=null;
		
		InputFileFilter(Set extensions){
			this.extensions=extensions;
		}
		
		/**
		 * @see FileFilter#accept(File)
		 */
		public boolean accept(File f) {
			// Directories and missing paths are never accepted.
			if(f.isFile()&&f.exists()){
				String name = f.getName();				
				for(Iterator iterator = this.extensions.iterator(); iterator.hasNext(); ){
					String ext = (String) iterator.next();
					// Matching is case-sensitive and needs the dot, so "xml" accepts "a.xml" but
					// not "a.XML" or "axml".
					if(name.endsWith("."+ext))
							return true;
				}
				return false;
			}else{
				return false;
			}
		}

		/**
		 * @see FileFilter#getDescription()
		 */
		public String getDescription() {
			return "";
		}
	}
	
	
	private Vector metrics=null;
	private HashSet fileExtensions=null;
	private boolean traverseSubdirectories=false;
	private File outputDirectory=null;
	private File inputFile=null;
	private InputFileFilter filter=null;

	//Classname of a valid implementer of IModelConstructor
	private Class modelConstructorClass=null;

	/**
	 * Default Constructor
	 *
	 */
	public ConfigurationReader() {
		super();
		//Init Datamembers
		metrics=new Vector();
		fileExtensions=new HashSet();
	}

	/**
	 * Reads the configurationfile.
	 * 
	 * @param input
	 * @throws Exception
	 */
	public void readConfiguration(InputStream input) throws Exception{
		
		// External general and parameter entities and external DTDs are switched off before
		// parsing, so the input cannot pull in outside content.
		DOMParser parser = new DOMParser();
		// do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		InputSource source= new InputSource(input);
		parser.parse(source);
		Document document = parser.getDocument();
		
		
		//Check if it is a Metricconfigurationfile
		if (!document.getDocumentElement().getNodeName().equals("metricconfiguration")){
			throw new MetricException("Invalid configurationfile");
		}
		
		
		// Order matters only for the failure reported first; the filter is built last, so it
		// always sees the parsed extension set.
		parseModelConstructorClass(document);
		parseMetrics(document);
		parseFileextensions(document);
		
		//Create inputfilefilter with the InputFileExtensions Set in the configuration
		filter=new InputFileFilter(fileExtensions);
	}
	
	/**
	 * Returns the instanceiated and configured Metricclasses Set in the 
	 * configurationfile.
	 * 
	 * @return Vector
	 */
	public Vector getMetrics(){
		return metrics;
	}
	

	/**
	 * Returns the Classobject of the ModelConstructor.
	 * 
	 * @return ModelConstructor Class
	 */
	public Class getModelConstructorClass(){
		return modelConstructorClass;
	}

/**
 * Returns the outputDirectory.
 * 
 * @return File
 */
public File getOutputDirectory() {
	return outputDirectory;
}

/**
 * Sets the outputDirectory.
 * 	
 * @param outputDirectory The outputDirectory to set
 */
public void setOutputDirectory(File outputDirectory) {
	this.outputDirectory = outputDirectory;
}

/**
 * Returns a File object pointing to the inputFile or directory.
 * 
 * @return File
 */
public File getInputFile() {
	return inputFile;
}

/**
 *  Sets the inputFile.
 *  
 * @param inputFile The inputFile or directory to set
 */
public void setInputFile(File inputFile) {
	this.inputFile = inputFile;
}


/**
 * Returns if subdirs are traversed.
 * 
 * @return boolean true if subdirs are traversed
 */
public boolean traverseDir() {
	return traverseSubdirectories;
}

/** 
 * Set if subdirs are traversed.
 * 
 * @param traverseDir true if subdirs are traversed
 */
public void setTraverseDir(boolean traverseDir) {
	this.traverseSubdirectories = traverseDir;
}

/**
 * Checks if the specified file has one of the configured 
 * file extensions.
 * 
 * @param file
 * @return boolean
 */
public boolean acceptFile(File file){
	 // Throws a NullPointerException if readConfiguration has not run yet, because the filter is
	 // only created there.
	 return filter.accept(file);
}
	
	
	//---------------------------------------------------------------------------------------------
	//
	//							private methods
	//
	//---------------------------------------------------------------------------------------------
	

	/**
	 * Parses the Subclass of ModelContructorClass in the configurationfile.
	 * 
	 * @param document
	 * @throws Exception If no or more than one ModelConstructorclass is set
	 */
	private void parseModelConstructorClass(Document document) throws Exception{
		String className;
		NodeList classes = document.getElementsByTagName("modelconstructor");
		// Exactly one modelconstructor element is required anywhere in the document; zero or two
		// both fail.
		if(classes.getLength() != 1){
			throw new MetricException("Invalid configurationfile, no or more than one classes as ModelConstructor" +
					"specified");
		}
		Element classElement = (Element) classes.item(0);
		className = classElement.getAttribute("class");
		
		//set the Class
		modelConstructorClass=Class.forName(className);
	}
	

	/**
	 * Parses the metrics and metric properties in the configurationfile
	 * and adds the configured IMetric objects to the metrics.
	 */
	private void parseMetrics(Document document) throws Exception{
		String groupName;
		NodeList metricGroups;
		String cName;
		NodeList prop;
		
		// getElementsByTagName searches the whole document, including nested elements.
		metricGroups = document.getElementsByTagName("group");
		if(metricGroups.getLength() < 1 ){
		 throw new MetricException("Invalid configurationfile, no metrics specified");
		}
		
		//loop through different metric groups
		for(int i = 0; i < metricGroups.getLength(); i++){
			Element groupElement = (Element) metricGroups.item(i);
			
			//get group name
			groupName = groupElement.getAttribute("name");
			
			// write all metrics to the list
			NodeList metricNodes = groupElement.getElementsByTagName("metric");
			
			//Loop through Metrics
			for(int j = 0; j < metricNodes.getLength(); j++){
				IMetric metric;
				Element metricElement = (Element) metricNodes.item(j);
				
				//Metricclass
				cName=metricElement.getAttribute("class");
				if (Log.DEBUG){
					Log.printDebug("Initializing metric "+cName);
				}
				
				//Instanciate Metric 
				metric=(IMetric)Class.forName(cName).newInstance();
				if (Log.DEBUG){
					Log.printDebug("Metric "+cName+" initialized ("+metric.getMetricName()+")");
				}

				// Add properties
				prop = metricElement.getElementsByTagName("property");

				// Loop through properties
				for(int k = 0; k < prop.getLength(); k++){
					Element property = (Element) prop.item(k);

					// Put name and value into the metric class
					String propertyName = property.getAttribute("name");
					String propertyValue = property.getAttribute("value");
					// A property repeated with the same name is handed to the metric again, in
					// document order.
					metric.setProperty(propertyName,propertyValue);
					if (Log.DEBUG){
						Log.printDebug("Set property for metric "+cName+": "+propertyName+" - "+propertyValue);
					}
				}
				
				//get ComplexityLevels if any
				NodeList rootLevels = metricElement.getElementsByTagName("complexitylevels");
				// Only the first complexitylevels element is used.
				if (rootLevels.getLength()>0){
					
					// TreeMap for sorting the levels
					Element rootLevel = (Element) rootLevels.item(0);
					NodeList levels = rootLevel.getElementsByTagName("level");
					// The TreeMap orders bounds by level number; a repeated number keeps the last
					// value read.
					TreeMap levelMap = new TreeMap();
					
					// Copy into temp map
					for(int k = 0; k < levels.getLength(); k++){
						Element level = (Element) levels.item(k);
						// A missing or non-numeric attribute throws NumberFormatException and
						// aborts the whole read.
						int number = Integer.parseInt(level.getAttribute("number"));
						double upperbound = Double.parseDouble(level.getAttribute("value"));
						levelMap.put(new Integer(number), new Double(upperbound));
					}	
					
					// Copy into array
					double[] levelArray = new double[levelMap.size()];
					double currentMax = 0;
					int counter = 0;
					for(Iterator iter = levelMap.values().iterator(); iter.hasNext(); ){
						double level = ((Double)iter.next()).doubleValue();
						// Makes the bounds non-decreasing and at least 0: levels 1=5, 2=3, 3=8
						// become [5, 5, 8].
						levelArray[counter] = Math.max(level, currentMax);
						currentMax = levelArray[counter];
						counter++;
					}
					metric.setComplexityLevels(levelArray);
				}
				
				//Set the Metricgroup Name
				metric.setMetricGroup(groupName);
				
				//Add Metric to metricvector
				metrics.add(metric);
			}
		}
	}
	
	
	/**
	 * Parses the valid fileextensions of the epmlfiles Set on the configurationfile
	 * 
	 * @param document
	 * @throws Exception
	 */
	private void parseFileextensions(Document document) throws Exception{
		String value;
		NodeList extNodes;
		
		// get extensions
		extNodes = document.getElementsByTagName("fileextension");
		// With no fileextension elements the set built in the constructor stays empty and no file
		// is accepted.
		if(extNodes.getLength() > 0){
			
			this.fileExtensions = new HashSet();
			for(int i = 0; i < extNodes.getLength(); i++){
				
				//Get Extentionname 
				Element node = (Element) extNodes.item(i);
				value = node.getAttribute("value");
				if (Log.DEBUG){
					Log.printDebug("Fileextension "+value+" accepted"+" for epml-files");
				}
				this.fileExtensions.add(value);
			}
		}
	}	
	
}
