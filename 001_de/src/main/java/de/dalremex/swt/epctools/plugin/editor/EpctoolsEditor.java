/*
 * Hosts a graphical editor for an EPC model together with a side panel that drives a simulator
 * over the same model. init reads the input file into an EPC through EpctoolsXmlFile, builds the
 * EPCSimulator and registers the editor as its listener. createPartControl then builds the
 * palette, the control panel and the GEF viewer, and their widgets and actions all work on the
 * shared m_epc and m_simulator. Simulator messages arrive through getMessage, which repaints the
 * status icons, while command stack, selection and property changes each refresh their own list of
 * registered actions. The editor counts as dirty if either the command stack or a manual flag says
 * so, and a successful doSave writes the model back to the file and clears both.
 */
package de.dalremex.swt.epctools.plugin.editor;

import de.ixnezo.ebus.epc.metrics.util.io.ConfigurationReader;
import de.dalremex.swt.epctools.controllers.LinkPart;
import de.dalremex.swt.epctools.controllers.NodePart;
import de.dalremex.swt.epctools.controllers.PartFactory;
import de.dalremex.swt.epctools.icons.IconFactory;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.tools.ModelListener;
import de.dalremex.swt.epctools.simulator.EPCComputationException;
import de.dalremex.swt.epctools.simulator.EPCSimulator;
import de.dalremex.swt.epctools.tools.Output;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.osgi.framework.Bundle;

/** Editor for EPCs.
 *  
 *  This is a main class of Epctools, which opens a new editor for EPCs and the window for the simulation
 */
public class EpctoolsEditor extends EditorPart implements IWorkbenchPart, CommandStackListener, ISelectionListener, ModelListener
{
  /** Default Constructor.
   *  
   */
  public EpctoolsEditor()
  {
    super();

    // The three id lists exist before init runs, because initializeActionRegistry fills them
    // through createActions. Each id goes into the list whose event should refresh that action.
    m_selection_actions = new ArrayList();
    m_stack_actions = new ArrayList();
    m_property_actions = new ArrayList();
    // The palette viewer is created here but gets its SWT control only in createPaletteViewer.
    m_palette_viewer = new PaletteViewer();
    // m_xml_data and m_file stay null until init loads the input, so doSave and the metrics
    // listener depend on init having run first.
    m_xml_data = null;
    m_file = null;

    // The edit domain is set in the constructor because init calls getCommandStack, which reads
    // the stack from this domain. Without it, init would fail at its first listener registration.
    setEditDomain(new DefaultEditDomain(this));
  }

  /** Entry for receiving a message.
   *
   *  @param msg_id Id of the received message.
   */
  public void getMessage(int msg_id)
  {
    // Ids 50, 51 and 52 each cause a full repaint of the information icons, and every other id is
    // ignored. The simulator reaches this method because init registers the editor with
    // addListener.
    if(msg_id == 51 ||
       msg_id == 50 ||
       msg_id == 52)
    {
      repaintInformation();
    }
  }

  /** Repaints information Labels in simulation area of GUI.
   *
   */
  public void repaintInformation()
  {
    // Every flag read below comes from this one information object. The labels it updates exist
    // only after createPartControl, so the part control must be built before this runs.
    EPCSimulator.Information info = m_simulator.getInformation();

    // Each flag is tri-state: 1 shows green, 0 shows red, any other value shows the neutral icon.
    if(info.m_has_ideal_semantics == 1)
      m_label_clean_icon.setImage(IconFactory.getImage(m_label_clean_icon, "green_16.gif"));
    else if(info.m_has_ideal_semantics == 0)
      m_label_clean_icon.setImage(IconFactory.getImage(m_label_clean_icon, "red_16.gif"));
    else
      m_label_clean_icon.setImage(IconFactory.getImage(m_label_clean_icon, "none_16.gif"));

    if(info.m_is_in_ideal_state == 1)
      m_label_reachable_clean_icon.setImage(IconFactory.getImage(m_label_reachable_clean_icon, "green_16.gif"));
    else if(info.m_is_in_ideal_state == 0)
      m_label_reachable_clean_icon.setImage(IconFactory.getImage(m_label_reachable_clean_icon, "red_16.gif"));
    else
      m_label_reachable_clean_icon.setImage(IconFactory.getImage(m_label_reachable_clean_icon, "none_16.gif"));

    // The contact flags are read the other way round from the two above: 0 means contact free and
    // shows green, while 1 shows red.
    if(info.m_has_reachable_contact_situation == 0)
      m_label_reachable_contact_icon.setImage(IconFactory.getImage(m_label_reachable_contact_icon, "green_16.gif"));
    else if(info.m_has_reachable_contact_situation == 1)
      m_label_reachable_contact_icon.setImage(IconFactory.getImage(m_label_reachable_contact_icon, "red_16.gif"));
    else
      m_label_reachable_contact_icon.setImage(IconFactory.getImage(m_label_reachable_contact_icon, "none_16.gif"));

    // The sound value has more outcomes than the other flags: 0 is red, 1 green, 3 amber and 4
    // blue, and any other value, 2 included, gets the neutral icon.
    switch(info.m_is_sound)
    {
      case 0:
        m_label_sound_icon.setImage(IconFactory.getImage(m_label_sound_icon, "red_16.gif"));
        break;
      case 1:
        m_label_sound_icon.setImage(IconFactory.getImage(m_label_sound_icon, "green_16.gif"));
        break;
      case 3:
        m_label_sound_icon.setImage(IconFactory.getImage(m_label_sound_icon, "amber_16.gif"));
        break;
      case 4:
        m_label_sound_icon.setImage(IconFactory.getImage(m_label_sound_icon, "blue_16.gif"));
        break;
      default:
        m_label_sound_icon.setImage(IconFactory.getImage(m_label_sound_icon, "none_16.gif"));
        break;
    }

    // Uses the same inverted mapping as the reachable contact flag, here for the current state
    // only.
    if(info.m_is_in_contact_situation == 0)
      m_label_contact_icon.setImage(IconFactory.getImage(m_label_contact_icon, "green_16.gif"));
    else if(info.m_is_in_contact_situation == 1)
      m_label_contact_icon.setImage(IconFactory.getImage(m_label_contact_icon, "red_16.gif"));
    else
      m_label_contact_icon.setImage(IconFactory.getImage(m_label_contact_icon, "none_16.gif"));

    // This is the only place that resets m_button_refresh's text after a refresh click.
    if(!info.m_uptodate)
      m_button_refresh.setText("Refresh (needed)");
    else
      m_button_refresh.setText("Refresh");
  }

  /** Initialisition of window for simulation and opening of editor.
   *  Also reading XML-file is here.
   *
   *  @param site Site, in which the editor appears.
   *  @param input Input for opening the editor, corresponds here to a unit in the model-hierarchie.
   *  @exception PartInitException If the input is not a readable file.
   */
  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    Output.printDebug("[plugin.editor] Starting initialization");

    // Store site and input
    setSite(site);
    // Site and input must be stored before the listeners below are added, since getSite supplies
    // the workbench window whose selection service is joined.
    setInput(input);

