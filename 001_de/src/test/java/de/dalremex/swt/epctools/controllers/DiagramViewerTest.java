/*
 * Drives the EPC editor's GEF viewer in a real SWT shell loaded with the order.epc resource, and
 * reads figures, edit parts and model objects back after sending requests or commands. Commands
 * run on the edit domain's command stack, so undo and redo take the same path as in the editor.
 * update() makes the draw2d update manager lay out and paint before any bounds or points are
 * asserted. Tests are skipped when no DISPLAY variable is set. The last test checks the splitter
 * and the icon factory rather than the diagram.
 */
package de.dalremex.swt.epctools.controllers;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.figures.ConnectorFigure;
import de.dalremex.swt.epctools.figures.EventFigure;
import de.dalremex.swt.epctools.figures.LinkFigure;
import de.dalremex.swt.epctools.icons.IconFactory;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.plugin.editor.EpctoolsSplitter;
import de.dalremex.swt.epctools.plugin.editor.EpctoolsXmlFile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Figures, controllers and editor widgets in a real SWT window (needs a display, e.g. Xvfb). */
public class DiagramViewerTest
{
  /**
   * Created for each test in open() and disposed in close(); disposing it also disposes the
   * viewer's control and any widgets made on it.
   */
  private Shell shell;
  private ScrollingGraphicalViewer viewer;
  /**
   * The edit domain's command stack; commands from the viewer's policies run on it, so undo can
   * revert them.
   */
  private CommandStack stack;
  private EPC epc;

  @Before
  public void open()
  {
    // Skips the test rather than failing it when there is no X display; shell then stays null,
    // which close() checks.
    Assume.assumeTrue("needs a display", System.getenv("DISPLAY") != null);
    shell = new Shell(Display.getDefault());
    shell.setSize(900, 700);
    viewer = new ScrollingGraphicalViewer();
    // The control must exist before its bounds are set and before contents are shown.
    viewer.createControl(shell);
    viewer.getControl().setBounds(0, 0, 880, 680);
    viewer.setRootEditPart(new ScalableFreeformRootEditPart());
    viewer.setEditPartFactory(new PartFactory());
    // A domain with no editor part is enough here; adding the viewer gives its tools and commands
    // one shared command stack.
    DefaultEditDomain domain = new DefaultEditDomain(null);
    domain.addViewer(viewer);
    stack = domain.getCommandStack();
    // Loads the test diagram from the classpath; node ids 1, 2 and 3 used below come from that
    // file.
    epc = new EpctoolsXmlFile(getClass().getResourceAsStream("/editor/order.epc")).getEPC();
    viewer.setContents(epc);
    // Opening the shell and then flushing updates gives every figure its final bounds before a
    // test reads them.
    shell.open();
    update();
  }

  @After
  public void close()
  {
    if (shell != null)
      shell.dispose();
  }

  /**
   * Runs pending layout and repaint at once instead of waiting for the display's event loop, so
   * figure bounds and connection points match the model when asserted.
   */
  private void update()
  {
    ((FigureCanvas) viewer.getControl()).getLightweightSystem().getUpdateManager().performUpdate();
  }

  /**
   * Looks up the edit part registered for a model object; once the object is deleted the registry
   * has no entry and this returns null.
   */
  private GraphicalEditPart part(Object model)
  {
    return (GraphicalEditPart) viewer.getEditPartRegistry().get(model);
  }

  /**
   * A null command means the policy refused or did not understand the request, so it is asserted
   * before the command is executed and the figures refreshed.
   */
  private void run(Command cmd)
  {
    assertNotNull(cmd);
    stack.execute(cmd);
    update();
  }

