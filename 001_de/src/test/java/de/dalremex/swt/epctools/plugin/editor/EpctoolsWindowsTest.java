/*
 * Drives three editor windows through their SWT widgets on an EPC loaded from a test resource:
 * start sets, information and metrics. It then checks that the edits survive a save and a reopen
 * through EpctoolsXmlFile. open skips every test when no DISPLAY variable is set and creates a
 * parent shell, which close disposes. load builds an editor whose getCurrentEPC returns the loaded
 * EPC, and window takes the newest shell over the parent. Widgets are found by type in tree order
 * and fired with synthetic events. The last tests start the editor through init with proxy-made
 * interfaces to check a refused input and a failed refresh message.
 */
package de.dalremex.swt.epctools.plugin.editor;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.simulator.EPCComputationException;
import de.dalremex.swt.epctools.simulator.EPCComputationThread;
import de.dalremex.swt.epctools.tools.Output;
import de.ixnezo.ebus.epc.metrics.util.io.ConfigurationReader;
import de.ixnezo.ebus.epc.metrics.util.io.ModelOutputWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.internal.InternalGEFPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Jobs 6-8: the start sets, documentation and metrics windows of the editor, driven through their
 *  widgets on the open EPC (needs a display, e.g. Xvfb). */
public class EpctoolsWindowsTest
{
  /**
   * Owner of every window a test opens; disposing it after the test also disposes the shells
   * opened over it.
   */
  private Shell parent;
  /**
   * The file the EPC was read from; saveAndReopen writes the EPC through this same object.
   */
  private EpctoolsXmlFile file;
  /**
   * The EPC the editor shows; tests reassign it after reopening so that windows opened later see
   * the reopened model.
   */
  private EPC epc;
  private EpctoolsEditor editor;

  @Before
  public void open()
  {
    // A failed assumption marks the test as skipped rather than failed when there is no display.
    Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
    parent = new Shell(Display.getDefault());
    // outside Eclipse: the host's part, the GEF plug-in whose preferences the editor's palette reads
    if (InternalGEFPlugin.getDefault() == null)
      new InternalGEFPlugin() {
        // A PreferenceStore made without a file keeps its values in memory, so the palette's
        // preference reads work without a workspace.
        private final IPreferenceStore store = new PreferenceStore();
        public IPreferenceStore getPreferenceStore() { return store; }
      };
  }

  @After
  public void close()
  {
    // parent is still null when the display assumption skipped the test.
    if (parent != null)
      parent.dispose();
  }

  /** The editor on the EPC of a test file, as init leaves it (no workbench needed by the windows). */
  private void load(String name)
  {
    // The name is resolved under /editor on the test classpath.
    file = new EpctoolsXmlFile(getClass().getResourceAsStream("/editor/" + name));
    epc = file.getEPC();
    // The override ties every window to the field epc without a workbench, so reassigning epc
    // changes what later windows show.
    editor = new EpctoolsEditor() {
      public EPC getCurrentEPC() { return epc; }
    };
  }

  /** Saves the EPC as the editor's Save writes it and reads the file back. */
  private EPC saveAndReopen() throws Exception
  {
    // The bytes written by save are parsed again as a new file, so callers see only what the XML
    // kept.
    return new EpctoolsXmlFile(new ByteArrayInputStream(file.save(epc).toByteArray())).getEPC();
  }

  /** The window opened last over the parent. */
  private Shell window()
  {
    // Relies on the newest child shell being last in the array that getShells returns.
    Shell[] shells = parent.getShells();
    return shells[shells.length - 1];
  }

  /**
   * Walks depth-first and appends every descendant of the given kind in child order; the
   * index-based lookups in the tests depend on this order.
   */
  private static List<Control> all(Composite c, Class<?> kind, List<Control> found)
  {
    for (Control child : c.getChildren())
    {
      // A Composite that matches is both added and searched, so nested matches are found too.
      if (kind.isInstance(child))
        found.add(child);
      if (child instanceof Composite)
        all((Composite) child, kind, found);
    }
    return found;
  }

  /**
   * Fires Selection on the first button whose label equals the text exactly, and fails the test
   * when no button matches.
   */
  private static void press(Shell shell, String text)
  {
    for (Control c : all(shell, Button.class, new ArrayList<Control>()))
      if (text.equals(((Button) c).getText()))
      {
        // The event carries no data because only the button's own listeners are exercised.
        c.notifyListeners(SWT.Selection, new Event());
        return;
      }
    fail("no button " + text);
  }

  /**
   * Ticks the item and then sends the Selection event with detail CHECK that a click on the check
   * box produces, because setChecked alone fires no event.
   */
  private static void check(Tree tree, TreeItem item)
  {
    item.setChecked(true);
    Event e = new Event();
    e.item = item;
    e.detail = SWT.CHECK;
    tree.notifyListeners(SWT.Selection, e);
  }

  /**
   * Concatenates node names without separators, so a set holding e2 then e1 gives "e2e1".
   */
  private static String names(Vector set)
  {
    StringBuilder s = new StringBuilder();
    for (Object n : set)
      s.append(((Node) n).getName());
    return s.toString();
  }

