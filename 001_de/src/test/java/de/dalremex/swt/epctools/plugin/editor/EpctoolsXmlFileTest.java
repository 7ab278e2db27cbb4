/*
 * Reads EPML documents, from test resources or from inline text, into the EPC model. It checks
 * nodes, links, layout, bend points, anchors and start sets. The last test edits the model through
 * editor commands, saves it with EpctoolsXmlFile.save and reads the bytes back. parse wraps
 * fragments in an epml root and switches Output to shell mode for the read. arcs and linkBetween
 * turn links into strings or look them up, so assertions compare structure rather than objects.
 */
package de.dalremex.swt.epctools.plugin.editor;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.controllers.MainEditPolicy;
import de.dalremex.swt.epctools.controllers.NodeDirectEditPolicy;
import de.dalremex.swt.epctools.model.EPC;
import de.dalremex.swt.epctools.model.EventItem;
import de.dalremex.swt.epctools.model.FunctionItem;
import de.dalremex.swt.epctools.model.Item;
import de.dalremex.swt.epctools.model.Link;
import de.dalremex.swt.epctools.model.Node;
import de.dalremex.swt.epctools.model.XorConnector;
import de.dalremex.swt.epctools.tools.Output;

import java.awt.Point;
import java.io.ByteArrayInputStream;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.CommandStack;
import org.junit.Test;

/** Jobs 1 and 3: open an EPC file into the model, save it and read it back. */
public class EpctoolsXmlFileTest
{
  /**
   * Reads a resource under /editor on the test classpath.
   */
  private static EPC read(String name)
  {
    return new EpctoolsXmlFile(EpctoolsXmlFileTest.class.getResourceAsStream("/editor/" + name)).getEPC();
  }

  /**
   * Returns the first outgoing link of source that ends at target, or null if there is none.
   */
  private static Link linkBetween(Node source, Node target)
  {
    for (Object o : source.getOutgoingConnections())
      if (((Link) o).getTarget() == target)
        return (Link) o;
    return null;
  }

  /** Reads an epml document given as text, with messages on the console. */
  private static EPC parse(String epcs)
  {
    // The flag is restored in finally, so messages go to the console during the read only and the
    // setting does not leak into other tests.
    boolean shell = Output.SHELL_MODUS;
    Output.SHELL_MODUS = true;
    try {
      return new EpctoolsXmlFile(new ByteArrayInputStream(
          ("<epml:epml xmlns:epml=\"http://www.epml.de\">" + epcs + "</epml:epml>").getBytes())).getEPC();
    } finally {
      Output.SHELL_MODUS = shell;
    }
  }

  /**
   * Lists each link as "source>target " in link order, trailing space included.
   */
  private static String arcs(EPC epc)
  {
    StringBuffer s = new StringBuffer();
    for (Object o : epc.getLinks())
      s.append(((Link) o).getSource().getName()).append('>').append(((Link) o).getTarget().getName()).append(' ');
    return s.toString();
  }

  @Test
  public void mergedEpcsKeepTheirOwnArcs()
  {
    // Both epc elements use the ids 1, 2 and 3, and the first arc comes before its nodes, so ids
    // must be resolved per epc and after all of its nodes are read.
    EPC epc = parse("<epc><arc id=\"3\"><flow source=\"1\" target=\"2\"/></arc>"
        + "<event id=\"1\"><name>e1</name></event><function id=\"2\"><name>f1</name></function></epc>"
        + "<epc><event id=\"1\"><name>e2</name></event><function id=\"2\"><name>f2</name></function>"
        + "<arc id=\"3\"><flow source=\"1\" target=\"2\"/></arc></epc>");
    assertEquals("e1>f1 e2>f2 ", arcs(epc));
  }

  @Test
  public void badIdsDropOnlyTheirElement()
  {
    // The event with id "x", the function without an id and the start-set node "?" are dropped,
    // leaving e1, f1 and the arc between them.
    EPC epc = parse("<epc><event id=\"1\"><name>e1</name></event><function id=\"2\"><name>f1</name></function>"
        + "<event id=\"x\"/><function><name>f2</name></function><arc><flow source=\"1\" target=\"2\"/></arc>"
        + "<toolInfo><startsets><startset><node id=\"?\"/></startset></startsets></toolInfo></epc>");
    assertEquals(2, epc.getNodes().size());
    assertEquals("e1>f1 ", arcs(epc));
  }

