/*
 * Opens a window that lists every configured metric with a checkbox and computes the checked ones
 * for the editor's current EPC. Calculate builds a model container from the EPC and its file
 * location, checks the model's syntax, runs each checked metric, then shows the value and colours
 * the cell by complexity level. The results and the container are shared state: calculate fills
 * them, save writes them to an XML file, and clean discards them. Save and Clean stay disabled
 * until a calculation has run. Metricinfo shows the description of the row that was clicked last.
 */
package de.dalremex.swt.epctools.plugin.editor;

import de.ixnezo.ebus.epc.metrics.IMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.io.ConfigurationReader;
import de.ixnezo.ebus.epc.metrics.util.io.ModelOutputWriter;
import de.ixnezo.ebus.epc.metrics.util.modelutils.EPCToolsModelConstructor;
import de.ixnezo.ebus.epc.metrics.util.modelutils.ModelContainer;
import de.dalremex.swt.epctools.tools.Output;

import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Shell for showing the metrics results and calls the metrics framework to
 * calculate metrics.
 */
public class EpctoolsMetricsShell {

	/**
	 * The colour is picked at index level+1: white when no threshold is reached, yellow at the
	 * first threshold and red at the second. A metric may therefore supply at most two levels.
	 * Display.getCurrent() must be non-null when the class is loaded, so it has to be loaded on
	 * the UI thread.
	 */
	private final static Color[] M_LEVEL_COLORS =
			{Display.getCurrent().getSystemColor(SWT.COLOR_WHITE),
			 Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW),
			 Display.getCurrent().getSystemColor(SWT.COLOR_RED)}; 
	
    private Shell shell = null;
    private EpctoolsEditor editor = null;
    private Composite parent = null;
    /**
     * IMetric instances from the configuration; their order sets the order of the table rows.
     */
    private List metrics = null;
    /**
     * Maps each IMetric to its MetricResult. It is null before the first calculation and after
     * clean; save writes nothing while it is null or empty.
     */
    private HashMap results = null;
    /**
     * Container built by the last calculation; save writes this object, including the results
     * added to it.
     */
    private ModelContainer modelContainer = null;
    private ConfigurationReader mconfig = null;
    private String epcFileLocation = "";
    /**
     * Passed to checkModelProperties; it stays false here, so semantic properties are not required
     * to hold.
     */
    private boolean checkSemanticProperties = false;
    /**
     * Passed to ModelOutputWriter.write; it stays false in this class.
     */
    private boolean writeModelErrors = false;

    private Table metricsTable = null;
    private Button additionalInfoButton = null;
    private Button calculateButton = null;
    private Button cleanButton = null;
    private Button saveButton = null;
    private Button closeButton = null;

    /**
     * Kept in a field so the Metricinfo button can ask it for the last row selection.
     */
    private TableListener tableListener = null;

    /**
     * Constructor
     * @param editor EpctoolsEditor
     * @param parent Composite
     * @param metricConfiguration ConfigurationReader
     */
    public EpctoolsMetricsShell(EpctoolsEditor editor,
    		Composite parent,
    		ConfigurationReader metricConfiguration,
    		String epcFileLocation)
		throws Exception
    {
    	mconfig = metricConfiguration;
    	this.epcFileLocation = epcFileLocation;
        this.editor = editor;
        this.parent = parent;
        metrics = mconfig.getMetrics();
        setLayout();
    }

    /**
     * Sets the layout
     */
    private void setLayout() throws Exception
    {
    	int width = 600;
    	GridLayout mainLayout = new GridLayout();
    	mainLayout.numColumns = 1;
        shell = new Shell(parent.getShell());
        shell.setLayout(mainLayout);
        shell.setText("Metrics");

        	// ----- MetricsTable
        	metricsTable = new Table(shell, SWT.CHECK | 
        			SWT.H_SCROLL | SWT.BORDER |SWT.V_SCROLL);
        	GridData gd = new GridData();
        	gd.horizontalSpan = 1;
        	gd.horizontalAlignment = GridData.FILL;
        	gd.heightHint = 500;
        	gd.widthHint = width;
        	metricsTable.setLayoutData(gd);
        	// Names
        	TableColumn tc1 = new TableColumn(metricsTable, SWT.LEFT);
        	tc1.setText("Metric");
        	tc1.setWidth(300);
        	// Group
        	TableColumn tc2 = new TableColumn(metricsTable, SWT.LEFT);
        	tc2.setText("Group");
        	tc2.setWidth(150);
        	// Results
        	TableColumn tc3 = new TableColumn(metricsTable, SWT.LEFT);
        	tc3.setText("Result");
        	tc3.setWidth(150);

        	// Draw metric table
        	metricsTable.setHeaderVisible(true);
        	// One row per metric, checked by default with an empty result column. The IMetric is
        	// stored as item data so calculate and Metricinfo can get it back from the row.
        	for (int i=0;i<metrics.size();i++)
        	{
        		IMetric metric = (IMetric)metrics.get(i);
        		String name = metric.getMetricName();
				String group = metric.getMetricGroup();
				TableItem ti = new TableItem(metricsTable, SWT.NULL);
				ti.setText(new String[]{name, group, ""});
				ti.setChecked(true);
				ti.setData(metric);
        	}
        	// TableListener
        	tableListener = new TableListener();
        	metricsTable.addSelectionListener(tableListener);

        	// ----- Buttons
        	Composite comp = new Composite(shell, SWT.NULL);
            // Metricinfo button
            additionalInfoButton = new Button(comp, SWT.PUSH);
            additionalInfoButton.setText("Metricinfo");
            additionalInfoButton.addSelectionListener(
            		new ButtonListenerMetricInformation());
            additionalInfoButton.setBounds(width-450, 0, 80, 30);
            // Calculate button
            calculateButton = new Button(comp, SWT.PUSH);
            calculateButton.setText("Calculate");
            calculateButton.addSelectionListener(new ButtonListenerCalculate());
            calculateButton.setBounds(width-360, 0, 80, 30);
            // Clean button
            cleanButton = new Button(comp, SWT.PUSH);
            cleanButton.setText("Clean");
            cleanButton.addSelectionListener(new ButtonListenerClean());
            cleanButton.setBounds(width-270, 0, 80, 30);
            // Clean and Save start disabled because there are no results to clear or write yet.
            cleanButton.setEnabled(false);
            // Save button
            saveButton = new Button(comp, SWT.PUSH);
            saveButton.setText("Save");
            saveButton.addSelectionListener(new ButtonListenerSave());
            saveButton.setBounds(width-180, 0, 80, 30);
            saveButton.setEnabled(false);
            // Close button
            closeButton = new Button(comp, SWT.PUSH);
            closeButton.setText("Close");
            closeButton.addSelectionListener(new ButtonListenerClose());
            closeButton.setBounds(width-80, 0, 80, 30);
        shell.pack();
        shell.open();
    }

    /**
     * Cleans Table.
     */
    private void clean()
    {
    	// Clean re-checks every row, blanks the result text and restores the white cell colour.
    	// Dropping results and the container keeps save from writing data from an earlier run.
    	TableItem[] items = metricsTable.getItems();

    	results = null;
    	modelContainer = null;

    	if (items != null)
    	{
    		for (int i = 0; i < items.length; i++)
    		{
    			items[i].setChecked(true);
    			items[i].setText(2, "");
    			items[i].setBackground(2, M_LEVEL_COLORS[0]);
    		}
    		metricsTable.update();
    	}

    	saveButton.setEnabled(false);
    	cleanButton.setEnabled(false);
    }

    /**
     * Calculates the metrics
     */
    private void calculate()
    {
       	TableItem[] items = metricsTable.getItems();

    	// A fresh map is made on every run. If the model check fails, the map stays empty and save
    	// then does nothing.
    	results = new HashMap();

    	boolean calculateMetrics = true;

    	/*
    	 * check and construct model here,
    	 * the result will be used every time
    	 */
    	try
        {
        	// construct the model
        	EPCToolsModelConstructor mc = new EPCToolsModelConstructor();
           	// The framework returns a Vector of containers; only the first is used for this single
           	// EPC.
           	Vector modelContainers = 
        		mc.constructModels(editor.getCurrentEPC(), epcFileLocation);

        	modelContainer = (ModelContainer)modelContainers.get(0);
			// On a syntax failure, each error becomes a "- error" line followed by a blank line,
			// and no metric is computed.
			if (!(modelContainer.checkModelProperties(
										checkSemanticProperties)))
			{
				Vector errors = modelContainer.getModelSyntaxProperties()
									.getSyntaxErrors();
				String msg = "Syntax of model is not valid, cannot " 
									+ "calculate metrics\n\n";
				for (int j = 0; j < errors.size(); j++)
				{
					msg += "- " + (String)errors.get(j) + "\n\n";
				}
				Output.printMessage(msg);
				calculateMetrics = false;
			}
        }
        catch (Exception e)
        {
			// Any exception while building or checking the model also stops calculation, leaving
			// Clean and Save as they were.
			Output.printError("Exception while checking model: " + e);
			calculateMetrics = false;
        }

        try
        {
        	// calculate all checked metrics
        	if (calculateMetrics && items != null)
        	{
        		for (int i=0;i<items.length;i++)
        		{
        			if (items[i].getChecked())
        			{
            			/*
            			 * calculate metric here
            			 */
        				try
        				{
        					IMetric metric = (IMetric)items[i].getData();
        					MetricResult mr = metric.calculateMetric(modelContainer.getEPCModel());
			 
        					// The value is turned into text and cut to at most five digits after
        					// the point; for example 0.333333333 gives s2 "0" and s1 ".333333333",
        					// which is cut to ".33333", so the cell shows "0.33333". Values
        					// without a point are shown unchanged.
        					String mvalue = mr.getMetricValue() + "";
							
							if (mvalue.indexOf(".") > -1) {
								String s1 = mvalue.substring(mvalue.indexOf("."));
								String s2 = mvalue.substring(0, mvalue.indexOf("."));

								// limit to five decimal places
								s1 = s1.substring(0, Math.min(s1.length(),6));

								mvalue = s2 + s1;
							}
														 
							items[i].setText(2, mvalue);
							
							double[] levels = metric.getComplexityLevels();
							
							
							// apply color to cell depending on level
							if (levels != null)
							{
								// level ends as the last index whose threshold the value reaches.
								// With levels {10, 20}: a value of 5 leaves -1 (white), 15 gives 0
								// (yellow) and 25 gives 1 (red).
								int level = -1;
								for (int j = 0; j < levels.length; j++)
								{
								    if (mr.getMetricValue() >= levels[j])
								    {
										level = j;
									}
								}
								items[i].setBackground(2, M_LEVEL_COLORS[level+1]);
							}
				  
							
							
        					// The result goes into the map, which gates saving, and into the
        					// container, which is what gets written to the file.
        					results.put(metric, mr);
							modelContainer.addMetricResult(mr);
        				}
        				catch (MetricException e)
        				{
        	    			// A MetricException affects only its own row, which shows the error
        	    			// text; the loop goes on with the remaining metrics.
        	    			items[i].setText(2, "Error: " + e.getMessage());
        				}
        			}
        		}
        		metricsTable.update();
            	saveButton.setEnabled(true);
            	cleanButton.setEnabled(true);
        	}
        }
    	catch (Exception e)
    	{
    		Output.printError("Exception while calculating metrics: " + e);
    	}
    }

    /**
     * Save the results
     */
    private void save()
    {
    	// Nothing is saved, and no dialog is shown, until at least one metric has produced a
    	// result.
    	if (results != null && results.size()>0)
    	{
	    	try
	    	{
	    	    // show dialog
	    	    FileDialog fd = new FileDialog(shell, SWT.SAVE);

	  			// go to the directory of the model file
	    	    IFile modelFile = editor.getIFileOfCurrentEPC();
	  			String defaultName = modelFile.getName();
	  			// When the parent folder has no local location, no filter path is set and the
	  			// dialog opens in its own default directory.
	  			if (modelFile.getParent().getLocation() != null) {
	      	    	fd.setFilterPath(modelFile.getParent().getLocation().toString());
	  			}

				// The last extension is replaced, so "model.epc" is proposed as
				// "model_metricsresult.xml"; a name without a dot is proposed unchanged.
				if (defaultName.lastIndexOf(".") > -1) {
		  			// remove .extension
		    	    defaultName = 
		    	    		defaultName.substring(0, defaultName.lastIndexOf("."));
		    	    // add .xml extension
		    	    defaultName += "_metricsresult.xml";
		    	}
	    	    
	    	    fd.setFileName(defaultName);

	    	    String filename = fd.open();
	    	    // FileDialog.open returns null when the user cancels, and nothing is written then.
	    	    if (filename != null && !filename.equals(""))
	    	    {
		    	    FileWriter fw = new FileWriter(filename);
					ModelOutputWriter mw = new ModelOutputWriter();
					Vector containers = new Vector();
					containers.add(modelContainer);
		    	    // Only the container from the last calculation is written; the boolean
		    	    // arguments are passed to the metrics framework's writer.
		    	    mw.write(fw, containers, true, writeModelErrors, true);
		    	}
	    	}
	    	catch (Exception e)
	    	{
	    	    // Any failure, from the dialog to writing, is reported in an error box instead of
	    	    // being passed on.
	    	    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
	    	    mb.setMessage("Results not successfull saved, " + "Exception occured! " + e.toString());
	    	    mb.open();
	    	}
    	}
    }

    /**
     * Listener for the clean button
     */
    class ButtonListenerClean implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
        	clean();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Listener for the save button
     */
    class ButtonListenerSave implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
        	save();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Listener for the metric information button
     */
    class ButtonListenerMetricInformation implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
        	// Nothing happens unless a table row has been clicked since the window opened.
        	if (tableListener != null
        			&& tableListener.getLastSelectedEvent() != null)
        	{
        		// get last selected item
        		SelectionEvent se = tableListener.getLastSelectedEvent();
        		TableItem ti = (TableItem)se.item;
        		// get metric of item
        		IMetric metric = (IMetric)ti.getData();
        		// draw window
    			String mname = metric.getMetricName();
    			String mdescription = metric.getMetricDescription();
				// The description is shown in a fixed-size child window of this one, read-only,
				// with the metric name as its title.
				Shell shell2 = new Shell(shell);
				shell2.setSize(600, 400);
				Text text = new Text(shell2, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | 
											 SWT.MULTI);
				text.setText(mdescription);
				text.setBounds(5, 5, 580, 360);
				text.setEditable(false);
				shell2.setText(mname);
				shell2.open();
        	}
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Listener for the calculate button
     */
    class ButtonListenerCalculate implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
        	calculate();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Listener for the close button
     */
    class ButtonListenerClose implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            shell.close();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Listener for the table
     */
    class TableListener implements SelectionListener {
    	/**
    	 * The most recent row selection; its item field is the TableItem that was clicked, read by
    	 * the Metricinfo button.
    	 */
    	private SelectionEvent lastSelectedEvent = null;

        public void widgetSelected(SelectionEvent e) {
        	lastSelectedEvent = e;
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        public SelectionEvent getLastSelectedEvent()
        {
        	return lastSelectedEvent;
        }
    }

}
