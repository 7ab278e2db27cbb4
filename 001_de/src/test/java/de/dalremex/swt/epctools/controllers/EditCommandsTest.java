/*
 * Runs the editor's commands directly on an EPC model with a plain GEF CommandStack and no SWT
 * window. Each inner command class is created from its edit policy, then executed, undone and
 * redone. A stub root part stands in for the drawing area and counts refresh calls, and helpers
 * build anchors and links the way the link policy would. The assertions cover grid snapping,
 * refused self links, deletes that take attached links along, and how bend point indexes shift.
 */
package de.dalremex.swt.epctools.controllers;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.EventItem;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.junit.Test;

/** Job 2 (edit) through the editor's own commands and model, with undo and redo; no window. */
public class EditCommandsTest
{
  /** Drawing area part without a viewer: holds the EPC and counts refreshes. */
  static class DiagramPart extends AbstractEditPart implements RootEditPart
  {
    /**
     * Counts refresh() calls, so a test can check that each execute, undo and redo refreshes the
     * diagram.
     */
    int refreshes = 0;
    DiagramPart(EPC epc) { setModel(epc); }
    protected void createEditPolicies() {}
    protected void addChildVisual(EditPart child, int index) {}
    protected void removeChildVisual(EditPart child) {}
    public DragTracker getDragTracker(Request request) { return null; }
    /**
     * There is no viewer, so the part serves as its own root and contents.
     */
    public RootEditPart getRoot() { return this; }
    public EditPart getContents() { return this; }
    public EditPartViewer getViewer() { return null; }
    public void setContents(EditPart part) {}
    public void setViewer(EditPartViewer viewer) {}
    public void refresh() { refreshes++; }
  }

  private EPC epc = new EPC();
  private DiagramPart diagram = new DiagramPart(epc);
  private CommandStack stack = new CommandStack();

  /**
   * The Figure is empty; the tests read only the anchor id and the node back from the links.
   */
  private NodeAnchor anchor(Node node, int id)
  {
    return new NodeAnchor(new Figure(), id, node);
  }

  /**
   * Builds a link from the source's bottom anchor to the target's top anchor. GEF's CommandStack
   * skips a command that cannot execute, so a refused link adds nothing, and the size comparison
   * then returns null instead of an older link.
   */
  private Link connect(Node source, Node target)
  {
    NodeLinkEditPolicy.LinkCreateCommand cmd = new NodeLinkEditPolicy().new LinkCreateCommand(
        anchor(source, Link.ANCHOR_BOTTOM), diagram);
    cmd.setTargetAnchor(anchor(target, Link.ANCHOR_TOP));
    int before = epc.getLinks().size();
    stack.execute(cmd);
    return epc.getLinks().size() > before ? (Link) epc.getLinks().lastElement() : null;
  }

  @Test
  public void createNodesFromPaletteSnapsToGridWithUndoRedo()
  {
    stack.execute(new MainEditPolicy().new NodeCreateCommand(Node.TYPE_EVENT, new Point(54, 55), diagram));
    stack.execute(new MainEditPolicy().new NodeCreateCommand(Node.TYPE_PROCESS_INTERFACE, new Point(0, 0), diagram));
    assertEquals(2, epc.getNodes().size());
    Node event = (Node) epc.getNodes().get(0);
    assertTrue(event instanceof EventItem);
    // 54,55 is expected at 50,60: each coordinate goes to the nearest multiple of ten, and 55
    // rounds up.
    assertEquals(50, event.getPosX());
    assertEquals(60, event.getPosY());
    // A process interface is created as a FunctionItem that carries the process interface flag.
    assertTrue(((FunctionItem) epc.getNodes().get(1)).isProcessInterface());

    stack.undo();
    stack.undo();
    assertEquals(0, epc.getNodes().size());
    stack.redo();
    // Redo puts back the same node object rather than creating a new one.
    assertSame(event, epc.getNodes().get(0));
    // Two executes, two undos and one redo make five refreshes.
    assertEquals(5, diagram.refreshes);
  }

  @Test
  public void moveAndResizeSnapToGridKeepingOddSizesWithUndo()
  {
    Node node = Node.createNode(epc, Node.TYPE_FUNCTION);
    node.setConstraint(0, 0, 64, 64);
    stack.execute(new MainEditPolicy().new NodeConstraintCommand(new Rectangle(13, 27, 100, 38), node, diagram));
    // 13,27 snaps to 10,30, and the size 100x38 becomes 101x41, a multiple of ten plus one, like
    // the 121x41 node bounds that the viewer test expects.
    assertEquals(new Rectangle(10, 30, 101, 41),
        new Rectangle(node.getPosX(), node.getPosY(), node.getWidth(), node.getHeight()));
    stack.undo();
    assertEquals(new Rectangle(0, 0, 64, 64),
        new Rectangle(node.getPosX(), node.getPosY(), node.getWidth(), node.getHeight()));
  }