  @Test
  public void opensSampleWithNodesLinksGridAndStartSet()
  {
    EPC epc = read("order.epc");
    assertEquals(9, epc.getNodes().size());
    assertEquals(9, epc.getLinks().size());
    Node first = epc.getNode(1);
    assertTrue(first instanceof EventItem);
    // Node id 1 is the first event of the sample.
    assertEquals("Order received", first.getName());
    // 176,16 128x48 on the grid of 10 with odd sizes, vertical centre kept
    assertEquals(new Rectangle(180, 20, 121, 41),
        new Rectangle(first.getPosX(), first.getPosY(), first.getWidth(), first.getHeight()));
    // Node 3 is the XOR connector, with an arc to node 5.
    assertTrue(epc.getNode(3) instanceof XorConnector);
    assertNotNull(linkBetween(epc.getNode(3), epc.getNode(5)));
    assertEquals("Sample Author", epc.getAuthor());
    // The sample file holds one chosen start set.
    assertEquals(1, epc.getStartSets().getStartSets().size());
  }

  @Test
  public void opensAllNodeKindsAndBendPointsAndDropsArcsToUnknownNodes()
  {
    EPC epc = read("kinds.epc");
    // In kinds.epc, node 1 is a process interface, node 2 an AND and node 3 an OR connector.
    assertTrue(((FunctionItem) epc.getNode(1)).isProcessInterface());
    assertEquals(Node.TYPE_AND, epc.getNode(2).getType());
    assertEquals(Node.TYPE_OR, epc.getNode(3).getType());
    // Only three links survive, because arcs that name unknown nodes are dropped.
    assertEquals(3, epc.getLinks().size());
    Link bent = linkBetween(epc.getNode(3), epc.getNode(4));
    assertEquals(1, bent.getBendPoints().size());
    assertEquals(new Point(300, 220), bent.getBendPoints().get(0));
    assertEquals(Link.ANCHOR_TOP, bent.getTargetAnchorId());
  }

  @Test
  public void savedEditsAreKeptWhenReopened() throws Exception
  {
    EpctoolsXmlFile file = new EpctoolsXmlFile(getClass().getResourceAsStream("/editor/order.epc"));
    EPC epc = file.getEPC();
    CommandStack stack = new CommandStack();
    Item shipped = (Item) epc.getNode(9);
    // The commands run through a CommandStack as in the editor: node 9 is renamed, then moved and
    // resized to 400,500 with size 120x40.
    stack.execute(new NodeDirectEditPolicy().new NodeRenameCommand("Order closed", shipped));
    stack.execute(new MainEditPolicy().new NodeConstraintCommand(new Rectangle(400, 500, 120, 40), shipped, null));
    // createNode gives the new function an id, which is used below to find it in the reopened
    // file.
    FunctionItem archive = (FunctionItem) Node.createNode(epc, Node.TYPE_FUNCTION);
    archive.setName("Archive");
    archive.setProcessInterface(true);
    epc.getNodes().add(archive);
    Link link = new Link(epc, shipped, archive, Link.ANCHOR_BOTTOM, Link.ANCHOR_TOP);
    link.getBendPoints().add(new Point(600, 600));
    epc.getLinks().add(link);

    EPC reopened = new EpctoolsXmlFile(new ByteArrayInputStream(file.save(epc).toByteArray())).getEPC();
    assertEquals(10, reopened.getNodes().size());
    Node closed = reopened.getNode(9);
    assertEquals("Order closed", closed.getName());
    // The size 120x40 comes back as 121x41, following the same odd-size rule as on opening;
    // 400,500 is already on the grid.
    assertEquals(new Rectangle(400, 500, 121, 41),
        new Rectangle(closed.getPosX(), closed.getPosY(), closed.getWidth(), closed.getHeight()));
    FunctionItem pi = (FunctionItem) reopened.getNode(archive.getId());
    assertEquals("Archive", pi.getName());
    assertTrue(pi.isProcessInterface());
    Link back = linkBetween(closed, pi);
    assertEquals(Link.ANCHOR_BOTTOM, back.getSourceAnchorId());
    assertEquals(Link.ANCHOR_TOP, back.getTargetAnchorId());
    assertEquals(new Point(600, 600), back.getBendPoints().get(0));
    // The original link from node 8 to the renamed node is kept too.
    assertNotNull(linkBetween(reopened.getNode(8), closed));
  }
}