  @Test
  public void startSetsChosenInTheWindowAreSavedWithTheFile() throws Exception
  {
    load("twostarts.epc");
    // The constructor opens the window over parent, and its tree is the window's first child.
    new EpctoolsStartSetsShell(editor, parent);
    Tree tree = (Tree) window().getChildren()[0];
    TreeItem[] sets = tree.getItems();
    // Each possible start set is a top item, and its nodes are the child items, labelled with the
    // node kind and name.
    assertEquals(3, sets.length);
    assertEquals("(Event) e2", sets[1].getItems()[0].getText());
    check(tree, sets[1]);
    check(tree, sets[2]);
    // Ticking a set through the event also ticks its node items.
    assertTrue(sets[2].getItems()[1].getChecked());
    press(window(), "OK");
    // Pressing OK must mark the editor dirty, or the choice could not be saved.
    assertTrue("the window's change can be saved", editor.isDirty());

    // Reassigning epc makes the second window below show the reopened model.
    epc = saveAndReopen();
    Vector chosen = epc.getStartSets().getStartSets();
    // The chosen sets come back in tree order, e2 first and then the pair.
    assertEquals(2, chosen.size());
    assertEquals("e2", names((Vector) chosen.get(0)));
    assertEquals("e2e1", names((Vector) chosen.get(1)));
    // the reopened file shows them chosen in the window
    new EpctoolsStartSetsShell(editor, parent);
    TreeItem[] shown = ((Tree) window().getChildren()[0]).getItems();
    assertFalse(shown[0].getChecked());
    assertTrue(shown[1].getChecked());
    assertTrue(shown[2].getChecked());
  }

  @Test
  public void onlyTheSetsTickedInTheWindowStayChosen() throws Exception
  {
    load("twostarts.epc");
    Vector possible = epc.getStartSets().getPossibleStartSets();
    // Sets 0 and 2 are chosen before the window opens, so it starts with them ticked.
    epc.getStartSets().addStartSet((Vector) possible.get(0));
    epc.getStartSets().addStartSet((Vector) possible.get(2));
    new EpctoolsStartSetsShell(editor, parent);
    TreeItem[] sets = ((Tree) window().getChildren()[0]).getItems();
    assertTrue(sets[0].getChecked());
    // The tick is removed without an event, and the single remaining set afterwards shows that OK
    // reads the ticks from the tree itself.
    sets[0].setChecked(false);
    press(window(), "OK");

    Vector chosen = saveAndReopen().getStartSets().getStartSets();
    assertEquals(1, chosen.size());
    assertEquals("e2e1", names((Vector) chosen.get(0)));
  }

  @Test
  public void dateSetOnAFileWithoutDocumentationIsSaved() throws Exception
  {
    load("twostarts.epc");
    // The second Text is the date; the file has no documentation, yet the value typed must still
    // appear after the round trip.
    new EpctoolsInformationShell(editor, parent);
    ((Text) all(window(), Text.class, new ArrayList<Control>()).get(1)).setText("02.03.2024");
    press(window(), "OK");
    assertEquals("02.03.2024", saveAndReopen().getDate());
  }

  @Test
  public void documentationSetInTheWindowIsSavedWithTheFile() throws Exception
  {
    load("order.epc");
    new EpctoolsInformationShell(editor, parent);
    List<Control> texts = all(window(), Text.class, new ArrayList<Control>());
    // The first Text shows the model name read from the file.
    assertEquals("Order handling", ((Text) texts.get(0)).getText());
    ((Text) texts.get(0)).setText(" Order handling v2 ");
    ((Text) texts.get(1)).setText("02.03.2024");
    ((Text) texts.get(2)).setText("Sample Author, Tester");
    ((Text) texts.get(3)).setText("external");
    press(window(), "OK");
    assertTrue("the window's change can be saved", editor.isDirty());

    EPC reopened = saveAndReopen();
    // The spaces typed around the name are gone after OK and the round trip.
    assertEquals("Order handling v2", reopened.getModelname());
    assertEquals("02.03.2024", reopened.getDate());
    assertEquals("Sample Author, Tester", reopened.getAuthor());
    assertEquals("external", reopened.getPublished());
  }

