/*
 * Tests the EPC model on small graphs built with EpcBuilder. It covers which nodes are enabled,
 * how firing a node moves folders, and contact at single nodes and at the whole EPC. It also
 * covers the messages sent to a ModelListener, locality and readiness for simulation, possible and
 * chosen start sets, and the exact copy with its maps. Each test builds its own EPC, so the tests
 * share no state. The helpers names and enabled turn node vectors into comma-joined strings, in
 * the order the nodes were added to the EPC.
 */
package de.dalremex.swt.epctools.model;

import static org.junit.Assert.*;

import de.dalremex.swt.epctools.model.tools.ModelListener;

import java.awt.Point;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class EPCTest {

    /**
     * Joins the names in vector order with commas and no spaces, so an empty vector gives an empty
     * string.
     */
    private static String names(Vector nodes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < nodes.size(); i++)
            s.append(i > 0 ? "," : "").append(((Node) nodes.get(i)).getName());
        return s.toString();
    }

    /**
     * Keeps the nodes whose isEnabled reports STATE_TRUE, in the EPC's node order, which is the
     * order in which EpcBuilder first met each name.
     */
    private static String enabled(EPC epc) {
        Vector result = new Vector();
        for (int i = 0; i < epc.getNodes().size(); i++)
            if (((Node) epc.getNodes().get(i)).isEnabled() == Node.STATE_TRUE)
                result.add(epc.getNodes().get(i));
        return names(result);
    }

    @Test
    public void enabledNodesAndNextState() {
        // In scenario A, e1 leads through f1 to AND1, which splits to e2 and e3, and only a1
        // carries a folder, so f1 is the single enabled node.
        EpcBuilder b = EpcBuilder.scenario('A');
        assertEquals("f1", enabled(b.epc));
        // Firing f1 takes the folder from a1 and passes it on, which is why AND1 is enabled next.
        b.node("f1").computeNextState();
        assertEquals(0, b.link("a1").getFolders());
        assertEquals("AND1", enabled(b.epc));
        b.node("AND1").computeNextState();
        // An AND split puts one folder on each output, so a3 plus a4 sums to 2 and both following
        // events become enabled.
        assertEquals(2, b.link("a3").getFolders() + b.link("a4").getFolders());
        assertEquals("e2,e3", enabled(b.epc));

        // an XOR split puts the folder on exactly one output
        b = EpcBuilder.scenario('B').mark("a2");
        // Which of a3 or a4 gets the folder is not asserted, only that their sum is 1 and that the
        // input a2 has been emptied.
        b.node("XOR1").computeNextState();
        assertEquals(1, b.link("a3").getFolders() + b.link("a4").getFolders());
        assertEquals(0, b.link("a2").getFolders());
    }

    @Test
    public void contactSituation() {
        EpcBuilder d = EpcBuilder.scenario('D');
        // With folders on a1 and a3, no node has both a marked input and an occupied output, so
        // the EPC reports 0.
        assertEquals(0, d.epc.isInContactSituation());
        // mark first resets all folders, so afterwards only a2 and a3 carry one, and e2 then has a
        // marked input and a marked output.
        d.mark("a2 a3");
        assertEquals(1, d.epc.isInContactSituation());
        assertEquals(Node.STATE_TRUE, d.node("e2").isInContact());

        // XOR join: in contact when its one marked input is stopped by the occupied output
        EpcBuilder b = EpcBuilder.scenario('B').mark("a7 a9");
        assertEquals(1, b.node("XOR2").isInContact());
        // Leaving a7 alone frees the output a9, so the same marked input no longer puts XOR2 in
        // contact.
        b.mark("a7");
        assertEquals(0, b.node("XOR2").isInContact());
        assertEquals(0, b.epc.isInContactSituation());

        // OR join: a marked input and the occupied output
        assertEquals(Node.STATE_TRUE, EpcBuilder.scenario('C').mark("a7 a9").node("OR2").isInContact());
    }

    @Test
    public void messagesOfTheEpc() {
        // Declared final so the anonymous listener can add to it; messages are kept in the order
        // they arrive.
        final Vector received = new Vector();
        EpcBuilder b = EpcBuilder.scenario('A');
        b.epc.addListener(new ModelListener() {
            public void getMessage(int msg_id) {
                received.add(new Integer(msg_id));
            }
        });
        // These three changes together must yield exactly one message, with id 50, as the list
        // comparison below requires, so any extra message would fail the test.
        b.link("a2").setFolders(1);
        b.node("f1").setHighlighted(Node.STATE_TRUE);
        b.node("f1").setName("x");
        assertEquals(Arrays.asList(new Integer[] {new Integer(50)}), received);
        received.clear();
        // received was cleared, so only the messages caused by adding f5 and the arc a10 from the
        // existing e4 are checked here.
        b.chain("e4 -a10 f5");
        assertTrue(received.size() > 0);
        assertFalse(received.contains(new Integer(50)) || received.contains(new Integer(30)));
        assertTrue(received.contains(new Integer(51)));
    }

    @Test
    public void readinessAndLocality() {
        // Scenarios A and C differ only in their connectors, AND against OR, so the OR connectors
        // are what make C report non-local nodes.
        assertTrue(EpcBuilder.scenario('A').epc.hasOnlyLocalNodes());
        assertFalse(EpcBuilder.scenario('C').epc.hasOnlyLocalNodes());
        EpcBuilder b = EpcBuilder.scenario('D');
        assertTrue(b.epc.isReadyForSimulation());
        // An arc left without a target makes the EPC unready for simulation.
        b.link("a4").setTarget(null);
        assertFalse(b.epc.isReadyForSimulation());
        assertSame(b.node("f2"), b.epc.getNode(b.node("f2").getId()));
        // An unknown id yields null rather than an exception.
        assertNull(b.epc.getNode(999));
    }

    @Test
    public void possibleStartSets() {
        EpcBuilder b = new EpcBuilder();
        // e1 and e2 have no incoming arcs and are offered as starts, while the function f0, also
        // without input, appears in no start set.
        b.chain("e1 -a1 AND1 -a3 f3 -a4 AND2 -a5 e3").chain("e2 -a2 AND1").chain("f0 -a6 AND2");
        assertEquals("[e1]|[e2]|[e2,e1]|", startSets(b.epc));
        // a process interface counts as start node
        b.chain("pi1 -a7 e9");
        // With pi1 added there are three start nodes, and all non-empty subsets of three nodes
        // number 2^3 - 1 = 7.
        assertTrue(startSets(b.epc).startsWith("[e1]|[e2]|[pi1]|"));
        assertEquals(7, b.epc.getStartSets().getPossibleStartSets().size());
    }

    @Test
    public void chosenStartSetInOtherOrderSurvivesAFolderChange() {
        EpcBuilder b = new EpcBuilder().chain("e1 -a1 AND1 -a3 f3").chain("e2 -a2 AND1");
        // The set is chosen in the order e1, e2, whereas the possible sets list the same pair as
        // e2,e1.
        b.epc.getStartSets().addStartSet(new Vector(Arrays.asList(new Node[] {b.node("e1"), b.node("e2")})));
        // +1 on e1 under the explicit algorithm: the editor also sends a structure change
        b.link("a1").setFolders(1);
        // Forwarding the structure message the way the editor does must still recognise the chosen
        // set despite its other node order, so exactly one chosen set remains.
        b.epc.forwardMessage(ModelListener.MSG_STRUCTURE_CHANGED);
        assertEquals(1, b.epc.getStartSets().getStartSets().size());
    }

    /**
     * Renders each possible start set as "[names]|", so the whole list can be compared as one
     * string.
     */
    private static String startSets(EPC epc) {
        StringBuffer s = new StringBuffer();
        Vector sets = epc.getStartSets().getPossibleStartSets();
        for (int i = 0; i < sets.size(); i++)
            s.append("[").append(names((Vector) sets.get(i))).append("]|");
        return s.toString();
    }

    @Test
    public void exactCopyMapsNodesAndLinksBothWays() {
        // In scenario E, AND1 splits to f1 and f2, XOR1 joins them again, and a1 carries the
        // folder.
        EpcBuilder b = EpcBuilder.scenario('E');
        ((FunctionItem) b.node("f1")).setProcessInterface(true);
        // The process-interface flag and a bend point are set on the original so the copy can be
        // checked for them.
        b.link("a2").getBendPoints().add(new Point(3, 4));
        // m_node_map maps copy nodes to originals, m_link_map maps copy links to originals, and
        // m_link_map_reverse maps originals to copies, as the loops below use them.
        EPC.MappingCopy mc = b.epc.getExactCopy();
        EPC copy = mc.m_copy;
        assertEquals(b.epc.getNodes().size(), copy.getNodes().size());
        assertEquals(b.epc.getLinks().size(), copy.getLinks().size());
        for (int i = 0; i < copy.getNodes().size(); i++) {
            Node c = (Node) copy.getNodes().get(i);
            Node o = (Node) mc.m_node_map.get(c);
            assertNotSame(o, c);
            assertTrue(b.epc.getNodes().contains(o));
            assertEquals(o.getClass(), c.getClass());
            // Name and id are checked together in one concatenated string.
            assertEquals(o.getName() + o.getId(), c.getName() + c.getId());
            assertSame(c.getEPC(), copy);
        }
        // Finds f1 in the copy by its id and maps it back, expecting the original that carries the
        // process-interface flag.
        assertTrue(((FunctionItem) mc.m_node_map.get(copy.getNode(b.node("f1").getId()))).isProcessInterface());
        for (int i = 0; i < b.epc.getLinks().size(); i++) {
            Link o = (Link) b.epc.getLinks().get(i);
            Link c = (Link) mc.m_link_map_reverse.get(o);
            assertSame(o, mc.m_link_map.get(c));
            assertSame(o.getSource(), mc.m_node_map.get(c.getSource()));
            assertSame(o.getTarget(), mc.m_node_map.get(c.getTarget()));
            assertEquals(o.getFolders(), c.getFolders());
            // The bend-point lists are compared by content.
            assertEquals(o.getBendPoints(), c.getBendPoints());
        }
        // the copy is independent of the original
        ((Link) mc.m_link_map_reverse.get(b.link("a1"))).setFolders(0);
        ((Link) mc.m_link_map_reverse.get(b.link("a2"))).getBendPoints().clear();
        // Changing the copy left the original's folder and bend point alone, so neither folders
        // nor bend-point lists are shared.
        assertEquals(1, b.link("a1").getFolders());
        assertEquals(1, b.link("a2").getBendPoints().size());
    }
}