  @Test
  public void showsDiagramAndEditsItThroughThePolicies()
  {
    GraphicalEditPart received = part(epc.getNode(1));
    assertTrue(received.getFigure() instanceof EventFigure);
    assertEquals("Order received", ((EventFigure) received.getFigure()).getLabel().getText());
    assertEquals(new Rectangle(180, 20, 121, 41), received.getFigure().getBounds());
    assertTrue(part(epc.getNode(3)).getFigure() instanceof ConnectorFigure);
    Link first = (Link) epc.getNode(1).getOutgoingConnections().get(0);
    LinkFigure link_figure = (LinkFigure) part(first).getFigure();
    // Node 1's bounds 180,20 121x41 give the expected start 240,61: the horizontal middle 180+60
    // and the bottom edge 20+41.
    assertEquals("starts at the bottom anchor", new Point(240, 61), link_figure.getPoints().getFirstPoint());

    // create an event from the palette at 603,298
    CreateRequest create = new CreateRequest();
    // The requested node type travels as an Integer in the factory's new object.
    create.setFactory(new CreationFactory() {
      public Object getNewObject() { return new Integer(Node.TYPE_EVENT); }
      public Object getObjectType() { return new Integer(Node.TYPE_EVENT); }
    });
    create.setLocation(new Point(603, 298));
    run(part(epc).getCommand(create));
    Node event = (Node) epc.getNodes().lastElement();
    GraphicalEditPart event_part = part(event);
    // The click at 603,298 is expected at 600,300, each coordinate rounded to the nearest multiple
    // of ten.
    assertEquals(new Point(600, 300), event_part.getFigure().getBounds().getLocation());

    // connect the new event (right anchor) to "Order received" (left anchor)
    CreateConnectionRequest connect = new CreateConnectionRequest();
    // Follows the GEF connection tool's two steps: the source part answers REQ_CONNECTION_START
    // with a start command kept in the request, then the same request, retyped to
    // REQ_CONNECTION_END, goes to the target part for the complete command.
    connect.setType(RequestConstants.REQ_CONNECTION_START);
    connect.setTargetEditPart(event_part);
    connect.setLocation(new Point(664, 332));
    connect.setStartCommand(event_part.getCommand(connect));
    connect.setType(RequestConstants.REQ_CONNECTION_END);
    connect.setTargetEditPart(received);
    // 182,40 lies just inside the left edge of "Order received", which begins at x 180, and the
    // test expects the left anchor there.
    connect.setLocation(new Point(182, 40));
    run(received.getCommand(connect));
    Link link = (Link) event.getOutgoingConnections().get(0);
    assertSame(epc.getNode(1), link.getTarget());
    assertEquals(Link.ANCHOR_RIGHT, link.getSourceAnchorId());
    assertEquals(Link.ANCHOR_LEFT, link.getTargetAnchorId());

    // bend point on the new link, snapped
    BendpointRequest bend = new BendpointRequest();
    bend.setType(RequestConstants.REQ_CREATE_BENDPOINT);
    bend.setSource((org.eclipse.gef.ConnectionEditPart) part(link));
    bend.setIndex(0);
    bend.setLocation(new Point(702, 98));
    run(part(link).getCommand(bend));
    // Index 1, because point 0 of the drawn polyline is the link's start; the click at 702,98 is
    // expected to snap to 700,100.
    assertEquals(new Point(700, 100), ((LinkFigure) part(link).getFigure()).getPoints().getPoint(1));

    // rename shows in the label; undo of the rename too
    run(new NodeDirectEditPolicy().new NodeRenameCommand("Order in", (de.dalremex.swt.epctools.model.Item) epc.getNode(1)));
    assertEquals("Order in", ((EventFigure) received.getFigure()).getLabel().getText());
    stack.undo();
    update();
    assertEquals("Order received", ((EventFigure) received.getFigure()).getLabel().getText());

    // delete the new event with its link, then undo
    run(event_part.getCommand(new GroupRequest(RequestConstants.REQ_DELETE)));
    assertNull(part(event));
    assertNull(part(link));
    stack.undo();
    update();
    assertNotNull(part(event));
    assertNotNull(part(link));
  }

  @Test
  public void directEditStartsWithTheNameAndRenamesOnEnter()
  {
    EditPart function = part(epc.getNode(2));
    // Starts in-place editing on the function; its Text editor is then found among the canvas's
    // children.
    function.performRequest(new DirectEditRequest());
    Text text = null;
    for (Control c : ((Composite) viewer.getControl()).getChildren())
      if (c instanceof Text)
        text = (Text) c;
    assertEquals("Check order", text.getText());
    text.setText("Check stock");
    // SWT sends DefaultSelection for Enter in a Text, which commits the edit; the undo afterwards
    // shows that the rename went onto the command stack.
    text.notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
    assertEquals("Check stock", epc.getNode(2).getName());
    stack.undo();
    assertEquals("Check order", epc.getNode(2).getName());
  }

  @Test
  public void splitterKeepsTheSidePaneAndIconsExist()
  {
    EpctoolsSplitter splitter = new EpctoolsSplitter(shell, SWT.HORIZONTAL);
    Composite side = new Composite(splitter, SWT.NONE);
    Composite main = new Composite(splitter, SWT.NONE);
    final List changes = new ArrayList();
    splitter.addFixedSizeChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) { changes.add(evt.getNewValue()); }
    });
    // maintainSize makes the side pane the fixed-width one: at width 800 and again at 500 the side
    // stays 205 wide, and the main pane takes the rest up to the right edge.
    splitter.maintainSize(side);
    splitter.setFixedSize(205);
    splitter.setBounds(0, 0, 800, 400);
    splitter.layout();
    assertEquals(205, side.getBounds().width);
    assertEquals(800, main.getBounds().x + main.getBounds().width);
    splitter.setBounds(0, 0, 500, 400);
    splitter.layout();
    assertEquals(205, side.getBounds().width);
    // Only the setFixedSize call reports a change; the relayouts after resizing the splitter
    // report none.
    assertEquals(1, changes.size());

    String[] names = { "event", "function", "or", "and", "xor", "processinterface", "link" };
    for (int i = 0; i < names.length; i++)
    {
      // Each palette icon must exist at 16 and 24 pixels wide; the icon name is the assertion
      // message, so a failure shows which icon it is.
      assertEquals(names[i], 16, IconFactory.getImageDescriptor(names[i] + "_16.gif").getImageData().width);
      assertEquals(names[i], 24, IconFactory.getImageDescriptor(names[i] + "_24.gif").getImageData().width);
    }
    Label label = new Label(shell, SWT.NONE);
    String[] states = { "green", "red", "none", "amber", "blue" };
    for (int i = 0; i < states.length; i++)
      assertEquals(16, IconFactory.getImage(label, states[i] + "_16.gif").getBounds().width);
    // Asking twice for the same name yields the same Image instance, so images are cached rather
    // than loaded again.
    assertSame(IconFactory.getImage(label, "red_16.gif"), IconFactory.getImage(label, "red_16.gif"));
  }
}