  @Test
  public void metricsOfTheOpenEpcAreComputedAndWrittenAsTheWindowSavesThem() throws Exception
  {
    load("order.epc");
    ConfigurationReader config = new ConfigurationReader();
    config.readConfiguration(getClass().getResourceAsStream("/metrics_configuration.xml"));
    // The last argument is written into the result as the fileid attribute.
    EpctoolsMetricsShell metrics = new EpctoolsMetricsShell(editor, parent, config, "/data/order.epc");
    press(window(), "Calculate");

    Map<String, String> shown = new HashMap<String, String>();
    // Column 0 of each row holds the metric name and column 2 its value.
    for (TableItem item : ((Table) window().getChildren()[0]).getItems())
      shown.put(item.getText(0), item.getText(2));
    // One row for each of the 29 metrics in the configuration resource.
    assertEquals(29, shown.size());
    // worked out by hand: 4 events of which 2 internal, 3 functions, XOR split and join, 9 arcs
    assertEquals("2.0", shown.get("NEvents"));
    assertEquals("3.0", shown.get("NFunctions"));
    assertEquals("1.0", shown.get("NJoinXor"));
    assertEquals("9.0", shown.get("NEdges"));
    assertEquals("2.0", shown.get("CFC"));
    // With 2 connectors and 3 functions the ratio is 2 / 3, shown as 0.66666, cut to five
    // decimals.
    assertEquals("0.66666", shown.get("RConnectorsFunctions"));

    // Save writes the window's single model container (below its file dialog)
    Field container = EpctoolsMetricsShell.class.getDeclaredField("modelContainer");
    // modelContainer is private, so reflection is needed to reach the container that Save would
    // write.
    container.setAccessible(true);
    Vector containers = new Vector();
    containers.add(container.get(metrics));
    StringWriter out = new StringWriter();
    new ModelOutputWriter().write(out, containers, true, false, true);

    // Parses the written XML and takes the first epc element.
    Element epcResult = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new org.xml.sax.InputSource(new java.io.StringReader(out.toString())))
        .getElementsByTagName("epc").item(0);
    assertEquals("/data/order.epc", epcResult.getAttribute("fileid"));
    assertEquals("Order handling", epcResult.getAttribute("modelname"));
    NodeList results = epcResult.getElementsByTagName("metricresult");
    assertEquals(29, results.getLength());
    for (int i = 0; i < results.getLength(); i++)
    {
      Element r = (Element) results.item(i);
      String value = r.getElementsByTagName("result").item(0).getTextContent();
      // Each written value only has to start with the value shown in the window, so the file may
      // carry more digits than the table.
      assertTrue(r.getAttribute("name") + " " + value, value.startsWith(shown.get(r.getAttribute("name"))));
    }
  }

  /** A stand-in for an interface: the methods named in answers give the value after the name,
   *  methods giving an interface a stand-in, all others their default. */
  private static Object stub(final Class<?> type, final Object... answers)
  {
    // answers alternate method name and value, and the first pair whose name matches wins whatever
    // the arguments are.
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
      public Object invoke(Object proxy, Method m, Object[] args)
      {
        for (int i = 0; i < answers.length; i += 2)
          if (answers[i].equals(m.getName()))
            return answers[i + 1];
        Class<?> r = m.getReturnType();
        // Returning a nested proxy for an interface type lets chained calls on the site go on
        // without null.
        if (r.isInterface())
          return stub(r);
        // Element 0 of a fresh one-element primitive array is the type's default, for example 0
        // for int or false for boolean; void is excluded because no void array can be made.
        return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
      }
    });
  }

  /** The editor as the host starts it on an input, without actions and diagram (their images
   *  need the workbench, which is not here). */
  private static EpctoolsEditor start(IEditorInput input) throws PartInitException
  {
    // The empty overrides keep init and createPartControl from building the action registry and
    // the graphical viewer.
    EpctoolsEditor started = new EpctoolsEditor() {
      protected void initializeActionRegistry() {}
      protected void createGraphicalViewer(Composite diagram) {}
    };
    // Every method of this site returns its type's default or a nested proxy.
    started.init((IEditorSite) stub(IEditorSite.class), input);
    return started;
  }

  @Test(expected = PartInitException.class)
  public void anInputThatIsNoFileIsRefused() throws Exception
  {
    // A bare IEditorInput proxy is not a file input, so init must throw PartInitException.
    start((IEditorInput) stub(IEditorInput.class));
  }

  @Test
  public void aFailedRefreshOfTheInformationIsShown() throws Exception
  {
    // The IFile proxy answers getName and getContents; getContents hands back the same stream on
    // every call, so it can be read only once.
    start(new FileEditorInput((IFile) stub(IFile.class, "getName", "order.epc",
        "getContents", getClass().getResourceAsStream("/editor/order.epc")))).createPartControl(parent);
    // The shell flag and System.out are saved so that console output can be captured, and both are
    // restored in finally so other tests are not affected.
    boolean modus = Output.SHELL_MODUS;
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    Output.SHELL_MODUS = true;
    System.setOut(new PrintStream(shown, true));
    try
    {
      // Refresh pressed while another computation runs: the simulator refuses it
      new EPCComputationThread("busy") {
        public void performComputation() { press(parent, "Refresh (needed)"); }
        // Passing false runs performComputation in place on this thread, so the button press
        // happens on the UI thread.
        public void startComputation() throws EPCComputationException { startComputation(false); }
      }.startComputation();
    }
    finally
    {
      System.setOut(out);
      Output.SHELL_MODUS = modus;
    }
    // The captured console text is also the failure message, which makes a mismatch readable.
    assertTrue(shown.toString(), shown.toString().contains("Could not refresh the information."));
    // After the refusal no button may still show the waiting label.
    for (Control c : all(parent, Button.class, new ArrayList<Control>()))
      assertFalse("repainted", "Please wait...".equals(((Button) c).getText()));
  }
}