    // Add listeners
    getCommandStack().addCommandStackListener(this);
    // Both registrations are undone in dispose. From here on, every command stack change calls
    // commandStackChanged and every workbench selection change calls selectionChanged.
    getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);

    // Initialize actions
    initializeActionRegistry();

    // Load model
    try
    {
      // If the input is not a FileEditorInput, or its contents cannot be read, the editor refuses
      // the input with a PartInitException, so no simulator is built over a missing model.
      m_file = ((FileEditorInput)input).getFile();
      // A FileEditorInput without a file still gets an empty model from the no-argument
      // EpctoolsXmlFile, so m_epc is set on both paths while m_file stays null.
      if(m_file != null)
      {
        setPartName(m_file.getName());
        // getContents reads the workspace file. A CoreException from it becomes the
        // PartInitException below, carrying the same status.
        m_xml_data = new EpctoolsXmlFile(m_file.getContents());
        m_epc = m_xml_data.getEPC();
      }
      else
      {
        Output.printMessage("No input file. If You have started epctools by double-clicking a file, make sure it is refreshed (with \"refresh\" in the context menu). Please restart the editor.");
        m_xml_data = new EpctoolsXmlFile();
        m_epc = m_xml_data.getEPC();
      }
    }
    catch(ClassCastException e)
    {
      Output.printDebug("[plugin.editor] "+e.getMessage());
      // The ClassCastException comes from the cast above when the input is not a FileEditorInput.
      // Rethrowing it as a PartInitException makes the workbench report that the editor could not
      // open.
      throw new PartInitException("EPC Tools can only open files", e);
    }
    catch(CoreException e)
    {
      Output.printDebug("[plugin.editor] "+e.getMessage());      
      throw new PartInitException(e.getStatus());
    }

    // Load simulator
    m_simulator = new EPCSimulator(m_epc);
    // Multiple folders are off from the start, so folder counts changed through
    // ProcessFolderAction are capped at 1 unless this simulator setting is changed later.
    m_simulator.allowMultipleFolders(false);
    // This registration is what routes simulator messages to getMessage.
    m_simulator.addListener(this);
  }

  /** Initialize GraphicalViewer attached to this editor.
   * 
   */
  protected void initializeGraphicalViewer()
  {
    // setContents hands the EPC to the PartFactory set in configureGraphicalViewer, so it has to
    // run after configuration, and createGraphicalViewer keeps that order.
    getGraphicalViewer().setContents(m_epc);
  }

  /** Save function.
   * 
   * @param monitor Progress monitor for saving.
   */
  public void doSave(IProgressMonitor monitor)
  {
    // Without a model there is nothing to write, so the method returns without touching the dirty
    // state.
    if(m_epc == null)
      return;

    if(m_file != null)
      doSaveAs();

    // Overwrite file
    try
    {
      // The model is serialized into memory first, so a failure during serialization leaves the
      // file unchanged.
      ByteArrayOutputStream output = m_xml_data.save(m_epc);
      // force is true, so the write goes ahead even when the workspace copy is out of sync with
      // the disk. keepHistory is false, so no local history entry is kept.
      m_file.setContents(new ByteArrayInputStream(output.toByteArray()), true, false, monitor);
      output.close();

      // After a successful write, both sources of dirtiness are cleared: the command stack's save
      // point and the manual flag.
      // The flag is cleared first, so the change event of markSaveLocation shows the editor clean.
      m_is_dirty = false;
      getCommandStack().markSaveLocation();
    }
    catch(Exception e)
    {
      // After any failure the dirty flags keep their values, so the editor still shows unsaved
      // changes.
      Output.printError("Could not save EPC");
      Output.printMessage("Failed to save EPC.");
    }
  }

  /** Save function.
  *
  * Alternative to doSave.
  */
  public void doSaveAs()
  {
  }

  /** Go to defined marker.
   *
   * Will be called for example from Task-View if clicked.
   *
   * @param marker Marker to go to.
   */
  public void gotoMarker(IMarker marker)
  {
  }

  /** Return current status, whether the model is dirty (not saved), or not.
   *
   * @return true is model is dirty, false otherwise.
   */
  public boolean isDirty()
  {
    // Either source makes the editor dirty: the manual flag set by setDirty, or the command
    // stack's position relative to its save mark.
    if(m_is_dirty)
      return true;
    return getCommandStack().isDirty();
  }
  
  /** Update actions on changes of CommandStack.
   * 
   * @param event Event that causes this update.
   */
  public void commandStackChanged(EventObject event)
  {
    // The manual flag stays set until the next save, so changes made outside the command stack
    // can still be saved.
    firePropertyChange(IEditorPart.PROP_DIRTY);
    // Undo and redo are the stack actions, so their enablement follows the stack from here.
    updateActions(m_stack_actions);
  }

  /** Save as allowed?
  *
  * @return True if save as operation is allowed, false otherwise.
  */
  public boolean isSaveAsAllowed()
  {
    // Returning false tells the workbench not to offer Save As for this editor.
    return false;
  }

  /** Create and configure the graphics for this EPC-model.
   * 
   */
  protected void configureGraphicalViewer()
  {
    getGraphicalViewer().getControl().setBackground(ColorConstants.listBackground);
    ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) getGraphicalViewer();
    // The root edit part must be a ScalableFreeformRootEditPart, because getAdapter casts the
    // viewer's root to that type to reach the ZoomManager requested a few lines below.
    viewer.setRootEditPart(new ScalableFreeformRootEditPart());
    // PartFactory turns each model object into its edit part once setContents passes the EPC in.
    viewer.setEditPartFactory(new PartFactory());

    ActionRegistry registry = getActionRegistry();
    IAction action;

    action = new PrintAction(this);
    registry.registerAction(action);

    // The ZoomManager class is looked up by name once and cached in a static field shared by all
    // editors. getAdapter uses the same cache and compares by identity.
    Class cls = zoomManagerClass;
    if(cls == null)
    {
      try
      {
        cls = Class.forName("org.eclipse.gef.editparts.ZoomManager");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      zoomManagerClass = cls;
    }

    // getAdapter answers with the ZoomManager of the root edit part set above, so this call must
    // come after setRootEditPart.
    ZoomManager zoom_manager = (ZoomManager) getAdapter(cls);
    ZoomInAction zoom_in = new ZoomInAction(zoom_manager);
    ZoomOutAction zoom_out = new ZoomOutAction(zoom_manager);
    getActionRegistry().registerAction(zoom_in);
    getActionRegistry().registerAction(zoom_out);

    // The zoom actions step through these seven factors, from 10% to 200%. The view starts at 1.0,
    // which is the fifth level.
    double[] zoom_levels = new double[] { 0.1, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0 };
    zoom_manager.setZoomLevels(zoom_levels);
    zoom_manager.setZoom(1.0);

    // Registering with the key binding service lets the workbench's zoom key bindings reach these
    // two actions while this editor is active.
    getSite().getKeyBindingService().registerAction(zoom_in);
    getSite().getKeyBindingService().registerAction(zoom_out);

    /* Add menus / context menus. */
    ContextMenuProvider context_menu_provider =
      new EpctoolsContextMenuProvider(viewer, getActionRegistry(), this);
    viewer.setContextMenu(context_menu_provider);
    // Registering the provider under this id lets other plugins contribute entries to the viewer's
    // context menu.
    getSite().registerContextMenu(
      "de.dalremex.swt.epcsim.plugin.editor.EpcsimEditor.contextmenu",
      context_menu_provider, viewer);

    /* Add key bindings. */
    viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer).setParent(getCommonKeyHandler()));

    ((FigureCanvas) viewer.getControl()).setScrollBarVisibility(FigureCanvas.ALWAYS);

    /* Make selections propagate. */
    getSite().setSelectionProvider(viewer);
  }

  /** Key handler for deletion of objects.
   * 
   * @return Key handler with deletion support.
   */
  protected KeyHandler getCommonKeyHandler()
  {
    // The handler is built once and then shared. It maps the Delete key, given as the SWT.DEL key
    // code with character 127, to the action registered under the workbench delete id, which is
    // the DeleteAction made in createActions.
    if(m_shared_key_handler == null)
    {
      m_shared_key_handler = new KeyHandler();
      m_shared_key_handler.put(KeyStroke.getPressed(SWT.DEL, 127,0),
                             getActionRegistry().getAction(ActionFactory.DELETE.getId()));
    }
    return m_shared_key_handler;
  }

  /** Create and configure actions of simulation window.
   * 
   */
  protected void createActions()
  {
    // Each action is registered by id, and its id goes into one of three lists. Stack actions
    // refresh on command stack changes, selection actions on workbench selection changes, and
    // property actions on editor property changes such as dirtiness.
    ActionRegistry registry = getActionRegistry();
    IAction action;

    action = new UndoAction(this);
    registry.registerAction(action);
    getStackActions().add(action.getId());

    action = new RedoAction(this);
    registry.registerAction(action);
    getStackActions().add(action.getId());

    action = new DeleteAction(this);
    registry.registerAction(action);
    getSelectionActions().add(action.getId());

    // Two ProcessFolderAction instances are made, one adding and one removing. They differ only in
    // id, label and the sign of the step.
    action = new ProcessFolderAction(this, true);
    registry.registerAction(action);
    getSelectionActions().add(action.getId());

    action = new ProcessFolderAction(this, false);
    registry.registerAction(action);
    getSelectionActions().add(action.getId());

    action = new NextStateAction(this);
    registry.registerAction(action);
    getSelectionActions().add(action.getId());

    // Save is a property action, so it is re-enabled as soon as PROP_DIRTY fires.
    action = new SaveAction(this);
    registry.registerAction(action);
    getPropertyActions().add(action.getId());

    action = new PrintAction(this);
    registry.registerAction(action);
    getPropertyActions().add(action.getId());

    action = new DirectEditAction(this);
    registry.registerAction(action);
    getSelectionActions().add(action.getId());
  }

  /** Create and configure the palette.
   *  
   * @param parent Composite on which the palette should appear.
   */
  protected void createPaletteViewer(Composite parent)
  {
    // The palette control is created inside the given parent before the edit domain learns about
    // the viewer. The palette root is built from the current EPC, so m_epc must already be loaded
    // by init.
    m_palette_viewer.createControl(parent);
    getEditDomain().setPaletteViewer(m_palette_viewer);
    m_palette_root = new EpctoolsPaletteRoot(m_epc);
    getEditDomain().setPaletteRoot(m_palette_root);
  }

  /** Create and configure the graphical viewer.
   * 
   * @param parent Composite on which the graphical viewer should appear.
   */
  protected void createGraphicalViewer(Composite parent)
  {
    // The order matters. setGraphicalViewer adds the viewer to the edit domain and stores it,
    // configureGraphicalViewer then reads it back through getGraphicalViewer, hooking joins the
    // selection synchronizer, and the contents are set last, once the edit part factory is in
    // place.
    GraphicalViewer viewer = new ScrollingGraphicalViewer();
    viewer.createControl(parent);
    setGraphicalViewer(viewer);
    configureGraphicalViewer();
    hookGraphicalViewer();
    initializeGraphicalViewer();
  }

  /** Initialisition of the simulation window.
   * 
   * @param parent Composite on which the window should appear.
   */
  public void createPartControl(Composite parent)
  {
    // A horizontal splitter holds a vertical sub-splitter (palette above, control panel below)
    // and, created last, the graphical viewer. The panel reads m_simulator while building, so init
    // must have run.
    final EpctoolsSplitter splitter = new EpctoolsSplitter(parent, SWT.HORIZONTAL);
    final EpctoolsSplitter sub_splitter = new EpctoolsSplitter(splitter, SWT.VERTICAL);

    createPaletteViewer(sub_splitter);

    final ScrolledComposite sc = new ScrolledComposite( sub_splitter, SWT.BORDER | SWT.V_SCROLL);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);

    final Composite composite = new Composite( sc, SWT.NONE );
    sc.setContent( composite );

    // y is the running top edge, and each control adds its spacing to it before being placed.
    // Traced: the first button sits at -20 + 40 + 1 = 21, the folder label at 21 + 35 + 1 = 57,
    // and both folder buttons share the row at 78.
    int y = -20, d = 1; // vertical position and spacing

    model_information = new Button(composite, SWT.PUSH);
    model_information.setBounds(2, y += 40 + d, 176, 30);
    model_information.setText("Model documentation");
    model_information.addSelectionListener(new ButtonInformationListener(this, parent));
    model_information.setEnabled(true);

    Label static_label_folders = new Label(composite, SWT.LEFT);
    static_label_folders.setBounds(2, y += 35 + d, 176, 20);
    static_label_folders.setText("Process folders:");
    static_label_folders.setEnabled(true);

    m_button_remove_folder = new Button(composite, SWT.PUSH);
    m_button_remove_folder.setBounds(18, y += 20 + d, 70, 30);
    m_button_remove_folder.setText("-1");
    m_button_remove_folder.addSelectionListener(new ButtonRemoveFolderListener(m_button_remove_folder, this));
    m_button_remove_folder.setEnabled(true);

    m_button_add_folder = new Button(composite, SWT.PUSH);
    // This button reuses the y of the remove button, so +1 sits beside -1 on one row: the first
    // spans 18 to 88 and the second 92 to 162.
    m_button_add_folder.setBounds(92, y, 70, 30);
    m_button_add_folder.setText("+1");
    m_button_add_folder.addSelectionListener(new ButtonAddFolderListener(m_button_add_folder, this));
    m_button_add_folder.setEnabled(true);

    y += 10 + d;

    Label static_label_simulation = new Label(composite, SWT.LEFT);
    // The (y += ...) + d form advances y and draws the label one pixel lower. After the y += 11
    // above, y becomes 89 + 21 = 110, and the label is drawn at 111.
    static_label_simulation.setBounds(2, (y += 20 + d) + d, 176, 20);
    static_label_simulation.setText("Simulation:");
    static_label_simulation.setEnabled(true);

    m_button_refresh_enabled = new Button(composite, SWT.PUSH);
    m_button_refresh_enabled.setBounds(2, y += 20 + d, 176, 30);
    m_button_refresh_enabled.setText("Refresh enabled");
    m_button_refresh_enabled.addSelectionListener(new ButtonRefreshEnabledListener(m_button_refresh_enabled));

    m_button_step = new Button(composite, SWT.PUSH);
    m_button_step.setBounds(2, y += 30 + d, 176, 30);
    m_button_step.setText("Step Simulation");
    m_button_step.addSelectionListener(new ButtonStepListener(m_button_step, this));
    m_button_step.setEnabled(true);

    m_button_random_step = new Button(composite, SWT.PUSH);
    m_button_random_step.setBounds(2, y += 30 + d, 176, 30);
    m_button_random_step.setText("Random simulation");
    m_button_random_step.addSelectionListener(new ButtonRandomStepListener());
    m_button_random_step.setEnabled(true);

    y += 10 + d;

    m_button_optimistic = new Button(composite, SWT.CHECK);
    m_button_optimistic.setBounds(2, y += 20 + d, 176, 20);
    m_button_optimistic.setText("Optimistic");
    m_button_optimistic.addSelectionListener(new ButtonOptimisticListener());
    // The Optimistic box is usable only with algorithm 0. ButtonAlgorithmListener keeps this rule
    // when the algorithm changes.
    m_button_optimistic.setEnabled(m_simulator.getCurrentAlgorithm() == EPCSimulator.SIM_ALG_SYMBOLIC);
    // The box starts with the simulator's value. ButtonOptimisticListener only toggles the
    // simulator, so the two stay in step only from this starting point.
    m_button_optimistic.setSelection(m_simulator.usesOptimisticSemantics());

    y += d;

    Label static_label_information = new Label(composite, SWT.LEFT);
    static_label_information.setBounds(2, (y += 20 + d) + d, 176, 20);
    static_label_information.setText("Information:");
    static_label_information.setEnabled(true);

    y += d;

    m_label_clean_icon = new Label(composite, SWT.LEFT);
    // Icon labels are drawn one pixel above y and their text labels two pixels below it, which
    // lines the 16-pixel icon up with the text. All icons start neutral until repaintInformation
    // runs.
    m_label_clean_icon.setBounds(2, (y += 20) - 1, 16, 20);
    m_label_clean_icon.setImage(IconFactory.getImage(m_label_clean_icon, "none_16.gif"));

    m_label_clean = new Label(composite, SWT.LEFT);
    m_label_clean.setBounds(22, y + 2, 156, 20);
    m_label_clean.setText("Clean");
    m_label_clean.setEnabled(true);

    Label static_label_current_state = new Label(composite, SWT.LEFT);
    static_label_current_state.setBounds(2, (y += 20 + d) + d, 176, 20);
    static_label_current_state.setText("In the current state:");
    static_label_current_state.setEnabled(true);

    y += d;

    m_label_contact_icon = new Label(composite, SWT.LEFT);
    m_label_contact_icon.setBounds(2, (y += 20) - 1, 16, 20);
    m_label_contact_icon.setImage(IconFactory.getImage(m_label_contact_icon, "none_16.gif"));

    m_label_contact = new Label(composite, SWT.LEFT);
    m_label_contact.setBounds(22, y + 2, 156, 20);
    m_label_contact.setText("Contact free");
    m_label_contact.setEnabled(true);

    Label static_label_reachable_states = new Label(composite, SWT.LEFT);
    static_label_reachable_states.setBounds(2, (y += 20 + d) + 4, 176, 20);
    static_label_reachable_states.setText("In all reachable states:");
    static_label_reachable_states.setEnabled(true);

    y += d * 2;

    m_label_reachable_clean_icon = new Label(composite, SWT.LEFT);
    m_label_reachable_clean_icon.setBounds(2, (y += 20) - 1, 16, 20);
    m_label_reachable_clean_icon.setImage(IconFactory.getImage(m_label_reachable_clean_icon, "none_16.gif"));

    m_label_reachable_clean = new Label(composite, SWT.LEFT);
    m_label_reachable_clean.setBounds(22, y + 2, 156, 20);
    m_label_reachable_clean.setText("Clean");
    m_label_reachable_clean.setEnabled(true);

    m_label_sound_icon = new Label(composite, SWT.LEFT);
    m_label_sound_icon.setBounds(2, (y += 20) - 1, 16, 20);
    m_label_sound_icon.setImage(IconFactory.getImage(m_label_sound_icon, "none_16.gif"));

    m_label_sound = new Label(composite, SWT.LEFT);
    m_label_sound.setBounds(22, y + 2, 156, 20);
    m_label_sound.setText("Sound");
    m_label_sound.setEnabled(true);

    m_label_reachable_contact_icon = new Label(composite, SWT.LEFT);
    m_label_reachable_contact_icon.setBounds(2, (y += 20) - 1, 16, 20);
    m_label_reachable_contact_icon.setImage(IconFactory.getImage(m_label_reachable_contact_icon, "none_16.gif"));

    m_label_reachable_contact = new Label(composite, SWT.LEFT);
    m_label_reachable_contact.setBounds(22, y + 2, 156, 20);
    m_label_reachable_contact.setText("Contact free");
    m_label_reachable_contact.setEnabled(true);

    // The refresh button starts in the needs-refresh state. repaintInformation later rewrites its
    // text from the simulator's up-to-date flag.
    m_button_refresh = new Button(composite, SWT.PUSH);
    m_button_refresh.setBounds(2, y += 20 + d * 2, 176, 30);
    m_button_refresh.setText("Refresh (needed)");
    m_button_refresh.addSelectionListener(new ButtonRefreshListener(m_button_refresh));
    m_button_refresh.setEnabled(true);

    m_label_9 = new Label(composite, SWT.LEFT);
    m_label_9.setBounds(2, y += 20 + d, 176, 20);
    m_label_9.setText("");
    m_label_9.setEnabled(true);

    // The debug button is added only when Output.DEBUG is set. When it is, every control below it
    // moves down by 21 pixels.
    if(Output.DEBUG)
    {
      m_button_debug = new Button(composite, SWT.PUSH);
      m_button_debug.setBounds(34, y += 20 + d, 112, 20);
      m_button_debug.setText("Debug...");
      m_button_debug.addSelectionListener(new ButtonDebugListener(m_button_debug));
      m_button_debug.setEnabled(true);
    }

    Label static_label_algorithm = new Label(composite, SWT.LEFT);
    static_label_algorithm.setBounds(2, (y += 20 + d) + 4, 176, 20);
    static_label_algorithm.setText("Switch algorithm:");
    static_label_algorithm.setEnabled(true);

    m_button_symbolic = new Button(composite, SWT.RADIO);
    m_button_symbolic.setBounds(2, y += 20 + d, 176, 20);
    m_button_symbolic.setText("Symbolic calculation");
    // Each radio button gets its own listener carrying the algorithm id. The initial checks mirror
    // the simulator's current algorithm, so one button starts checked when that algorithm is one
    // of these two.
    m_button_symbolic.addSelectionListener(new ButtonAlgorithmListener(EPCSimulator.SIM_ALG_SYMBOLIC, m_button_symbolic));
    m_button_symbolic.setEnabled(true);
    m_button_symbolic.setSelection(m_simulator.getCurrentAlgorithm() == EPCSimulator.SIM_ALG_SYMBOLIC);

    m_button_explicit = new Button(composite, SWT.RADIO);
    m_button_explicit.setBounds(2, y += 20 + d, 176, 20);
    m_button_explicit.setText("Explicit calculation");
    m_button_explicit.addSelectionListener(new ButtonAlgorithmListener(EPCSimulator.SIM_ALG_EXPLICIT, m_button_explicit));
    m_button_explicit.setEnabled(true);
    m_button_explicit.setSelection(m_simulator.getCurrentAlgorithm() == EPCSimulator.SIM_ALG_EXPLICIT);

	y += 2*d;
 
	// The metrics and start set listeners receive the outer parent composite and open their
	// windows from it.
	metrics_button = new Button(composite, SWT.PUSH);
	metrics_button.setBounds(2, y += 20 + 2*d, 176, 30);
	metrics_button.setText("Calculate metrics");
	metrics_button.addSelectionListener(new ButtonMetricsListener(metrics_button, this, parent));
	metrics_button.setEnabled(true); 

    button_startsets = new Button(composite, SWT.PUSH);
    button_startsets.setBounds(2, y += 20 + 15 + 2*d, 176, 30);
    button_startsets.setText("Startsets");
    button_startsets.addSelectionListener(new ButtonStartsetsListener(this, parent));
    button_startsets.setEnabled(true); 


    m_button_about = new Button(composite, SWT.PUSH);
    m_button_about.setBounds(34, y += 40 + d, 112, 30);
    m_button_about.setText("About...");
    m_button_about.addSelectionListener(new ButtonAboutListener(m_button_about));
    m_button_about.setEnabled(true);



    // The minimum size is computed after all controls exist, so the panel scrolls whenever its
    // area is shorter than that height.
    sc.setAlwaysShowScrollBars(true);
    sc.setMinSize( composite.computeSize( SWT.DEFAULT, SWT.DEFAULT ));
    // The graphical viewer is added to the outer splitter after the sub-splitter, so it takes the
    // second pane.
    createGraphicalViewer(splitter);

    splitter.maintainSize(sub_splitter);
    // The outer split keeps the panel side fixed at PALETTE_WIDTH + 25 = 205 pixels.
    splitter.setFixedSize(EpctoolsEditor.PALETTE_WIDTH+25);
    splitter.addFixedSizeChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
      }
    });
    sub_splitter.maintainSize(m_palette_viewer.getControl());
    // The inner split keeps the palette at PALETTE_HEIGHT = 170 pixels and leaves the rest to the
    // control panel.
    sub_splitter.setFixedSize(EpctoolsEditor.PALETTE_HEIGHT);
    sub_splitter.addFixedSizeChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
      }
    });
  }

  /** Cleans the editor.
   * 
   */
  public void dispose()
  {
      // Listeners are removed before the registry is disposed, so no late command stack or
      // selection event updates disposed actions.
      getCommandStack().removeCommandStackListener(this);
      getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
      // Clearing the active tool lets the current tool deactivate before the viewers go away.
      getEditDomain().setActiveTool(null);
      getActionRegistry().dispose();
      super.dispose();
  }

  /* Inherited method. */
  protected void firePropertyChange(int property)
  {
      // Every property change, dirtiness included, also refreshes the property actions, so Save
      // follows isDirty.
      super.firePropertyChange(property);
      updateActions(m_property_actions);
  }
  
  /* Getter and Setter for ActionRegistry. */
  
  protected ActionRegistry getActionRegistry()
  {
      // The registry is created lazily, so createActions (called from init) and all later lookups
      // share one instance.
      if (m_action_registry == null)
          m_action_registry = new ActionRegistry();
      return m_action_registry;
  }

  /* Inherited method. */
  public Object getAdapter(Class type)
  {
    // Each supported adapter type is resolved by name once, cached in a static field and compared
    // by identity. The first match wins, and any other type goes to the superclass.
    Class cls = zoomManagerClass;
    if(cls == null)
    {
      try
      {
        cls = Class.forName("org.eclipse.gef.editparts.ZoomManager");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      zoomManagerClass = cls;
    }

    // This branch needs the graphical viewer to exist with a ScalableFreeformRootEditPart as its
    // root, so a zoom request before createGraphicalViewer would fail.
    if(type == cls)
      return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();

    cls = propertySheetPageClass;
    if(cls == null)
    {
      try
      {
        cls = Class.forName("org.eclipse.ui.views.properties.IPropertySheetPage");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      propertySheetPageClass = cls;
    }

    if(type == cls)
    {
      // A new property sheet page is made on each request. Its undoable root entry routes property
      // edits through the command stack, so those edits count toward dirtiness and can be undone.
      PropertySheetPage page = new PropertySheetPage();
      page.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
      return page;
    }

    cls = graphicalViewerClass;
    if(cls == null)
    {
      try
      {
        cls = Class.forName("org.eclipse.gef.GraphicalViewer");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      graphicalViewerClass = cls;
    }

    if(type == cls)
      return getGraphicalViewer();

    cls = commandStackClass;
    if(cls == null)
    {
      try
      {
        cls = Class.forName("org.eclipse.gef.commands.CommandStack");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      commandStackClass = cls;
    }

    if(type == cls)
      return getCommandStack();

    cls = actionRegistryClass;
    if(cls == null)
    {
      try
      {
        cls = Class.forName("org.eclipse.gef.ui.actions.ActionRegistry");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      actionRegistryClass = cls;
    }

    if(type == cls)
      return getActionRegistry();

    return super.getAdapter(type);
  }

  /* More Getter and Setters. */ 
  
  protected CommandStack getCommandStack()
  {
    // The command stack belongs to the edit domain set in the constructor, so it is available from
    // init onward.
    return getEditDomain().getCommandStack();
  }
  
  protected DefaultEditDomain getEditDomain()
  {
    return m_edit_domain;
  }
  
  protected GraphicalViewer getGraphicalViewer()
  {
    return m_graphical_viewer;
  }
  
  protected List getPropertyActions()
  {
      return m_property_actions;
  }
  
  protected List getSelectionActions()
  {
      return m_selection_actions;
  }
  
  protected SelectionSynchronizer getSelectionSynchronizer()
  {
      // The synchronizer is created lazily, and hookGraphicalViewer adds the viewer to it.
      if(m_synchronizer == null)
          m_synchronizer = new SelectionSynchronizer();
      return m_synchronizer;
  }
  
  protected List getStackActions()
  {
      return m_stack_actions;
  }
  
  protected void hookGraphicalViewer()
  {
      getSelectionSynchronizer().addViewer(getGraphicalViewer());
      // configureGraphicalViewer also makes this call, so either way the site's selection provider
      // is the graphical viewer.
      getSite().setSelectionProvider(getGraphicalViewer());
  }
  
  protected void initializeActionRegistry()
  {
      // The actions must exist before the updates below. Selection actions are left for the first
      // selectionChanged.
      createActions();
      updateActions(m_property_actions);
      updateActions(m_stack_actions);
  }
  
  public void selectionChanged(IWorkbenchPart part, ISelection selection)
  {
      // A selection in any workbench part triggers this update, and the actions then read the
      // viewer's own selection.
      updateActions(m_selection_actions);
  }
  
  protected void setActionRegistry(ActionRegistry registry)
  {
      m_action_registry = registry;
  }
  
  protected void setEditDomain(DefaultEditDomain ed)
  {
      m_edit_domain = ed;
  }
  
  public void setFocus()
  {
      getGraphicalViewer().getControl().setFocus();
  }
  
  protected void setGraphicalViewer(GraphicalViewer viewer)
  {
    // The viewer joins the edit domain before it is stored, so the domain already knows it when
    // configureGraphicalViewer runs.
    getEditDomain().addViewer(viewer);
    m_graphical_viewer = viewer;
  }
  
  protected void updateActions(List actionIds)
  {
      // An id with no registered action yields null, which fails the instanceof test and is
      // skipped. Only UpdateAction instances are refreshed.
      ActionRegistry registry = getActionRegistry();
      IAction action;
      for(Iterator iter = actionIds.iterator(); iter.hasNext();)
      {
          action = registry.getAction((String) iter.next());
          if(action instanceof UpdateAction)
              ((UpdateAction)action).update();
      }
  }

  /** Gets the current EPC (model).
   *
   * @return Returns the EPC (model) of this editor.
   */
  public EPC getCurrentEPC()
  {
    return m_epc;
  }

  /** Sets the EPC (model) dirty with changes (dont saved).
   *
   */
  public void setDirty()
  {
    // The flag holds until the next save.
    m_is_dirty = true;
  }

  /** Gets the current EPC-File.
   *
   * @return The EPC-File of this editor.
   */
  public IFile getIFileOfCurrentEPC()
  {
    return m_file;
  }

  /**
   * With a null location, the bundled file named by CONFIGURATION_METRICS is located in this
   * plugin's bundle. Otherwise the location is parsed as a URL, kept for the error text, and
   * opened as a local file path. The method returns true after a complete read, and false after
   * any exception, which it reports through Output.
   */
  private boolean initMetricConfiguration(String fileLocation) {
 			InputStream inputStream = null;
 			URL fileURL = null;
 			try{
 				if(fileLocation == null){
 					Bundle bundle = Platform.getBundle(this.getSite().getPluginId());
 					Path path = new Path(EpctoolsEditor.CONFIGURATION_METRICS);
 					// If the file is not found in the bundle, fileURL is null and openStream
 					// throws, so the catch below handles it.
 					fileURL = Platform.find(bundle, path);
 					inputStream = fileURL.openStream();
 				} else {
 					fileURL = new URL(fileLocation);
 					inputStream = new FileInputStream(fileLocation);
 				}
 				metricConfiguration = new ConfigurationReader();
 				metricConfiguration.readConfiguration(inputStream);
     	inputStream.close();  
     	return true;
 			} catch (Exception e) {
 				// The reported name prefers the URL's file part, then the given location, then the
 				// constant. For example, a null location whose bundle lookup gave no URL reports
 				// "metrics_configuration.xml".
 				String file_name = fileURL != null ? fileURL.getFile() : (fileLocation != null ? fileLocation : EpctoolsEditor.CONFIGURATION_METRICS);
 				Output.printError("Can't read configurationfile "+file_name+" for metrics: "+e.toString());
 				return false;
 			}
 	}






    // *********************** private fields *************************
    /* List of assigned actions for GUI elements. */
    private ActionRegistry m_action_registry;
    /**
     * These lists hold action ids, not actions, and updateActions looks each one up in the
     * registry.
     */
    private List m_selection_actions;
    private List m_stack_actions;
    private List m_property_actions;

    // Metrics
    private ConfigurationReader metricConfiguration = null;
    /**
     * The path is relative to the plugin bundle's root.
     */
    private static final String CONFIGURATION_METRICS = "metrics_configuration.xml"; //$NON-NLS-1$

    

    /* Part of the view. */
    private PaletteViewer m_palette_viewer;

    /* Root of the palette. */
    private EpctoolsPaletteRoot m_palette_root = null;

    /* Shortcuts for buttons. */
    private KeyHandler m_shared_key_handler;

    /* Width of the palette area. */
    private static final int PALETTE_WIDTH = 180;

    /* Height of the palette. */
    private static final int PALETTE_HEIGHT = 170;

    /* Cached class objects for the adapter lookup. */
    static Class zoomManagerClass;
    /**
     * These Class objects for adapter types are loaded on first use and shared by every editor
     * instance.
     */
    static Class propertySheetPageClass;
    static Class graphicalViewerClass;
    static Class commandStackClass;
    static Class actionRegistryClass;

    /* Dynamic selection. */
    private SelectionSynchronizer m_synchronizer;

    /* Container for model (private, it's the actual data) */
    private EpctoolsXmlFile m_xml_data;

    /* Edit domain. */
    private DefaultEditDomain m_edit_domain;

    /* Graphical viewer. */
    private GraphicalViewer m_graphical_viewer;

    /* GUI Labels and Buttons */
    Button m_button_refresh_enabled = null;
    /**
     * The widgets are created in createPartControl and stay null until then. The listeners and
     * repaintInformation depend on them.
     */
    Button m_button_step = null;
    Button m_button_random_step = null;
    Button m_button_multiple_folders = null;
    Button m_button_optimistic = null;
    Button m_button_remove_folder = null;
    Button m_button_add_folder = null;
    Button m_button_refresh = null;
    Button m_button_about = null;
    Button m_button_debug = null;
    Button m_button_symbolic = null;
    Button m_button_explicit = null;
    Label m_label_clean_icon = null;
    Label m_label_clean = null;
    Label m_label_reachable_clean_icon = null;
    Label m_label_reachable_clean = null;
    Label m_label_contact_icon = null;
    Label m_label_contact = null;
    Label m_label_sound_icon = null;
    Label m_label_sound = null;
    Label m_label_9 = null;
    Label m_label_reachable_contact_icon = null;
    Label m_label_reachable_contact = null;
    
    /**
     * These three buttons open separate windows and keep no state of their own in the editor.
     */
    Button metrics_button = null;
    Button model_information = null;
    Button button_startsets = null;


    /* Model (private, it's the actual data) */
    private EPC m_epc;

    /* Settings are dirty */
    private boolean m_is_dirty = false;

    /* Global simulator object. */
    private EPCSimulator m_simulator;

    /* File in which this EPC is contained. */
    private IFile m_file;

  /** Changes the current Folder count of processing.
     *
     */
    class ProcessFolderAction
        extends SelectionAction
    {

        /**
         * pos set to true makes the add action and false the remove action, and the id decides
         * which registry entry it fills.
         */
        public ProcessFolderAction(
        IWorkbenchPart workbench_part, boolean pos)
        {
            super(workbench_part);
            m_pos = pos;
            if(pos)
            {
                setId("de.dalremex.swt.epctools.plugin.add_folder_action"); //$NON-NLS-1$
                setText("Add folder"); //$NON-NLS-1$
            } else
            {
                setId("de.dalremex.swt.epctools.plugin.remove_folder_action"); //$NON-NLS-1$
                setText("Remove folder"); //$NON-NLS-1$
            }
            // With lazy calculation off, enablement is recomputed on each update rather than when
            // it is first queried.
            setLazyEnablementCalculation(false);
        }

        protected boolean calculateEnabled()
        {
            // The action is enabled as soon as any selected edit part is a node or a link. Other
            // parts are ignored.
            List se = m_graphical_viewer.getSelectedEditParts();
            for(Iterator e = se.iterator(); e.hasNext();)
            {
                Object obj = e.next();
                if(((obj instanceof NodePart)) || ((obj instanceof LinkPart)))
                    return true;
            }
            return false;
        }

      public void run()
      {
        // For a selected node, its incoming links are changed if there are any. Only a node with
        // no incoming links has its outgoing links changed instead.
        List selected_edit_parts = m_graphical_viewer.getSelectedEditParts();

        for(Iterator p = selected_edit_parts.iterator(); p.hasNext();)
        {
          Object obj = p.next();
          if(obj instanceof NodePart)
          {
            Vector incoming = ((Node) ((NodePart) obj).getModel()).getIncomingConnections();
            Vector outgoing = ((Node) ((NodePart) obj).getModel()).getOutgoingConnections();

            if(incoming.size() > 0)
            {
              int folders;
              for(Enumeration num = incoming.elements(); num.hasMoreElements(); )
              {
                Link sub_obj = ((Link) num.nextElement());
                folders = sub_obj.getFolders();
                if(m_pos)
                  folders++;
                else
                  folders--;
                // With multiple folders off: 1 plus one gives 2, which is capped to 1, and 0 minus
                // one gives -1, which is raised to 0. Counts then stay in 0..1; with multiple
                // folders on, only the lower bound applies.
                if(!m_simulator.allowsMultipleFolders() && folders > 1)
                  folders = 1;
                else if(folders < 0)
                  folders = 0;
                sub_obj.setFolders(folders);
                // Under the explicit algorithm, message 51 is forwarded to the model once per
                // changed link. Under the symbolic algorithm no message is sent here.
                if(m_simulator.getCurrentAlgorithm() == EPCSimulator.SIM_ALG_EXPLICIT)
                    m_epc.forwardMessage(51);
              }
            }
            else if(outgoing.size() > 0)
            {
              int folders;
              for(Enumeration num = outgoing.elements(); num.hasMoreElements(); )
              {
                Link sub_obj = ((Link) num.nextElement());
                folders = sub_obj.getFolders();
                if(m_pos)
                  folders++;
                else
                  folders--;
                if(!m_simulator.allowsMultipleFolders() && folders > 1)
                  folders = 1;
                else if(folders < 0)
                  folders = 0;
                sub_obj.setFolders(folders);
                if(m_simulator.getCurrentAlgorithm() == EPCSimulator.SIM_ALG_EXPLICIT)
                    m_epc.forwardMessage(51);
              }
            }
          }
          else if(obj instanceof LinkPart)
          {
            // A selected link is changed directly, with the same step and clamping. A link that is
            // selected itself and also belongs to a selected node is stepped once for each.
            Link link = (Link) ((LinkPart) obj).getModel();
            int folders = link.getFolders();
            if(m_pos)
              folders++;
            else
              folders--;
            if(!m_simulator.allowsMultipleFolders() && folders > 1)
              folders = 1;
            else if(folders < 0)
              folders = 0;
            link.setFolders(folders);
            if(m_simulator.getCurrentAlgorithm() == EPCSimulator.SIM_ALG_EXPLICIT)
                m_epc.forwardMessage(51);
          }
        }
      }

        /**
         * True for the add action, false for the remove action.
         */
        private boolean m_pos;
    }

  /** Defines method to calculate the next simulation state.
     *
     */
    class NextStateAction
        extends SelectionAction
    {

      public NextStateAction(IWorkbenchPart workbench_part)
      {
          super(workbench_part);
          setId("de.dalremex.swt.epctools.plugin.next_state_action"); //$NON-NLS-1$
          setText("Step simulation"); //$NON-NLS-1$
          setLazyEnablementCalculation(false);
      }

      /**
       * Enabled when at least one selected edit part is a node. Links alone do not enable it.
       */
      protected boolean calculateEnabled()
      {
          List se = m_graphical_viewer.getSelectedEditParts();
          for(Iterator e = se.iterator(); e.hasNext();)
          {
              Object obj = e.next();
              if(obj instanceof NodePart)
                return true;
          }
          return false;
      }

      /** Computes the next state of each selected enabled node.
       *
       */
      public void run()
      {
        List selected_edit_parts = m_graphical_viewer.getSelectedEditParts();

        for(Iterator p = selected_edit_parts.iterator(); p.hasNext();)
        {
          Object obj = p.next();
          if(obj instanceof NodePart)
          {
            Node n = (Node) ((NodePart) obj).getModel();
            try
            {
              // Highlighting is refreshed before each node is checked, so a step taken for an
              // earlier selected node shows when the next one is tested. Only nodes whose
              // highlighting reads STATE_TRUE are stepped.
              m_simulator.refreshHighlighting();
              if(n.isHighlighted() == Node.STATE_TRUE)
              {
                n.computeNextState();
                m_simulator.refreshHighlighting();
              }
            }
            catch(EPCComputationException e)
            {
              // A failure for one node is reported, and the loop moves on to the next selected
              // node.
              Output.printMessage("Could not simulate the selected node.");
            }
          }
        }
      }
    }

  /** Button-listener for refreshing the enabled nodes.
     *
     */
    class ButtonRefreshEnabledListener
        implements SelectionListener
    {

      public ButtonRefreshEnabledListener(Button button)
      {
          m_button = button;
      }

      public void widgetSelected(SelectionEvent e)
      {
        // The text change and update() run on the UI thread, and update() forces the paint before
        // the possibly long refresh blocks that thread.
        m_button.setText("Please wait...");
        m_button.update();
        try
        {
          m_simulator.refreshHighlighting();
        }
        catch(EPCComputationException e1)
        {
          Output.printMessage("Could not refresh the enabled nodes.");
        }
        // The label is restored whether the refresh succeeded or failed.
        m_button.setText("Refresh enabled");
        m_button.update();
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

        Button m_button;
    }

  /** Button-listener for random simulation.
     *
     */
    class ButtonRandomStepListener
        implements SelectionListener
    {

      public ButtonRandomStepListener()
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        try
        {
          // Highlighting is refreshed first, so the isHighlighted checks below see the current
          // state.
          m_simulator.refreshHighlighting();

          // Choose one enabled node at random.
          Node enabled_node = null;
          // Nodes are drawn from a copy without replacement: each draw either picks an enabled
          // node or removes the drawn one. With 3 nodes of which only one is enabled, at most 3
          // draws are needed.
          Vector node_list = new Vector();
          node_list.addAll(m_epc.getNodes());

          // The loop bound is the original node count, so the copy runs out exactly when the loop
          // ends, and no draw is made from an empty list.
          int size = m_epc.getNodes().size();
          for(int i = 0; i < size; i++)
          {
            // The index is the product cut to a whole number, so it lies in 0..size-1 and every
            // candidate has the same chance.
            int random = (int)(Math.random()*node_list.size());
            Node node = ((Node)node_list.get(random));
            if(node.isHighlighted() == Node.STATE_TRUE)
            {
              enabled_node = node;
              break;
            }
            else
              node_list.remove(random);
          }

          if(enabled_node != null)
          {
            // Only one node is stepped per click, and highlighting is recomputed afterwards for
            // the new state.
            enabled_node.computeNextState();

            // Sort of repaint
            m_simulator.refreshHighlighting();
          }
          else
            Output.printMessage("There is no enabled Node to be simulated.");
        }
        catch(EPCComputationException e1)
        {
          Output.printMessage("Could not perform the random simulation step.");
        }
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    }

  /** Button-listener for multiple_folders option.
     *
     */
    class ButtonMultipleFoldersListener
        implements SelectionListener
    {

      public ButtonMultipleFoldersListener(Button button)
      {
          m_button = button;
      }

      public void widgetSelected(SelectionEvent e)
      {
        // Copies the check box state straight into the simulator.
        m_simulator.allowMultipleFolders(m_button.getSelection());
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

        Button m_button;
    }

  /** Button-listener for optimistic simulation.
     *
     */
    class ButtonOptimisticListener
        implements SelectionListener
    {

      public void widgetSelected(SelectionEvent e)
      {
          // Inverts the simulator's flag instead of reading the check box, then repaints so the
          // icons follow the information under the new semantics.
          m_simulator.useOptimisticSemantics(!m_simulator.usesOptimisticSemantics());
          repaintInformation();
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    }

  /** Button-listener for next-step simulation.
     *
     */
    class ButtonStepListener
        extends NextStateAction
        implements SelectionListener
    {

      /**
       * The listener extends NextStateAction so the button runs the same enablement test and steps
       * as the menu action. It is built with the editor as its workbench part.
       */
      public ButtonStepListener(Button button, IWorkbenchPart workbench_part)
      {
          super(workbench_part);
      }

      public void widgetSelected(SelectionEvent e)
      {
        // calculateEnabled is called directly, so the check reflects the viewer selection at the
        // moment of the click.
        if(calculateEnabled())
          run();
        else
          Output.printMessage("There is no selected Node.");
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    }

  /** Button-listener for Add folder.
     *
     */
    class ButtonAddFolderListener
        extends ProcessFolderAction
        implements SelectionListener
    {

      public ButtonAddFolderListener(Button button, IWorkbenchPart workbench_part)
      {
          // Always builds the adding variant.
          super(workbench_part, true);
      }

      public void widgetSelected(SelectionEvent e)
      {
        if(calculateEnabled())
          run();
        else
          Output.printMessage("There is no selected Link/Node.");
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    }

  /** Button-listener for Remove Folder.
     *
     */
    class ButtonRemoveFolderListener
        extends ProcessFolderAction
        implements SelectionListener
    {

      public ButtonRemoveFolderListener(Button button, IWorkbenchPart workbench_part)
      {
        // Always builds the removing variant.
        super(workbench_part, false);
      }

      public void widgetSelected(SelectionEvent e)
      {
        if(calculateEnabled())
          run();
        else
          Output.printMessage("There is no selected Link/Node.");
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    }

  /** Button-listener for refreshing the information.
     *
     */
    class ButtonRefreshListener
        implements SelectionListener
    {

      public ButtonRefreshListener(Button button)
      {
        m_button = button;
      }

      public void widgetSelected(SelectionEvent e)
      {
        // A click while the text reads "Please wait..." returns at once, so a second refresh is
        // not started from the button in that state.
        if(m_button.getText() == "Please wait...")
          return;
        m_button.setText("Please wait...");
        m_button.update();
        try
        {
          m_simulator.refreshInformation();
        }
        catch(EPCComputationException e1)
        {
          Output.printMessage("Could not refresh the information.");
        }
        // The button is repainted after the refresh. Its text is set again by repaintInformation.
        m_button.update();
      }



      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

        Button m_button;
    }

  /** Button-listener for About.
     *
     */
    class ButtonAboutListener
        implements SelectionListener
    {

      public ButtonAboutListener(Button button)
      {
          m_button = button;
      }

      public void widgetSelected(SelectionEvent e)
      {
        // The text is fixed and handed to Output.printAbout on each click.
        String message = "This is EPC Tools Version 2.0.4metrics.\n" +
              "\n" +
              "EPC Tools is an Eclipse plugin for editing, simulating, and analysing Event driven Process Chains (EPCs).\n" +
              "\n" +
              "Copyright (C) 2003-2005 Paul Sample and Erik Placeholder, Siegen University and University of Paderborn\n" +
			  "\n\n" +
			  "Modified and extended with complexity metrics by Tom Dummy, 2006, University of Leipzig\n" +
			  "\n\n" +
              "EPC Tools is free software; you can redistribute it and/or modify it under the terms of the GNU General Public License\n" +
              "as published by the Free Software Foundation; version 2 of the License.\n" +
              "\n" +
              "EPC Tools is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
              "MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU General Public License for more details.\n" +
              "\n" +
              "You should have received a copy of the GNU General Public License along with EPC Tools; if not, write to the\n" +
              "Free Software Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307 USA" +
              "\n\n\n" +
              "This product includes software developed by the Apache Software Foundation (http://www.apache.org/).\n" +
              "The Apache Software License, Version 1.1 applies\n" +
              "Copyright (C) 1999-2002 The Apache Software Foundation. All rights reserved." +
              "\n\n" +
              "This product includes software from the Model Checking in Education (MCiE) project (http://www.mcie.example/teaching/MCiE).\n" +
              "Copyright (C) 2004 Erik Placeholder, University of Paderborn";

        Output.printAbout(message);
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

        Button m_button;
    }

    /** Button-listener for Debug.
     *
     */
    class ButtonDebugListener
        implements SelectionListener
    {

      public ButtonDebugListener(Button button)
      {
          m_button = button;
      }

      public void widgetSelected(SelectionEvent e)
      {
        // The simulator builds the debug text, and Output shows it the same way as the about text.
        Output.printAbout(m_simulator.printDebugInformation());
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

        Button m_button;
    }

    /** Radio-Button-listener for Algorithm-chooser.
     *
     */
    class ButtonAlgorithmListener
        implements SelectionListener
    {
      public ButtonAlgorithmListener(int algorithm_id, Button button)
      {
        m_algorithm_id = algorithm_id;
        m_button = button;
      }

      public void widgetSelected(SelectionEvent e)
      {
        // The simulator switches first. Then the radio states are set by hand: both are cleared,
        // and this listener's own button is checked.
        m_simulator.setCurrentAlgorithm(m_algorithm_id);
        m_button_symbolic.setSelection(false);
        m_button_explicit.setSelection(false);
        m_button.setSelection(true);

        // 0: symbolic calculation, 1: explicit calculation
        switch(m_algorithm_id)
        {
          // Only the symbolic algorithm allows the Optimistic box. Any id other than these two
          // leaves the box as it was.
          case EPCSimulator.SIM_ALG_SYMBOLIC:
            m_button_optimistic.setEnabled(true);
            break;
          case EPCSimulator.SIM_ALG_EXPLICIT:
            m_button_optimistic.setEnabled(false);
            break;
        }
      }

      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      Button m_button;
      int m_algorithm_id;
    }
    
    /** ButtonMetrics-Listener for Metrics-Calculation.
     *
     */
    class ButtonMetricsListener
        implements SelectionListener
    {   
    	Button m_button = null;
    	EpctoolsEditor editor = null;
    	Composite parent = null;
    	/**
    	 * Keeps the editor and the parent composite for building the metrics window.
    	 */
    	public ButtonMetricsListener(Button button, EpctoolsEditor editor, Composite parent) {
    		m_button = button;
    		this.editor = editor;
    		this.parent = parent;
    	}

    	public void widgetSelected(SelectionEvent e)
    	{
        	try {
					boolean success = true;
					// The configuration is loaded from the bundled file only while
					// metricConfiguration is null. Later clicks reuse the loaded reader.
					if(metricConfiguration==null){
						success = initMetricConfiguration(null);
					}
					if(!success) throw new Exception("metric-configuration not successfull initialized");
					// The window gets the model file's OS path. If the editor has no file, this
					// line throws, and the error box below appears.
					new EpctoolsMetricsShell(editor, parent, metricConfiguration, m_file.getLocation().toOSString());
				} catch (Exception ex) {
					// Any failure, a failed configuration load included, is shown in an error
					// dialog on the parent's shell.
					MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
					mb.setText("Error occured");
					mb.setMessage("Can't open window for metric-calculator, exception occured: "+ex.toString());
					mb.open();
				}
    	}

    	public void widgetDefaultSelected(SelectionEvent e)
    	{

    	}    	    	
    };
    
    /**
     * Opens the model documentation window for this editor. Failures are reported as an Output
     * message rather than a dialog.
     */
    class ButtonInformationListener
    implements SelectionListener
	{   
		EpctoolsEditor editor = null;
		Composite parent = null;
		public ButtonInformationListener(EpctoolsEditor editor, Composite parent) {
			this.editor = editor;
			this.parent = parent;
		}

		public void widgetSelected(SelectionEvent e)
		{
			try {
					new EpctoolsInformationShell(editor, parent);
			} catch (Exception ex) {
				Output.printMessage("Can't open window for model documentation, exception occured: "+ex.toString());
			}
		}

		public void widgetDefaultSelected(SelectionEvent e)
		{

		}    	    	
	};

  /**
   * Opens the start set window the same way. Any exception while building it is reported as an
   * Output message.
   */
  class ButtonStartsetsListener
    implements SelectionListener
  {   
    EpctoolsEditor editor = null;
    Composite parent = null;
    public ButtonStartsetsListener(EpctoolsEditor editor, Composite parent) {
      this.editor = editor;
      this.parent = parent;
    }

    public void widgetSelected(SelectionEvent e)
    {
      try {
          new EpctoolsStartSetsShell(editor, parent);
      } catch (Exception ex) {
        Output.printMessage("Can't open window for start sets, exception occured: "+ex.toString());
      }
    }

    public void widgetDefaultSelected(SelectionEvent e)
    {

    }         
  };
};
