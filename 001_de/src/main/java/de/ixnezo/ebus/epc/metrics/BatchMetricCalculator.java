package de.ixnezo.ebus.epc.metrics;

import de.ixnezo.ebus.epc.metrics.util.io.ConfigurationReader;
import de.ixnezo.ebus.epc.metrics.util.io.Log;
import de.ixnezo.ebus.epc.metrics.util.io.ModelOutputWriter;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.modelutils.IModelConstructor;
import de.ixnezo.ebus.epc.metrics.util.modelutils.ModelContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * 
 * <b>Description:</b><br>
 * <p>This class is responsible for the calculation of metricvalues for different models. 
 * The metrics are specified in a configuration-file, the models are included by 
 * the first parameter '-i' which specifies the inputfile or the inputdirectory. 
 * If '-i' specifies a directory, there are two possibilities to include even 
 * the subdirectories (if '-r' is used) or to include only the inputfiles that match 
 * the modelconstructorclass.</p>
 * 
 * <b>Usage:</b><br>
 * <p>Needed parameters: -i INPUTFILE -o OUTPUTDIRECTORY -c CONFIGURATIONFILE.</p> 
 *  
 */

public class BatchMetricCalculator
{
	private ConfigurationReader config = null;
	
	private boolean calculateSemantic = false;
	
	/**
	 * calculateSemantic is passed both to the model check and to the output writer for every file.
	 */
	public BatchMetricCalculator(ConfigurationReader config, boolean calculateSemantic)
	{
		this.config = config;
		this.calculateSemantic = calculateSemantic;
	}
	
	public void run() throws Exception
	{
		// A single input file is always read, whatever the configuration accepts; a directory is
		// read only through acceptFile.
		if(this.config.getInputFile().isFile())
		{
			this.traverseFiles(this.config.getOutputDirectory(), this.config.getInputFile(), true);
		}else
		{
			this.traverseFiles(this.config.getOutputDirectory(), this.config.getInputFile(), false);
		}
	}
	
	/**
	 * This method traverses all files and directories specified by rootInput and calculates the models 
	 * in this files. 
	 * The output of the parser/metrics is written to rootOutput, one outputfile for every file.
	 * 
	 * @param rootOutput the directory where the output is placed
	 * @param rootInput the file(s) which contain the models described in the format given by 
	 * 			the configuration
	 * @param forceReading if set to true even files which does not match with the modelconstructor specified
	 * 			in the configurationfile are read
	 * @throws Exception
	 */
	private void traverseFiles(File rootOutput, File rootInput, boolean forceReading) throws Exception
	{
		// files stays null if listFiles fails on a directory, and the loop below then does
		// nothing.
		File[] files = null;
		if(rootInput.isFile())
		{
			files = new File[1];
			files[0] = rootInput;
		}else
		{
			files = rootInput.listFiles();
		}
		// The output directory is created before any file is read, so an empty input directory
		// still leaves it behind.
		if(!this.makeDirectory(rootOutput))
		{
			String err = "Can't create output-directory "+rootOutput.getAbsolutePath();
			err += " - stopping process";
			throw new MetricException(err);
		}
		
		if(files != null)
		{
			for(int i=0;i<files.length;i++)
			{
				File file = files[i];
				// forceReading is true only when the root input is one file, so it never applies
				// to files found inside a directory.
				if(file.isFile() && forceReading)
				{
					this.calculateMetric(file, rootOutput);
				}else if(file.isFile() && this.config.acceptFile(file))
				{
					this.calculateMetric(file, rootOutput);
				}else if(file.isDirectory() && this.config.traverseDir())
				{
					// Each subdirectory gets an output directory of the same name, so the output
					// tree mirrors the input tree.
					File newDir = new File(rootOutput, file.getName());
					traverseFiles(newDir, file, forceReading);
				}
			}
		}
	}
	