  @Test
  public void connectAndReconnectRefuseLoopsAndUndo()
  {
    Node e = Node.createNode(epc, Node.TYPE_EVENT);
    Node f = Node.createNode(epc, Node.TYPE_FUNCTION);
    Node x = Node.createNode(epc, Node.TYPE_XOR);
    // A link from e to e is refused, so connect returns null.
    assertNull("no link from a node to itself", connect(e, e));

    Link link = connect(e, f);
    assertSame(f, link.getTarget());
    assertEquals(Link.ANCHOR_BOTTOM, link.getSourceAnchorId());
    assertTrue(e.getOutgoingConnections().contains(link));
    stack.undo();
    assertFalse(epc.getLinks().contains(link));
    assertFalse(e.getOutgoingConnections().contains(link));
    stack.redo();
    assertTrue(f.getIncomingConnections().contains(link));

    // target end dragged onto x
    stack.execute(new NodeLinkEditPolicy().new LinkReconnectCommand(link, null, anchor(x, 0)));
    assertSame(x, link.getTarget());
    assertTrue(f.getIncomingConnections().isEmpty());
    // source end dragged onto the target: refused
    stack.execute(new NodeLinkEditPolicy().new LinkReconnectCommand(link, anchor(x, 0), null));
    assertSame(e, link.getSource());
    stack.undo();
    stack.undo();
    // After the undos the link again ends at f with the TOP anchor that connect gave it, and x has
    // no incoming link left.
    assertSame(f, link.getTarget());
    assertEquals(Link.ANCHOR_TOP, link.getTargetAnchorId());
    assertTrue(x.getIncomingConnections().isEmpty());
  }

  @Test
  public void renameInPlaceWithUndoRedo()
  {
    EventItem e = (EventItem) Node.createNode(epc, Node.TYPE_EVENT);
    e.setName("old");
    stack.execute(new NodeDirectEditPolicy().new NodeRenameCommand("new", e));
    assertEquals("new", e.getName());
    stack.undo();
    assertEquals("old", e.getName());
    stack.redo();
    assertEquals("new", e.getName());
  }

  @Test
  public void deleteNodeTakesItsLinksAndUndoRestoresThem()
  {
    Node e = Node.createNode(epc, Node.TYPE_EVENT);
    Node f = Node.createNode(epc, Node.TYPE_FUNCTION);
    Node g = Node.createNode(epc, Node.TYPE_EVENT);
    // The nodes are added to the EPC's node list explicitly, so the delete command finds f there.
    epc.getNodes().add(e);
    epc.getNodes().add(f);
    epc.getNodes().add(g);
    Link in = connect(e, f);
    Link out = connect(f, g);

    // Removing f also removes both of its links, from the EPC and from e and g.
    stack.execute(new NodeEditPolicy().new NodeDeleteCommand(diagram, epc, f));
    assertFalse(epc.getNodes().contains(f));
    assertTrue(epc.getLinks().isEmpty());
    assertTrue(e.getOutgoingConnections().isEmpty());
    assertTrue(g.getIncomingConnections().isEmpty());
    stack.undo();
    assertTrue(epc.getNodes().contains(f));
    assertEquals(2, epc.getLinks().size());
    // Undo reattaches the same Link objects, not copies.
    assertSame(in, e.getOutgoingConnections().get(0));
    assertSame(out, g.getIncomingConnections().get(0));
    stack.redo();
    assertTrue(epc.getLinks().isEmpty());
    stack.undo();
    // Redo and then undo again must not add f's outgoing link a second time.
    assertEquals("undo after redo restores each link once", 1, f.getOutgoingConnections().size());

    // Deleting a single link removes it from f's incoming list; undo puts the same object back.
    stack.execute(new LinkEditPolicy().new LinkDeleteCommand(in, epc));
    assertFalse(epc.getLinks().contains(in));
    assertTrue(f.getIncomingConnections().isEmpty());
    stack.undo();
    assertSame(in, f.getIncomingConnections().get(0));
  }

  @Test
  public void bendPointsInsertMoveDeleteWithUndo()
  {
    Link link = connect(Node.createNode(epc, Node.TYPE_EVENT), Node.createNode(epc, Node.TYPE_FUNCTION));
    PointEditPolicy policy = new PointEditPolicy();
    // true inserts at the index and shifts later points, so after the second insert the list is
    // 20,20 then 10,10.
    stack.execute(policy.new BendPointCommand(link, 0, new java.awt.Point(10, 10), true));
    stack.execute(policy.new BendPointCommand(link, 0, new java.awt.Point(20, 20), true));
    // false with a point replaces the point at that index; false with null removes it, leaving one
    // point.
    stack.execute(policy.new BendPointCommand(link, 1, new java.awt.Point(30, 30), false));
    assertEquals(new java.awt.Point(30, 30), link.getBendPoints().get(1));
    stack.execute(policy.new BendPointCommand(link, 0, null, false));
    assertEquals(1, link.getBendPoints().size());
    // The first two undos restore the removed point and reverse the move, giving back 20,20 then
    // 10,10; the next two remove both inserts.
    stack.undo();
    stack.undo();
    assertEquals(new java.awt.Point(20, 20), link.getBendPoints().get(0));
    assertEquals(new java.awt.Point(10, 10), link.getBendPoints().get(1));
    stack.undo();
    stack.undo();
    assertTrue(link.getBendPoints().isEmpty());
  }
}