	/**
	 * This method calculates the models from modelfile by the configured 
	 * ModelConstructor and metrics and writes the output to a file in outputDir.
	 * 
	 * @param modelFile the inputfile which contains one or more models
	 * @param outputDir the directory where the output should be placed
	 * @throws Exception if an modelfile has errors
	 */
	private void calculateMetric(File modelFile, File outputDir) throws Exception
	{
		
		FileWriter fwriter = null;
		InputStream inputStream = null;
		List metrics = this.config.getMetrics();
		ModelOutputWriter mwriter = new ModelOutputWriter();
		
		String outputName = null;
		File outputFile = null;
		IModelConstructor mcs = null;
		
		Log.printInfo("Start reading and calculating metrics for file "+modelFile.getAbsolutePath());
		try
		{
			String name = modelFile.getName();
			// Only the last extension is dropped: "a.b.epml" becomes "a.b_result.xml", and "model"
			// becomes "model_result.xml".
			int lastIndex = name.lastIndexOf(".");
			if(lastIndex < 0)
			{
				lastIndex = name.length();
			}
			outputName = name.substring(0,lastIndex)+"_result.xml";
			outputFile = new File(outputDir, outputName);
			mcs = (IModelConstructor) this.config.getModelConstructorClass().newInstance();
			// A single input file can yield several models, and all of them go into one output
			// file.
			Vector epcModels = mcs.constructModels(modelFile);
			for(int i=0;i<epcModels.size();i++)
			{
				ModelContainer mc = (ModelContainer) epcModels.get(i);
				EPCModel model = mc.getEPCModel();
				
				//only calculate metrics, if the parser has not found any syntax errors
				if(!mc.checkModelProperties(this.calculateSemantic))
				{
					String msg = "Model "+model.getModelName()+" is not valid, process stopped\n\n";
					Vector err = mc.getModelSyntaxProperties().getSyntaxErrors();
					for(int j=0;j<err.size();j++){
						msg += (String)err.get(j)+"\n";
					}
					
					throw new MetricException(msg);
				}else
				{
					// Every configured metric runs on each valid model, in the order the
					// configuration lists them.
					for(int j=0;j<metrics.size();j++)
					{
						IMetric metric = (IMetric) metrics.get(j);
						MetricResult mr = metric.calculateMetric(model);
						mc.addMetricResult(mr);
					}
				}
			}
			// The writer is opened only after every model has passed, so a file with an invalid
			// model produces no output file.
			fwriter = new FileWriter(outputFile);
			mwriter.write(fwriter, epcModels, true, this.calculateSemantic, true);
		}catch(Exception e)
		{
			throw e;
		}finally
		{
			try
			{
				if(inputStream != null)
				{
					inputStream.close();
				}
				if(fwriter != null)
				{
					fwriter.close();
				}
			}catch(Exception e)
			{
				//in case of errors nothing is to do
			}
		}
		// Reached only on success, so outputFile is non-null here.
		Log.printInfo("Finished reading and calculating metrics for file "+modelFile.getAbsolutePath()+". Output written to "+outputFile.getAbsolutePath());
	}
	
	
	/**
	 * An existing path counts as success even if it is a plain file and not a directory.
	 */
	private boolean makeDirectory(File directory)
	{
		if(!directory.exists())
		{
			Log.printDebug("Trying to create output-directory "+directory.getAbsolutePath());
			return directory.mkdirs();
		}else
		{
			return true;
		}
	}
	
	public static void main(String args[])
	{
		try
		{
			ConfigurationReader config = new ConfigurationReader();
			BatchMetricCalculator batch = null;
			boolean calculateSemantic = false;
			boolean foundConfigurationFile = false;
			
			Log.INFO = true;
			Log.ERROR = true;
			
			// Options may come in any order; when an option is repeated, the last value wins. An
			// option that needs a value must be followed by one.
			for(int i=0;i<args.length;i++)
			{
				if(args[i].equals("-u"))
				{
					usage();
					System.exit(0);
				}else if(args[i].equals("-i"))
				{
					i++;
					config.setInputFile(new File(args[i]));
				}else if(args[i].equals("-o"))
				{
					i++;
					config.setOutputDirectory(new File(args[i]));
				}else if(args[i].equals("-c"))
				{
					i++;
					foundConfigurationFile = true;
					File configF = new File(args[i]);
					InputStream input = new FileInputStream(configF);
					// The configuration is read right away, while the arguments are being parsed.
					config.readConfiguration(input);
				}else if(args[i].equals("-r"))
				{
					config.setTraverseDir(true);
				}else if(args[i].equals("-d"))
				{
					Log.DEBUG = true;
				}else if(args[i].equals("-s"))
				{
					calculateSemantic = true;
				}
			}
			
			// Checks run in this order, so only the first missing requirement is reported.
			if(config.getOutputDirectory() == null)
			{
				Log.printError("No output-directory given");
				usage();
				System.exit(1);
				return;
			}else if(config.getInputFile() == null)
			{
				Log.printError("No input-directory or file given");
				usage();
				System.exit(1);
				return;
			}else if(!foundConfigurationFile)
			{
				Log.printError("No configurationfile specified");
				usage();
				System.exit(1);
				return;
			}else if(!config.getInputFile().exists())
			{
				Log.printError("Input-file or directory doesn't exists");
				usage();
				System.exit(1);
				return;
			}
			
			batch = new BatchMetricCalculator(config, calculateSemantic);
			batch.run();
		}catch(Exception e)
		{
			// Any error, including an invalid model, ends the process with exit code 1.
			e.printStackTrace();
			System.out.print("\n");
			System.exit(1);
		}
	}
	
	public static void usage()
	{
		System.out.println("Usage for BatchMetricCalculator:");
		System.out.println("-i FILE\t\tinputfile or inputdirectory; needed");
		System.out.println("-o FILE\t\toutputdirectory; needed");
		System.out.println("-c FILE\t\tconfigurationfile with the metrics and the classname of the fileparser/modelconstructor; needed");
		System.out.println("-r\t\tif used and inputfile is a directory, even subdirectories are traversed");
		System.out.println("-s\t\teven semantic properties of the models are calculated and the results are even written to the outputfile; must be supported by the constructor of the models");
		System.out.println("-d\t\tprints debug messages");
		System.out.println("-u\t\tprints this");
	}
}
